package android.dev.support.recycler.gesture;

import android.support.v7.widget.RecyclerView;

/**
 * 支持侧滑、拖拽的标识提供者。
 */
public interface MovementFlagsProvider {

    /**
     * 获取上下左右的拖拽方向。
     */
    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    /**
     * 返回可滑动的方向。
     */
    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

}
