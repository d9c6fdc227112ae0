/*
 * Builds three kinds of AlertDialog (an information message with an icon, a progress dialog the
 * user cannot cancel, and a two-button prompt) and drives a header spinner through a reference
 * count. Each progress(true) adds one to mUseCount and each progress(false) subtracts one. The
 * header's right container is swapped for the rotating spinner only when the count reaches 1, and
 * swapped back only when it returns to 0, so callers that overlap must pair their calls. The
 * dialog methods create but do not show their dialogs, and they share no state with the spinner
 * logic.
 */
package com.jalladex.view.page.enrollment.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.R;

public class EnrollmentIDialogs
{
    /**
     * Root view that is searched for the header spinner and the header's right container.
     */
    private final View mView;
    /**
     * Looked up on the first progress(boolean) call and cached; while it is null,
     * setRefreshButtonAnimatingRun returns without doing anything.
     */
    private View mProgressBar;
    /**
     * Number of progress(true) calls not yet matched by progress(false); isInProgress reports
     * whether it is non-zero.
     */
    private int mUseCount;

    public EnrollmentIDialogs(@NonNull final View rootView)
    {
        mView = rootView;
    }

    @UiThread
    private void setRefreshButtonAnimatingRun(final boolean animate)
    {
        if (mProgressBar == null)
        {
            return;
        }
        final Animation animation = mProgressBar.getAnimation();
        if (animate)
        {
            // An attached animation means the spinner is already turning, so it is not restarted
            // from 0 degrees.
            if (animation != null)
            {
                return;
            }
            // Rotates about the view's own centre at a constant speed, one full turn per 1200 ms,
            // restarting forever until cancelled.
            Animation animRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animRotate.setInterpolator(new LinearInterpolator());
            animRotate.setRepeatCount(Animation.INFINITE);
            animRotate.setRepeatMode(Animation.RESTART);
            animRotate.setDuration(1200);
            mProgressBar.startAnimation(animRotate);
        }
        else
        {
            if (animation != null)
            {
                animation.cancel();
                mProgressBar.clearAnimation();
            }
        }
    }

    public Dialog information(final Context context, final String message)
    {

        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater the dialog is returned with no custom content but stays cancelable.
        if (inflater != null)
        {
            final View dialogLayout = inflater.inflate(R.layout.dialog_message, null);
            ((TextView) dialogLayout.findViewById(R.id.dialog_message_id)).setText(message);
            ((ImageView) dialogLayout.findViewById(R.id.custom_image)).setImageDrawable(context.getResources().getDrawable(R.drawable.action_information));

            // Zero spacing lets the inflated layout fill the dialog.
            alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        }
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    public boolean isInProgress()
    {
        return mUseCount != 0;
    }

    public Dialog progress(final Context context, final String title, final String message)
    {

        // Uses the dark alert theme and cannot be cancelled, so whoever shows it must also dismiss
        // it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert).setCancelable(false).create();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null)
        {
            final View dialogLayout = inflater.inflate(R.layout.dialog_progress, null);
            ((TextView) dialogLayout.findViewById(R.id.dialog_title_id)).setText(title);
            ((TextView) dialogLayout.findViewById(R.id.dialog_message_id)).setText(message);

            alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        }
        return alertDialog;
    }

    public void progress(final boolean show)
    {
        // Example: two overlapping loads give true→1 (spinner shown), true→2 (no change), false→1
        // (no change), false→0 (spinner hidden); counts other than 0 and 1 leave the views
        // untouched.
        mUseCount += show ? 1 : -1;
        if (mProgressBar == null)
        {
            mProgressBar = mView.findViewById(R.id.header_refresh_view_id);
        }

        // handle Progress Bar
        if (mUseCount == 1)
        {
            // INVISIBLE, unlike GONE, keeps the container's space, so the header does not shift
            // while the spinner is shown.
            mView.findViewById(R.id.header_right_container_id).setVisibility(View.INVISIBLE);
            setRefreshButtonAnimatingRun(true);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else if (mUseCount == 0)
        {
            setRefreshButtonAnimatingRun(false);
            mProgressBar.setVisibility(View.GONE);
            mView.findViewById(R.id.header_right_container_id).setVisibility(View.VISIBLE);
        }
    }

    public Dialog prompt(final Context context, final String promptMessage, final String positiveText, final String negativeText, final DialogInterface.OnClickListener callback)
    {
        // Delegates with an empty title.
        return prompt(context, promptMessage, positiveText, negativeText, callback, "");
    }

    public Dialog prompt(final Context context, final String promptMessage, final String positiveText, final String negativeText, final DialogInterface.OnClickListener callback, final String title)
    {
        // Both buttons share one listener, so the callback tells them apart by the which argument
        // (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(promptMessage)
                .setPositiveButton(positiveText, callback)
                .setNegativeButton(negativeText, callback).create();

        return alertDialog;
    }

    public void resetProgress()
    {
        // Resets only the counter; the spinner and container keep their current visibility until a
        // later progress call lands on 1 or 0.
        mUseCount = 0;
    }
}
