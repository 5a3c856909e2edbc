/*
 * Backs contact search: for each query it reloads all contacts through ContactLoader and turns
 * matches into ContactSearchResult items with HTML-highlighted titles or subtitles. A contact
 * matches on a case-insensitive substring of its display name, or else on a substring of one of
 * its phone numbers. For input made only of digits, spaces and plus signs, a looser
 * character-by-character match also applies, which skips spaces and dashes in the stored number.
 * Each contact yields at most one result, and the list stops growing at the limit given by
 * SearchBundles.
 */
package com.renrafen.module.search.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.provider.SearchProvider;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.results.SearchSection;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchProvider extends SearchProvider {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * provider to other threads.
     */
    private static volatile ContactSearchProvider instance;

    /**
     * Only the context from the first call builds the provider; contexts passed later are ignored.
     */
    public static ContactSearchProvider getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (ContactSearchProvider.class) {
                if (instance == null) {
                    instance = new ContactSearchProvider(applicationContext);
                }
            }
        }
        return instance;
    }

    private ContactSearchProvider(Context context) {
        // Provider id 2 with no entry, so the constructor below installs its own header.
        this(context, 2, null);
    }

    private ContactSearchProvider(Context context, int providerId, SearchSection.SearchEntry entry) {
        super(context, providerId, entry);
        if (entry == null) {
            // Without a supplied entry, the header is built from this provider's id and a fixed
            // title string.
            setHeader(new SearchSection.SearchEntry(getProviderId(), "\u8054\u7cfb\u4eba", null, 0));
        }
    }


    /**
     * Runs a fresh contacts query on every call, so results follow the current address book. Empty
     * input returns no results without touching the contacts provider.
     */
    @Override
    protected List<SearchItem> queryResults(Context context, String input, Bundle bundle) {
        List<SearchItem> results = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return results;
        }
        // isNumeric is true only when the whole input consists of digits, spaces and plus signs.
        // Example: "138 0" is numeric and "13a" is not.
        String pattern = "^[0-9 +]+$";
        java.util.regex.Pattern numericPattern = java.util.regex.Pattern.compile(pattern);
        boolean isNumeric = numericPattern.matcher(input).find();
        List<ContactLoader.Contact> contacts = ContactLoader.loadContacts(context);
        StringBuilder builder = new StringBuilder();
        String color = SearchBundles.getHighlightColor(bundle, SearchManager.getInstance(context).getHighlightColor());
        int maxStart = SearchBundles.getMaxStart(context, bundle, this);
        for (ContactLoader.Contact contact : contacts) {
            // Checked before each contact and each contact adds at most one result, so at most
            // maxStart results are returned; a maxStart of zero or less yields none.
            if (results.size() >= maxStart) {
                return results;
            }
            // The builder is reused across contacts, so leftover HTML from the previous contact is
            // cleared first.
            if (builder.length() > 0) {
                builder.delete(0, builder.length());
            }
            if(!TextUtils.isEmpty(contact.displayName)) {
                // Example: the name "Anna Lee" with input "le" matches at index 5, giving the
                // title "Anna <font color='c'>Le</font>e", where c is the highlight color. The
                // name keeps its own letter case, and each piece is HTML-escaped.
                int startIdx = contact.displayName.toLowerCase().indexOf(input.toLowerCase());
                if (startIdx >= 0) {
                    String phoneNumber = "";
                    // A name match shows the contact's first phone number as its subtitle, or an
                    // empty string if there is none.
                    if(contact.phoneNumbers != null && contact.phoneNumbers.size() > 0) {
                        phoneNumber = contact.phoneNumbers.get(0);
                    }
                    builder.append(TextUtils.htmlEncode(contact.displayName.substring(0, startIdx)));
                    builder.append("<font color='")
                            .append(color)
                            .append("'>");
                    builder.append(TextUtils.htmlEncode(contact.displayName.substring(startIdx, startIdx + input.length())));
                    builder.append("</font>");
                    builder.append(TextUtils.htmlEncode(contact.displayName.substring(startIdx + input.length())));
                    ContactSearchResult result = new ContactSearchResult(getProviderId(), contact.displayName, builder.toString(),
                            phoneNumber, phoneNumber, null, contact);
                    result.setIcon(loadContactPhoto(context, contact));
                    results.add(result);
                    // A name match ends the work for this contact, so its numbers are not scanned
                    // and no second result is added.
                    continue;
                }
            }

            for(int phoneIndex = 0; contact.phoneNumbers != null && phoneIndex < contact.phoneNumbers.size(); phoneIndex ++) {
                String phoneNumber = contact.phoneNumbers.get(phoneIndex);
                if(TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // Plain substring match: the matched run is highlighted in the subtitle, and the
                // first number that matches ends the scan of this contact.
                if(phoneNumber.contains(input)) {
                    int startIdx = phoneNumber.indexOf(input.toLowerCase());
                    if(startIdx >= 0) {
                        builder.append(phoneNumber, 0, startIdx);
                        builder.append("<font color='")
                                .append(color)
                                .append("'>");
                        builder.append(phoneNumber, startIdx, startIdx + input.length());
                        builder.append("</font>");
                        builder.append(phoneNumber, startIdx + input.length(), phoneNumber.length());
                        ContactSearchResult result = new ContactSearchResult(getProviderId(), contact.displayName,
                                contact.displayName, phoneNumber, builder.toString(), null, contact);
                        result.setIcon(loadContactPhoto(context, contact));
                        results.add(result);
                        break;
                    }
                }
                if(isNumeric && !TextUtils.isEmpty(phoneNumber)) {
                    if (builder.length() > 0) {
                        builder.delete(0, builder.length());
                    }
                    // indexs receives the position in phoneNumber of each input character. Each
                    // matched character is wrapped in its own font tag, and the characters between
                    // matches are copied without highlighting.
                    int[] indexs = new int[input.length()];
                    if(matchSubsequence(phoneNumber, 0, input, indexs)) {
                        for(int i = 0; i < indexs.length; i ++) {
                            if(i == 0 && indexs[0] > 0) {
                                builder.append(phoneNumber, 0, indexs[0]);
                            }
                            builder.append("<font color='")
                                    .append(color)
                                    .append("'>");
                            builder.append(phoneNumber, indexs[i], indexs[i] + 1);
                            builder.append("</font>");
                            if(i + 1 < indexs.length && indexs[i] + 1 < indexs[i + 1]) {
                                builder.append(phoneNumber, indexs[i] + 1, indexs[i + 1]);
                            }
                        }
                        // Copies whatever follows the last matched character.
                        if(phoneNumber.length() > indexs[indexs.length - 1] + 1) {
                            builder.append(phoneNumber, indexs[indexs.length - 1] + 1, phoneNumber.length());
                        }
                        ContactSearchResult result = new ContactSearchResult(getProviderId(), contact.displayName,
                                contact.displayName, phoneNumber, builder.toString(), null, contact);
                        result.setIcon(loadContactPhoto(context, contact));
                        results.add(result);
                        break;
                    }
                }
            }
        }

        return results;
    }

    /**
     * Decodes the photo synchronously for every result added; returns null when the contact has no
     * photo.
     */
    private Drawable loadContactPhoto(Context ctx, ContactLoader.Contact contact) {
        Bitmap photo = ContactLoader.loadPhoto(ctx, contact);
        if(photo != null) {
            return new BitmapDrawable(ctx.getResources(), photo);
        }
        return null;
    }

    /**
     * Finds the first input character at or after startIdx, then requires each following input
     * character to be the next character that is not a space or dash. On a mismatch it retries
     * from just past the last matched character. Example: key "1 2 1 3" with subKey "13" first
     * matches 1 at 0 but then meets 2. The retry from 1 matches 1 at 4 and 3 at 6, leaving indexs
     * [4, 6]. Returns false once the first character can no longer be found.
     */
    private boolean matchSubsequence(String key, int startIdx, String subKey, int[] indexs) {
        if(startIdx >= 0) {
            for(int i = 0; i < subKey.length(); i ++) {
                String letter = subKey.substring(i, i + 1);
                if(i == 0) {
                    startIdx = key.indexOf(letter, startIdx);
                    if(startIdx < 0) {
                        return false;
                    }
                    indexs[0] = startIdx;
                    startIdx ++;
                } else {
                    String nextLetter = nextLetter(key, i, startIdx, indexs);
                    if(TextUtils.equals(nextLetter, letter)) {
                        startIdx = indexs[i] + 1;
                    } else {
                        // startIdx already lies past this attempt's first match, so each retry
                        // starts further right, and the recursion ends when indexOf finds nothing.
                        return matchSubsequence(key, startIdx, subKey, indexs);
                    }
                }
            }
            return true;
        }
        return false;
    }

    // Finds the next character that is not a space or dash, records its position and returns it
    private String nextLetter(String key, int subIdx, int startIdx, int[] indexs) {
        String letter = null;
        // Returns null when only spaces and dashes remain before the end of key. null never equals
        // an input character, so the caller retries from a later start.
        while (startIdx >= 0 && startIdx < key.length()) {
            letter = key.substring(startIdx, startIdx + 1);
            if(TextUtils.isEmpty(letter) || TextUtils.equals(" ", letter) || TextUtils.equals("-", letter)) {
                startIdx ++;
                continue;
            }
            indexs[subIdx] = startIdx;
            return letter;
        }
        return null;
    }
}
