/*
 * Stacks two full-size center-crop ImageViews, a still image under a GIF, and draws status badges
 * and a press shade over them in dispatchDraw. loadImg fills both layers through Glide and marks
 * the item hot when a GIF URL is given. loadStaticImg fills only the still layer. setImageResource
 * and setImageDrawable fill the still layer, clear the GIF and the hot flag. Flag setters
 * invalidate, and dispatchDraw draws children, then the applied badge top-right, the hot and live
 * badges top-left, and finally the press shade over everything.
 */
package com.renrafen.launcher.lib.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

public class StoreItemImageView extends FrameLayout {

    /**
     * Added first so it draws beneath gifImg.
     */
    private ImageView stableImg;
    private ImageView gifImg;
    private Context context;
    private RequestOptions stableGlideOptions = new RequestOptions()
            .placeholder(R.color.black_5)
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.color.black_5);
    /**
     * Transparent placeholder and error keep the still layer visible below until the GIF arrives,
     * or if it fails.
     */
    private RequestOptions gifGlideOptions = new RequestOptions()
            .placeholder(R.color.transparent)
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.color.transparent);
    private RequestOptions staticGlideOptions = new RequestOptions()
            .placeholder(R.drawable.bg_static_wallpaper)
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.drawable.bg_static_wallpaper);
    private boolean mIsPressing;
    private boolean mIsUsing;
    private boolean mIsHot;
    private boolean mIsStatic;
    /**
     * Also set to true by setIsStatic, so any view given a static flag becomes eligible for the
     * live badge.
     */
    private boolean mIsInMine = false;

    public StoreItemImageView(Context context) {
        this(context, null);
    }

    public StoreItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        stableImg = new ImageView(context);
        gifImg = new ImageView(context);
        stableImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gifImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both layers match the parent, so they overlap exactly.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(stableImg, layoutParams);
        addView(gifImg, layoutParams);
    }

    public void setIsUsing(boolean isUsing) {
        mIsUsing = isUsing;
        invalidate();
    }

    public void setIsHot(boolean isHot) {
        mIsHot = isHot;
        invalidate();
    }

    /**
     * With isStatic false this turns the live badge on, since mIsInMine becomes true as well.
     */
    public void setIsStatic(boolean isStatic) {
        mIsStatic = isStatic;
        mIsInMine = true;
        invalidate();
    }

    /**
     * No invalidate here, so the change shows at the next redraw.
     */
    public void setIsInMine(boolean flag) {
        mIsInMine = flag;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets the press shade and UP or CANCEL clears it; other actions such as MOVE leave
        // it unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsPressing = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsPressing = false;
                break;
        }
        // Redraws on every event so the shade follows the touch state; super still runs so click
        // handling works.
        invalidate();
        return super.onTouchEvent(event);
    }

    public void loadImg(String stableUrl, String gifUrl) {
        Glide
                .with(context)
                .load(stableUrl)
                .apply(stableGlideOptions)
                .into(stableImg);
        Glide
                .with(context)
                .asGif()
                .load(gifUrl)
                .apply(gifGlideOptions)
                .into(gifImg);
        // A null or empty GIF URL turns the hot badge off; any other value turns it on.
        setIsHot(!TextUtils.isEmpty(gifUrl));
    }

    /**
     * Touches only the still layer; the GIF layer and the hot flag keep their current state.
     */
    public void loadStaticImg(String url) {
        Glide.with(context)
                .load(url)
                .apply(staticGlideOptions)
                .into(stableImg);
    }

    public void loadStaticImg(String url, boolean isStatic) {
        setIsStatic(isStatic);
        // Restores center crop before loading, so a scale type changed through getChildAt or
        // elsewhere does not carry over.
        stableImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadStaticImg(url);
    }

    public void setImageResource(int res) {
        stableImg.setImageResource(res);
        // The GIF layer is cleared so it no longer covers the new still image.
        gifImg.setImageDrawable(null);
        setIsHot(false);
    }

    public void setImageDrawable(Drawable drawable) {
        stableImg.setImageDrawable(drawable);
        gifImg.setImageDrawable(null);
        setIsHot(false);
    }

    /**
     * Everything drawn after saveLayer goes into one offscreen layer, which is composited onto the
     * real canvas when restore runs at the end.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        //draw childview first
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        if (mIsUsing) {
            int appliedBadgePx = Utils.pxFromDp(20, getResources().getDisplayMetrics());

            Drawable drawable = getResources().getDrawable(R.drawable.ic_applied);
            // A square badge flush with the top-right corner, its side given by pxFromDp(20).
            drawable.setBounds(getWidth() - appliedBadgePx, 0, getWidth(), appliedBadgePx);
            drawable.draw(canvas);
        }

        if (mIsHot) {
            int hotBadgePx = Utils.pxFromDp(30, getResources().getDisplayMetrics());
            Drawable drawable = getResources().getDrawable(R.drawable.ic_store_item_hot);
            // Square badge at the top-left corner; it shares that corner with the live badge.
            drawable.setBounds(0, 0, hotBadgePx, hotBadgePx);
            drawable.draw(canvas);
        }

        if (mIsInMine && !mIsStatic) {
            // 46 by 18 in the units pxFromDp converts, anchored top-left, drawn after and
            // therefore over the hot badge.
            int liveBadgeWidthPx = Utils.pxFromDp(46, getResources().getDisplayMetrics());
            int liveBadgeHeightPx = Utils.pxFromDp(18, getResources().getDisplayMetrics());
            Drawable drawable = getResources().getDrawable(R.drawable.ic_mine_live);
            drawable.setBounds(0, 0, liveBadgeWidthPx, liveBadgeHeightPx);
            drawable.draw(canvas);
        }

        if (mIsPressing) {
            // Fills the whole layer, so the shade darkens the children and all badges drawn before
            // it.
            canvas.drawColor(getResources().getColor(R.color.black_20));
        }

        // Pairs with saveLayer at the start and composites the layer.
        canvas.restore();
    }
}
