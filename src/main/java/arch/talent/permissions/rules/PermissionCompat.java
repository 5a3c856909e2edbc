package arch.talent.permissions.rules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;

import arch.talent.permissions.core.SelfPermissionChecker;

import java.io.File;

/**
 * Checks that a permission really works, for the compat flag (4) and for devices below API 23
 * where a grant may be overridden by the ROM: the microphone is tried by recording, other
 * permissions by the grant and their app-op.
 */
public final class PermissionCompat {

    public static boolean checkPermissionState(Activity activity, String permission) {
        return isPermissionGranted(activity, permission);
    }

    public static boolean checkPermission(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return canRecordAudio(context);
        }
        if (SelfPermissionChecker.DEFAULT.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        String op = AppOpsManagerCompat.permissionToOp(permission);
        return op == null || AppOpsManagerCompat.noteOpNoThrow(context, op, Process.myUid(),
                context.getPackageName()) == AppOpsManagerCompat.MODE_ALLOWED;
    }

    private static boolean canRecordAudio(Context context) {
        try {
            AudioRecorder recorder = new AudioRecorder();
            recorder.start(new File(context.getCacheDir(), "permission_audio_check").getPath());
            recorder.stop();
            return recorder.hasRecordedData();
        } catch (Throwable e) {
            return false;
        }
    }
}
