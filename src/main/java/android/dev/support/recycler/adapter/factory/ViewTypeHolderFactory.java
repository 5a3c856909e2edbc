package android.dev.support.recycler.adapter.factory;

import android.dev.support.recycler.adapter.DataSource;
import android.dev.support.recycler.adapter.holder.ViewTypeHolder;
import android.view.ViewGroup;

/**
 * 可为指定视图类型创建视图持有者
 */
public interface ViewTypeHolderFactory<Holder extends ViewTypeHolder> {
  /**
   * 创建视图持有者
   *
   * @param dataSource 数据提供器
   * @param parent     视图父容器
   * @return 视图持有者
   */
  Holder create(final DataSource<?> dataSource, final ViewGroup parent);
}
