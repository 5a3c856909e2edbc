package android.dev.support.recycler.gesture;

/**
 * 移动和侧滑都要融合处理的回调。
 */
public interface MoveSwipeListener {

    /**
     * 拖拽位置变化。
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * 侧滑。
     */
    void onItemSwiped(int position);

}
