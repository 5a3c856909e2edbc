/*
 * Groups the single-purpose callbacks that LinearDecoration reads from its fields, each of which
 * can be supplied independently. Sizes come from the providers and the measure methods, and
 * OffsetCalculator alone turns those sizes into geometry. Its apply methods grow an item's offset
 * rectangle during getItemOffsets, and its compute methods return the rectangle that a header,
 * footer or divider is painted into during onDraw.
 */
package android.dev.support.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * callbacks of {@link LinearDecoration}
 */
public final class LinearDecorationCallbacks {

  /**
   * Spacing is requested with the item's adapter position, or with -1 when the header is being
   * drawn.
   */
  public interface SpacingProvider {
    int getLeadingSpacing(int position, RecyclerView parent);

    int getTrailingSpacing(int position, RecyclerView parent);
  }

  public interface DividerSizeProvider {
    int getDividerSize(final int position, final RecyclerView parent);
  }

  public interface DividerDrawer {
    void drawDivider(final RecyclerView parent, final Canvas c, final Rect bounds, final int position);
  }

  public interface SkipPredicate {
    boolean shouldSkip(final int position, final RecyclerView parent);
  }

  public interface HeaderDecorator {
    int measure(final RecyclerView parent);

    void draw(final RecyclerView parent, final Canvas c, final Rect bounds);
  }

  public interface FooterDecorator {
    int measure(final RecyclerView parent);

    void draw(final RecyclerView parent, final Canvas c, final Rect bounds);
  }

  public interface OffsetCalculator {
    Rect computeHeaderRect(RecyclerView parent, View child, int leadingMargin, int trailingMargin, int headerSize);

    void applyHeader(Rect outRect, int headerSize);

    void applyDivider(Rect outRect, final int position, final int size);

    Rect computeFooterRect(RecyclerView parent, View child, int leadingMargin, int trailingMargin, int footerSize);

    void applyFooter(Rect outRect, int footerSize);
  }
}
