package arch.talent.permissions;

/**
 * 权限请求结果
 */
public interface PermissionCallback2 {

    /**
     * 权限授权通过
     *
     * @param params 创建请求的参数，即{@link PermissionRequest2}
     */
    void onPermissionsGranted(PermissionRequest2 params);

    /**
     * 权限授权失败
     *
     * @param params 创建请求的参数，即{@link PermissionRequest2}
     */
    void onPermissionsDenied(PermissionRequest2 params);
}
