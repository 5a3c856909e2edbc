/*
 * Rebuilds a home-chooser list inside a given container, or inside a dialog on KITKAT and below,
 * and fills it with home activities from LauncherResolver. It packs the views to highlight into
 * ToastParams for a TitleListener. Call setResolverConfig before attach, because inflation and
 * setup both read the config, and call attach before display. display() adds the view, and 10 ms
 * later a handler message passes the params to the listener and removes the view again. The
 * activity is held through a SoftReference and can be lost.
 */
package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.resolverhelper.home.HomeChecker;
import com.renrafen.launcher.resolverhelper.home.LauncherResolver;

import java.lang.ref.SoftReference;

public class ResolverListPresenter {
    private ViewGroup container;
    private View contentView;
    /**
     * Soft, so the activity can be reclaimed; inflateResolverView returns null once it is gone.
     */
    private SoftReference<Activity> activityRef;
    private TitleListener listener;
    private AlertDialog dialog;

    /**
     * Filled in setupResolverList and passed again to showTitles alongside the params that already
     * carry the same ids.
     */
    private int[] highlightIds;
    private ToastParams.ToastParamsBuilder paramsBuilder;
    private HomeChecker resolverConfig;

    public void setResolverConfig(HomeChecker resolverConfig) {
        this.resolverConfig = resolverConfig;
    }

    public ResolverListPresenter(@NonNull Activity activity) {
        activityRef = new SoftReference<>(activity);
    }

    /**
     * Main-looper handler, so both messages run on the UI thread in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SHOW_TITLE:
                    if (listener != null) {
                        listener.showTitles((ToastParams) msg.obj, highlightIds);
                    }
                    // The content view comes off the container as soon as the titles are
                    // requested; on KITKAT and below this does nothing, since that view lives in
                    // the dialog instead.
                    removeContentView();
                    break;
                case WHAT_DISMISS_DLG:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static final int WHAT_SHOW_TITLE = 1001;
    private static final int WHAT_DISMISS_DLG = 1002;

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates, wires up the list, then stores the listener, and returns this for chaining into
     * display().
     */
    public ResolverListPresenter attach(@NonNull ViewGroup container, @NonNull TitleListener listener) {
        this.container = container;
        contentView = inflateResolverView(container);
        setupResolverList(contentView, container);
        setListener(listener);
        return this;
    }

    public void display() {
        if (paramsBuilder == null) {
            paramsBuilder = new ToastParams.ToastParamsBuilder();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Index 0 makes it the first child drawn, so it sits beneath the container's other
            // children.
            container.addView(contentView, 0);
            paramsBuilder.setView(contentView)
                    .setAnchored(false)
                    .setAnchorView(null);
        } else {
            // Below API 19+ the view goes into a dialog, and the params are anchored to the
            // container's root view so the toaster can correct for the dialog's vertical offset.
            showDialog(contentView, activityRef.get());

            paramsBuilder.setView(contentView)
                    .setAnchored(true)
                    .setAnchorView(container.getRootView());
        }

        // The params are built here from a builder that setupResolverList already filled with
        // target ids and shift flags.
        handler.sendMessageDelayed(Message.obtain(handler, WHAT_SHOW_TITLE, paramsBuilder.build()), 10);
    }

    public void removeContentView() {
        // Only views added to the container on API > KITKAT need removing; the dialog case is
        // closed by WHAT_DISMISS_DLG.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (contentView != null && contentView.getParent() != null) {
                container.removeView(contentView);
            }
        }
    }

    private View inflateResolverView(ViewGroup latestContainer) {
        if (activityRef.get() == null) return null;

        // Above KITKAT a list is used, with a "default" variant when a preferred home exists.
        // KITKAT uses its own list layout, and JELLY_BEAN up to KITKAT uses a grid; resolverConfig
        // must be non-null above KITKAT.
        int layoutId = -1;
        final Context context = activityRef.get();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            layoutId = resolverConfig.hasPreferredHome() ? R.layout.resolver_list_with_default : R.layout.resolver_list;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            layoutId = R.layout.resolver_list_kitkat;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layoutId = R.layout.resolver_grid;
        }
        // Not attached here; display() adds it to the container or dialog later.
        return LayoutInflater.from(activityRef.get()).inflate(layoutId, latestContainer, false);
    }

    private void setupResolverList(@NonNull View view, @NonNull final ViewGroup latestContainer) {
        ResolverDrawerLayout rdl = view.findViewById(R.id.contentPanel);
        if (rdl != null) {
            // A tap outside the drawer removes the view from the container the list was set up
            // with.
            rdl.setOnClickOutsideListener(v -> latestContainer.removeView(view));
        }

        // List layouts use resolver_list and the grid layout uses resolver_grid, so one of the two
        // lookups finds the view.
        AbsListView adapterView = view.findViewById(R.id.resolver_list);
        if (adapterView == null) {
            adapterView = view.findViewById(R.id.resolver_grid);
        }
        LauncherResolver launcherResolver = LauncherResolver.getInstance(activityRef.get());
        ResolverListAdapter launcherAdapter = new ResolverListAdapter(launcherResolver.queryHomeActivities(), activityRef.get());
        // At most two columns: 3 home apps gives 2 columns, 1 gives 1.
        if (adapterView instanceof GridView) {
            final int columnCount = launcherAdapter.getCount();
            ((GridView) adapterView).setNumColumns(Math.min(columnCount, 2));
        }

        adapterView.setAdapter(launcherAdapter);
        TextView selectTitleTv = view.findViewById(R.id.alertTitle);
        TextView alwaysBtn = view.findViewById(R.id.button_always);

        // Without a config no target ids are set, so the built params fail the toaster's validity
        // check and no titles appear.
        if (resolverConfig != null) {
            if (paramsBuilder == null) {
                paramsBuilder = new ToastParams.ToastParamsBuilder();
            }
            boolean[] shiftAbove;
            // The cast holds because above KITKAT both layouts are lists.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && resolverConfig.hasPreferredHome()) {
                ((ListView) adapterView).addHeaderView(LayoutInflater.from(activityRef.get()).inflate(R.layout.layout_resolver_different_item_header, adapterView, false));

                // Default home: only the "always" button is highlighted, shifted above it.
                // Otherwise only the title is highlighted, end-aligned.
                if (resolverConfig.isDefaultHome()) {
                    highlightIds = new int[]{R.id.button_always};
                    shiftAbove = new boolean[]{true};
                } else {
                    paramsBuilder.setEndAligned(true);

                    highlightIds = new int[]{R.id.alertTitle};
                    shiftAbove = new boolean[]{false};
                }
            } else {
                // Two targets pair index by index with shiftAbove: the title stays in place and
                // the button is shifted up.
                highlightIds = new int[]{R.id.alertTitle, R.id.button_always};
                shiftAbove = new boolean[]{false, true};

                // Numbered the same way FloatTipsToast numbers its two tips in this case.
                selectTitleTv.setText("1. " + selectTitleTv.getText());
                alwaysBtn.setText("2. " + alwaysBtn.getText());
            }

            paramsBuilder.setActivityRef(activityRef).setTargetIds(highlightIds).setShiftAbove(shiftAbove);
        }
    }

    private void showDialog(@NonNull View contentView, @Nullable final Activity latestActivity) {
        if (latestActivity != null) {
            dialog = new AlertDialog.Builder(latestActivity).setView(contentView).create();
            dialog.show();
            // The dialog is dismissed about 1 ms after showing, via WHAT_DISMISS_DLG.
            handler.sendMessageDelayed(Message.obtain(handler, WHAT_DISMISS_DLG), 1);
        }
    }
}
