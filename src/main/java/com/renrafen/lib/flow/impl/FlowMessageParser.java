/*
 * Turns a raw server JSON reply into a FlowMessage for a channel, or reports why it could not.
 * parseMessage reads only the first entry of the "msg" array. It rejects that entry if its id is
 * already in FlowManager's history or if the app its link points to is already installed.
 * Otherwise it converts the UTC start and end times to epoch seconds and downloads the icon and
 * image bitmaps before building the message. Every rejection goes to channel.onParseFailed with
 * its own error code, and the bitmap downloads run on the caller's thread before the message is
 * returned.
 */
package com.renrafen.lib.flow.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.callback.CallbackInfo;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.mesage.FlowMessage;
import com.renrafen.lib.net.HttpManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowMessageParser {


    private static final Pattern linkIdPattern = Pattern.compile(".+id=([a-zA-Z0-9._]+).*");

    /**
     * Returns the built message or null; pushId and retryCount are only copied into the message
     * and into failure reports. Error codes are 1 for a status other than "ok", 2 for an empty
     * "msg" array, 3 for an id already pushed, 4 for malformed JSON and 5 for an installed target
     * package.
     */
    public static FlowMessage parseMessage(Context context, IFlowChannel channel, String response, String pushId, int retryCount) {
        FlowMessage message = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            if (TextUtils.equals(status, "ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("msg");
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);
                    // optInt yields 0 when "id" is missing, so such a message is checked against
                    // history as id 0.
                    int msgId = jsonObject.optInt("id");
                    if (FlowManager.getInstance().inHistory(context, msgId)) {
                        //解释成功了，但是消息之前推送过的
                        channel.onParseFailed(new CallbackInfo.Builder(channel.getChannelId(), pushId, 5)
                                .setRetryCount(retryCount).setErrorCode(3).setMessage("message is pushed").build());
                        return null;
                    }
                    String start = jsonObject.optString("start");
                    String end = jsonObject.optString("end");

                    // A new formatter is made per call because SimpleDateFormat is not
                    // thread-safe; the UTC zone makes the text read the same on every device
                    // regardless of its local zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // A missing or malformed time leaves the value at 0, because optString gives
                    // "" and parse then throws ParseException; milliseconds are divided by 1000
                    // before the int cast.
                    int startSecond = 0;
                    int endSecond = 0;
                    try {
                        startSecond = (int) (dateFormat.parse(start).getTime() / 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        endSecond = (int) (dateFormat.parse(end).getTime() / 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // This runs after the history test, so an already-pushed message is reported
                    // as code 3 even when its app is installed.
                    if (isPackageInstalled(context, jsonObject.optString("link"))){
                        channel.onParseFailed(new CallbackInfo.Builder(channel.getChannelId(), pushId, 5)
                                .setRetryCount(retryCount).setErrorCode(5).setMessage("pkg is installed").build());
                        return null;
                    }

                    // Either bitmap may be null when its URL is empty, the download fails or the
                    // data cannot be decoded; the message is still built and the dialog then loads
                    // the URL through its callback.
                    message = new FlowMessage.Builder()
                            .setUniqueId(pushId)
                            .setChannelId(channel.getChannelId())
                            .setGid(jsonObject.optString("gid"))
                            .setId(jsonObject.optInt("id"))
                            .setProb(jsonObject.optInt("prob"))
                            .setTitle(jsonObject.optString("title"))
                            .setDescription(jsonObject.optString("description"))
                            .setLink(jsonObject.optString("link"))
                            .setCallToAction(jsonObject.optString("call_to_action"))
                            .setIcon(jsonObject.optString("icon"))
                            .setImage(jsonObject.optString("image"))
                            .setStart(startSecond)
                            .setEnd(endSecond)
                            .setIconBitmap(loadBitmap(context, jsonObject.optString("icon")))
                            .setImageBitmap(loadBitmap(context, jsonObject.optString("image")))
                            .build();

                } else {
                    channel.onParseFailed(new CallbackInfo.Builder(channel.getChannelId(), pushId, 5)
                            .setRetryCount(retryCount).setErrorCode(2).setMessage("message length < 0 ").build());
                }
            } else {
                channel.onParseFailed(new CallbackInfo.Builder(channel.getChannelId(), pushId, 5)
                        .setRetryCount(retryCount).setErrorCode(1).setMessage("status not ok:" + status).build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            channel.onParseFailed(new CallbackInfo.Builder(channel.getChannelId(), pushId, 5)
                    .setRetryCount(retryCount).setErrorCode(4).setMessage("parser json error").build());
        }
        // Null on every failure path, since message is assigned only after all checks pass.
        return message;
    }

    /**
     * Returns true only when the link holds an "id=" package name that PackageManager resolves; an
     * empty link, no match or NameNotFoundException gives false.
     */
    private static boolean isPackageInstalled(Context context, String link){
        if (!TextUtils.isEmpty(link)){
            Matcher matcher = linkIdPattern.matcher(link);
            if (matcher.find()) {
                String packageName = matcher.group(1);
                PackageManager pkgMgr = context.getPackageManager();
                try {
                    PackageInfo pkgInfo = pkgMgr.getPackageInfo( packageName,PackageManager.GET_ACTIVITIES);
                    return pkgInfo != null;
                }catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Fetches imageUrl through HttpManager and decodes it, returning null for an empty URL, a null
     * stream or data BitmapFactory cannot decode. An OutOfMemoryError is caught and its stack
     * logged line by line so the parse continues, and the stream is closed in finally on every
     * path.
     */
    private static Bitmap loadBitmap(Context context, String imageUrl) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            InputStream is = null;
            try {
                is = HttpManager.getInstance(context).getStream(context, imageUrl, null);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch ( OutOfMemoryError error) {
                error.printStackTrace();
                Log.d("AmberPushLib", "OutOfMemoryError:");
                for (StackTraceElement stackTrace : error.getStackTrace()) {
                    if (stackTrace != null) {
                        Log.d("AmberPushLib", "         " + stackTrace.toString());
                    }
                }

            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

}
