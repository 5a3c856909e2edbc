package com.renrafen.lib.autotestlib;

/**
 * One logged event: its name, its values and when it was logged.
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

    public void setTime(String time) {
        this.time = time;
    }
}
