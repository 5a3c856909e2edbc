package com.renrafen.newslib.listener;

/**
 * Channel edits made in ChannelDialogFragment. Positions index the lists as they were before the
 * edit, toPosition the list after the channel was taken out.
 */
public interface OnChannelListener {
    void onItemMove(int fromPosition, int toPosition);

    void onMoveToMyChannel(int fromPosition, int toPosition);

    void onMoveToOtherChannel(int fromPosition, int toPosition);
}
