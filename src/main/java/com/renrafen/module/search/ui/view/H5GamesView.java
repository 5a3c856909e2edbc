/*
 * Fills up to four fixed game slots in the search screen with games chosen by H5GameManager. Each
 * filled slot gets a name, an icon loaded by Glide and a click that opens the game with the source
 * "search". Unused slots are made invisible. The view starts hidden, and hasGames reports whether
 * any game was picked, so the caller can decide whether to show it. The games are picked once, in
 * the constructor.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.h5game.GameInfo;
import com.renrafen.module.h5game.H5GameManager;
import com.renrafen.module.search.ui.SearchActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class H5GamesView extends FrameLayout {

    private int gameCount;

    private SearchActivity activity;

    public H5GamesView(@NonNull Context context) {
        this(context, null);
    }

    public H5GamesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H5GamesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * defStyleRes is not passed on, so this constructor behaves like the three-argument one.
     */
    public H5GamesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void initViews(Context context) {
        // Construction fails with IllegalArgumentException unless the context is a SearchActivity.
        if (context instanceof SearchActivity) {
            activity = ((SearchActivity) context);
        } else {
            throw new IllegalArgumentException("context must be SearchActivity");
        }
        View.inflate(activity, R.layout.search_web_games_view, this);
        setVisibility(GONE);
        // At most four games are requested. The loop below relies on this, because a fifth game
        // would make itemViews.get(4) throw.
        final List<GameInfo> games = H5GameManager.pickGames(activity, 4, true);
        gameCount = games.size();
        List<View> itemViews = new ArrayList<>();
        itemViews.add(findViewById(R.id.app_item_1));
        itemViews.add(findViewById(R.id.app_item_2));
        itemViews.add(findViewById(R.id.app_item_3));
        itemViews.add(findViewById(R.id.app_item_4));

        // Slot i shows game i, so the games fill the slots in the order they come from pickGames.
        for (int i = 0; i < games.size(); ++i) {
            View itemView = itemViews.get(i);
            final GameInfo gameInfo = games.get(i);

            TextView titleView = itemView.findViewById(R.id.text_search_game_name);
            titleView.setText(gameInfo.getName());
            ImageView iconView = itemView.findViewById(R.id.img_search_game_item);
            Glide.with(this)
                    .load(gameInfo.getIconUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.bg_loading_dialog))
                    .into(iconView);
            itemView.setOnClickListener(v -> H5GameManager.openGame(activity, gameInfo, "search"));

        }
        // Removes the unused slots from the end. For example, 2 games give 4 - 2 = 2 passes, which
        // hide slots 4 and 3. INVISIBLE keeps their space so the filled slots keep their
        // positions.
        for (int j = 0; j < 4 - games.size(); ++j) {
            itemViews.remove(itemViews.size() - 1).setVisibility(INVISIBLE);
        }
    }

    /**
     * Fixed at construction, since the games are never picked again.
     */
    public boolean hasGames() {
        return gameCount > 0;
    }
}
