/*
 * Maps a type name to a PromoteRecord subclass whose hooks log that type's analytics events. Seven
 * names are recognised; null, empty or any other name gives null. Each subclass logs a map with a
 * single entry, PROMOTE_<promoteCount> mapped to retime_<retry count>, under event names of its
 * own. In the three types that also append a letter to the stored guide path on click, that letter
 * is added before the click event. reportResult is empty in every type, and reportSuccess logs
 * only when its isDefault argument is true.
 */
package com.renrafen.launcher.guide;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.prefs.LauncherPrefs;

import java.util.HashMap;
import java.util.Map;

public class PromoteRecordFactory {
    /**
     * Returns a new record on each call. Building one runs the PromoteRecord constructor, which
     * reads the stored promote count for the type and may write it.
     */
    public static PromoteRecord create(String typeName) {
        // Null and empty names return before any preference is touched; unknown non-empty names
        // fall through every branch to the same null.
        if (TextUtils.isEmpty(typeName)) {
            return null;
        }
        PromoteRecord record = null;
        // First-open selector type; its events use the dg_first_open prefix.
        if (TextUtils.equals(typeName, "TYPE_LAUNCHER_NEW_USE_CHOOSE")) {
            record = new PromoteRecord(typeName) {
                // On click, appends path letter A to the stored guide path and asks the statistics
                // helper to report the default_guide_path user property, then logs the click
                // event.
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Context context = LauncherApplication.getContext();
                    LauncherPrefs.appendDefaultGuidePath(context, "A");
                    FirebaseStatistics.getInstance(context).reportUserProperties(context, "default_guide_path");
                    Map<String, String> map = new HashMap<>();
                    // A click comes before any retry, so the value is fixed at retime_0. Promote
                    // count 2 logs {PROMOTE_2=retime_0}.
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    AnalyticsEvents.logEvent("dg_first_open_show_selector", map);
                }

                // Called from markRetryShown. After one retry click on promote count 1, the map is
                // {PROMOTE_1=retime_1}.
                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    AnalyticsEvents.logEvent("dg_first_open_show_retry", map);
                }

                // Called from markRetryClicked after the increment, so the first retry click
                // already reports retime_1.
                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    AnalyticsEvents.logEvent("dg_first_open_click_retry", map);
                }

                // Empty, so markResult only clears showing and saves state for this type.
                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        promoteTryAgainCount, boolean isDefault) {
                    // markSuccess(false) from a dismissed dialog logs nothing. Only a success seen
                    // by showResolverDialog while the app is already default reaches this event.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                promoteTryAgainCount);
                        AnalyticsEvents.logEvent("dg_first_open_success", map);
                    }
                }
            };
        } else if (TextUtils.equals(typeName, "TYPE_LAUNCHER_RESUME")) {
            // Resume type: events under dg_resume, the same map shape, and no guide-path letter on
            // click.
            record = new PromoteRecord(typeName) {
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    // The click is logged only as an event; unlike the first-open type, the stored
                    // guide path is left as it is.
                    AnalyticsEvents.logEvent("dg_resume_click", map);
                }

                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Example: promote count 3 with no retry clicked yet logs {PROMOTE_3=retime_0}
                    // when the retry dialog first appears.
                    AnalyticsEvents.logEvent("dg_resume_show_retry", map);
                }

                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Each retry click logs a new event with the count already incremented, so
                    // three clicks log retime_1, retime_2 and retime_3.
                    AnalyticsEvents.logEvent("dg_resume_click_retry", map);
                }

                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        tryAgainCount, boolean isDefault) {
                    // Example: promote count 4 with two retries, ending as default, logs
                    // dg_resume_success with {PROMOTE_4=retime_2}.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                tryAgainCount);
                        AnalyticsEvents.logEvent("dg_resume_success", map);
                    }
                }
            };
        } else if (TextUtils.equals(typeName, "TYPE_ONE_KEY_BOOST")) {
            // Boost type: events under dg_home_boost, with the same hooks and map shape as the
            // resume type.
            record = new PromoteRecord(typeName) {
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    // Logs dg_home_boost_click with retime_0; no guide-path letter for this type.
                    AnalyticsEvents.logEvent("dg_home_boost_click", map);
                }

                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Retry shown for boost: the value carries the retry clicks made so far,
                    // starting at retime_0.
                    AnalyticsEvents.logEvent("dg_home_boost_show_retry", map);
                }

                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Logged after markRetryClicked's increment, so the value is at least
                    // retime_1.
                    AnalyticsEvents.logEvent("dg_home_boost_click_retry", map);
                }

                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        tryAgainCount, boolean isDefault) {
                    // Nothing is logged when the dialog is dismissed without the app becoming
                    // default.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                tryAgainCount);
                        AnalyticsEvents.logEvent("dg_home_boost_success", map);
                    }
                }
            };
        } else if (TextUtils.equals(typeName, "TYPE_NOTIFY")) {
            // Notification type: events under dg_notification, with the same hooks and map shape
            // as the resume type.
            record = new PromoteRecord(typeName) {
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    // Logs dg_notification_click with retime_0 when the record is clicked; no
                    // guide-path letter for this type.
                    AnalyticsEvents.logEvent("dg_notification_click", map);
                }

                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Logs dg_notification_show_retry with the retry clicks made so far.
                    AnalyticsEvents.logEvent("dg_notification_show_retry", map);
                }

                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    AnalyticsEvents.logEvent("dg_notification_click_retry", map);
                }

                // Empty result hook for this type as well.
                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        tryAgainCount, boolean isDefault) {
                    // Logs only on a real success, carrying the retry count reached at that point.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                tryAgainCount);
                        AnalyticsEvents.logEvent("dg_notification_success", map);
                    }
                }
            };
        } else if (TextUtils.equals(typeName, "TYPE_ALL_APP")) {
            // Drawer type: events under dg_drawer; a click also appends path letter B.
            record = new PromoteRecord(typeName) {
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Context context = LauncherApplication.getContext();
                    // Letter B is appended and the user property reported only once per record,
                    // because markClicked calls this hook once.
                    LauncherPrefs.appendDefaultGuidePath(context, "B");
                    FirebaseStatistics.getInstance(context).reportUserProperties(context, "default_guide_path");
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    AnalyticsEvents.logEvent("dg_drawer_click", map);
                }

                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Logs dg_drawer_show_retry with the retry clicks so far; promote count 2
                    // after one retry gives {PROMOTE_2=retime_1}.
                    AnalyticsEvents.logEvent("dg_drawer_show_retry", map);
                }

                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    AnalyticsEvents.logEvent("dg_drawer_click_retry", map);
                }

                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        tryAgainCount, boolean isDefault) {
                    // Logs dg_drawer_success only when its isDefault argument is true.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                tryAgainCount);
                        AnalyticsEvents.logEvent("dg_drawer_success", map);
                    }
                }
            };
        } else if (TextUtils.equals(typeName, "TYPE_PERSUADE")) {
            // Persuade type: events under dg_persuade, with no guide-path letter on click.
            record = new PromoteRecord(typeName) {
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    // Logs dg_persuade_click with retime_0.
                    AnalyticsEvents.logEvent("dg_persuade_click", map);
                }

                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Logs dg_persuade_show_retry with the retry clicks so far.
                    AnalyticsEvents.logEvent("dg_persuade_show_retry", map);
                }

                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    AnalyticsEvents.logEvent("dg_persuade_click_retry", map);
                }

                // Empty result hook; the dismiss outcome for this type is seen only through
                // reportSuccess with false.
                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        tryAgainCount, boolean isDefault) {
                    // Logs dg_persuade_success only on a real success.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                tryAgainCount);
                        AnalyticsEvents.logEvent("dg_persuade_success", map);
                    }
                }
            };
        } else if (TextUtils.equals(typeName, "TYPE_SETTING")) {
            // Setting type: events under dg_setting; a click also appends path letter H.
            record = new PromoteRecord(typeName) {
                @Override
                protected void reportClick(String typeName, int promoteCount) {
                    Context context = LauncherApplication.getContext();
                    // Letter H is appended to the stored guide path before the user property is
                    // reported.
                    LauncherPrefs.appendDefaultGuidePath(context, "H");
                    FirebaseStatistics.getInstance(context).reportUserProperties(context, "default_guide_path");
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + 0);
                    AnalyticsEvents.logEvent("dg_setting_click", map);
                }

                @Override
                protected void reportRetryShown(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Logs dg_setting_show_retry with the retry clicks so far.
                    AnalyticsEvents.logEvent("dg_setting_show_retry", map);
                }

                @Override
                protected void reportRetryClick(String typeName, int promoteCount, int
                        tryAgainCount) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" + tryAgainCount);
                    // Logs dg_setting_click_retry with the count already incremented.
                    AnalyticsEvents.logEvent("dg_setting_click_retry", map);
                }

                @Override
                protected void reportResult(String typeName, int promoteCount, int tryAgainCount,
                                            boolean isDefault) {

                }

                @Override
                protected void reportSuccess(String typeName, int promoteCount, int
                        tryAgainCount, boolean isDefault) {
                    // Logs dg_setting_success only when its isDefault argument is true.
                    if (isDefault) {
                        Map<String, String> map = new HashMap<>();
                        map.put("PROMOTE_" + String.valueOf(promoteCount), "retime_" +
                                tryAgainCount);
                        AnalyticsEvents.logEvent("dg_setting_success", map);
                    }
                }
            };
        }
        // Null when no branch matched the name.
        return record;
    }
}
