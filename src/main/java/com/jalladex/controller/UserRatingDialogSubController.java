/*
 * Decides whether to show an app-rating dialog before a caller's runnable runs, based on the
 * model's user rating choice. The dialog offers rate, no and later options. Rate and no disable
 * the prompt permanently, and later postpones it. A temporary activity listener records whether
 * the activity returned to the foreground while the dialog was open, and if it did, the caller's
 * runnable is skipped. No listener is kept between dialogs, so kill has nothing to undo.
 */
package com.jalladex.controller;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.mainactivity.listener.MainActivityAdapter;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.model.REModel;

class UserRatingDialogSubController extends AbstractSubController {

    public UserRatingDialogSubController(REController controller, REModel model) {
        super(controller, model);
    }

    @Override
    void kill(boolean isActivityJustGettingDestroyed) {
    }

    /**
     * When no rating dialog is due, the runnable runs immediately, and a null runnable is allowed.
     * Otherwise this method returns as soon as the dialog is shown, and the runnable is deferred
     * to whichever option is chosen.
     */
    public void showOnInterceptBackEvent(final Runnable _runIfNotIntercepted) {
        if (!controller.getModel().getUserRatingChoice().shouldShowRatingDialog()) {
            if (_runIfNotIntercepted != null) {
                _runIfNotIntercepted.run();
            }
            return;
        }

        // A one-element array, because the anonymous listener and runnables can only capture final
        // locals but need to change this flag.
        final boolean[] activityResumed      = new boolean[]{false};
        // Sets the flag on any foreground event between showing the dialog and a choice.
        final MainActivityListener activityListener = new MainActivityAdapter() {
            @Override
            public void activityForegroundStatusChanged(boolean isActivityForeground) {
                if (isActivityForeground) {
                    activityResumed[0] = true;
                }
            }
        };
        controller.getMainActivity().addMainActivityListener(activityListener);

        final Runnable yesRunnable = new Runnable() {
            @Override
            public void run() {
                // Each choice removes the listener before anything else. In this branch the store
                // page opens only after that removal, so returning from the store is not recorded
                // and the runnable still runs.
                controller.getMainActivity().removeMainActivityListener(activityListener);
                yesClicked();
                controller.startGooglePlayStoreAppPage();
                if ((!activityResumed[0]) && (_runIfNotIntercepted != null)) {
                    _runIfNotIntercepted.run();
                }
            }
        };
        final Runnable noRunnable = new Runnable() {
            @Override
            public void run() {
                controller.getMainActivity().removeMainActivityListener(activityListener);
                noClicked();
                if ((!activityResumed[0]) && (_runIfNotIntercepted != null)) {
                    _runIfNotIntercepted.run();
                }
            }
        };
        final Runnable laterRunnable = new Runnable() {
            @Override
            public void run() {
                controller.getMainActivity().removeMainActivityListener(activityListener);
                laterClicked();
                if ((!activityResumed[0]) && (_runIfNotIntercepted != null)) {
                    _runIfNotIntercepted.run();
                }
            }
        };


        // The app name is inserted as a format argument into both the rate option and the
        // question.
        String rateOptionText = controller.getMainActivity().getString(R.string.rating_option_rate, REAppConstants.getAppName(controller.getMainActivity()));
        String noOptionText   = controller.getMainActivity().getString(R.string.rating_option_no);
        String laterOptionText = controller.getMainActivity().getString(R.string.rating_option_later);

        String ratingTitle    = controller.getMainActivity().getString(R.string.app_rating);
        String ratingQuestion    = controller.getMainActivity().getString(R.string.rating_dialog_question, REAppConstants.getAppName(controller.getMainActivity()));

        // Later is wired as the cancel option and shares the cancel action runnable, so cancelling
        // the dialog runs laterRunnable.
        AndroidUtils.REDialogParams params =
                new AndroidUtils.REDialogParams(controller.getMainActivity())
                        .setTitle(ratingTitle)
                        .setMessage(ratingQuestion)
                        .setYesOptionText(rateOptionText)
                        .setNoOptionText(noOptionText)
                        .setVerticalButtonsLayout(true)
                        .setCancelOptionText(laterOptionText)
                        .setYesActionRunnable(yesRunnable)
                        .setNoActionRunnable(noRunnable)
                        .setCancelActionRunnable(laterRunnable);
        AndroidUtils.showREDialog(params);
    }

    /**
     * Rate and no record the same permanent choice. Only yesRunnable also opens the store page.
     */
    private void yesClicked() {
        //disable permanently
        controller.getModel().getUserRatingChoice().disablePermanently();
    }

    private void noClicked() {
        //disable permanently
        controller.getModel().getUserRatingChoice().disablePermanently();
    }

    private void laterClicked() {
        //wait until enough time has passed before reprompting
        controller.getModel().getUserRatingChoice().postPoneRatingAction();
    }
}
