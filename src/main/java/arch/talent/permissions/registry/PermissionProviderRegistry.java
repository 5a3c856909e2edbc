/*
 * Registers the built-in permission checkers and settings screens by appending fresh instances to
 * lists owned by the caller. It fills two lists, checkers and settings handlers, each through its
 * own callback. It only adds entries and never reads, clears or reorders either list.
 */
package arch.talent.permissions.registry;

import arch.talent.permissions.core.PermissionChecker;
import arch.talent.permissions.api.PermissionExtension;
import arch.talent.permissions.api.SettingsPermissionHandler;
import arch.talent.permissions.rules.LegacyAppOpsRule;
import arch.talent.permissions.rules.MarshmallowRule;
import arch.talent.permissions.rules.NotificationListenerRule;
import arch.talent.permissions.rules.NotificationPolicyRule;
import arch.talent.permissions.rules.PreLollipopRule;
import arch.talent.permissions.rules.WriteSettingsRule;
import arch.talent.permissions.overlay.OverlayPermissionHandler;
import arch.talent.permissions.internal.settings.GeneralSettingsHandler;
import arch.talent.permissions.settings.NotificationListenerHandler;
import arch.talent.permissions.settings.NotificationPolicyHandler;
import arch.talent.permissions.settings.WriteSettingsHandler;

import java.util.List;

public final class PermissionProviderRegistry implements PermissionExtension {
    @Override
    public void registerCheckers(List<PermissionChecker> list) {
        // Each entry is a separate instance. OverlayPermissionHandler answers only for
        // SYSTEM_ALERT_WINDOW, as its isSupported method shows.
        list.add(new WriteSettingsRule());
        list.add(new OverlayPermissionHandler());
        list.add(new NotificationPolicyRule());
        list.add(new NotificationListenerRule());

        // These are appended after the four special-permission checkers, so any code that walks
        // the list in order reaches them later.
        list.add(new PreLollipopRule());
        list.add(new LegacyAppOpsRule());
        list.add(new MarshmallowRule());
    }

    @Override
    public void registerSettingsHandlers(List<SettingsPermissionHandler> list) {
        // Added before the three specific handlers. WriteSettingsHandler,
        // NotificationPolicyHandler and NotificationListenerHandler each match exactly one
        // permission string in handles.
        list.add(new GeneralSettingsHandler());
        list.add(new WriteSettingsHandler());
        list.add(new NotificationPolicyHandler());
        list.add(new NotificationListenerHandler());
    }
}
