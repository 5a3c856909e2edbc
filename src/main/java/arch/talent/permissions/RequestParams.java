/*
 * Holds one request's permissions, bundles and flags, together with the attempt and rationale
 * counters that PermissionHelper advances and checks.
 */
package arch.talent.permissions;

import android.os.Bundle;

/**
 * 封装的权限请求参数
 */
public final class RequestParams {
    private final String[] permissions;
    private final Bundle extras;
    private final int flags;
    private final Bundle options;
    private final int maxRequests;
    private final int maxRationales;

    private int rationaleCount = 0;
    private int requestCount = 0;

    public RequestParams(PermissionRequest.Builder builder) {
        this.permissions = builder.getPermissions();
        this.extras = builder.getExtras();
        this.options = builder.getResultExtras();
        this.maxRequests = builder.getRetryCount();
        this.flags = builder.getFlags();
        this.maxRationales = builder.getMaxRationales();
    }

    final void incrementRequestCount() {
        requestCount++;
    }

    final boolean isRequestLimitReached() {
        // maxRequests counts retries after the first attempt: with 2, counts 1 and 2 pass and the
        // limit is reached after the third attempt.
        return requestCount > maxRequests;
    }

    final void incrementRationaleCount() {
        rationaleCount++;
    }

    final int getRequestCount() {
        return requestCount;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Bundle getOptions() {
        return options;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * @return 根据计数与标志判断是否继续请求
     */
    public boolean canShowRationale() {
        // Without flag 0x20 this is just rationaleCount < maxRationales. With it, no rationale
        // comes before the first attempt while maxRequests is above 0: with maxRequests 2,
        // requestCount 0 gives false and requestCount 1 gives true.
        return rationaleCount < maxRationales && !((flags & 0x20) != 0
                && requestCount < maxRequests
                && rationaleCount <= maxRationales - 1
                && requestCount <= 0);
    }
}
