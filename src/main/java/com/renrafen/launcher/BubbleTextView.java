package com.renrafen.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.notifier.BadgeManager;

/**
 * An app icon with its label below, sized by the Launcher's grid; the label takes the skin's
 * colour, shadow and typeface where the skin gives them.
 */
public class BubbleTextView extends TextView implements BadgeManager.BadgeListener {

    private int iconSize;
    private final PressStateHelper longPressHelper = new PressStateHelper(this);
    private final float touchSlop;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DeviceProfile profile = DeviceProfileHolder.getInstance().getDeviceProfile();
        iconSize = DisplayUtils.dpToPx(profile.iconSizeDp, getResources().getDisplayMetrics());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, profile.iconTextSizeSp);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        applySkin(SkinLoader.getInstance(context));
    }

    private void applySkin(SkinLoader skin) {
        if (skin.getWorkspaceIconTextC() != null) {
            setTextColor(skin.getWorkspaceIconTextC());
        }
        if (skin.getWorkspaceIconTextShadowColor() != null) {
            setShadowLayer(orDefault(skin.getWorkspaceIconTextShadowRadius(), getShadowRadius()),
                    orDefault(skin.getWorkspaceIconTextShadowOffsetX(), getShadowDx()),
                    orDefault(skin.getWorkspaceIconTextShadowOffsetY(), getShadowDy()),
                    skin.getWorkspaceIconTextShadowColor());
        }
        if (skin.getIconTextTypeface() != null) {
            setTypeface(skin.getIconTextTypeface());
        }
    }

    private static float orDefault(Integer value, float defaultValue) {
        return value != null ? value : defaultValue;
    }

    public void applyFromAppInfo(AppItemInfo info) {
        Drawable icon = new BitmapDrawable(getResources(), info.iconBitmap);
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
        // the star offers a companion app on the dialer's icon, and on the messaging app's
        String packageName = info.componentName.getPackageName();
        boolean msg = packageName.equals(BadgeManager.smsPackage) && LauncherPrefs.isDialerNeedMsg(getContext());
        setIsNeedDrawStar(msg || packageName.equals(BadgeManager.phonePackage) && LauncherPrefs.isDialerNeedShow(getContext()));
        setIsMsg(msg);
    }

    public int getIconSize() {
        return iconSize;
    }

    /**
     * How long a press must be held to count as a long press.
     */
    public void setLongPressTimeout(int timeout) {
        longPressHelper.setLongPressTimeout(timeout);
    }

    /**
     * The long press is the helper's, at its timeout; after it the gesture makes no click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (longPressHelper.hasPerformedPress() && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
                longPressHelper.cancelPress();
            }
            return true;
        }
        boolean result = super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPressHelper.cancelPress();
                longPressHelper.startPressCheck();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!DisplayUtils.pointInView(this, ev.getX(), ev.getY(), touchSlop)) {
                    longPressHelper.cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressHelper.cancelPress();
                break;
        }
        return result;
    }

    /**
     * The platform's own long press gives way to the helper's.
     */
    @Override
    public boolean performLongClick(float x, float y) {
        return false;
    }

    /**
     * Shows the shadow of a pressed icon behind it.
     */
    public interface BubbleTextShadowHandler {
        void setPressedIcon(BubbleTextView icon, Bitmap background);
    }

    /**
     * A star badge at the icon's top right corner, drawn until it is cleared (companion-app
     * promotion).
     */
    public void setIsNeedDrawStar(boolean needDrawStar) {
        this.needDrawStar = needDrawStar;
    }

    /**
     * Whether the promotion behind the badge is the messenger one.
     */
    public void setIsMsg(boolean isMsg) {
        this.isMsg = isMsg;
    }

    private boolean needDrawStar;
    private boolean isMsg;

    public boolean isNeedDrawStar() {
        return needDrawStar;
    }

    public boolean isMsg() {
        return isMsg;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BadgeManager.getInstance(getContext()).addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BadgeManager.getInstance(getContext()).removeListener(this);
    }

    @Override
    public void onBadgeChanged(String packageName) {
        if (packageName.equals(getPackageName())) {
            invalidate();
        }
    }

    private String getPackageName() {
        return getTag() instanceof AppItemInfo ? ((AppItemInfo) getTag()).componentName.getPackageName() : null;
    }

    /**
     * The count of unread notifications (or missed calls, unread messages) the icon shows, 0 for
     * none.
     */
    public int getBadgeCount() {
        String packageName = getPackageName();
        return packageName == null ? 0 : BadgeManager.getInstance(getContext()).getCount(packageName);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        float radius = iconSize / 8f;
        // the icon's top right corner; the canvas is moved by the view's scroll (a centred label scrolls the view)
        float x = getScrollX() + getWidth() / 2f + iconSize / 2f - radius;
        float y = getScrollY() + getPaddingTop() + radius;
        if (needDrawStar) {
            paint.setColor(0xFFFFC107);
            canvas.drawCircle(x, y, radius, paint);
        }
        int count = getBadgeCount();
        if (count > 0) {
            // a red dot with the count at the icon's top right corner
            paint.setColor(0xFFE53935);
            canvas.drawCircle(x, y, radius * 1.4f, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(radius * 1.6f);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            canvas.drawText(count > 99 ? "99+" : String.valueOf(count), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
