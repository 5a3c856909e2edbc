package com.renrafen.launcher;

import android.content.Context;

import com.renrafen.launcher.prefs.LauncherPrefs;

/**
 * The grid the user chose (workspace, all apps, folders) and the base sizes of icons and cells,
 * scaled by the size percentages of the icon size settings. Both are kept in LauncherPrefs; a
 * value of -1 there means the default.
 */
public class DeviceProfile {

    private static final int DEFAULT_WORKSPACE_ROWS = 5;
    private static final int DEFAULT_WORKSPACE_COLUMNS = 4;
    private static final int DEFAULT_FOLDER_ROWS = 3;
    private static final int DEFAULT_FOLDER_COLUMNS = 3;
    private static final int DEFAULT_HOTSEAT_ICONS = 4;
    private static final int DEFAULT_ALL_APPS_ROWS = 5;
    private static final int DEFAULT_ALL_APPS_COLUMNS = 5;

    private static final float ICON_SIZE_DP = 54;
    private static final float ICON_TEXT_SIZE_SP = 12;
    private static final float DRAWER_CELL_HEIGHT_DP = 80;
    private static final float DRAWER_CELL_WIDTH_DP = 72;
    private static final float HOTSEAT_CELL_SIZE_DP = 64;
    private static final float GAP_DP = 4;

    private final Context context;

    public int numWorkspaceRows;
    public int numWorkspaceColumns;
    public int numHotseatIcons;
    /**
     * The drawer's grid; its default when the preference is -1.
     */
    public int allAppsRows;
    public int allAppsColumns;
    public int folderMaxRows;
    public int folderMaxColumns;

    public float iconSizeDp;
    public float iconTextSizeSp;
    public float cellWidthDp;
    public float cellHeightDp;
    public float cellSizeDp;
    public float gapXDp;
    public float gapYDp;
    /**
     * The pixel sizes of the Launcher's grid on this screen, made by the Launcher when it starts.
     */
    public DynamicGrid dynamicGrid;

    public DeviceProfile(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    /**
     * Reads the grid and the size percentages again from the preferences.
     */
    public void refresh() {
        numWorkspaceRows = orDefault(LauncherPrefs.getWorkspaceRows(context), DEFAULT_WORKSPACE_ROWS);
        numWorkspaceColumns = orDefault(LauncherPrefs.getWorkspaceColumns(context), DEFAULT_WORKSPACE_COLUMNS);
        numHotseatIcons = orDefault(LauncherPrefs.getHotseatNum(context), DEFAULT_HOTSEAT_ICONS);
        allAppsRows = orDefault(LauncherPrefs.getDrawerRows(context), DEFAULT_ALL_APPS_ROWS);
        allAppsColumns = orDefault(LauncherPrefs.getDrawerColumns(context), DEFAULT_ALL_APPS_COLUMNS);
        folderMaxRows = orDefault(LauncherPrefs.getFolderRows(context), DEFAULT_FOLDER_ROWS);
        folderMaxColumns = orDefault(LauncherPrefs.getFolderColumns(context), DEFAULT_FOLDER_COLUMNS);

        iconSizeDp = ICON_SIZE_DP * LauncherPrefs.getWorkspaceIconSizePercent(context);
        iconTextSizeSp = ICON_TEXT_SIZE_SP * LauncherPrefs.getWorkspaceIconTextSizePercent(context);
        cellHeightDp = DRAWER_CELL_HEIGHT_DP * LauncherPrefs.getDrawerIconSizePercent(context);
        cellWidthDp = DRAWER_CELL_WIDTH_DP * LauncherPrefs.getDrawerIconTextSizePercent(context);
        cellSizeDp = HOTSEAT_CELL_SIZE_DP * LauncherPrefs.getHotseatIconSizePercent(context);
        gapXDp = GAP_DP;
        gapYDp = GAP_DP;
    }

    /**
     * Back to the default grid and sizes.
     */
    public void reset() {
        LauncherPrefs.setWorkspaceRows(context, -1);
        LauncherPrefs.setWorkspaceColumns(context, -1);
        LauncherPrefs.setDrawerRows(context, -1);
        LauncherPrefs.setDrawerColumns(context, -1);
        LauncherPrefs.setFolderRows(context, -1);
        LauncherPrefs.setFolderColumns(context, -1);
        LauncherPrefs.setWorkspaceIconSizePercent(context, 1f);
        LauncherPrefs.setWorkspaceIconTextSizePercent(context, 1f);
        LauncherPrefs.setDrawerIconSizePercent(context, 1f);
        LauncherPrefs.setDrawerIconTextSizePercent(context, 1f);
        LauncherPrefs.setHotseatIconSizePercent(context, 1f);
        refresh();
    }

    public void save(Context context) {
        LauncherPrefs.setWorkspaceRows(context, numWorkspaceRows);
        LauncherPrefs.setWorkspaceColumns(context, numWorkspaceColumns);
        LauncherPrefs.setDrawerRows(context, allAppsRows);
        LauncherPrefs.setDrawerColumns(context, allAppsColumns);
        LauncherPrefs.setFolderRows(context, folderMaxRows);
        LauncherPrefs.setFolderColumns(context, folderMaxColumns);
    }

    /**
     * The hotseat's cell of the all-apps button, in the middle of the app icons.
     */
    public int getAllAppsButtonRank() {
        return numHotseatIcons / 2;
    }

    private static int orDefault(int value, int defaultValue) {
        return value > 0 ? value : defaultValue;
    }

    /** Whether the skin app turns the clock-weather card on. */
    public boolean hasDefaultWidget() {
        return LauncherApplication.getConfig().isEnabled();
    }
}
