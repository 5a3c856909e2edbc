/*
 * Shows a card previewing a launcher skin: a wallpaper layer, a pager of page images, and the
 * images in searchBarImage and docBarImage. setSkinsData puts every skin's preview view, hidden,
 * into the preview container. setCurrentSkin creates the pager adapter on first use, fills the
 * pages from the chosen skin and shows only that skin's preview view. While attached, a task flips
 * the pager between pages 0 and 1 every 2.5 s until a touch down stops it, and SkinPreview pulls
 * the drawables and a blurred image from a Skin.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.Skin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

public class LauncherPreviewView extends CardView {

    private Context context;

    private FrameLayout previewContainer;
    private ViewPager pager;

    private ImageView searchBarImage;
    private ImageView docBarImage;

    private PagerAdapter pagerAdapter;

    /**
     * Locked on its own monitor in setSkinsData; keeps the order of the list last passed in.
     */
    private final List<SkinPreview> skins = new ArrayList<>();
    /**
     * Backing list for the pager: the adapter's count and pages come straight from it, and
     * refreshCurrentSkin resizes it to the current skin's page count.
     */
    private List<ImageView> pageViews = new ArrayList<>();

    private SkinPreview currentSkin;

    /**
     * Flips between pages 0 and 1 and re-posts itself, so it keeps running every 2.5 s until its
     * callbacks are removed.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if(pager.getCurrentItem() == 0) {
                pager.setCurrentItem(1, true);
            } else {
                pager.setCurrentItem(0, true);
            }

            scheduleAutoScroll();
        }
    };

    public LauncherPreviewView(Context context) {
        this(context, null);
    }

    public LauncherPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Attaches the layout to this card; the lookups below depend on its ids.
        LayoutInflater.from(context).inflate(R.layout.layout_launcher_preview_view, this);
        previewContainer = findViewById(R.id.fl_preview);
        pager = findViewById(R.id.vp_launcher_preview);

        docBarImage = findViewById(R.id.iv_launcher_preview_doc_bar);
        searchBarImage = findViewById(R.id.iv_launcher_preview_search_bar_img);
    }

    public void setSkinsData(List<SkinPreview> skins) {
        // Null or empty input leaves the current skins and views untouched.
        if(skins == null || skins.isEmpty()) {
            return;
        }
        // One params object is reused for every preview view, each filling the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        synchronized (this.skins) {
            // Preview views of the previous skins are taken out before the list is replaced.
            for (SkinPreview old : this.skins) {
                if (old.getPreviewView() != null) {
                    previewContainer.removeView(old.getPreviewView());
                }
            }
            this.skins.clear();
            for (SkinPreview skin : skins) {
                if (skin == null) {
                    continue;
                }
                this.skins.add(skin);
                if (skin.getPreviewView() != null) {
                    // A view may have only one parent and addView throws if it already has one, so
                    // a view held elsewhere is detached first.
                    ViewParent parent = skin.getPreviewView().getParent();
                    if (parent != null && parent != previewContainer) {
                        ((ViewGroup) parent).removeView(skin.getPreviewView());
                    }
                    previewContainer.addView(skin.getPreviewView(), layoutParams);
                    // Added hidden; refreshCurrentSkin shows the current skin's view.
                    skin.getPreviewView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setCurrentSkin(SkinPreview currentSkin) {
        // Ignored before any skins are set, and re-selecting the same instance does not rebuild
        // the pages.
        if(currentSkin == null || skins.isEmpty() || this.currentSkin == currentSkin) {
            return;
        }
        this.currentSkin = currentSkin;
        initPager();
        refreshCurrentSkin();
        // Called after the pages are filled; because getItemPosition returns POSITION_NONE, the
        // pager drops and re-creates every page and so shows the new images.
        pagerAdapter.notifyDataSetChanged();
    }

    public SkinPreview getCurrentSkinInner() {
        return currentSkin;
    }

    public synchronized void refreshCurrentSkin() {
        if(currentSkin == null) {
            return;
        }
        // Walks to the longer of the two lists: with 3 drawables and 5 page views, i = 3 and 4
        // each drop the last view, leaving 3; with 4 drawables and 2 views, i = 2 and 3 create new
        // ones.
        int bound = Math.max(currentSkin.previewDrawables.size(), pageViews.size());
        for(int i = 0; i < bound; i++) {
            if(i >= currentSkin.previewDrawables.size()) {
                // drop surplus pages from the end
                if(pageViews.size() > currentSkin.previewDrawables.size()) {
                    pageViews.remove(pageViews.size() - 1);
                }
                continue;
            }
            ImageView pageView;
            if(i >= pageViews.size()) {
                pageView = createPageView();
                pageViews.add(pageView);
            } else {
                pageView = pageViews.get(i);
            }
            pageView.setImageDrawable(currentSkin.previewDrawables.get(i));
        }

        // The primary drawable goes to searchBarImage and the secondary to docBarImage; either may
        // be null.
        searchBarImage.setImageDrawable(currentSkin.getPrimaryDrawable());
        docBarImage.setImageDrawable(currentSkin.getSecondaryDrawable());
        // Only the current skin's preview view is shown; every other child of the container is set
        // INVISIBLE.
        for(int c = 0; c < previewContainer.getChildCount(); c++) {
            View child = previewContainer.getChildAt(c);
            if(child == currentSkin.getPreviewView()){
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initPager() {
        // Created once and kept for every skin, since its count and pages read pageViews live.
        if(pagerAdapter == null) {
            pagerAdapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    return pageViews.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // Treats every page as changed, so notifyDataSetChanged rebuilds all of them.
                    return POSITION_NONE;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Pages are the cached ImageViews themselves, which is why isViewFromObject
                    // compares identity.
                    ImageView pageView = pageViews.get(position);
                    container.addView(pageView);

                    return pageView;
                }
            };
            pager.setAdapter(pagerAdapter);
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private ImageView createPageView() {
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts the 2.5 s auto-flip each time the view is attached.
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending flips are dropped so the task does not run against a detached view.
        removeCallbacks(autoScrollTask);

        super.onDetachedFromWindow();
    }

    private void scheduleAutoScroll() {
        postDelayed(autoScrollTask, 2500);
    }

    /**
     * Consumes every touch while visible and feeds it straight to the onTouchEvent of the pager
     * and the container, bypassing normal child dispatch; a view that is not visible returns
     * false. A touch down stops the auto-flip, which only onAttachedToWindow posts again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(getVisibility() != View.VISIBLE) {
            return false;
        }
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoScrollTask);
        }
        if(pager != null) {
            pager.onTouchEvent(ev);
        }
        if(previewContainer != null) {
            previewContainer.onTouchEvent(ev);
        }

        return true;
    }

    public void clearSurfaceViews() {
        for(SkinPreview sp : skins) {
            if(sp.wallpaperView != null && sp.wallpaperView instanceof SurfaceView) {
            }
        }
    }

    /**
     * Gathers from a Skin the drawables and wallpaper view used by the preview; getPreviewView is
     * never null, since the fallback ImageView is created whenever the skin has no wallpaper view.
     */
    public static class SkinPreview {

        private Drawable primaryDrawable;
        private Drawable secondaryDrawable;
        private Drawable tertiaryDrawable;
        private Drawable blurredDrawable;
        private List<Drawable> previewDrawables = new ArrayList<>();

        private View wallpaperView;

        private Skin skin;

        private View wallpaperFallback;

        private Bitmap wallpaperBitmap;

        /**
         * A null skin throws NullPointerException with a message; every field is filled here once.
         */
        public SkinPreview(Skin skin) {
            if(skin == null) {
                throw new NullPointerException("皮肤不可为空");
            }
            this.skin = skin;

            // Row 0's first item is primary, all of row 1 become the pager pages, row 2's first is
            // secondary, row 3's first is tertiary and row 4's first is the blur source; a
            // missing, null or empty row leaves its field null.
            Drawable[][] allPreviewDrawable = this.skin.getAllPreviewsDrawable(skin.getSkinContext());
            if(allPreviewDrawable != null) {
                if(allPreviewDrawable.length > 0 && allPreviewDrawable[0] != null && allPreviewDrawable[0].length > 0) {
                    primaryDrawable = allPreviewDrawable[0][0];
                }
                if(allPreviewDrawable.length > 1 && allPreviewDrawable[1] != null && allPreviewDrawable[1].length > 0) {
                    previewDrawables.addAll(Arrays.asList(allPreviewDrawable[1]));
                }

                if(allPreviewDrawable.length > 2 && allPreviewDrawable[2] != null && allPreviewDrawable[2].length > 0) {
                    secondaryDrawable = allPreviewDrawable[2][0];
                }

                if(allPreviewDrawable.length > 3 && allPreviewDrawable[3] != null && allPreviewDrawable[3].length > 0) {
                    tertiaryDrawable = allPreviewDrawable[3][0];
                }

                if(allPreviewDrawable.length > 4 && allPreviewDrawable[4] != null && allPreviewDrawable[4].length > 0) {
                    blurredDrawable = allPreviewDrawable[4][0];
                }
            }

            this.wallpaperView  = this.skin.getWallpaperView(skin.getSkinContext());
            // Without a wallpaper view, an ImageView shows the skin's wallpaper bitmap as its
            // background, or stays blank when there is none.
            if(this.wallpaperView == null)
            {
                wallpaperBitmap = this.skin.getWallpaperBitmap(this.skin.getSkinContext());
                this.wallpaperFallback = new ImageView(this.skin.getSkinContext());
                if(wallpaperBitmap != null) {
                    this.wallpaperFallback.setBackground(new BitmapDrawable(this.skin.getSkinContext().getResources(), wallpaperBitmap));
                }
            }

            Bitmap src = null;
            // The blur source is the row-4 drawable when present, otherwise the first page when
            // there are at least two pages; with one page and no row 4 nothing is blurred. Either
            // source must be a BitmapDrawable or the cast throws ClassCastException.
            if(this.blurredDrawable == null && previewDrawables != null && previewDrawables.size() > 1) {
                src = ((BitmapDrawable)previewDrawables.get(0)).getBitmap();
            } else if(this.blurredDrawable != null){
                src = ((BitmapDrawable)this.blurredDrawable).getBitmap();
            }
            if(src != null) {
                // Sampling 5 and radius 25 go to Blurry's Blur.of together with the source's full
                // width and height.
                BlurFactor blurFactor = new BlurFactor();
                blurFactor.sampling = 5;
                blurFactor.radius = 25;
                blurFactor.width = src.getWidth();
                blurFactor.height = src.getHeight();

                // The blurred result replaces blurredDrawable whenever a source bitmap was found,
                // and its resources come from the main context rather than the skin context.
                blurredDrawable = new BitmapDrawable(skin.getMainContext().getResources(),
                        Blur.of(skin.getMainContext(), src, blurFactor));
            }
        }

        public Drawable getPrimaryDrawable() {
            return primaryDrawable;
        }

        public Drawable getSecondaryDrawable() {
            return secondaryDrawable;
        }

        public View getPreviewView() {
            return this.wallpaperView!=null?this.wallpaperView:this.wallpaperFallback;
        }

        public Drawable getTertiaryDrawable() {
            return tertiaryDrawable;
        }

        public Drawable getBlurredDrawable() {
            return blurredDrawable;
        }

        public Bitmap getWallpaperBitmap() {
            return wallpaperBitmap;
        }

        public Skin getSkin() {
            return skin;
        }
    }
}
