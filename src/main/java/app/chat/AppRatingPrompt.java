/*
 * Shows a chain of rating dialogs each time the main activity becomes resumed and the app rating
 * manager reports that a prompt is due. The first dialog only branches: "no" leads to a feedback
 * dialog offering a support email, and "yes" leads to a rate dialog offering the store listing,
 * "maybe later" or "no". Only the follow-up dialogs change the manager's state: "maybe later"
 * postpones the prompt, and every other answer in them disables it. The resume listener is
 * registered with the main activity when the page is built and removed again in unbind.
 */
package app.chat;

import androidx.annotation.NonNull;

import app.school.cache.AppContext;

import app.imaging.ViewUtils;

import app.ui.WhiteLabelConfig;

import com.dub.app.ou.R;

import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;

public class AppRatingPrompt extends BasePage {
	@NonNull
	private final ActivityListener listener = new ActivityListener() {
		@Override
		public void onResumeStateChanged(boolean isResumed) {
			// isResumed is tested first, so the manager is not queried while the activity is
			// paused.
			if (isResumed && appController.getModel().getAppRatingManager().checkRatingPrompt()) {
				showInitialPrompt();
			}
		}
	};
	
	AppRatingPrompt(AppController appController, AppContext appContext) {
		super(appController, appContext);
		// Registration must pair with the removal in unbind, or the listener would keep firing for
		// a page that no longer exists.
		appController.getMainActivity().addPendingAction(listener);
		// The launch resumed the activity before this page existed: that opening counts too.
		listener.onResumeStateChanged(appController.getMainActivity().isResumed());
	}
	
	private void showFeedbackPrompt() {
		ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(appController.getMainActivity());
		// Outside taps do not close the dialog, so it ends through one of its buttons, each of
		// which has a runnable that updates the manager or opens the next dialog.
		dialogBuilder.setCancelOnTouchOutside(false);
		dialogBuilder.setTitleRes(R.string.app_rating_prompt_feedback_question_title);
		dialogBuilder.setMessageRes(R.string.app_rating_prompt_feedback_question_message);
		// Each button is paired with its own analytics event, so every answer is logged
		// separately.
		dialogBuilder.setNoAction(AnalyticsEvent2.APP_RATING_FEEDBACK_PROMPT_NO);
		dialogBuilder.setNoText(R.string.no);
		dialogBuilder.setNoRunnable(new Runnable() {
			@Override
			public void run() {
				appController.getModel().getAppRatingManager().disableRatingPrompt();
			}
		});
		dialogBuilder.setYesAction(AnalyticsEvent2.APP_RATING_FEEDBACK_PROMPT_YES);
		dialogBuilder.setYesText(R.string.yes);
		dialogBuilder.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				// Prompting is disabled before the email is opened, so a resume that happens on
				// return from the mail app does not show the chain again.
				appController.getModel().getAppRatingManager().disableRatingPrompt();
				AppController.sendSupportEmail(appController.getMainActivity());
			}
		});
		ViewUtils.showDialogAsync(dialogBuilder);
	}
	
	private void showRatePrompt() {
		ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(appController.getMainActivity());
		dialogBuilder.setCancelOnTouchOutside(false);
		dialogBuilder.setTitle(appController.getMainActivity().getString(R.string.rating_option_rate, WhiteLabelConfig.getAppLabel(appController.getMainActivity())));
		dialogBuilder.setMessageRes(R.string.app_rating_prompt_rate_question);
		// This dialog has three choices; vertical layout keeps their longer labels readable.
		dialogBuilder.setVerticalButtons(true);
		// The cancel button is the hard "no" and disables prompting for good, while the "no"
		// button below it is "maybe later" and only postpones.
		dialogBuilder.setCancelAction(AnalyticsEvent2.APP_RATING_RATE_PROMPT_NO);
		dialogBuilder.setCancelText(R.string.rating_option_no);
		dialogBuilder.setCancelRunnable(new Runnable() {
			@Override
			public void run() {
				appController.getModel().getAppRatingManager().disableRatingPrompt();
			}
		});
		dialogBuilder.setNoAction(AnalyticsEvent2.APP_RATING_RATE_PROMPT_MAYBE);
		dialogBuilder.setNoText(R.string.maybe_later);
		dialogBuilder.setNoRunnable(new Runnable() {
			@Override
			public void run() {
				appController.getModel().getAppRatingManager().postponeRatingPrompt();
			}
		});
		dialogBuilder.setYesAction(AnalyticsEvent2.APP_RATING_RATE_PROMPT_YES);
		dialogBuilder.setYesText(R.string.action_rate_app);
		dialogBuilder.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				appController.getModel().getAppRatingManager().disableRatingPrompt();
				appController.openPlayStoreListing();
			}
		});
		ViewUtils.showDialogAsync(dialogBuilder);
	}
	
	public void showInitialPrompt() {
		ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(appController.getMainActivity());
		dialogBuilder.setCancelOnTouchOutside(false);
		dialogBuilder.setTitle(appController.getMainActivity().getString(R.string.app_rating_prompt_initial_question_title, WhiteLabelConfig.getAppLabel(appController.getMainActivity())));
		dialogBuilder.setMessageRes(R.string.app_rating_prompt_initial_question_message);
		dialogBuilder.setNoAction(AnalyticsEvent2.APP_RATING_INITIAL_PROMPT_NO);
		dialogBuilder.setNoText(R.string.no);
		dialogBuilder.setNoRunnable(new Runnable() {
			@Override
			public void run() {
				// Answering "no" here does not disable anything itself; the decision is left to
				// the feedback dialog.
				showFeedbackPrompt();
			}
		});
		dialogBuilder.setYesAction(AnalyticsEvent2.APP_RATING_INITIAL_PROMPT_YES);
		dialogBuilder.setYesText(R.string.yes);
		dialogBuilder.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				showRatePrompt();
			}
		});
		ViewUtils.showDialogAsync(dialogBuilder);
	}
	
	@Override
	void unbind(boolean destroy) {
		super.unbind(destroy);
		// Stops later resumes from opening dialogs for an unbound page.
		appController.getMainActivity().removePendingAction(listener);
	}
}
