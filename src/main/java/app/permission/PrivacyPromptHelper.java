/*
 * Shows the privacy prompt that can come before a permission request, with an optional link to the
 * client's privacy policy. It also remembers an always-allow choice per permission in a stored
 * preference. show either skips the dialog for a remembered grant or builds it with allow-once and
 * allow-always buttons. When the prompt names no permission, the dialog has a single
 * request-access button instead.
 */
package app.permission;

import app.chat.AppController;
import app.imaging.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import app.prefs.PrefValue;

public class PrivacyPromptHelper {
    @NonNull private final Activity activity;

    public PrivacyPromptHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Falls back to the plain message when there is no controller, no client or an empty policy
     * URL. Otherwise it appends the link label as its own paragraph, followed by a newline.
     */
    private CharSequence buildPrivacyText(@StringRes int messageRes) {
        final String message = activity.getString(messageRes);
        AppController appController = AppController.fromContext(activity);
        if (appController == null) {
            return message;
        }
        Client client = appController.getModel().getSchoolInfo().getClient();
        if (client == null) {
            return message;
        }
        final String url = client.privacy_policy_url;

        if (GeneralUtils.isEmpty(url)) {
            return message;
        }

        final String content = activity.getString(R.string.view_privacy_policy_action);
        final String text = message + "\n\n" + content +"\n";

        // The span stops before the trailing newline and starts content.length() earlier: message
        // Hi and label View give Hi\n\nView\n of length 9, end 8 and start 4, covering exactly
        // View.
        int end = text.length() - 1;
        int start = end - content.length();
        // A click opens the policy URL, then logs a text-link event with the controller's default
        // analytics context.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AnalyticsPageContext analyticsPageContext = appController.getDefaultAnalyticsContext();
                AppController.openLink(activity, url);
                AppController.logActionWithContext(activity, analyticsPageContext, AnalyticsEvent2.TEXT_LINK_CLICK, null);
            }
        };

        return ViewUtils.linkSpan(activity, text, start, end, span);
    }

    /**
     * Clears the remembered always-allow choice so the next prompt for this permission shows the
     * dialog again.
     */
    public static void resetPermanentGrant(@NonNull Context context, @NonNull String permission) {
        new PrefValue(context, permission, "PermanentPermissionGranted", null).set(false);
    }

    /**
     * Only a stored true counts; a missing or null value reads as not granted.
     */
    private static boolean isPermanentGrant(@NonNull Context context, @NonNull String permission) {
        return Boolean.TRUE.equals(new PrefValue(context, permission, "PermanentPermissionGranted", null).get());
    }

    private static void setPermanentGrant(@NonNull Context context, @NonNull String permission) {
        new PrefValue(context, permission, "PermanentPermissionGranted", null).set(true);
    }

    public void show(@NonNull PermissionRequest prompt, @NonNull final Runnable onAllowed, @Nullable final Runnable onDeclined) {
        final String permission = prompt.permission;

        // A remembered always-allow skips the dialog entirely and continues as if allow had been
        // tapped.
        if (permission != null && isPermanentGrant(activity, permission)) {
            PermissionHelper.runSafely(onAllowed);
            return;
        }
        ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(activity);

        dialogBuilder.setCenteredText(true);
        dialogBuilder.setTitleRes(prompt.title);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(buildPrivacyText(prompt.messageRes));
        dialogBuilder.setMessageLinks(true);
        dialogBuilder.setVerticalButtons(true);
        dialogBuilder.setFullWidthButtons(true);
        dialogBuilder.setButtonsEnabled(false);
        // The yes button gets onAllowed directly. Cancel and the always-allow button go through
        // runSafely, which also makes a null onDeclined harmless.
        dialogBuilder.setYesRunnable(onAllowed);
        dialogBuilder.setCancelLast(true);
        dialogBuilder.setYesStyle(ViewUtils.ButtonStyle.FULL);
        dialogBuilder.setCancelText(R.string.not_now);
        dialogBuilder.setCancelStyle(ViewUtils.ButtonStyle.OUTLINED);
        dialogBuilder.setCancelRunnable(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.runSafely(onDeclined);
            }
        });
        dialogBuilder.setCancelAction(AnalyticsEvent2.PROMINENT_PRIVACY_PROMPT_DECLINE_ACTION);
        dialogBuilder.setSeeMoreTextRes(Integer.valueOf(R.string.see_more));

        if (permission == null) {
            dialogBuilder.setYesAction(AnalyticsEvent2.PROMINENT_PRIVACY_PROMPT_REQUEST_ACCESS_ACTION);
            dialogBuilder.setYesText(R.string.system_permission_request_access_action);
        } else {
            dialogBuilder.setYesText(R.string.system_permission_allow_access_once_action);
            dialogBuilder.setYesAction(AnalyticsEvent2.PROMINENT_PRIVACY_PROMPT_ALLOW_ACCESS_ACTION);
            dialogBuilder.setNoText(R.string.system_permission_allow_access_always_action);
            dialogBuilder.setNoStyle(ViewUtils.ButtonStyle.FULL);
            dialogBuilder.setNoRunnable(new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.runSafely(onAllowed);
                    setPermanentGrant(activity, permission);
                }
            });
            dialogBuilder.setNoAction(AnalyticsEvent2.PROMINENT_PRIVACY_PROMPT_ALWAYS_ALLOW_ACCESS_ACTION);
            dialogBuilder.setYesFirst(true);
        }

        ViewUtils.showDialogAsync(dialogBuilder);
    }
}
