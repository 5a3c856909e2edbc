/*
 * Shows contact matches from a search in a list inside SearchActivity, and hides itself when given
 * no results. setContacts keeps only the ContactSearchResult entries from a SearchItem list and
 * refreshes the adapter, which binds each one to an AvatarView and two text fields. Tapping a row
 * opens the contact. The call icon dials, first asking for CALL_PHONE through PermissionManager
 * when it is not granted. The sms icon opens a message intent. The requestingPermission flag,
 * shared by the click handler and the permission callbacks, keeps a second request from starting
 * while one is pending.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.contact.ContactSearchResult;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.ui.SearchActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsView extends FrameLayout {
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<ContactSearchResult> contacts = new ArrayList<>();
    private ContactsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Set when a permission request starts and reset in both the granted and denied callbacks.
     */
    private boolean requestingPermission = false;
    private SearchActivity activity;

    public ContactsView(Context context) {
        this(context, null);
    }

    public ContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Construction fails with a RuntimeException unless the context is a SearchActivity,
        // because clicks and events go through that activity.
        if (context instanceof SearchActivity) {
            activity = ((SearchActivity) context);
        } else {
            throw new RuntimeException("Context必须为SearchActivity");
        }
        initViews();
    }

    /**
     * Asks for CALL_PHONE and then dials. Calls made while a request is still pending return at
     * once.
     */
    public void requestCall(ContactSearchResult result) {
        if (requestingPermission) {
            return;
        }
        requestingPermission = true;
        PermissionManager.getInstance().newBuilder(activity)
                .setPermissions(new String[]{"android.permission.CALL_PHONE"})
                .setRequestDirectly(true)
                .setMaxRationales(1)
                .addFlag(8)
                .setOpenSettingsOnPermanentDenial(false)
                .setFallback(() -> dialContact(result))
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, @android.support.annotation.NonNull List<String> perms, boolean isAllGranted) {
                        requestingPermission = false;
                        dialContact(result);
                        Map<String, String> params = new HashMap<>();
                        params.put("PHONE", "granted");
                        AnalyticsEvents.logEvent("requestedByPermission", params);
                    }

                    @Override
                    public void onDenied(int requestCode, @android.support.annotation.NonNull List<String> perms, @android.support.annotation.NonNull List<String> permanentlyDenied) {
                        requestingPermission = false;
                        dialContact(result);
                        Map<String, String> params = new HashMap<>();
                        // An empty permanentlyDenied list is logged as a plain denial, and a
                        // non-empty one as a permanent denial.
                        params.put("PHONE", permanentlyDenied.isEmpty() ? "denied" : "permanentlyDenied");
                        AnalyticsEvents.logEvent("requestedByPermission", params);
                    }
                })
                .build().execute();
    }

    /**
     * A null intent is skipped. If startActivity throws, for example because no app handles the
     * intent, the error is printed and the click event is not reported.
     */
    private void dialContact(ContactSearchResult result) {
        Intent dial = result.createCallIntent(activity, true);
        if (dial != null) {
            try {
                activity.startActivity(dial);
                activity.reportEvent("search_activity_contacts_click_call");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        // Starts hidden until setContacts receives a non-empty list.
        setVisibility(GONE);
        View.inflate(activity, R.layout.search_contacts_view, this);
        recyclerView = findViewById(R.id.rv_search_contacts);
        adapter = new ContactsAdapter(R.layout.item_search_contact, contacts);
        SearchLinearLayoutManager layoutManager = new SearchLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setScrollEnabled(false, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Tapping a row opens the contact through its own intent and marks the keyboard as pending
        // in the activity.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            ContactSearchResult contact = (ContactSearchResult) quickAdapter.getItem(position);
            if (contact != null) {
                Intent intent = contact.createContactIntent(activity);
                if (intent != null) {
                    activity.startActivity(intent);
                    activity.markKeyboardPending();
                    activity.reportEvent("search_activity_contacts_click_item");
                }
            }
        });
        // Child clicks arrive only for the ids registered with addOnClickListener in bindItem.
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> {
            ContactSearchResult result = (ContactSearchResult) quickAdapter.getItem(position);
            if (result != null) {
                int id = view.getId();
                if (id == R.id.img_search_contacts_call) {
                    // Dials directly when the permission is already granted, or when a request is
                    // pending, so a second tap does not queue another request.
                    if (PermissionManager.isGranted(activity, "android.permission.CALL_PHONE") || requestingPermission) {
                        dialContact(result);
                    } else {
                        requestCall(result);
                    }
                } else if (id == R.id.img_search_contacts_sms) {
                    // This intent is passed to startActivity without a null check. Any exception
                    // is caught and printed, and the sms event is then not reported.
                    Intent smsIntent = result.createSmsIntent(activity);
                    try {
                        activity.startActivity(smsIntent);
                        activity.reportEvent("search_activity_contacts_click_sms");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same as setContacts(null): hides the view and empties the list.
     */
    public void clear() {
        setContacts(null);
    }

    public void setContacts(List<SearchItem> results) {
        // Visibility depends on the input list, not on the filtered one, so a non-empty list with
        // no contact entries still shows the view with zero rows.
        if (results == null || results.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        contacts.clear();
        if (results != null) {
            for (SearchItem result : results) {
                if (result instanceof ContactSearchResult) {
                    contacts.add(((ContactSearchResult) result));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class ContactsAdapter extends BaseQuickAdapter<ContactSearchResult, BaseViewHolder> {
        ContactsAdapter(int layoutResId, @android.support.annotation.Nullable List<ContactSearchResult> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContactSearchResult item) {
            bindItem(helper, item);
        }

        /**
         * A null title becomes "", which makes AvatarView draw "#" when the contact has no bitmap
         * icon.
         */
        protected void bindItem(BaseViewHolder helper, ContactSearchResult result) {
            AvatarView avatarView = helper.getView(R.id.avartar_search_contacts_item);
            avatarView.setDrawable(result.getIcon());
            avatarView.setName(result.getTitle() == null ? "" : result.getTitle().toString());

            helper.setText(R.id.text_search_contacts_item_name, result.getSummary());
            helper.setText(R.id.text_search_contacts_item_number, result.getDescription());
            helper.addOnClickListener(R.id.img_search_contacts_call);
            helper.addOnClickListener(R.id.img_search_contacts_sms);
        }
    }
}
