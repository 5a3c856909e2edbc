/*
 * Replacement for Blurry (jp.wasabeef.blurry, not served by a registry): shows a blurred copy of a bitmap
 * in an ImageView, blurred on a background thread when asked (async) and faded in when asked (animate).
 * Only the members the project calls.
 */
package jp.wasabeef.blurry;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

public class Blurry {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        private final BlurFactor factor = new BlurFactor();
        private boolean async;
        private boolean animate;

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            factor.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            factor.sampling = sampling;
            return this;
        }

        public Composer async() {
            async = true;
            return this;
        }

        public Composer animate() {
            animate = true;
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(this, bitmap);
        }
    }

    public static class BitmapComposer {
        private static final int ANIMATION_DURATION_MS = 300;

        private final Composer composer;
        private final Bitmap bitmap;

        BitmapComposer(Composer composer, Bitmap bitmap) {
            this.composer = composer;
            this.bitmap = bitmap;
        }

        public void into(final ImageView target) {
            composer.factor.width = bitmap.getWidth();
            composer.factor.height = bitmap.getHeight();
            if (!composer.async) {
                show(target, Blur.of(composer.context, bitmap, composer.factor));
                return;
            }
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurred = Blur.of(composer.context, bitmap, composer.factor);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            show(target, blurred);
                        }
                    });
                }
            });
        }

        private void show(ImageView target, Bitmap blurred) {
            target.setImageDrawable(new BitmapDrawable(composer.context.getResources(), blurred));
            if (composer.animate) {
                ObjectAnimator.ofFloat(target, "alpha", 0f, 1f).setDuration(ANIMATION_DURATION_MS).start();
            }
        }
    }
}
