/*
 * Checks whether a given package, this app or any app is the preferred home screen.
 */
package com.renrafen.launcher.resolverhelper.home;

/**
 * 用于判断当前应用是不是默认桌面的检测接口
 */
public interface HomeChecker {
    boolean isDefaultHomePackage(String defaultPkg);

    boolean isDefaultHome();

    boolean hasPreferredHome();
}
