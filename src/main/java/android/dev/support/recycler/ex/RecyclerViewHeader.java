/*
 * A RelativeLayout that follows a RecyclerView's scroll position: it translates itself by the
 * negative scroll offset and hides once the first item leaves view. ScrollDelegate reads scroll
 * state from the RecyclerView and forwards touches to it. LayoutManagerProxy reports whether the
 * first item is visible and whether the layout is reversed. HeaderItemDecoration pushes the
 * leading items aside by the header's measured size. In sticky mode, each changed layout feeds the
 * header's size into the decoration, then re-evaluates visibility and translation, and drags are
 * routed to the RecyclerView.
 */
package android.dev.support.recycler.ex;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

  /**
   * The visibility requested by callers, kept apart from the INVISIBLE forced while hidden so that
   * it can be restored.
   */
  private int visibility = View.VISIBLE;

  private int dragStart;
  private boolean hidden = false;
  private boolean dragging;

  private RecyclerViewHeader.LayoutManagerProxy layoutManagerProxy;
  private RecyclerViewHeader.ScrollDelegate scrollDelegate;

  private boolean vertical;
  private boolean sticky;

  public RecyclerViewHeader(Context context) {
    super(context);
  }

  /**
   * Sets the view's visibility directly without changing the stored requested value.
   */
  public void setVisibilityExtra(int visibility) {
    super.setVisibility(visibility);
  }

  private void updateVisibility() {
    // Hidden only when the list has items and its first item is not visible; with no adapter or no
    // items the header is never hidden here.
    hidden = scrollDelegate.hasItems() && !layoutManagerProxy.isAtStart();
    super.setVisibility(hidden ? View.INVISIBLE : visibility);
    if (!hidden) {
      int offset = computeOffset();
      if (vertical) {
        setTranslationY(offset);
      } else {
        setTranslationX(offset);
      }
    }
  }

  /**
   * Example: vertical, not reversed, with scroll offset 120 gives -120, moving the header up with
   * the content. Reversed, with scroll range minus height 800, offset 800 gives 0 and offset 700
   * gives 100.
   */
  private int computeOffset() {
    int scrollOffset = scrollDelegate.getScrollOffset(vertical);
    int reverse = layoutManagerProxy.isReverseLayout()
        ? scrollDelegate.getScrollRange(vertical) : 0;
    return -(scrollOffset - reverse);
  }

  @Override
  public final void setVisibility(int visibility) {
    this.visibility = visibility;
    if (!hidden) {
      super.setVisibility(this.visibility);
    }
  }

  /**
   * Reports the requested value, not the INVISIBLE forced while the header is hidden.
   */
  @Override
  public final int getVisibility() {
    return visibility;
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Runs only for sticky headers and only when the bounds changed, so the spacing is recomputed
    // when the header's size or position changes.
    if (changed && sticky) {
      int verticalMargins = 0;
      int horizontalMargins = 0;
      if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        verticalMargins = params.topMargin + params.bottomMargin;
        horizontalMargins = params.leftMargin + params.rightMargin;
      }
      // Height plus vertical margins becomes the decoration's vertical spacing, and width plus
      // horizontal margins becomes its horizontal spacing.
      scrollDelegate.updateScroll(getHeight() + verticalMargins, getWidth() + horizontalMargins);
      updateVisibility();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean intercepted = false;

    // In sticky mode the RecyclerView decides whether a gesture is a drag, and on each move the
    // header's current offset is recorded as the drag reference.
    dragging = sticky && scrollDelegate.interceptTouch(event);
    if (dragging && event.getAction() == MotionEvent.ACTION_MOVE) {
      dragStart = computeOffset();
    }
    if (dragging || super.onInterceptTouchEvent(event)) {
      intercepted = true;
    }

    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;

    if (dragging) {
      // Shifts the event by how far the header has moved since the reference, so the RecyclerView
      // sees coordinates that ignore the header's own translation. Example: a reference of -100
      // and a current offset of -130 give 30, so a vertical event's y is reduced by 30.
      int offset = dragStart - computeOffset();
      int x = vertical ? 0 : offset;
      int y = vertical ? offset : 0;
      MotionEvent evt = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
          event.getAction(), event.getX() - x, event.getY() - y, event.getMetaState());
      scrollDelegate.handleTouch(evt);
    } else {
      handled = super.onTouchEvent(event);
    }

    return handled;
  }

  private static class ScrollDelegate {

    private HeaderItemDecoration headerDecoration;
    private RecyclerView recyclerView;

    public final void updateScroll(final int height, final int width) {
      if (headerDecoration == null) return;
      headerDecoration.setSpacingStart(height);
      headerDecoration.setSpacingEnd(width);
      // Invalidation is posted because this runs inside the header's onLayout, and it is skipped
      // if the RecyclerView is computing a layout when the post runs.
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          invalidateDecorations();
        }
      });
    }

    private void invalidateDecorations() {
      if (!recyclerView.isComputingLayout()) {
        recyclerView.invalidateItemDecorations();
      }
    }

    public final int getScrollOffset(boolean vertical) {
      if (vertical) {
        return recyclerView.computeVerticalScrollOffset();
      }
      return recyclerView.computeHorizontalScrollOffset();
    }

    /**
     * The scrollable distance, which is the content range minus the visible extent; computeOffset
     * uses it for reversed layouts.
     */
    public final int getScrollRange(boolean vertical) {
      if (vertical) {
        return recyclerView.computeVerticalScrollRange() - recyclerView.getHeight();
      }
      return recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth();
    }

    public final boolean hasItems() {
      return !(recyclerView.getAdapter() == null
          || recyclerView.getAdapter().getItemCount() == 0);
    }

    public boolean interceptTouch(MotionEvent event) {
      return recyclerView.onInterceptTouchEvent(event);
    }

    public boolean handleTouch(MotionEvent event) {
      return recyclerView.onTouchEvent(event);
    }

  }

  private static class LayoutManagerProxy {

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * GridLayoutManager extends LinearLayoutManager, so the linear field is checked first. With
     * neither set, the list counts as scrolled away, and the header hides whenever items exist.
     */
    public final boolean isAtStart() {
      if (linearLayoutManager != null) {
        return linearLayoutManager.findFirstVisibleItemPosition() == 0;
      } else if (gridLayoutManager != null) {
        return gridLayoutManager.findFirstVisibleItemPosition() == 0;
      } else {
        return false;
      }
    }

    public final boolean isReverseLayout() {
      if (linearLayoutManager != null) {
        return linearLayoutManager.getReverseLayout();
      } else if (gridLayoutManager != null) {
        return gridLayoutManager.getReverseLayout();
      } else {
        return false;
      }
    }

  }

  private class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    RecyclerViewHeader owner;
    private int spacingStart;
    private int spacingEnd;
    private int headerCount;

    public void setSpacingEnd(int spacingEnd) {
      this.spacingEnd = spacingEnd;
    }

    public void setSpacingStart(int spacingStart) {
      this.spacingStart = spacingStart;
    }

    /**
     * Only items whose layout position is below headerCount get spacing. Vertically that is the
     * header height on top (bottom when reversed), and horizontally the header width on the left
     * (right when reversed). Other items get 0 on those sides.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      final int position = parent.getChildLayoutPosition(view);
      final boolean isHeader = position < headerCount;
      final int paddingStart = isHeader && owner.vertical ? spacingStart : 0;
      final int paddingEnd = isHeader && !owner.vertical ? spacingEnd : 0;
      if (owner.layoutManagerProxy.isReverseLayout()) {
        outRect.bottom = paddingStart;
        outRect.right = paddingEnd;
      } else {
        outRect.top = paddingStart;
        outRect.left = paddingEnd;
      }
    }
  }
}
