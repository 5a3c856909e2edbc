/*
 * Common on, off and release contract that the flashlight service drives.
 */
package com.renrafen.launcher.flashlight.service;

public interface FlashController {

    void release() throws Throwable;

    void turnOn() throws Throwable;

    void turnOff() throws Throwable;

}
