/*
 * Single-choice list dialog built by create() and chained setters, then laid out in onCreate on
 * the first show. setItems wraps the strings in an adapter. A row click marks the dialog as
 * selected, calls the item listener with the position and dismisses. onDismiss calls the cancel
 * listener only when no row was chosen. An optional state checker decides which rows are drawn as
 * selected.
 */
package com.renrafen.launcher.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

public class ListDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private Context context;
    /**
     * Set on any row click and never reset, so once a row is picked, later dismissals of this
     * instance report no cancel.
     */
    private boolean selected;

    private TextView titleView;
    private RecyclerView recyclerView;
    private ListAdapter adapter;

    private CharSequence title;
    private ItemClickListener selectListener;
    private ItemStateChecker itemStateChecker;
    private DialogInterface.OnCancelListener cancelListener;

    private ListDialog(Context context) {
        super(context);
        this.context = context;
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.dialog_list, null);

        titleView = contentView.findViewById(R.id.text_list_dialog_title);
        // Title and items are both required: onCreate throws if the title is empty or setItems was
        // never called.
        if (TextUtils.isEmpty(title)) {
            throw new RuntimeException("title can not be null");
        } else {
            titleView.setText(title);
        }

        recyclerView = contentView.findViewById(R.id.rv_list_dialog);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            throw new RuntimeException("Adapter can not be null!");
        } else {
            recyclerView.setAdapter(adapter);
            // The item listener gets this dialog along with the position, and runs before
            // dismiss().
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                selected = true;
                if (selectListener != null) {
                    selectListener.onItemClick(position, this);
                }
                dismiss();
            });
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is three quarters of the screen width, e.g. 720 px gives 540.
            params.width = (int) (width * 0.75D);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    public ListDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public ListDialog setItems(String[] items, ItemClickListener listener) {
        // The adapter is attached only in onCreate, so calling setItems after the first show does
        // not change the shown list.
        adapter = new ListAdapter(Arrays.asList(items));
        selectListener = listener;
        return this;
    }

    public ListDialog setCancelCallback(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public ListDialog setItemStateChecker(ItemStateChecker itemStateChecker) {
        this.itemStateChecker = itemStateChecker;
        return this;
    }

    public static ListDialog create(Context context) {
        return new ListDialog(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!selected && cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, ListDialog listDialog);
    }

    public interface ItemStateChecker {
        boolean isItemChecked(int position, String item);
    }

    private class ListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ListAdapter(List<String> data) {
            super(R.layout.item_list_dialog, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, String item) {
            TextView itemView = holder.getView(R.id.text_list_dialog_item);
            itemView.setText(item);
            if (itemStateChecker != null) {
                // The position passed is the first index of an equal string in the data, so
                // repeated item strings all get the state of the first one.
                boolean checked = itemStateChecker.isItemChecked(getData().indexOf(item), item);
                // The selected state is set on the text, the row background and the left dot
                // together.
                itemView.setSelected(checked);
                holder.getView(R.id.ll_list_dialog_bg).setSelected(checked);
                holder.getView(R.id.view_list_dialog_left_dot).setSelected(checked);
            }
        }
    }
}
