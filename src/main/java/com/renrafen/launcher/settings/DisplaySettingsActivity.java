/*
 * Lets the user pick the desktop grid, the app-drawer grid and the largest folder grid from
 * resource string lists, and opens IconSizeActivity for icon size. Each list position stands for a
 * rows-by-columns pair set by arithmetic. The *GridIndex methods turn the current pair into a
 * position to show, and the item-state checkers mark the matching entry. The set*Grid methods
 * decode a chosen position back into rows and columns and write them into the shared
 * DeviceProfile, the local fields and LauncherPrefs, then set configChanged on the holder. The
 * profile itself is saved in onPause.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renrafen.launcher.DeviceProfile;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.dialog.ListDialog;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.SettingsItemView;

/**
 * Settings for icon size, desktop grid, drawer grid and folder grid.
 */
public class DisplaySettingsActivity extends ActionBarBaseActivity implements View.OnClickListener {

    private Context context;

    SettingsItemView iconSizeItem;
    SettingsItemView desktopGridItem;
    SettingsItemView drawerGridItem;
    SettingsItemView folderMaxGridItem;

    /**
     * Display strings for each grid list, read from resources in initValues; an entry's index is
     * what the *GridIndex methods compute and what the set*Grid methods decode.
     */
    private String[] desktopGridValues;
    private String[] drawerGridValues;
    private String[] folderMaxGridValues;
    /**
     * Current selections mirrored from gridSettings or LauncherPrefs; the dialog check-state
     * lambdas compare against these, so every set*Grid method updates them together with the
     * profile.
     */
    private int desktopRows, desktopCols;
    private int drawerRows, drawerCols;
    private int folderMaxRows, folderMaxCols;

    /**
     * Shared profile whose grid fields are edited in place by the set*Grid methods and persisted
     * in onPause.
     */
    private DeviceProfile gridSettings;
    private DeviceProfileHolder profileHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_settings);

        context = this;

        // initViews must run before initValues, which writes the current grid text into the views
        // it looks up, and before bindListeners, which attaches this activity to them.
        initViews();

        initValues();

        bindListeners();
    }

    private void initViews() {
        iconSizeItem = findViewById(R.id.siv_display_icon_size);
        desktopGridItem = findViewById(R.id.siv_display_desktop_grid);
        drawerGridItem = findViewById(R.id.siv_display_drawer_grid);
        folderMaxGridItem = findViewById(R.id.siv_display_folder_max_grid);
    }

    private void initValues() {
        // Reuses the holder if it already exists; otherwise the holder is initialized from the
        // application context before getInstance is called.
        profileHolder = DeviceProfileHolder.peekInstance();
        if (profileHolder == null){
            DeviceProfileHolder.init(context.getApplicationContext());
            profileHolder = DeviceProfileHolder.getInstance();
        }
        gridSettings = profileHolder.getDeviceProfile();

        desktopGridValues = getResources().getStringArray(R.array.desktop_grid);
        drawerGridValues = getResources().getStringArray(R.array.drawer_grid);
        folderMaxGridValues = getResources().getStringArray(R.array.folder_max_grid);

        desktopRows = gridSettings.numWorkspaceRows;
        desktopCols = gridSettings.numWorkspaceColumns;
        // Drawer size is read from LauncherPrefs rather than the profile; -1 for both means the
        // default grid, shown by the first drawer entry.
        drawerRows = LauncherPrefs.getDrawerRows(context);
        drawerCols = LauncherPrefs.getDrawerColumns(context);
        folderMaxRows = gridSettings.folderMaxRows;
        folderMaxCols = gridSettings.folderMaxColumns;

        int desktopGridIndex = desktopGridIndex(desktopRows, desktopCols);
        // A pair outside the supported range gives -1, and the item's right text is then left
        // unchanged.
        if (desktopGridIndex >= 0 && desktopGridIndex < desktopGridValues.length) {
            desktopGridItem.setRightDescText(desktopGridValues[desktopGridIndex]);
        }
        int drawerGridIndex = drawerGridIndex(drawerRows, drawerCols);
        if (drawerGridIndex >= 0 && drawerGridIndex < drawerGridValues.length) {
            drawerGridItem.setRightDescText(drawerGridValues[drawerGridIndex]);
        }
        int folderMaxGridIndex = folderMaxGridIndex(folderMaxRows, folderMaxCols);
        if (folderMaxGridIndex >= 0 && folderMaxGridIndex < folderMaxGridValues.length) {
            folderMaxGridItem.setRightDescText(folderMaxGridValues[folderMaxGridIndex]);
        }
    }

    private void bindListeners() {
        iconSizeItem.setOnClickListener(this);
        desktopGridItem.setOnClickListener(this);
        drawerGridItem.setOnClickListener(this);
        folderMaxGridItem.setOnClickListener(this);
    }

    @Override
    public void onNavigateBack() {

    }

    /**
     * Set after each accepted grid change so code reading configChanged on the holder can tell the
     * grid was edited.
     */
    private void markConfigChanged(){
        profileHolder.configChanged = true;
    }

    @Override
    public void onClick(View v) {
        // Branches on the parent view's id, which is compared with the ids of the items found in
        // initViews.
        int id = ((View) v.getParent()).getId();
        if (id == R.id.siv_display_icon_size) {
            startActivity(new Intent(this, IconSizeActivity.class));
            AnalyticsEvents.logEvent("settings_display_iconsize");
        } else if (id == R.id.siv_display_desktop_grid) {
            showDesktopGridDialog();
            AnalyticsEvents.logEvent("settings_display_desk_grid");
        } else if (id == R.id.siv_display_drawer_grid) {
            showDrawerGridDialog();
            AnalyticsEvents.logEvent("settings_display_drawer_grid");
        } else if (id == R.id.siv_display_folder_max_grid) {
            showFolderMaxGridDialog();
            AnalyticsEvents.logEvent("settings_display_folder_max_grid");
        }
    }


    private void showFolderMaxGridDialog() {
        ListDialog dialog = ListDialog.create(context)
                .setTitleText(getResources().getString(R.string.folder_max_grid))
                .setItems(
                        folderMaxGridValues,
                        (position, dialog1) -> {
                            setFolderMaxGrid(position);
                            dialog1.dismiss();
                        })
                .setItemStateChecker((ix, item) -> folderMaxRows == ix / 3 + 2 && folderMaxCols == ix % 3 + 2);
        dialog.show();
    }

    private void showDrawerGridDialog() {
        ListDialog dialog = ListDialog.create(context)
                .setTitleText(getResources().getString(R.string.drawer_grid))
                .setItems(
                        drawerGridValues,
                        (position, dialog1) -> {
                            setDrawerGrid(position);
                            dialog1.dismiss();
                        })
                .setItemStateChecker((ix, item) -> {
                    // the first entry stands for the default grid (-1 x -1)
                    ix--;
                    // After the decrement, entry 0 becomes -1; when the drawer is at the default
                    // -1 x -1, only the item whose text equals the first entry is checked,
                    // otherwise entry 1 maps to 4x4 and entry 9 to 6x6.
                    return drawerCols == -1 && drawerRows == -1 ? TextUtils.equals(item, drawerGridValues[0]) : drawerCols == ix % 3 + 4 && drawerRows == ix / 3 + 4;
                });
        dialog.show();
    }

    private void showDesktopGridDialog() {
        ListDialog dialog = ListDialog.create(context)
                .setTitleText(getResources().getString(R.string.desktop_grid))
                .setItems(
                        desktopGridValues,
                        (position, dialog1) -> {
                            setDesktopGrid(position);
                            dialog1.dismiss();
                        })
                .setItemStateChecker((ix, item) -> desktopCols == ix % 3 + 4 && desktopRows == ix / 3 + 4);
        dialog.show();
    }

    /**
     * Maps a 4..6 by 4..6 grid to a row-major index 0..8, e.g. 5 rows by 6 columns gives 1*3+2 =
     * 5; any other pair gives -1.
     */
    private int desktopGridIndex(int desktopRows, int desktopCols) {
        return desktopRows >= 4 && desktopCols >= 4 && desktopRows <= 6 && desktopCols <= 6
                ? (desktopRows - 4) * 3 + desktopCols - 4
                : -1;
    }

    private int drawerGridIndex(int drawerRows, int drawerCols) {
        // Same mapping shifted by one so that index 0 stays for the default drawer grid, returned
        // when both values are negative: 4x4 gives 1 and 6x6 gives 9.
        return drawerRows < 0 && drawerCols < 0 ? 0 : drawerRows >= 4 && drawerCols >= 4 && drawerRows <= 6 && drawerCols <= 6 ? (drawerRows - 4) * 3 + drawerCols - 4 + 1 : -1;
    }

    private int folderMaxGridIndex(int folderMaxRows, int folderMaxCols) {
        // Folder sizes run 2..4 in each direction: 3 rows by 4 columns gives 1*3+2 = 5.
        return folderMaxRows >= 2 && folderMaxCols >= 2 && folderMaxRows <= 4 && folderMaxCols <= 4 ? (folderMaxRows - 2) * 3 + folderMaxCols - 2 : -1;
    }

    private void setDesktopGrid(int ix) {
        // Indexes outside 0..8 are ignored; ix 7 decodes to 7%3+4 = 5 columns and 7/3+4 = 6 rows.
        if (ix >= 0 && ix <= 8) {
            int cols = ix % 3 + 4;
            int rows = ix / 3 + 4;
            desktopRows = gridSettings.numWorkspaceRows = rows;
            desktopCols = gridSettings.numWorkspaceColumns = cols;
            // If the resource array is shorter than the index, the text is cleared instead of
            // reading past its end.
            if (ix < desktopGridValues.length) {
                desktopGridItem.setRightDescText(desktopGridValues[ix]);
            } else {
                desktopGridItem.setRightDescText("");
            }
            // The same values go to the profile, the local fields and LauncherPrefs, so the
            // check-state lambdas, the in-memory profile and the stored preferences agree.
            LauncherPrefs.setWorkspaceColumns(context, cols);
            LauncherPrefs.setWorkspaceRows(context, rows);
            markConfigChanged();
        }
    }

    private void setDrawerGrid(int position) {
        // Position 0 keeps -1 x -1, the default grid; position 5 decodes to (5-1)%3+4 = 5 columns
        // and (5-1)/3+4 = 5 rows.
        if (position >= 0 && position <= 9) {
            int col = -1, row = -1;
            if (position - 1 >= 0) {
                col = (position - 1) % 3 + 4;
                row = (position - 1) / 3 + 4;
            }
            drawerRows = gridSettings.allAppsRows = row;
            drawerCols = gridSettings.allAppsColumns = col;
            // (position - 1) + 1 equals position, the same index that drawerGridIndex produces for
            // the decoded pair.
            if ((position - 1) + 1 < drawerGridValues.length) {
                drawerGridItem.setRightDescText(drawerGridValues[(position - 1) + 1]);
            } else {
                drawerGridItem.setRightDescText("");
            }
            LauncherPrefs.setDrawerColumns(context, col);
            LauncherPrefs.setDrawerRows(context, row);
            markConfigChanged();
        }
    }

    private void setFolderMaxGrid(int position) {
        // Position 4 gives 4%3+2 = 3 columns and 4/3+2 = 3 rows; positions outside 0..8 change
        // nothing.
        if (position >= 0 && position <= 8) {
            int cols = (position % 3) + 2;
            int rows = (position / 3) + 2;
            folderMaxRows = gridSettings.folderMaxRows = rows;
            folderMaxCols = gridSettings.folderMaxColumns = cols;
            if (position < folderMaxGridValues.length) {
                folderMaxGridItem.setRightDescText(folderMaxGridValues[position]);
            } else {
                folderMaxGridItem.setRightDescText("");
            }
            LauncherPrefs.setFolderColumns(context, cols);
            LauncherPrefs.setFolderRows(context, rows);
            markConfigChanged();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Persists the profile edited by the set*Grid methods each time the screen pauses.
        if(gridSettings != null){
            gridSettings.save(context);
        }
    }
}
