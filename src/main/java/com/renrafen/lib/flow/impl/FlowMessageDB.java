/*
 * Stores flow messages and a history of message ids in a SQLite database through SQLiteOpenHelper.
 * saveMessage writes a message, with its image and icon bitmaps encoded as PNG bytes, and replaces
 * any row with the same message id. queryMessageByChannel reads one row for a channel back into a
 * FlowMessage. A separate history table holds ids that addHistory adds once each and that
 * isInHistory and getHistory read; onCreate builds both tables and onUpgrade brings version-1
 * databases up to date.
 */
package com.renrafen.lib.flow.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.renrafen.lib.flow.mesage.FlowMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FlowMessageDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lib_push_message";
    /**
     * Raising this runs onUpgrade on existing installs, so each new version needs its own case
     * there.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_MESSAGE = "PushMessage";
    private static final String TABLE_HISTORY = "PushMessageHistory";
    protected static final String COLUMN_ID = "id";
    private static final String COLUMN_PROB = "prob";
    private static final String COLUMN_GID = "gid";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_CALL_TO_ACTION = "callToAction";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_START = "start";
    private static final String COLUMN_END = "end";
    private static final String COLUMN_IMG_BITMAP = "imgBitmap";
    private static final String COLUMN_ICON_BITMAP = "iconBitmap";

    private static final String COLUMN_REQUEST_ID = "requestId";
    private static final String COLUMN_CHANNEL_ID = "channelId";

    FlowMessageDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The local _ID is the row key. The message's own id sits in COLUMN_ID and is not unique
        // in the schema, so saveMessage tries an update before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY , "

                + COLUMN_CHANNEL_ID + " TEXT ,"
                + COLUMN_REQUEST_ID + " TEXT ,"

                + COLUMN_ID + " INTEGER ,"
                + COLUMN_PROB + " INTEGER ,"
                + COLUMN_GID + " TEXT ,"
                + COLUMN_TITLE + " TEXT ,"
                + COLUMN_DESCRIPTION + " TEXT ,"
                + COLUMN_LINK + " TEXT ,"
                + COLUMN_CALL_TO_ACTION + " TEXT ,"
                + COLUMN_ICON + " TEXT ,"
                + COLUMN_IMAGE + " TEXT ,"
                + COLUMN_START + " INTEGER ,"
                + COLUMN_END + " INTEGER ,"
                + COLUMN_IMG_BITMAP + " BLOB ,"
                + COLUMN_ICON_BITMAP + " BLOB "
                + " )");

        // Holds only message ids; addHistory checks for an existing id before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY , "
                + COLUMN_ID + " INTEGER "
                + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version-1 databases lack these two columns, so both are added; existing rows get the
        // default channel id and a null request id. The case then falls through to default, which
        // does nothing more.
        switch (oldVersion){
            case 1:
                db.execSQL("ALTER TABLE PushMessage ADD COLUMN channelId TEXT default '17001'");
                db.execSQL("ALTER TABLE PushMessage ADD COLUMN requestId TEXT");
            default:
        }
    }

    /**
     * Returns true when an update touched at least one row or an insert gave a positive row id. A
     * null message or any database exception gives false.
     */
    final boolean saveMessage(FlowMessage message){
        boolean result = false;
        if (message != null) {

            Bitmap tempImgBitmap = message.getImageBitmap();

            Bitmap tempIconBitmap = message.getIconBitmap();

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CHANNEL_ID, message.getChannelId());
            // The message's unique id goes into the requestId column, and queryMessageByChannel
            // reads it back with setUniqueId.
            contentValues.put(COLUMN_REQUEST_ID, message.getUniqueId());
            contentValues.put(COLUMN_ID, message.getId());
            contentValues.put(COLUMN_PROB, message.getProb());
            contentValues.put(COLUMN_GID, message.getGid());
            contentValues.put(COLUMN_TITLE, message.getTitle());
            contentValues.put(COLUMN_DESCRIPTION, message.getDescription());
            contentValues.put(COLUMN_LINK, message.getLink());
            contentValues.put(COLUMN_CALL_TO_ACTION, message.getCallToAction());
            contentValues.put(COLUMN_ICON, message.getIcon());
            contentValues.put(COLUMN_IMAGE, message.getImage());
            contentValues.put(COLUMN_START, message.getStart());
            contentValues.put(COLUMN_END, message.getEnd());
            contentValues.put(COLUMN_IMG_BITMAP, bitmapToBytes(tempImgBitmap));
            contentValues.put(COLUMN_ICON_BITMAP, bitmapToBytes(tempIconBitmap));
            try {
                // Updates every row with this message id first, and inserts a new row only when
                // none matched, so saving the same id again adds no rows.
                int hasUpdateResult = getWritableDatabase().update(TABLE_MESSAGE, contentValues,COLUMN_ID +"=?",new String[]{String.valueOf(message.getId())});
                if(hasUpdateResult <= 0 ){
                    long createResult = this.getWritableDatabase().insert(TABLE_MESSAGE, null, contentValues);
                    result =  createResult > 0;
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Encodes the bitmap as PNG in memory; a null bitmap gives null, which stores SQL NULL in the
     * blob column.
     */
    private byte[] bitmapToBytes(Bitmap tempImgBitmap) {
        byte[] resultBitmapByte = null;
        if (tempImgBitmap == null) {
            return null;
        }
        ByteArrayOutputStream outImage = new ByteArrayOutputStream();
        tempImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, outImage);
        try {
            outImage.flush();
            outImage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultBitmapByte = outImage.toByteArray();
        return resultBitmapByte;
    }

    /**
     * Deletes every row with that message id. A negative id returns false, and any other id
     * returns true even if no row matched.
     */
    final boolean deleteMessageById(int messageId){
        boolean isDeleteSuccess = false;
        if(messageId >= 0){
            this.getWritableDatabase().delete(TABLE_MESSAGE, " " + COLUMN_ID + " = ? ", new String[]{String.valueOf(messageId)});
            isDeleteSuccess = true;
        }
        return isDeleteSuccess;
    }

    /**
     * Returns null for an empty channel id or when no row has that channel. The query is limited
     * to one row with no ordering, so when a channel has several messages the row returned is
     * whichever SQLite yields first.
     */
    FlowMessage queryMessageByChannel(String channelId){
        FlowMessage result = null;
        if(TextUtils.isEmpty(channelId)){
            return result;
        }
        Cursor c = getReadableDatabase().query(TABLE_MESSAGE, null, COLUMN_CHANNEL_ID + "=?", new String[]{channelId}, null, null, null, "1");
        if (c == null || c.getCount() <= 0) {
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
            return result;
        }

        FlowMessage.Builder tempBuilder = null;
        if (c.moveToFirst()) {
            tempBuilder = new FlowMessage.Builder()
                    .setChannelId(c.getString(c.getColumnIndex(COLUMN_CHANNEL_ID)))
                    .setUniqueId(c.getString(c.getColumnIndex(COLUMN_REQUEST_ID)))
                    .setId(c.getInt(c.getColumnIndex(COLUMN_ID)))
                    .setProb(c.getInt(c.getColumnIndex(COLUMN_PROB)))
                    .setGid(c.getString(c.getColumnIndex(COLUMN_GID)))
                    .setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)))
                    .setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)))
                    .setLink(c.getString(c.getColumnIndex(COLUMN_LINK)))
                    .setCallToAction(c.getString(c.getColumnIndex(COLUMN_CALL_TO_ACTION)))
                    .setIcon(c.getString(c.getColumnIndex(COLUMN_ICON)))
                    .setImage(c.getString(c.getColumnIndex(COLUMN_IMAGE)))
                    .setStart(c.getInt(c.getColumnIndex(COLUMN_START)))
                    .setEnd(c.getInt(c.getColumnIndex(COLUMN_END)));
            // A null or empty blob leaves the bitmap unset on the builder instead of decoding
            // nothing.
            byte[] tempBitmapByteColumn = c.getBlob(c.getColumnIndex(COLUMN_IMG_BITMAP));
            if (tempBitmapByteColumn != null && tempBitmapByteColumn.length > 0) {
                tempBuilder.setImageBitmap(BitmapFactory.decodeByteArray(tempBitmapByteColumn, 0, tempBitmapByteColumn.length));
            }
            byte[] tempIconByteColumn = c.getBlob(c.getColumnIndex(COLUMN_ICON_BITMAP));
            if (tempIconByteColumn != null && tempIconByteColumn.length > 0) {
                tempBuilder.setIconBitmap(BitmapFactory.decodeByteArray(tempIconByteColumn, 0, tempIconByteColumn.length));
            }
        }

        // The cursor is closed on both the empty path and the found path.
        if (!c.isClosed()) {
            c.close();
        }
        if (tempBuilder != null) {
            return tempBuilder.build();
        }

        return result;
    }

    /**
     * True if at least one history row holds this id; the cursor is closed in finally on both
     * returns.
     */
    boolean isInHistory(int messageId){
        Cursor localCursor = null;
        try{
            localCursor = getReadableDatabase().query(TABLE_HISTORY, null, COLUMN_ID + " = ?", new String[]{String.valueOf(messageId)}, null, null, null);
            if((localCursor == null) || (localCursor.getCount() <= 0)){
                return false;
            }
            return true;
        } finally {
            if ((localCursor != null) && (!localCursor.isClosed())){
                localCursor.close();
            }
        }
    }

    /**
     * An id that is already present returns true with no insert, so each id is stored once.
     * Otherwise it returns true only when the insert gives a positive row id, and an exception
     * gives false.
     */
    boolean addHistory(int messageId){
        boolean isAddSuccess = true;
        if(isInHistory(messageId)){
            return isAddSuccess;
        }
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(COLUMN_ID, messageId);
        try {
            long rowId = getWritableDatabase().insert(TABLE_HISTORY, null, localContentValues);
            isAddSuccess = rowId > 0;
        } catch (Exception e){
            e.printStackTrace();
            isAddSuccess = false;
        }
        return isAddSuccess;
    }

    /**
     * Returns every stored id in cursor order, or an empty list when the table has none; it never
     * returns null.
     */
    List<Integer> getHistory(){
        Cursor c = getReadableDatabase().query(TABLE_HISTORY, null, null, null, null, null, null);
        List<Integer> tempIntegerList = new ArrayList<Integer>();
        if (c != null && c.moveToFirst()) {
            do {
                tempIntegerList.add(c.getInt(c.getColumnIndex(COLUMN_ID)));
            } while (c.moveToNext());
        }
        if ((c != null) && (!c.isClosed())) {
            c.close();
        }
        return tempIntegerList;
    }

}
