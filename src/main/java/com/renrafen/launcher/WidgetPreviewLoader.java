package com.renrafen.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renrafen.launcher.customitem.CustomItemFactory;
import com.renrafen.launcher.customitem.CustomItemInfo;

/**
 * Draws the previews of the widgets panel's items: a system widget's preview image (its icon when
 * it has none), a custom item's own view at the size it takes on the workspace.
 */
public class WidgetPreviewLoader {

    /**
     * The preview, no wider than maxPreviewWidth; preScaledWidthOut[0] gets its width before it
     * was scaled down. The bitmap is drawn into preview when that has the right size.
     */
    public Bitmap generateWidgetPreview(Launcher launcher, AppWidgetProviderInfo info, int maxPreviewWidth,
                                        Bitmap preview, int[] preScaledWidthOut) {
        Drawable drawable = info.previewImage != 0 ? info.loadPreviewImage(launcher, 0) : null;
        if (drawable == null) {
            drawable = info.loadIcon(launcher, 0);
        }
        int iconSize = launcher.getDynamicGrid().iconSize;
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : iconSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : iconSize;
        preScaledWidthOut[0] = width;
        float scale = width > maxPreviewWidth ? maxPreviewWidth / (float) width : 1f;
        Bitmap bitmap = createBitmap(preview, Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap generateWidgetPreview(Launcher launcher, CustomItemInfo info, int maxPreviewWidth,
                                        Bitmap preview, int[] preScaledWidthOut) {
        int[] size = launcher.getWorkspace().estimateItemSize(info, false);
        View view = CustomItemFactory.createItemView(launcher, info);
        view.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size[0], size[1]);
        preScaledWidthOut[0] = size[0];
        float scale = size[0] > maxPreviewWidth ? maxPreviewWidth / (float) size[0] : 1f;
        Bitmap bitmap = createBitmap(preview, Math.max(1, (int) (size[0] * scale)), Math.max(1, (int) (size[1] * scale)));
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    private static Bitmap createBitmap(Bitmap reuse, int width, int height) {
        if (reuse != null && !reuse.isRecycled() && reuse.getWidth() == width && reuse.getHeight() == height) {
            reuse.eraseColor(0);
            return reuse;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
