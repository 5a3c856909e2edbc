/*
 * Singleton back end that records events through an Amazon Mobile Analytics event client and
 * submits them on a timer. sendEvent turns the name, detail value and map into an AnalyticsEvent,
 * records it, then starts the submit timer on first use. onPause stops the timer, and onResume
 * replaces it with a fresh Timer and task. clientLock keeps recording and submitting from
 * overlapping, and timerLock guards scheduling.
 */
package com.renrafen.lib.statistical.amazon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AmazonEvent extends AbsEventAble {
    private static volatile AmazonEvent instance;

    private final Object clientLock = new Object();
    private final Object timerLock = new Object();

    /**
     * Submit interval is 1000 * 70 = 70,000 ms, i.e. 70 seconds, with the first run immediately
     * after scheduling.
     */
    private static final Long period = 1000 * 70L;
    private boolean scheduled;

    private Timer timer;
    private TimerTask timerTask;

    private MobileAnalyticsManager client;

    public static AmazonEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (AmazonEvent.class) {
                if (instance == null) {
                    instance = new AmazonEvent(context);
                }
            }
        }
        return instance;
    }

    /**
     * If the user refused data collection, the instance starts paused and no Timer is created.
     * onResume later clears paused but finds timer null and schedules nothing.
     */
    private AmazonEvent(Context context) {
        if (StatisticalLibPreference.isUserRefusedDataCollection(context)){
            paused =true;
            return;
        }
        timer = new Timer();
        timerTask = newSubmitTask();
    }

    private TimerTask newSubmitTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (client != null) {
                    try {
                        synchronized (clientLock) {
                            client.getEventClient().submitEvents();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    @Override
    public void sendEvent(Context context, String event, String detailValue, Map<String, String> map) {
        // Returns without recording while paused or while client is null.
        if (paused || client == null) {
            return;
        }
        if (TextUtils.isEmpty(event)) {
            return;
        }
        AnalyticsEvent amazonEvent = client.getEventClient().createEvent(event);
        if (map == null) {
            map = new HashMap<>();
        }
        // A non-empty detail value becomes an attribute keyed by the event name itself; for
        // example, event "open" with detail "home" adds open=home.
        if (!TextUtils.isEmpty(detailValue)) {
            map.put(event, detailValue);
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            amazonEvent.addAttribute(entry.getKey(), entry.getValue());
        }
        try {
            synchronized (clientLock) {
                client.getEventClient().recordEvent(amazonEvent);
                Log.d("lib_statistical_tag", "Amazon=" + "Name:" + event + " map:" + map.toString());
                AutoTestManger.logEvent(context, "Amazon=" + "Name:" + event, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // scheduled is set true even if schedule threw, so a failed start is not retried by later
        // sends.
        if (!scheduled) {
            synchronized (timerLock) {
                if (!scheduled) {
                    try {
                        timer.schedule(timerTask, 0, period);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                scheduled = true;
            }
        }
    }


    @Override
    public void onPause(Context context) {
        paused = true;
        if (timer != null) {
            timer.cancel();
            scheduled = false;
        }
    }

    @Override
    public void onResume(Context context) {
        paused = false;
        if (timer != null && !scheduled) {
            synchronized (timerLock) {
                if (!scheduled) {
                    try {
                        // A cancelled java.util.Timer cannot be scheduled again, so the old one is
                        // discarded and a new Timer and task are built before scheduling.
                        timer.cancel();
                        timer = new Timer();
                        timerTask = newSubmitTask();
                        timer.schedule(timerTask, 0, period);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                scheduled = true;
            }
        }
    }

}
