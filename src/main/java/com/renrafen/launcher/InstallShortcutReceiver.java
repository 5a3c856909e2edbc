package com.renrafen.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;

/**
 * Puts the shortcuts that apps ask for (com.android.launcher.action.INSTALL_SHORTCUT) on the home
 * screen.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    @Override
    public void onReceive(Context context, Intent data) {
        if (ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            installShortcut(context, data);
        }
    }

    /**
     * Adds the shortcut the extras describe (EXTRA_SHORTCUT_NAME, EXTRA_SHORTCUT_INTENT and
     * EXTRA_SHORTCUT_ICON or EXTRA_SHORTCUT_ICON_RESOURCE) to the first free cell of the
     * workspace. Without a name or an intent nothing is added; without an icon it takes the icon
     * of the activity its intent starts.
     */
    public static void installShortcut(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (intent == null || name == null) {
            return;
        }
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon == null) {
            icon = loadIconResource(context, data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        }
        DeviceProfileHolder holder = DeviceProfileHolder.getInstance();
        if (icon == null) {
            icon = holder.getIconCache().getIcon(intent, Process.myUserHandle());
        }
        ArrayList<AppItemInfo> items = new ArrayList<>();
        items.add(new AppItemInfo(name, intent, icon));
        // The model and the home screen live on the main thread; a page's bridge asks from another.
        new Handler(Looper.getMainLooper()).post(() -> holder.getModel().addItemsToWorkspace(context, items));
    }

    private static Bitmap loadIconResource(Context context, Object extra) {
        if (!(extra instanceof Intent.ShortcutIconResource)) {
            return null;
        }
        Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(iconResource.packageName);
            Drawable drawable = resources.getDrawable(resources.getIdentifier(iconResource.resourceName, null, null));
            return DisplayUtils.createIconBitmap(drawable, context, iconResource.packageName);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }
}
