package com.renrafen.launcher;

/**
 * A view that follows the Launcher's transitions between the workspace and the views over it
 * (drawer, widgets panel).
 */
public interface LauncherTransitionable {

    void onLauncherTransitionPrepare(Launcher launcher, boolean animated, boolean toWorkspace);

    void onLauncherTransitionStart(Launcher launcher, boolean animated, boolean toWorkspace);

    void onLauncherTransitionStep(Launcher launcher, float toWorkspaceProgress);

    void onLauncherTransitionEnd(Launcher launcher, boolean animated, boolean toWorkspace);
}
