package com.renrafen.lib.autotestlib;

/**
 * One logged event: its name, its value ("key=value" pairs and the time) and the time it was logged.
 */
public class LogBean {
    private String eventName;
    private String eventValue;
    private String time;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
