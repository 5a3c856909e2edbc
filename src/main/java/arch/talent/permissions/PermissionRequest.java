/*
 * Describes one permission request: its context, callback, rationale listener and an optional
 * fallback, plus a RequestParams built from the Builder. Callers configure a Builder, call build,
 * then execute, which hands the request to PermissionManager.doRequest; that method calls dispatch
 * back when nothing is denied. The Builder keeps behaviour switches in a flags bitmask. build
 * validates the input, adds flag 1 when PermissionManager sees a special permission, and writes
 * any theme ids into the extras bundles before the request object is created.
 */
package arch.talent.permissions;

import android.content.Context;
import android.os.Bundle;

import arch.talent.permissions.compat.RationaleDialog;

import java.util.Arrays;

public final class PermissionRequest {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Context context;
    private final RequestParams params;

    private final PermissionCallback callback;

    private final RationaleListener listener;

    private final Runnable fallbackAction;

    private PermissionRequest(Builder builder) {
        this.context = builder.context;
        this.params = new RequestParams(builder);
        this.callback = builder.callback;
        this.listener = builder.listener;
        this.fallbackAction = builder.fallback;
    }

    /**
     * The fallback wins over the callback, so with both set only the fallback runs. With neither
     * set, dispatch does nothing.
     */
    final void dispatch() {
        // Called when none of the permissions is denied
        if (fallbackAction != null) {
            fallbackAction.run();
        } else if (callback != null) {
            // The whole requested array is reported as granted, with the fixed arguments shown,
            // and onFinish follows.
            callback.onGranted(
                    0,
                    Arrays.asList(getParams().getPermissions()),
                    true
            );
            callback.onFinish(1);
        }
    }

    public Context getContext() {
        return context;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    public RationaleListener getListener() {
        return listener;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * Hands control to the singleton, which throws unless this is called on the main thread.
     */
    public void execute() {
        PermissionManager.getInstance().doRequest(this);
    }

    public static class Builder {

        private final Context context;

        private PermissionCallback callback;
        private RationaleListener listener;
        private Bundle extras;
        private Bundle resultExtras;

        /**
         * The default 0x30 has flags 0x10 and 0x20 set, the same as
         * setOpenSettingsOnPermanentDenial(true) plus setRequestDirectly(true).
         */
        private int flags = 0x30;
        private String[] permissions;
        private int retryCount = 0;
        private int maxRationales = 1;
        /**
         * Both stay 0 unless set, and build writes them into bundles only when they are positive.
         */
        private int rationaleTheme;
        private int settingsTheme;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Replaces the whole mask, including the default 0x30 bits; addFlag keeps the bits already
         * set.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder addFlag(int flag) {
            this.flags |= flag;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Sets or clears flag 0x10.
         */
        public Builder setOpenSettingsOnPermanentDenial(boolean flag) {
            if (flag) {
                flags |= 0x10;
            } else {
                flags &= ~0x10;
            }
            return this;
        }


        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 额外数据
         */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * 额外数据
         */
        public Builder putExtra(String key, String value) {
            // Replaces any bundle given earlier, including one from setExtras, with a new one
            // holding just this pair.
            this.extras = RationaleDialog.createArguments(key, value);
            return this;
        }

        /**
         * Sets flag 0x08, which lets {@link #build()} skip the context state check.
         */
        @Deprecated
        public Builder setSkipContextCheck() {
            this.flags |= 8;
            return this;
        }

        /**
         * Sets or clears flag 0x04.
         */
        @Deprecated
        public Builder setCompatCheck(boolean flag) {
            if (flag) {
                flags |= 4;
            } else {
                flags &= ~4;
            }
            return this;
        }


        /**
         * 所有权限均已授予时执行，替代回调
         *
         * @param action Fallback {@link Runnable}
         */
        public Builder setFallback(Runnable action) {
            this.fallback = action;
            return this;
        }

        /**
         * Sets or clears flag 0x20.
         */
        public Builder setRequestDirectly(boolean requestDirectly) {
            if (requestDirectly) {
                flags |= 0x20;
            } else {
                flags &= ~0x20;
            }
            return this;
        }

        /**
         * Read by the PermissionRequest constructor; when it is non-null, dispatch runs it instead
         * of the callback.
         */
        private Runnable fallback;

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setMaxRationales(int code) {
            this.maxRationales = code;
            return this;
        }

        /**
         * Theme of the rationale dialog, handed to it as key_theme of the extras.
         */
        public Builder setRationaleTheme(int theme) {
            this.rationaleTheme = theme;
            return this;
        }

        /**
         * Theme of the go-to-settings dialog, handed to it as key_theme of the result extras.
         */
        public Builder setSettingsTheme(int theme) {
            this.settingsTheme = theme;
            return this;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public int getMaxRationales() {
            return maxRationales;
        }

        public Bundle getExtras() {
            return extras;
        }

        public Bundle getResultExtras() {
            return resultExtras;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public int getFlags() {
            return flags;
        }

        public PermissionRequest build() {
            if (permissions == null || permissions.length <= 0) {
                throw new IllegalArgumentException("request permissions can not be null or empty");
            }
            // Flag 8 lets a null or finished context through here. doRequest later drops such a
            // request without calling back.
            if (!PermissionUtils.isContextAlive(context)
                    && (flags & 8) == 0) {
                throw new IllegalArgumentException("can not request permission when context "
                        + (context == null ? "=null" : "is finish or destroyed"));
            }
            // Negative retry counts are clamped to 0 instead of being rejected.
            if (retryCount < 0) {
                retryCount = 0;
            }
            // Added on the builder itself, so flag 1 stays set if build is called again.
            if (PermissionManager.getInstance().isSpecialPermission(context, permissions)) {
                addFlag(1);
            }
            if (rationaleTheme > 0) {
                extras = withTheme(extras, rationaleTheme);
            }
            if (settingsTheme > 0) {
                resultExtras = withTheme(resultExtras, settingsTheme);
            }
            return new PermissionRequest(this);
        }

        /**
         * Writes into the caller's bundle when one was given, so a bundle passed to setExtras
         * itself gains the key_theme entry.
         */
        private static Bundle withTheme(Bundle args, int theme) {
            Bundle result = args == null ? new Bundle() : args;
            result.putInt("key_theme", theme);
            return result;
        }

    }
}
