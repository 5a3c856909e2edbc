package arch.talent.permissions.api;

import arch.talent.permissions.core.PermissionChecker;

import java.util.List;

/**
 * Adds checkers and settings handlers to the PermissionManager when it is built.
 */
public interface PermissionExtension {

    void registerCheckers(List<PermissionChecker> list);

    void registerSettingsHandlers(List<SettingsPermissionHandler> list);
}
