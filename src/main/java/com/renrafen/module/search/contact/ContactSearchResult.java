/*
 * A search result for one contact: it carries the loaded Contact and builds intents to text, call,
 * dial or open it. The intent helpers read the subtitle, which ContactSearchProvider sets to the
 * matched or first phone number.
 */
package com.renrafen.module.search.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.renrafen.module.search.results.SearchItem;

public class ContactSearchResult extends SearchItem {
    private ContactLoader.Contact contact;

    public ContactSearchResult(int providerId, CharSequence title, CharSequence htmlTitle,
                               CharSequence subTitle, CharSequence htmlSubTitle,
                               Drawable icon, ContactLoader.Contact contact) {
        super(providerId, title, htmlTitle, subTitle, htmlSubTitle, icon);
        this.contact = contact;
    }

    public ContactLoader.Contact getContact() {
        return contact;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ContactSearchResult) {
            // Equality and hashCode both use only the summary text, so two results with equal
            // summaries count as one in hash-based collections, whatever their contacts.
            return TextUtils.equals(((ContactSearchResult)o).getSummary(), getSummary());
        }
        return false;
    }

    public Intent createSmsIntent(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + getSubtitle()));
        // FLAG_ACTIVITY_NEW_TASK lets these intents be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent createCallIntent(Context ctx, boolean isDirect) {
        Intent intent = new Intent();
        // ACTION_CALL places the call at once and needs the CALL_PHONE permission; ACTION_DIAL
        // only opens the dialer with the number filled in.
        if(isDirect) {
            intent.setAction(Intent.ACTION_CALL);
        } else {
            intent.setAction(Intent.ACTION_DIAL);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + getSubtitle()));
        return intent;
    }

    public Intent createContactIntent(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The lookup URI pairs contactId with lookupKey, so the contacts app can still resolve the
        // contact if its id has changed.
        intent.setDataAndType(ContactsContract.Contacts.getLookupUri(getContact().contactId, getContact().lookupKey), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public int hashCode() {
        return getSummary().toString().hashCode();
    }
}
