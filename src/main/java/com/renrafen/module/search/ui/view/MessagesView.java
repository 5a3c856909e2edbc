/*
 * Lists message matches from a search in SearchActivity and hides itself when given no results.
 * setMessages keeps only the SmsContactAction entries from a SearchItem list, refills the
 * adapter's list and refreshes it. Each row shows a name and message text. Tapping a row opens a
 * ContactActionDialog for that contact, whose call and sms actions mark the keyboard as pending
 * and report their own events. The item event is reported as soon as the dialog is shown.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.sms.SmsContactAction;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.ui.SearchActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessagesView extends FrameLayout {

    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<SmsContactAction> messages = new ArrayList<>();
    private MessagesAdapter adapter;
    private RecyclerView recyclerView;
    private SearchActivity activity;

    public MessagesView(Context context) {
        this(context, null);
    }

    public MessagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Construction fails with a RuntimeException unless the context is a SearchActivity,
        // because the dialog and events need that activity.
        if (context instanceof SearchActivity) {
            activity = ((SearchActivity) context);
        } else {
            throw new RuntimeException("Context必须为SearchActivity");
        }
        initViews();
    }

    private void initViews() {
        // Starts hidden until setMessages receives a non-empty list.
        setVisibility(GONE);
        View.inflate(activity, R.layout.search_messages_view, this);
        recyclerView = findViewById(R.id.rv_search_messages);
        adapter = new MessagesAdapter(R.layout.item_search_message, messages);
        SearchLinearLayoutManager layoutManager = new SearchLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setScrollEnabled(false, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // Rows with no item at the position are ignored.
            SmsContactAction action = (SmsContactAction) quickAdapter.getItem(position);
            if (action != null) {
                ContactActionDialog.createFor(activity).setContact(action)
                        .setCallListener(dialog -> {
                            activity.markKeyboardPending();
                            activity.reportEvent("search_activity_messages_click_call");
                        })
                        .setSmsListener(dialog -> {
                            activity.markKeyboardPending();
                            activity.reportEvent("search_activity_messages_click_sms");
                        })
                        .show();
                // Reported when the dialog opens, whether or not a call or sms action is then
                // picked.
                activity.reportEvent("search_activity_messages_click_item");
            }
        });
    }

    /**
     * Same as setMessages(null): hides the view and empties the list.
     */
    public void clear() {
        setMessages(null);
    }

    public void setMessages(List<SearchItem> results) {
        // Visibility depends on the input list, not on the filtered one, so a non-empty list
        // without SmsContactAction entries still shows the view with zero rows.
        if (results == null || results.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        messages.clear();
        if (results != null) {
            for (SearchItem result : results) {
                if (result instanceof SmsContactAction) {
                    messages.add(((SmsContactAction) result));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class MessagesAdapter extends BaseQuickAdapter<SmsContactAction, BaseViewHolder> {
        MessagesAdapter(int layoutResId, @Nullable List<SmsContactAction> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SmsContactAction item) {
            bindItem(helper, item);
        }

        /**
         * Only the summary and description are bound. Clicks are handled by the whole-row listener
         * set in initViews.
         */
        protected void bindItem(BaseViewHolder helper, SmsContactAction action) {
            helper.setText(R.id.text_search_messages_item_name, action.getSummary());
            helper.setText(R.id.text_search_messages_item_content, action.getDescription());
        }
    }
}
