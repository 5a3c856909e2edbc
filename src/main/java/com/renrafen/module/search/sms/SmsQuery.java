/*
 * Searches the device SMS content provider for messages whose address or body contains a query,
 * newest id first, and copies each row into a plain SmsMessage record. The caller's max bounds
 * both the SQL limit and the list size; a negative max means no bound, and zero returns nothing.
 * The sender address of each row is then matched against the contacts provider and replaced by a
 * display name when one is found, falling back to the address itself. Both lookups first ask
 * PermissionManager and return early when the needed read permission has been denied.
 */
package com.renrafen.module.search.sms;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import arch.talent.permissions.PermissionManager;

import com.google.android.gms.common.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class SmsQuery {

    /**
     * A flat copy of one SMS row whose fields mirror the provider columns, except contactName,
     * which ends up holding the resolved contact name or the raw address.
     */
    public static class SmsMessage {
        public int messageId;
        public String address;
        public String contactName;
        public String body;
        public int threadId;
        public long date;
        public int protocol;
        public int read;
        public int status;
        public int type;
        public String serviceCenter;
    }

    public static List<SmsMessage> querySms(Context context, String query, int max) {
        // A negative max is treated as unlimited. For example, -1 becomes Integer.MAX_VALUE, so
        // the limit clause then reads " limit 2147483647".
        if (max < 0) {
            max = Integer.MAX_VALUE;
        }
        List<SmsMessage> results = new ArrayList<>();
        if (TextUtils.isEmpty(query) || max == 0) {
            return results;
        }
        Uri uriSms = Uri.parse("content://sms/");
        // Wrapped in % so LIKE matches the query anywhere in address or body.
        query = "%" + query + "%";
        String queryLimit = " limit " + max;
        Cursor cursor = null;
        // The do/while(false) block lets any failure break out to the shared close-and-return
        // after it.
        do {
            if (PermissionManager.hasDenied(context, Manifest.permission.READ_SMS)) {
                return results;
            }
            try {
                // The limit is appended to the sort order string. If the provider rejects that
                // form and throws, the catch retries the same query without it.
                cursor = context.getContentResolver().query(uriSms, null,
                        "address like ? OR body like ? ", new String[]{query, query},
                        "_id desc " + queryLimit);
            } catch (Exception e) {
                // retry without the limit clause
                try {
                    cursor = context.getContentResolver().query(uriSms, null,
                            "address like ? OR body like ? ", new String[]{query, query},
                            "_id desc ");
                }catch (Throwable e1){
                    // If even the plain query fails, the empty list is returned.
                    break;
                }
            }
            // A null cursor or a cursor with no rows ends the search with an empty list.
            if (cursor == null || !cursor.moveToFirst()) {
                break;
            }
            do {
                SmsMessage message = new SmsMessage();
                message.messageId = cursor.getInt(cursor.getColumnIndex("_id"));
                message.threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
                message.address = cursor.getString(cursor.getColumnIndex("address"));
                message.contactName = cursor.getString(cursor.getColumnIndex("person"));
                // contactName ends up as the name resolved from the address, or as the address
                // itself when no contact matches.
                message.contactName = lookupContactName(context, message.address);
                message.body = cursor.getString(cursor.getColumnIndex("body"));
                message.date = cursor.getLong(cursor.getColumnIndex("date"));
                message.protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                message.read = cursor.getInt(cursor.getColumnIndex("read"));
                message.status = cursor.getInt(cursor.getColumnIndex("status"));
                message.type = cursor.getInt(cursor.getColumnIndex("type"));
                message.serviceCenter = cursor.getString(cursor.getColumnIndex("service_center"));

                // This check runs after the row is read, so it only takes effect when the retry
                // without a limit returned more than max rows. With max 3, the fourth row is
                // dropped and the loop ends.
                if (results.size() >= max) {
                    break;
                }
                results.add(message);
            } while (cursor.moveToNext());

            IOUtils.closeQuietly(cursor);
            return results;
        } while (false);
        IOUtils.closeQuietly(cursor);
        return results;
    }

    /**
     * Resolves a phone address to a contact display name through a LIKE match on stored phone
     * numbers, taking the first row's name, which may be null. An empty address, a denied
     * permission, a null cursor, no match or a SecurityException all return the input unchanged.
     */
    private static String lookupContactName(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        if (PermissionManager.hasDenied(context, Manifest.permission.READ_CONTACTS)) {
            return address;
        }
        Cursor cursor = null;
        String[] projection = {ContactsContract.Data.DISPLAY_NAME};
        Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, address);
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER+" like ? ";
        try {
            // Wrapping the address in % matches any stored number that contains it. For example,
            // the address 5550100 matches a stored +15550100.
            cursor = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, projection, selection,
                            new String[]{"%"+address+"%"}, null);
            if (cursor != null) {
                String contactName = address;
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    contactName = cursor.getString(nameIndex);
                }
                cursor.close();
                address = contactName;
            }
        }catch (SecurityException e){
            IOUtils.closeQuietly(cursor);
        }
        return address;
    }
}
