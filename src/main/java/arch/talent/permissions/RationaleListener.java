package arch.talent.permissions;

/**
 * 权限请求结果
 */
public interface RationaleListener {

    /**
     * 用户接受了权限说明，随后发起系统请求
     *
     * @param params 创建请求的参数，即{@link RequestParams}
     */
    void onRationaleAccepted(RequestParams params);

    /**
     * 用户拒绝了权限说明，请求以拒绝结束
     *
     * @param params 创建请求的参数，即{@link RequestParams}
     */
    void onRationaleRejected(RequestParams params);
}
