package android.dev.support.recycler.adapter.holder;

import android.dev.support.recycler.adapter.DataSource;

/**
 * 视图持有者状态监听
 */
public interface HolderListener<D, Holder extends ViewTypeHolder> {
  /**
   * 当持有者即将显示时调用
   *
   * @param dataSource 提供此持有者的数据源
   * @param holder     被显示的持有者
   */
  void onAttach(DataSource<D> dataSource, Holder holder);

  /**
   * 当持有者即将隐藏时调用
   *
   * @param dataSource 提供此持有者的数据源
   * @param holder     被隐藏的持有者
   */
  void onDetach(DataSource<D> dataSource, Holder holder);
}
