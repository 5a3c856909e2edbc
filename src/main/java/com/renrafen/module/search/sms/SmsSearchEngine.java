/*
 * Exposes SMS search as a search provider: a lazily created singleton with provider id 3 and a
 * default header, whose queryResults runs SmsQuery and wraps each message in an SmsContactAction.
 * The highlight color and result cap come from the request bundle through SearchBundles, with the
 * manager's color as the fallback. Titles and subtitles become HTML strings in which the first
 * case-insensitive match of the query is wrapped in a font tag and the surrounding text is trimmed
 * to a short window around it.
 */
package com.renrafen.module.search.sms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.provider.SearchProvider;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.results.SearchSection;

import java.util.ArrayList;
import java.util.List;

public class SmsSearchEngine extends SearchProvider {

    /**
     * Double-checked locking. volatile makes the constructed instance visible to other threads
     * before they skip the lock.
     */
    private static volatile SmsSearchEngine instance;
    public static SmsSearchEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (SmsSearchEngine.class) {
                if (instance == null) {
                    // Later calls return this same instance and ignore the context they pass.
                    instance = new SmsSearchEngine(context);
                }
            }
        }
        return instance;
    }

    private SmsSearchEngine(Context context) {
        this(context, 3, null);
    }

    private SmsSearchEngine(Context context, int providerId, SearchSection.SearchEntry header) {
        super(context, providerId, header);
        // When no header is supplied, a default entry is created with the same provider id.
        if (header == null) {
            // 设置默认
            setHeader(new SearchSection.SearchEntry(
                    providerId, "搜索短线", null, 0
            ));
        }
    }

    @Override
    protected List<SearchItem> queryResults(Context context, String query, Bundle requestBundle) {
        List<SearchItem> results = new ArrayList<>();
        // 解析参数
        final String highlightTextColor = SearchBundles.getHighlightColor(requestBundle, SearchManager.getInstance(context).getHighlightColor());
        // maxStart caps both the SMS query and the loop below.
        final int maxStart = SearchBundles.getMaxStart(context, requestBundle, this);
        // 搜素
        List<SmsQuery.SmsMessage> smses = SmsQuery.querySms(context, query, maxStart);
        if (smses == null || smses.size() == 0) {
            return results;
        }
        // 处理搜素结果
        StringBuffer sb = new StringBuffer();
        for (SmsQuery.SmsMessage sms : smses) {
            if (results.size() >= maxStart) {
                break;
            }
            // 展示
            SearchItem searchItem = new SmsContactAction(getProviderId(),// 使用短线provider的id
                    sms.contactName,
                    highlightMatch(query, sms.contactName, highlightTextColor, sb),
                    sms.body,
                    highlightMatch(query, sms.body, highlightTextColor, sb),
                    sms
            );
            results.add(searchItem);
        }
        return results;
    }

    /**
     * 高亮显示结果文本
     * @param query     搜素词
     * @param content   结果原文本
     * @param highlightColor high color
     * @return final content
     */
    private String highlightMatch(String query, String content, String highlightColor, StringBuffer sb) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // A null buffer gets a fresh one, and a reused buffer is emptied so the previous call's
        // text does not carry over.
        if (sb == null) {
            sb = new StringBuffer();
        } else if (sb.length() > 0) {
            sb.delete(0, sb.length());
        }
        // Matching is case-insensitive, and only the first occurrence is highlighted; content with
        // no match is returned HTML-escaped only.
        if (content.toLowerCase().contains(query.toLowerCase())) {
            int index = content.toLowerCase().indexOf(query.toLowerCase());
            int start = 0;
            // Up to 5 characters before the match are kept, with a leading ellipsis when earlier
            // text is cut. A match at index 12 starts the output at index 7 with "…", while a
            // match at index 3 keeps the whole prefix.
            if (index > 5) {
                sb.append("…");
                start = index - 5;
            }
            sb.append(TextUtils.htmlEncode(content.substring(start, index)));
            sb.append("<font color='");
            sb.append(highlightColor);
            sb.append("'>");
            sb.append(TextUtils.htmlEncode(content.substring(index, index + query.length())));
            sb.append("</font>");
            int tail;
            // The trailing window is 7 characters plus however many characters the query falls
            // short of 10. A 4-character query gets 13 trailing characters, and any query of 10 or
            // more characters gets 7.
            if (query.length() < 10) {
                tail = 7 + 10 - query.length();
            } else {
                tail = 7;
            }
            // If the remaining text fits within that window, it is appended whole. Otherwise it is
            // cut at the window and marked with "…".
            if (index + query.length() + tail >= content.length()) {
                sb.append(TextUtils.htmlEncode(content.substring(index + query.length())));
            } else {
                sb.append(TextUtils.htmlEncode(content.substring(index + query.length(),
                        index + query.length() + tail)));
                sb.append("…");
            }
            content = sb.toString();
        } else {
            content = TextUtils.htmlEncode(content);
        }
        return content;
    }
}
