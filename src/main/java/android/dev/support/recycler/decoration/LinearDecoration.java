/*
 * Reserves and paints the space around the items of a linear list: a header before adapter
 * position 0, a divider after every item except the last, and a footer after the last.
 * getItemOffsets asks the measure and size callbacks for a thickness and hands it to the
 * OffsetCalculator, which grows the item's outRect. onDraw asks the same callbacks again and has
 * the OffsetCalculator turn a laid-out child into draw bounds. The seven callback fields are the
 * only state. Each may be null, except offsetCalculator, which must be set whenever a header,
 * footer or divider callback is set.
 */
package android.dev.support.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向或纵向布局修饰
 */
public class LinearDecoration extends RecyclerView.ItemDecoration {
  LinearDecorationCallbacks.SpacingProvider spacingProvider;
  LinearDecorationCallbacks.HeaderDecorator headerDecorator;
  LinearDecorationCallbacks.DividerSizeProvider dividerSizeProvider;
  LinearDecorationCallbacks.DividerDrawer dividerDrawer;
  LinearDecorationCallbacks.FooterDecorator footerDecorator;
  LinearDecorationCallbacks.SkipPredicate skipPredicate;
  LinearDecorationCallbacks.OffsetCalculator offsetCalculator;

  @Override
  public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
    // A child being removed may report -1. Unless the adapter is empty, that value falls into the
    // divider branch below.
    final int itemPosition = parent.getChildAdapterPosition(view);
    final int itemCount = parent.getAdapter().getItemCount();

    // 第一个位置空出头部大小
    if (headerDecorator != null && 0 == itemPosition) {
      int size = headerDecorator.measure(parent);
      offsetCalculator.applyHeader(outRect, size);
    }

    // 最后一个位置空出尾部大小，其余位置空出分割线大小
    if (itemPosition >= itemCount - 1) {
      if (footerDecorator != null) {
        int size = footerDecorator.measure(parent);
        offsetCalculator.applyFooter(outRect, size);
      }
    } else {
      if (dividerSizeProvider != null) {
        int dividerSize = dividerSizeProvider.getDividerSize(itemPosition, parent);
        offsetCalculator.applyDivider(outRect, itemPosition, dividerSize);
      }
    }
  }

  @Override
  public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
    final RecyclerView.Adapter adapter = parent.getAdapter();
    // Nothing is drawn when the adapter is missing or empty.
    if (adapter == null || adapter.getItemCount() <= 0) return;

    final int childCount = parent.getChildCount();
    if (null != headerDecorator && childCount > 0) {
      final int headerSize = headerDecorator.measure(parent);
      // The header's spacing is requested with position -1 rather than an item position.
      final int leadingMargin = spacingProvider == null ? 0 :
          spacingProvider.getLeadingSpacing(-1, parent);
      final int trailingMargin = spacingProvider == null ? 0 :
          spacingProvider.getTrailingSpacing(-1, parent);
      // The header is drawn relative to the child at adapter position 0, and only while it is laid out.
      final RecyclerView.ViewHolder headerHolder = parent.findViewHolderForAdapterPosition(0);
      View view = headerHolder == null ? null : headerHolder.itemView;
      if (view != null) {
        final Rect bounds = offsetCalculator.computeHeaderRect(parent, view,
            leadingMargin, trailingMargin, headerSize);
        headerDecorator.draw(parent, c, bounds);
      }
    }

    // draw divider
    if (null != dividerDrawer && null != dividerSizeProvider) {
      final int itemCount = adapter.getItemCount();
      // Children are walked in child order, and a child is skipped unless its adapter position is
      // above the last one handled. Each position is therefore drawn at most once, and children
      // reporting -1 are never drawn.
      int lastPosition = -1;
      for (int i = 0; i < childCount; i++) {
        final View childAt = parent.getChildAt(i);
        final int adapterPosition = parent.getChildAdapterPosition(childAt);
        if (adapterPosition <= lastPosition) continue;
        lastPosition = adapterPosition;
        if (adapterPosition >= itemCount - 1) {
          // last item gets the footer decoration
          if (footerDecorator != null) {
            final int footerSize = footerDecorator.measure(parent);
            final int leadingMargin = spacingProvider == null ? 0 :
                spacingProvider.getLeadingSpacing(adapterPosition, parent);
            final int trailingMargin = spacingProvider == null ? 0 :
                spacingProvider.getTrailingSpacing(adapterPosition, parent);
            final Rect bounds = offsetCalculator.computeFooterRect(parent, childAt,
                leadingMargin, trailingMargin, footerSize);
            footerDecorator.draw(parent, c, bounds);
          }
        } else {
          final boolean skip = skipPredicate != null && skipPredicate.shouldSkip(adapterPosition, parent);
          if (!skip) {
            final int leadingMargin = spacingProvider == null ? 0 :
                spacingProvider.getLeadingSpacing(adapterPosition, parent);
            final int trailingMargin = spacingProvider == null ? 0 :
                spacingProvider.getTrailingSpacing(adapterPosition, parent);
            final int size = dividerSizeProvider.getDividerSize(adapterPosition, parent);
            // Divider bounds reuse computeFooterRect with the divider size, so a divider is placed
            // the same way a footer of that size would be.
            final Rect bounds = offsetCalculator.computeFooterRect(parent, childAt,
                leadingMargin, trailingMargin, size);
            dividerDrawer.drawDivider(parent, c, bounds, adapterPosition);
          }
        }
      }
    }
  }
}
