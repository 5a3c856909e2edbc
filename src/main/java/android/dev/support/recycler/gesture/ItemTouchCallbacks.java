package android.dev.support.recycler.gesture;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/**
 * 相对于 {@link ItemTouchHelper.Callback} 的回调。
 */
public interface ItemTouchCallbacks {

    /**
     * 在触发拖拽移动的时候，是否要求两个 object 具有相同的 viewtype？
     */
    boolean isSameViewTypeRequired();

    /**
     * 视图选中状态改变。
     */
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

    /**
     * 拖拽/释放的时候调用。
     */
    void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    /**
     * 侧滑状态下的子项绘制处理。
     */
    void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

    /**
     * 获取动画的执行时间。
     * 当小于0的时候则表示使用默认值：拖拽数值为 {@link ItemTouchHelper.Callback#DEFAULT_DRAG_ANIMATION_DURATION}，滑动为 {@link ItemTouchHelper.Callback#DEFAULT_SWIPE_ANIMATION_DURATION}
     *
     * @param animationType 类型，详见 {@link ItemTouchHelper#ANIMATION_TYPE_SWIPE_CANCEL}、{@link ItemTouchHelper#ANIMATION_TYPE_SWIPE_SUCCESS}、{@link ItemTouchHelper#ANIMATION_TYPE_DRAG}。
     */
    long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy);

    /**
     * 返回在触发移动之前，拖拽的距离。
     * 小于或等于0则使用默认的。
     */
    float getMoveThreshold(RecyclerView.ViewHolder viewHolder);

    /**
     * 返回在触发侧滑事件之前，拖拽的距离。
     * 小于或等于0则使用默认的。
     */
    float getSwipeThreshold(RecyclerView.ViewHolder viewHolder);

}
