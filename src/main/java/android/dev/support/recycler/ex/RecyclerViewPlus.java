/*
 * Wraps any adapter set on the list in HeaderFooterAdapter, which lays out header views, then the
 * wrapped items, then footer views as one position range. The wrapper keeps all three apart by
 * view type: headers and footers get types in reserved ranges far below zero, and the wrapped
 * adapter's types pass through unchanged. An observer registered on the wrapped adapter shifts
 * each change notice by the header count, so the list stays in step. getAdapter hands back the
 * caller's adapter rather than the wrapper.
 */
package android.dev.support.recycler.ex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A RecyclerView that wraps its adapter to show header and footer views
 */
public class RecyclerViewPlus extends RecyclerView {
  /**
   * Null until an adapter is set, and again after setAdapter(null); the header and footer
   * accessors below then return null or 0.
   */
  private HeaderFooterAdapter wrapperAdapter;

  public RecyclerViewPlus(Context context) {
    super(context);
  }

  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    // RecyclerView only ever sees the wrapper. The caller's adapter stays reachable through
    // getAdapter. A null adapter clears the list.
    super.setAdapter(wrapperAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter));
  }

  @Override
  public Adapter getAdapter() {
    return wrapperAdapter != null ? wrapperAdapter.getWrappedAdapter() : super.getAdapter();
  }

  /**
   * @return header view or null
   */
  public View getHeaderView() {
    return wrapperAdapter == null ? null : wrapperAdapter.getFirstHeader();
  }

  /**
   * @return footer view or null
   */
  public View getFooterView() {
    return wrapperAdapter == null ? null : wrapperAdapter.getFirstFooter();
  }

  /**
   * @return header view count
   */
  public int getHeaderViewSize() {
    return wrapperAdapter == null ? 0 : wrapperAdapter.getHeaderCount();
  }

  /**
   * @return footer view count
   */
  public int getFooterViewSize() {
    return wrapperAdapter == null ? 0 : wrapperAdapter.getFooterCount();
  }

  private static class HeaderFooterAdapter extends RecyclerView.Adapter<ViewHolder> {

    private RecyclerView recyclerView;
    private final ArrayList<View> headers = new ArrayList<>();
    private final ArrayList<View> footers = new ArrayList<>();

    private LayoutManager layoutManager;
    private Adapter wrappedAdapter;
    /**
     * Each wrapped notification is reissued with its positions moved past the headers. With 2
     * headers, an insert at wrapped position 0 becomes an insert at position 2.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        int itemOffset = getHeaderCount();
        notifyItemMoved(fromPosition + itemOffset, toPosition + itemOffset);
      }
    };

    /**
     * Registering here means that notifications from the wrapped adapter reach the list as soon as
     * the wrapper exists.
     */
    public HeaderFooterAdapter(Adapter wrappedAdapter) {
      this.wrappedAdapter = wrappedAdapter;
      wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Headers take types counting up from Integer.MIN_VALUE, so header 1 is MIN_VALUE + 1. Footers
     * take their index minus 0x5FFFFFFF, so footer 0 is -1610612735. Wrapped types must exceed
     * MIN_VALUE >> 1, which is -1073741824, so they cannot collide with either range.
     */
    @Override
    public int getItemViewType(int position) {
      int itemCount = wrappedAdapter.getItemCount();
      int viewType;
      int headerCount = getHeaderCount();
      if (position < headerCount) {
        viewType = Integer.MIN_VALUE + position;
      } else if (headerCount <= position && position < (headerCount + itemCount)) {
        viewType = wrappedAdapter.getItemViewType(position - headerCount);
        if (viewType <= (Integer.MIN_VALUE >> 1)) {
          throw new IllegalArgumentException("your adapter's return value of getItemViewType() must > " + (Integer.MIN_VALUE >> 1));
        }
      } else {
        viewType = position - headerCount - itemCount - 0x5FFFFFFF;
      }
      return viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ViewHolder holder;
      // Decodes the ranges. Types up to MIN_VALUE + 0x20000000 (-1610612736) are headers indexed
      // from MIN_VALUE, and types up to -1073741824 are footers. Footer 0's type, -1610612735,
      // plus 0x5FFFFFFF gives index 0.
      if (viewType <= Integer.MIN_VALUE + 0x20000000) {
        holder = new ViewHolder(headers.get(viewType - Integer.MIN_VALUE)) {
        };
      } else if (viewType <= (Integer.MIN_VALUE >> 1)) {
        holder = new ViewHolder(footers.get(viewType + 0x5FFFFFFF)) {
        };
      } else {
        holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // Header and footer holders are not bound. In a staggered grid they are made full span, and
      // fresh layout params are created only when the view has none.
      if (holder.getItemViewType() <= (Integer.MIN_VALUE >> 1)) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
          StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
          params.setFullSpan(true);
        } else {
          if (null == layoutParams && layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            holder.itemView.setLayoutParams(params);
          }
        }
      } else {
        // Wrapped items are bound with the header count subtracted, so adapter position 3 with 2
        // headers binds wrapped position 1.
        wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
      }
    }

    @Override
    public int getItemCount() {
      return getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
      wrappedAdapter.onAttachedToRecyclerView(recyclerView);
      // The layout manager is captured once: at attach if it is already set, otherwise on the
      // first view attached to the window. It decides whether headers and footers get full-span
      // params.
      if (layoutManager == null) {
        layoutManager = recyclerView.getLayoutManager();
      }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
      super.onViewAttachedToWindow(holder);
      if (layoutManager == null && recyclerView != null) {
        layoutManager = recyclerView.getLayoutManager();
      }
    }

    /**
     * Returned by RecyclerViewPlus.getAdapter, so callers get their own adapter back.
     */
    public Adapter getWrappedAdapter() {
      return wrappedAdapter;
    }

    public View getFirstFooter() {
      return getFooterCount() > 0 ? footers.get(0) : null;
    }

    public View getFirstHeader() {
      return getHeaderCount() > 0 ? headers.get(0) : null;
    }

    public int getHeaderCount() {
      return headers.size();
    }

    public int getFooterCount() {
      return footers.size();
    }
  }
}
