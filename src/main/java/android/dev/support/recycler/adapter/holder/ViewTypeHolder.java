/*
 * ViewHolder subclass with protected constructors; the no-argument constructor passes a null item
 * view to RecyclerView.ViewHolder.
 */
package android.dev.support.recycler.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 构造时不传入视图的视图持有者
 */
public class ViewTypeHolder extends RecyclerView.ViewHolder {

  protected ViewTypeHolder() {
    super(null);
  }

  protected ViewTypeHolder(View itemView) {
    super(itemView);
  }
}
