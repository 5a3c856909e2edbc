/*
 * Shows one wallpaper detail image with a thumbnail while loading, a progress bar with percentage,
 * and a reload button. Loading has two stages. A cache-only Glide request runs first. If it fails,
 * a progress listener is registered for the URL, and a network request through GlideApp is posted
 * to the handler. Progress updates go through the same handler. A success in either stage sets
 * mIsCompleted, reports the index and unregisters the progress listener. A network failure shows
 * the reload button, which restarts from the cache stage.
 */
package com.renrafen.launcher.lib.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.launcher.lib.store.network.progress.GlideApp;
import com.renrafen.launcher.lib.store.network.progress.ProgressInterceptor;
import com.renrafen.launcher.lib.store.network.progress.ProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class StoreDetailImageView extends ConstraintLayout implements View.OnClickListener {

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private TextView mTvPercent;
    private Button mBtnReload;

    /**
     * The progress callback posts all its view changes to this handler, so it must run on the
     * thread that owns these views.
     */
    private Handler mHandler;
    private OnLoadingCompletedListener mListener;
    private Context mContext;
    /**
     * Only handed back through onFinishLoading so the listener knows which image finished.
     */
    private int mIndex;
    private String mUrl;
    private String mPreUrl;
    private boolean mIsCompleted = false;
    private boolean mIsHandled = false;
    /**
     * Only decides whether the progress views are reset and shown when the load falls back to the
     * network.
     */
    private boolean mIsFromWallpaper;


    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.bg_static_wallpaper)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.bg_static_wallpaper);
    /**
     * Used only by the network stage; RGB_565 takes 2 bytes per pixel instead of 4, so a 1080x1920
     * image needs about 4.1 MB instead of 8.3 MB, and the error drawable appears if that load
     * fails.
     */
    private RequestOptions imgOptions = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.bg_static_wallpaper);

    /**
     * Set to true by either stage's success; nothing here resets it, not even a reload.
     */
    public boolean isCompleted() {
        return mIsCompleted;
    }

    /**
     * onFinishLoading receives the constructor's index; onFailedLoading is called only when the
     * reload button is pressed, not on the failure itself.
     */
    public interface OnLoadingCompletedListener {
        void onFinishLoading(int index);

        void onFailedLoading();

    }

    /**
     * imageUrl is the image shown in the view, and thumbnailUrl is loaded as its thumbnail
     * meanwhile. Loading starts from the constructor, so the handler and listener must already be
     * usable.
     */
    public StoreDetailImageView(Context context, String imageUrl, String thumbnailUrl,
                                int index, Handler handler, boolean isFromWallpaper, OnLoadingCompletedListener listener) {
        super(context);
        mUrl = imageUrl;
        mPreUrl = thumbnailUrl;
        mContext = context;
        mListener = listener;
        mIndex = index;
        mHandler = handler;
        mIsFromWallpaper = isFromWallpaper;
        // initView must come first: loadImg targets mImageView and its callbacks touch the
        // progress views and the reload button.
        initView();
        loadImg();
    }

    private void initView() {
        // Inflates with this view as root, so the layout's children become children of this
        // ConstraintLayout.
        inflate(mContext, R.layout.store_detail_wallpaper_view, this);
        mImageView = findViewById(R.id.store_detail_wallpaper_img);
        mProgressBar = findViewById(R.id.store_detail_wallpaper_progressbar);
        mTvPercent = findViewById(R.id.store_detail_wallpaper_text_percent);
        mBtnReload = findViewById(R.id.store_detail_wallpaper_button_reload);
        mBtnReload.setOnClickListener(this);

    }

    /**
     * Each call, including one from reload, starts again at the cache-only stage.
     */
    public void loadImg() {
        // Built once and reused as the thumbnail of both the cache request and the network
        // request.
        RequestBuilder<Drawable> thumbnailRequest = Glide
                .with(mContext)
                .load(mPreUrl);

        // With onlyRetrieveFromCache, Glide fails instead of fetching, which sends an uncached
        // image to onLoadFailed and the network stage.
        Glide.with(mContext)
                .load(mUrl)
                .apply(new RequestOptions().onlyRetrieveFromCache(true))
                .thumbnail(thumbnailRequest)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Registered before the network load is posted so early progress is not
                        // missed; it is keyed by mUrl and removed in the success callbacks.
                        ProgressInterceptor.addListener(mUrl, new ProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                // Posted so the view updates run on the handler's thread rather
                                // than the thread reporting progress.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setProgress(progress);
                                        // A progress of 42 is shown as "42%".
                                        mTvPercent.setText(progress + "%");
                                    }
                                });
                            }
                        });
                        // Resets to 0% and hides reload, which also covers a retry after an
                        // earlier network failure.
                        if (mIsFromWallpaper) {
                            mProgressBar.setVisibility(VISIBLE);
                            mProgressBar.setProgress(0);
                            mTvPercent.setVisibility(VISIBLE);
                            mTvPercent.setText("0%");
                            mBtnReload.setVisibility(GONE);
                        }
                        // Glide starts no load from inside a request's own callback: the network
                        // load is posted to the handler.
                        mHandler.post(() -> GlideApp.with(mContext)
                                .load(mUrl)
                                .apply(imgOptions)
                                .thumbnail(thumbnailRequest)
                                .listener(new RequestListener<Drawable>() {


                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Switches to the reload state; returning false lets Glide
                                        // go on to show imgOptions' error drawable.
                                        mProgressBar.setVisibility(GONE);
                                        mTvPercent.setVisibility(GONE);
                                        mBtnReload.setVisibility(VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Marked complete before notifying, so a listener that
                                        // checks isCompleted sees true.
                                        mIsCompleted = true;
                                        mListener.onFinishLoading(mIndex);
                                        mProgressBar.setVisibility(GONE);
                                        mTvPercent.setVisibility(GONE);
                                        ProgressInterceptor.removeListener(mUrl);
                                        return false;
                                    }
                                })
                                .into(mImageView));
                        // Returning false lets the target handle the cache miss; the posted
                        // request later loads into the same ImageView and replaces this one.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Cache hit: the progress views were never shown on this path, so only the
                        // flag, the callback and the listener removal are needed.
                        mIsCompleted = true;
                        mListener.onFinishLoading(mIndex);
                        ProgressInterceptor.removeListener(mUrl);
                        return false;
                    }
                })
                .into(mImageView);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    public void onClick(View v) {
        // Starts a fresh cache-first load, then tells the listener through onFailedLoading.
        if (v.getId() == R.id.store_detail_wallpaper_button_reload) {
            loadImg();
            mListener.onFailedLoading();
        }
    }
}
