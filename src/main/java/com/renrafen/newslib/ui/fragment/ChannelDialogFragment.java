/*
 * Shows two four-column grids over lists taken from the arguments, my channels and the other
 * channels. Each adapter shares its list object with this fragment, so every edit changes the list
 * first and then notifies. Taps move a channel between the lists, and drags reorder only my
 * channels. Each move reports positions to the OnChannelListener at once, and the dismiss listener
 * runs when the dialog closes.
 */
package com.renrafen.newslib.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renrafen.newslib.R;
import com.renrafen.newslib.listener.OnChannelListener;
import com.renrafen.newslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel editor: a tap on one of my channels moves it to the front of the other channels, a
 * tap on another channel moves it to the end of mine, and my channels can be dragged into another
 * order. Each edit is told to the OnChannelListener as it happens.
 */
public class ChannelDialogFragment extends DialogFragment {
    private static final String MY_CHANNELS = "my_channels";
    private static final String OTHER_CHANNELS = "other_channels";

    /**
     * Same list objects the adapters display, so each change here must be followed by a notify
     * call.
     */
    private List<String> mMyChannels;
    private List<String> mOtherChannels;
    private OnChannelListener mOnChannelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Copies both inputs, so edits in the dialog never touch the caller's lists.
     */
    public static ChannelDialogFragment newInstance(List<String> selectedChannels, List<String> unselectedChannels) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(MY_CHANNELS, new ArrayList<>(selectedChannels));
        arguments.putStringArrayList(OTHER_CHANNELS, new ArrayList<>(unselectedChannels));
        ChannelDialogFragment fragment = new ChannelDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setOnChannelListener(OnChannelListener listener) {
        mOnChannelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_channel, container, false);
        mMyChannels = getArguments().getStringArrayList(MY_CHANNELS);
        mOtherChannels = getArguments().getStringArrayList(OTHER_CHANNELS);
        final ChannelAdapter myAdapter = new ChannelAdapter(mMyChannels);
        final ChannelAdapter otherAdapter = new ChannelAdapter(mOtherChannels);
        RecyclerView myChannelView = view.findViewById(R.id.rv_my_channel);
        RecyclerView otherChannelView = view.findViewById(R.id.rv_other_channel);
        myChannelView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        otherChannelView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        myChannelView.setAdapter(myAdapter);
        otherChannelView.setAdapter(otherAdapter);

        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                // remove(position) returns the channel, which becomes first among the others:
                // tapping 2 in [a,b,c,d] leaves [a,b,d] and puts c at index 0.
                mOtherChannels.add(0, mMyChannels.remove(position));
                myAdapter.notifyDataSetChanged();
                otherAdapter.notifyDataSetChanged();
                if (mOnChannelListener != null) {
                    mOnChannelListener.onMoveToOtherChannel(position, 0);
                }
            }
        });
        otherAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                // Appended at the end: mine [a,b] and others [x,y], tapping y at 1 gives [a,b,y],
                // so the reported toPosition is size()-1 = 2.
                mMyChannels.add(mOtherChannels.remove(position));
                myAdapter.notifyDataSetChanged();
                otherAdapter.notifyDataSetChanged();
                if (mOnChannelListener != null) {
                    mOnChannelListener.onMoveToMyChannel(position, mMyChannels.size() - 1);
                }
            }
        });
        // Drags go in all four directions to suit a grid; swipe flags are 0, so onSwiped is never
        // called.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Positions are read before the list changes. Removing then inserting moves 0 to 2
                // in [a,b,c] to give [b,c,a], which matches notifyItemMoved(0, 2).
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                mMyChannels.add(toPosition, mMyChannels.remove(fromPosition));
                myAdapter.notifyItemMoved(fromPosition, toPosition);
                if (mOnChannelListener != null) {
                    mOnChannelListener.onItemMove(fromPosition, toPosition);
                }
                // Returning true tells the helper the move was applied, so the drag goes on from
                // the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(myChannelView);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Each item is a stored string turned into display text by StringUtils.getChannelByCode; the
     * lists keep the stored strings, not that text.
     */
    private static class ChannelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        ChannelAdapter(List<String> channels) {
            super(R.layout.item_channel, channels);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_channel, StringUtils.getChannelByCode(mContext, item));
        }
    }
}
