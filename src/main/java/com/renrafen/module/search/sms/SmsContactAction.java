/*
 * Wraps one matched SMS message as a search result item and builds the intents that act on its
 * sender address: a message composer through the smsto scheme, or a call or dialer through the tel
 * scheme. Both intents set FLAG_ACTIVITY_NEW_TASK so they can be started from a context that is
 * not an activity.
 */
package com.renrafen.module.search.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrafen.module.search.results.SearchItem;

public class SmsContactAction extends SearchItem {

    /**
     * This is the source message. Its address feeds both intent URIs, so a null message makes
     * either builder throw.
     */
    private SmsQuery.SmsMessage message;
    public SmsContactAction(int providerId, CharSequence title,
                            CharSequence htmlTitle, CharSequence subtitle, CharSequence htmlSubtitle,
                            SmsQuery.SmsMessage message) {
        super(providerId, title, htmlTitle, subtitle, htmlSubtitle, null);
        this.message = message;
    }

    public Intent createSmsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + message.address));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent createCallIntent(Context context, boolean isDirect) {
        Intent intent = new Intent();
        // isDirect picks ACTION_CALL, which places the call at once, over ACTION_DIAL, which only
        // fills in the dialer.
        if (isDirect) {
            intent.setAction(Intent.ACTION_CALL);
        } else {
            intent.setAction(Intent.ACTION_DIAL);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + message.address));
        return intent;
    }

    public SmsQuery.SmsMessage getMessage() {
        return message;
    }
}
