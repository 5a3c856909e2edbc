/*
 * Holds the current notifications in memory, one NotiMessage per display key, merging repeats from
 * the same conversation by carrying earlier lines into the newest message. It records the latest
 * message and a signature (key plus summary) per key, which isUnchanged compares to spot repeats.
 * FloatWindowManager reads counts, badge text and icon from it; getSortedNotis rebuilds a shared
 * SortedList, newest first, from the map on each call.
 */
package com.renrafen.launcher.assistant.view;

import android.support.v7.util.SortedList;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotiManager {

    private static volatile NotiManager instance;

    /**
     * 通知列表
     */
    private SortedList<NotiMessage> notis;
    /**
     * 临时保存展示中讯息的app key
     */
    private Set<String> appKeys;
    /**
     * 通知签名
     * key: 用于判断时的唯一键
     * value: key + summary
     */
    private Map<String, String> signatures;
    /**
     * 所有通知的集合
     * key: NotiMessage的唯一键
     * value: NotiMessage
     */
    private Map<String, NotiMessage> notiMap;
    /**
     * 最新一条消息
     */
    private NotiMessage latest;

    private NotiManager() {
        // The callback's change hooks are empty, so list updates notify nothing.
        notis = new SortedList(NotiMessage.class, new NotiCallback());
        appKeys = new HashSet<>();
        signatures = new HashMap<>();
        notiMap = new HashMap<>();
    }

    public static NotiManager getInstance() {
        if (instance == null) {
            synchronized (NotiManager.class) {
                if (instance == null) {
                    instance = new NotiManager();
                }
            }
        }
        return instance;
    }

    public void addNoti(NotiMessage message) {
        // 如果已经拥有一个此类型讯息，则将原本的内容追加到新讯息的内容最前方
        String tag = message.getDisplayKey();
        NotiMessage old = getNoti(tag);
        if (old != null) {
            // The new message takes the old lines and then its own summary: old ["a", "b"] and
            // summary "c" give ["a", "b", "c"], and the new message replaces the old one in the
            // map.
            List<String> oldLines = old.getLines();
            message.getLines().addAll(oldLines);
        }

        message.getLines().add(message.getSummary());
        notiMap.put(tag, message);
        latest = message;
        // Recorded so a later message with the same key and summary is reported unchanged.
        signatures.put(tag, tag + message.getSummary());
    }

    public NotiMessage getNoti(String tag) {
        return notiMap.get(tag);
    }

    public void removeNoti(NotiMessage message) {
        String tag = message.getDisplayKey();
        notiMap.remove(tag);
        // The message leaves the map but its signature stays, so the same content arriving again
        // still reads as unchanged.
        signatures.put(tag, tag + message.getSummary());
    }

    public SortedList<NotiMessage> getSortedNotis() {
        // Clears and refills the one shared list, so every caller holds the same object and sees
        // each rebuild.
        notis.clear();
        notis.addAll(notiMap.values());
        return notis;
    }

    public SortedList<NotiMessage> emptySortedList() {
        notis.clear();
        return notis;
    }

    /**
     * 返回图标信息
     * 如果有多个app消息，则返回默认图标; 否则，返回具体app图标
     */
    public int getIconRes() {
        // Counts distinct app keys; with exactly one, msg ends on a message of that app and its
        // icon is used. An empty map gives size 0 and the default icon.
        Collection<NotiMessage> values = notiMap.values();
        NotiMessage msg = latest;
        appKeys.clear();
        for (NotiMessage m : values) {
            appKeys.add(m.getAppKey());
            msg = m;
        }

        return appKeys.size() == 1 ? msg.getIconRes() : R.drawable.ic_assis_message;
    }

    /**
     * 返回所有通知中的消息条数
     */
    public int getTotalCount() {
        // Sums lines, not conversations: conversations with 3 and 2 lines give 5.
        int total = 0;
        for (NotiMessage msg : notiMap.values()) {
            total += msg.getLineCount();
        }
        return total;
    }

    public String getCountText() {
        int count = getTotalCount();
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public String getLatestAppName() {
        return latest != null ? latest.getAppName() : null;
    }

    public void clearAll() {
        // latest is not reset here, so getLatestAppName still returns the last app's name
        // afterwards.
        if (notiMap != null) {
            notiMap.clear();
        }

        clearSignatures();
    }

    public void clearSignatures() {
        signatures.clear();
    }

    /**
     * 判断此条信息是否与之前完全一致,主要用于对比通知是否未被查看
     * 若一致，则不提示，防止重复通知消息
     */
    public boolean isUnchanged(NotiMessage msg) {
        String old = signatures.get(msg.getDisplayKey());
        String now = msg.getDisplayKey() + msg.getSummary();
        // No stored signature means new: "k" with summary "hi" matches only if "khi" was recorded
        // for key "k".
        return TextUtils.isEmpty(old) ? false : old.equals(now);
    }

    class NotiCallback extends SortedList.Callback<NotiMessage> {

        @Override
        public int compare(NotiMessage o1, NotiMessage o2) {

            return compareByTime(o1, o2);
        }

        /**
         * 根据消息时间排序
         */
        public int compareByTime(NotiMessage o1, NotiMessage o2) {
            // Larger time sorts first, so the newest message heads the list.
            if (o1.getTime() < o2.getTime()) {
                return 1;
            } else if (o1.getTime() > o2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public void onInserted(int position, int count) {

        }

        @Override
        public void onRemoved(int position, int count) {

        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {

        }

        @Override
        public void onChanged(int position, int count) {

        }

        public boolean contentsEqual(NotiMessage oldItem, NotiMessage newItem) {
            // Always false, so a matching item is treated as changed.
            return false;
        }

        public boolean sameKey(NotiMessage item1, NotiMessage item2) {
            // 根据唯一键判断是否为同一条消息
            return item1.getDisplayKey().equals(item2.getDisplayKey());
        }

        @Override
        public boolean areContentsTheSame(NotiMessage item1, NotiMessage item2) {
            // 默认为插入
            return contentsEqual(item1, item2);
        }

        @Override
        public boolean areItemsTheSame(NotiMessage item1, NotiMessage item2) {
            return sameKey(item1, item2);
        }
    }
}
