/*
 * Runs Android runtime permission requests for numeric permission types (1 location, 3 phone, 4
 * calendar, 5 camera) and delivers granted or denied callbacks. requestWithRationale may show a
 * privacy prompt first. requestInternal then either runs the granted callback at once, shows a
 * rationale dialog, or asks the system. Callbacks wait in pendingCallbacks until the host activity
 * forwards onRequestPermissionsResult, and a denial may lead to a dialog pointing to app settings.
 * The retry and rationale flags are shared by all types and reset on each new request.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.utils.tuple.Pair;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    /**
     * Set when the rationale dialog re-issues a request; it keeps a denial of that retry from also
     * showing the settings dialog.
     */
    private boolean retryRequested = false;
    /**
     * Copied from the caller's flag on each request; a denial can lead to the settings dialog only
     * while this is true.
     */
    private boolean showRationale = false;
    /**
     * Keyed by permission type; a value holds the granted callback first and the denied callback
     * second while a system request is in flight.
     */
    private final Map<Integer, Pair<Runnable, Runnable>> pendingCallbacks = new HashMap<>();

    private final Activity activity;
    public PermissionHelper(Activity hostActivity) {
        activity = hostActivity;
    }

    @Nullable
    private PermissionRequest buildPrompt(int type, boolean shouldShowPrivacyPrompt) {
        if (!shouldShowPrivacyPrompt) {
            return null;
    }
        if (hasPermission(activity, type)) {
            return null;
        }
        if (type == 1) {
            return new PermissionRequest(R.string.ct_privacy_prompt_location_title, R.string.ct_privacy_prompt_location_message);
        } else if (type == 4) {
            return new PermissionRequest(R.string.ct_privacy_prompt_calendar_title, R.string.ct_privacy_prompt_calendar_message);
        } else if (type == 5) {
            return new PermissionRequest(R.string.ct_privacy_prompt_camera_title, R.string.ct_privacy_prompt_camera_message);
        } else {
            return null;
        }
    }

    /**
     * Inverse of permissionsFor, with both calendar permissions mapping to 4; any other permission
     * gives null, so the result handler ignores it.
     */
    private static Integer permissionToType(String permission) {
        int type;
        if ("android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
            type = 1;
        } else if ("android.permission.CALL_PHONE".equals(permission)) {
            type = 3;
        } else if ("android.permission.READ_CALENDAR".equals(permission)) {
            type = 4;
        } else if ("android.permission.WRITE_CALENDAR".equals(permission)) {
            type = 4;
        } else if ("android.permission.CAMERA".equals(permission)) {
            type = 5;
        } else {
            return null;
        }
        return type;
    }

    private static String permissionFriendlyName(Context context, int type) {
        String result = "";
        if (type == 1) {
            result = (context.getString(R.string.permisssion_friendly_name_location));
        } else if (type == 3) {
            result = (context.getString(R.string.permisssion_friendly_name_phone));
        } else if (type == 4) {
            result = (context.getString(R.string.permisssion_friendly_name_calendar));
        } else if (type == 5) {
            result = (context.getString(R.string.permisssion_friendly_name_camera));
        }

        return result;
    }

    /**
     * Below API 23 the granted callback runs right away and denied is never used. A new request
     * for a type whose system request is still pending is dropped without running either callback.
     */
    private void requestInternal(int type, boolean alwaysRationRun, @Nullable Runnable granted, @Nullable Runnable denied) {
        if (Build.VERSION.SDK_INT < 23) {
            if (granted != null) {
                runSafely(granted);
            }
            return;
        }

        if (pendingCallbacks.get(type) != null) {
            return;
        }
        // These instance-wide flags describe only the latest request, so overlapping requests for
        // different types overwrite each other's values.
        this.retryRequested = false;
        this.showRationale = alwaysRationRun;
        String[] permissions = permissionsFor(type);


        if (hasAllPermissions(activity, permissions)) {
            runSafely(granted);
        } else if (shouldShowRationale(activity, permissions)) {
            showRationaleDialog(type, true, false, granted, denied);
        } else {
            requestFromSystem(type, permissions, granted, denied);
        }
    }

    private void requestFromSystem(int type, String[] permissions, Runnable granted, Runnable denied) {
        // Callbacks are stored before the request so the result handler can find them. Request
        // code 0 is the only code onRequestPermissionsResult accepts.
        pendingCallbacks.put(type, new Pair<>(granted, denied));
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    /**
     * Prints and swallows any exception from the callback, so a failing callback cannot stop the
     * steps after it; null is a no-op.
     */
    static void runSafely(@Nullable Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            runnable.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Activity perActivity, String... permissions) {
        // True if any one permission in the set should get a rationale; a null or empty set gives
        // false.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(perActivity, perm)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasAllPermissions(Context context, @Nullable String... permissions) {
        // A null or empty set counts as not granted, so an unknown type, whose permissionsFor
        // result is null, is never reported as granted.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String perm : permissions) {
            final int permissionState = ContextCompat.checkSelfPermission(context, perm);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows nothing for a type without rationale text. With settings true it names the permission
     * and offers to open the app's settings page; otherwise it shows the rationale with an OK
     * button.
     */
    private void showRationaleDialog(final int type, final boolean retry, boolean settings, @Nullable final Runnable granted, @Nullable final Runnable denied) {
        Integer msgRes = rationaleMessageRes(type);
        if (msgRes == null) {
            return;
        }
        if (settings) {
            ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(activity);
            dialogBuilder.setMessage(activity.getString(R.string.action_needs_permission_x, permissionFriendlyName(activity, type)));
            dialogBuilder.setYesText(activity.getString(R.string.open_settings));
            dialogBuilder.setCancelText(activity.getString(R.string.cancel));
            dialogBuilder.setYesRunnable(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.openAppSettings(activity, activity.getPackageName());
                }
            });
            ViewUtils.showDialogAsync(dialogBuilder);
            return;
        }
        Runnable onRetry = new Runnable() {
            @Override
            public void run() {
                // Every way of closing the rationale dialog re-requests when retry is true. The
                // flag set first keeps a second denial from stacking the settings dialog on top.
                if (retry) {
            PermissionHelper.this.retryRequested = true;
            PermissionHelper.this.requestFromSystem(type, permissionsFor(type), granted, denied);
                }
            }
        };
        ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(activity);
        dialogBuilder.setMessageRes(msgRes.intValue());
        dialogBuilder.setYesText(R.string.ok);
        dialogBuilder.setYesRunnable(onRetry);
        dialogBuilder.setNoRunnable(onRetry);
        dialogBuilder.setCancelRunnable(onRetry);
        ViewUtils.showDialogAsync(dialogBuilder);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(Context context, int type) {
        return hasAllPermissions(context, permissionsFor(type));
    }

    private Integer rationaleMessageRes(int type) {
        int resId;
        if (type == 1) {
            resId = R.string.permission_rationale_location;
        } else if (type == 3) {
            resId = R.string.permission_rationale_phone;
        } else if (type == 4) {
            resId = R.string.permission_rationale_calendar;
        } else if (type == 5) {
            resId = R.string.permission_rationale_camera;
        } else {
            return null;
        }
        return resId;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static String[] permissionsFor(int type) {
        if (type == 1) {
            return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        } else if (type == 3) {
            return new String[]{"android.permission.CALL_PHONE"};
        } else if (type == 4) {
            return new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
        } else if (type == 5) {
            return new String[]{"android.permission.CAMERA"};
        }
        return null;
    }

    /**
     * Same as requestWithRationale, but with no denied callback.
     */
    public void request(int permissionId, boolean runRationale, boolean shouldShowPrivacyPrompt, @Nullable Runnable onAllowed) {
        requestWithRationale(permissionId, runRationale, shouldShowPrivacyPrompt, onAllowed, null);
    }

    public void requestWithRationale(final int requestCode, final boolean runRationale, boolean shouldShowPrivacyPrompt, final @Nullable Runnable granted, final @Nullable Runnable denied) {
        final PermissionRequest permissionRequest = buildPrompt(requestCode, shouldShowPrivacyPrompt);
        if (permissionRequest == null) {
            requestInternal(requestCode, runRationale, granted, denied);
            return;
        }
        PrivacyPromptHelper privacyPromptHelper = new PrivacyPromptHelper(activity);
        // Accepting the privacy prompt always continues with the rationale flag set, whatever
        // runRationale was; declining runs denied and no system request is made.
        privacyPromptHelper.show(permissionRequest, new Runnable() {
            public void run() {
            requestInternal(requestCode, true, granted, denied);
            }
        }, denied);
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 0, the one requestFromSystem sends, is handled, and the type is taken from the
        // first permission alone.
        if (requestCode != 0) {
            return;
        }
        if (permissions.length == 0) {
            return;
        }
        String permission = permissions[0];
        if (permission == null) {
            return;
        }
        final Integer type = permissionToType(permission);
        if (type == null) {
            return;
        }
        // An empty result, which Android delivers when the request is cancelled, clears the
        // pending entry without running either callback.
        if (grantResults.length == 0) {
            pendingCallbacks.remove(type);
            return;
        }
        Pair<Runnable, Runnable> callbacks = pendingCallbacks.remove(type);
        // Only the first grant result decides, so for calendar, READ granted with WRITE denied
        // still counts as granted.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (callbacks == null) {
                return;
            }
            runSafely(callbacks.getFirst());
            return;
        }

        // The settings dialog appears when the caller asked for rationale, this was not a retry
        // from the rationale dialog, and the system no longer offers a rationale for the
        // permission.
        if (showRationale && !retryRequested && !shouldShowRationale(activity, permission)) {
            showRationaleDialog(type, false, true, null, null);
        }
        if (callbacks == null) {
            return;
        }
        runSafely(callbacks.getSecond());
    }

    /**
     * Checks current grants for the given type without making any request.
     */
    public boolean isGranted(int requestCode) {
        return hasPermission(activity, requestCode);
    }
}
