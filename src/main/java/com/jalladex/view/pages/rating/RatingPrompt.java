/*
 * Shows a rating sub-page over the current screen for one item: an event, a user event or a
 * service provider check-in. A RatableItemInterface fetches the item's content, submits the rating
 * and decides whether the page may be dismissed. The static promptForForcedRatingIfNeeded runs
 * three asynchronous lookups in a chain (events, then user events, then service providers) and
 * pushes a prompt for the first item that qualifies. On the page itself, initSubComponents binds
 * the views and starts a fetch, and refreshUIImpl renders the result on the UI thread through
 * refreshUIRun. After a successful submit the page closes and restarts the chain, so pending items
 * are prompted one after another.
 */
package com.jalladex.view.pages.rating;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.REOnRatingPercentChangedListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.ratingbar.RETintableRatingBar;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import app.chat.AppController;
import app.chat.AccountService;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.attendance.ratableobjects.RatableEventInterface;
import com.jalladex.view.page.attendance.ratableobjects.RatableItemContent;
import com.jalladex.view.page.attendance.ratableobjects.RatableItemInterface;
import com.jalladex.view.page.attendance.ratableobjects.RatableServiceProviderInterface;
import com.jalladex.view.page.attendance.ratableobjects.RatableUserEventInterface;
import com.jalladex.view.page.generic.AbstractTransparentBackgroundSubPage;
import com.jalladex.view.subpages.checkin.CheckinPage;

import java.util.List;

public class RatingPrompt<T> extends AbstractTransparentBackgroundSubPage {

	/**
	 * Source of everything item-specific: the content to show, submission, whether submit is
	 * enabled, closability, analytics context and push handling.
	 */
	@NonNull
	private final RatableItemInterface<T> ratableItemInterface;
	
	/**
	 * These view fields are null until initSubComponents binds them; updateSubmitButtonStateRun
	 * guards against that for the three views it touches.
	 */
	private AbstractWebImageView imageView;
	private TextView 		titleTextView;
	private TextView 		subTitleTextView;
	private RETintableRatingBar ratingBar;
	private TextView ratingQuestionTextView;
	private EditText commentEditText;
	private TextView 		submitButton;
	private ScrollView	rootScrollView;
	
	/**
	 * Holds the source object returned by a successful putRating; stays null until a submit
	 * succeeds and is read through getUpdatedContent.
	 */
	@Nullable
	private T	updatedItem = null;
	
	protected RatingPrompt(@NonNull	MainViewController	_mainView,
			@NonNull	RatableItemInterface<T>	_ratableItemInterface) {
		super(_mainView);
		
		ratableItemInterface = _ratableItemInterface;
	}

	/**
	 * Reads the bar directly, so it needs initSubComponents to have run first.
	 */
	private int getUserRatingPercent() {
		return ratingBar.getRatingPercent();
	}
	
	/**
	 * Pushes a prompt for the first event, in list order, that has ended and has a rating scale (a
	 * maximum of -1 means none). Returns true only when a page was pushed, so the caller moves on
	 * for a null list or no match.
	 */
	private static boolean promptForEventRating(@NonNull MainViewController _mainView, @Nullable List<Event> _events) {
		if (_events == null) {
			return false;
		}
		
		for (Event event : _events) {
			// end is in seconds and is scaled to milliseconds; the long literal 1000L makes the
			// product long, so 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
			if (event.end * 1000L < System.currentTimeMillis() &&
					event.rating_scale_maximum != -1) {
				// A percent other than -1 counts as an existing rating; it is passed on together
				// with the alreadyRated flag so the prompt can prefill it.
				boolean alreadyRated = event.user_rating_percent != -1;
				_mainView.pushPage(new RatingPrompt<>(_mainView,
						new RatableEventInterface(_mainView.getController(), event.id,
								event.user_rating_percent, alreadyRated)));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same selection rule as promptForEventRating, applied to user events.
	 */
	private static boolean promptForUserEventRating(@NonNull MainViewController _mainView, @Nullable List<UserEvent> _userEvents) {
		if (_userEvents == null) {
			return false;
		}
		
		for (UserEvent userEvent : _userEvents) {
			if (userEvent.end * 1000L < System.currentTimeMillis() && 
					userEvent.rating_scale_maximum != -1) {
				boolean alreadyRated = userEvent.user_rating_percent != -1;
				_mainView.pushPage(
						new RatingPrompt<>(_mainView,
								new RatableUserEventInterface(_mainView.getController(),
										userEvent.id,
										userEvent.user_rating_percent, alreadyRated)));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Public entry point; it keeps the check that skips prompting while a RatingPrompt is already
	 * the top page.
	 */
	public static void promptForForcedRatingIfNeeded(@NonNull MainViewController _mainView) {
		promptForForcedRatingIfNeeded(_mainView, false);
	}

	/**
	 * ignoreCurrentPage is true only when called from a prompt's own submit, where that prompt may
	 * still be the top page. Without a signed-in user, nothing is fetched.
	 */
	private static void promptForForcedRatingIfNeeded(@NonNull	MainViewController _mainView, boolean ignoreCurrentPage) {
		AppController controller = _mainView.getController();
		if (controller.getSessionManager().getCurrentUser() == null) {
			return;
		}
		
		// Prevents stacking a second rating prompt over one that is already showing.
		if (!ignoreCurrentPage && _mainView.getPagesContainer().getTopPage() instanceof RatingPrompt) {
			// already on a rating page
			return;
		}
		
		AccountService wssc = controller.getWebserviceAPISubController();		
		// Each lookup starts inside the previous callback and only when that one found nothing, so
		// events take priority over user events, which take priority over service providers.
		wssc.getAllEventVerifiedAttendedNotRated(new ResultCallback<List<Event>>() {
			@Override
			public void result(@Nullable List<Event> _events) {
		if (promptForEventRating(_mainView, _events)) {
			//event rating to prompt
			return;
		}
		
		wssc.getAllUserEventVerifiedAttendedNotRated(new ResultCallback<List<UserEvent>>() {
			@Override
			public void result(@Nullable List<UserEvent> _userEvents) {
		if (promptForUserEventRating(_mainView, _userEvents)) {
			//event rating to prompt
			return;
		}
		
		// if no event needs to be rated, check if a service provider needs to be rated.
		wssc.getAllServiceProviderFeedbackNotRated(new ResultCallback<List<CampusServiceProvider>>() {
			@Override
			public void result(@Nullable List<CampusServiceProvider> _campusServiceProviders) {
		promptForServiceProvidersRating(_mainView, _campusServiceProviders);
			}});
			}});
			}});
	}
	
	/**
	 * Pushes at most one prompt: for the first provider whose oldest unrated verified check-in is
	 * ratable now, given CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS. Providers without such a
	 * check-in are skipped, and a null list does nothing.
	 */
	private static void promptForServiceProvidersRating(@NonNull MainViewController _mainView,
			@Nullable List<CampusServiceProvider> _campusServiceProviders) {
		if (_campusServiceProviders == null) {
			return;
		}
		
		for (CampusServiceProvider csp : _campusServiceProviders) {
			UserVerifiedCheckin userVerifiedCheckin = csp.getOldestUnratedUserVerifiedCheckin();
			if (userVerifiedCheckin != null && userVerifiedCheckin.isNowRatable(csp, CheckinPage.CHECKIN_TIME_TO_RATE_SECONDS)) {
				_mainView.pushPage(
						new RatingPrompt<>(_mainView,
								new RatableServiceProviderInterface(_mainView.getController(),
										csp, userVerifiedCheckin)));
				break; // Only show 1 service to rate at the time
			}
		}
	}
		
	/**
	 * Renders fetched content and must run on the UI thread, which refreshUIImpl ensures. The
	 * rating bar stays disabled while listeners and initial values are set, so programmatic rating
	 * changes skip the analytics callback and only refresh the submit state. It is re-enabled at
	 * the end.
	 */
	private void refreshUIRun(@NonNull RatableItemContent _newItemContent) {
		setWaitViewVisible(false);
		imageView.setBitmapUrl(_newItemContent.getThumbImageUrl());
		
		titleTextView.setText(_newItemContent.getTitle());
		
		String subTitle = _newItemContent.getSubTitle();
		// An empty subtitle hides its view instead of leaving a blank line; the question text
		// below is treated the same way.
		if (GeneralUtils.isEmpty(subTitle)) {
			subTitleTextView.setVisibility(View.GONE);
		}
		else {
			subTitleTextView.setVisibility(View.VISIBLE);
			subTitleTextView.setText(subTitle);
		}
		
		
		String ratingQuestion = _newItemContent.getQuestionText();
		if (GeneralUtils.isEmpty(ratingQuestion)) {
			ratingQuestionTextView.setVisibility(View.GONE);
		}
		else {
			ratingQuestionTextView.setVisibility(View.VISIBLE);
			ratingQuestionTextView.setText(ratingQuestion);
		}
		ratingBar.setEnabled(false);
		
		// updating already submitted data
		if (_newItemContent.getUserRatingPercent() != null &&
				_newItemContent.getUserRatingPercent() != -1) {
			// Existing rating (non-null and not -1): the listener does not scroll, the previous
			// rating and comment are prefilled, and the button offers an update.
			ratingBar.setOnRatingBarChangeListener(new REOnRatingPercentChangedListener(AnalyticsEvent2.RATING_CHANGED) {
				@Override
				protected void onRatingPercentChangedImpl(RETintableRatingBar _ratingBar, int _rating, ClickCallback _callback) {
					if (ratingBar.isEnabled()) {
						_callback.complete();
					}
					updateSubmitButtonStateRun();
				}
			});
			
			// Fires the listener above while the bar is disabled, so it only re-evaluates the
			// submit button.
			ratingBar.setRatingPercent(_newItemContent.getUserRatingPercent());
			commentEditText.setText(GeneralUtils.isEmpty(_newItemContent.getUserFeedbackText())
					? "" : _newItemContent.getUserFeedbackText());
			
			// A hint is shown only when the item asks for one; otherwise the hint is set to an
			// empty string.
			if (_newItemContent.hasFeedbackHintText()) {
				commentEditText.setHint(R.string.rating_comment_hint);
			}
			else {
				commentEditText.setHint("");
			}
			
			submitButton.setText(R.string.update_rating);
		}
		else {
			// New rating: the first change scrolls to the submit button, so the comment field and
			// the button come into view.
			ratingBar.setOnRatingBarChangeListener(new REOnRatingPercentChangedListener(AnalyticsEvent2.RATING_CHANGED) {
				@Override
				protected void onRatingPercentChangedImpl(RETintableRatingBar _ratingBar, int _rating, ClickCallback _callback) {
					rootScrollView.smoothScrollTo(0, submitButton.getTop()); //scroll down to make comment edit text and submit button visible
					if (ratingBar.isEnabled()) {
						_callback.complete();
					}
					updateSubmitButtonStateRun();
				}
			});
			
			// The field is cleared before the watcher is attached, so this clear does not trigger
			// it; after that, every edit re-evaluates the submit state.
			commentEditText.setText("");
			commentEditText.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					updateSubmitButtonStateRun();
				}
			});
			
			submitButton.setText(R.string.submit_rating);
		}
		
		// Submit shows the wait view, which also disables the inputs, and sends the rating and
		// comment. A null result is treated as failure: the wait view is hidden and the page
		// stays. On success the source object is stored and, unless the page was killed, a toast
		// is shown, the page closes and the chain restarts with the top-page check skipped.
		submitButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ATTENDANCE_FEEDBACK) {
			@Override
			public void onClickImpl(View v, final ClickCallback _callback) {
				setWaitViewVisible(true);
				
				int newRating = getUserRatingPercent();
				String newFeedbackText = commentEditText.getText().toString();
				ratableItemInterface.putRating(newRating, newFeedbackText,
						new ResultCallback<RatableItemContent<T>>() {
					@Override
					public void result(@Nullable RatableItemContent<T> _updatedItem) {
						if (_updatedItem == null) {
							setWaitViewVisible(false);
							return;
						}
						
						updatedItem = _updatedItem.getSourceObject();
						if (!killed) {
							ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.thank_you_for_your_feedback);
							closeSubPage();
							promptForForcedRatingIfNeeded(mainView, true); //if another item needs to be rated, prompts for it.
						}
					}
				});
				// The analytics click completes right away with the interface's extra value; it
				// does not wait for the server result.
				_callback.completeWithExtra(ratableItemInterface.getSubmitFeedbackExtraInt());
			}
		});
		
		// Applied after the prefill, while the bar is still disabled, so a non-null initial
		// assignment replaces the previously submitted rating.
		if (ratableItemInterface.getInitialRatingAssignment() != null) {
			ratingBar.setRatingPercent(ratableItemInterface.getInitialRatingAssignment());
		}
		
		ratingBar.setEnabled(true);
		updateSubmitButtonStateRun();
	}
	
	/**
	 * The null checks cover calls made before the views are bound. Whether submit is enabled is
	 * decided by the interface from the current rating percent.
	 */
	private void updateSubmitButtonStateRun() {
		if (submitButton != null && ratingBar != null && commentEditText != null) {
			submitButton.setEnabled(ratableItemInterface.isSubmitButtonEnabled(getUserRatingPercent()));
		}
	}
	
	
	/**
	 * Back-button and outside-tap dismissal both follow canCloseWithoutRating, so a forced rating
	 * stays until it is submitted.
	 */
	@Override
	public boolean canBeClosedWithBackButton() {
		return ratableItemInterface.canCloseWithoutRating();
	}
	
	@Override
	protected boolean canClickOutSideToClose() {
		return ratableItemInterface.canCloseWithoutRating();
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return ratableItemInterface.getAnalyticsContext();
	}
	
	/**
	 * ADJUST_PAN pans the window so the focused comment field stays visible when the soft keyboard
	 * opens.
	 */
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_item_rating_content;
	}

	
	/**
	 * Returns null until a submit has succeeded.
	 */
	@Nullable
	protected T getUpdatedContent() {
		return updatedItem;
	}
	
	/**
	 * The bar and the submit button start disabled until content is rendered. The model listener
	 * gives the interface first claim on each push notification and falls back to the default
	 * handling when it does not intercept. The final refreshUI starts the first fetch.
	 */
	@Override
	protected void initSubComponents(@NonNull final View _contentView) {
		rootScrollView = (ScrollView) _contentView.findViewById(R.id.subpage_item_rating_root_scrollview);
		
		imageView = (AbstractWebImageView) _contentView.findViewById(R.id.subpage_item_rating_image_view);
		
		titleTextView = (TextView) _contentView.findViewById(R.id.subpage_item_rating_title_textview);
		subTitleTextView = (TextView) _contentView.findViewById(R.id.subpage_item_rating_subtitle_textview);
		
		ratingBar = (RETintableRatingBar) _contentView.findViewById(R.id.subpage_item_rating_ratingbar);
		ratingBar.setEnabled(false);
		
		ratingQuestionTextView = (TextView) _contentView.findViewById(R.id.subpage_item_rating_question);
		
		commentEditText = (EditText) _contentView.findViewById(R.id.subpage_item_rating_comment_edittext);
	
		submitButton = (TextView) _contentView.findViewById(R.id.subpage_item_rating_submit_button);
		submitButton.setEnabled(false);
		
		addModelListener(new ModelListener() {
			@Override
			public boolean onNotification(NotificationMeta _pushNotification) {
				boolean hasIntercepted = ratableItemInterface.onPushNotificationIntercepted(_pushNotification);
				return hasIntercepted || super.onNotification(_pushNotification);
			}
		});
	
		refreshUI();
	}

	/**
	 * Null content closes the page; any other result is rendered on the UI thread.
	 */
	@Override
	protected void refreshUIImpl(final Runnable _onFullyRefreshed) {
		
		ratableItemInterface.fetchContent(new ResultCallback<RatableItemContent<T>>() {
			@Override
			public void result(@Nullable final RatableItemContent _result) {
				if (_result == null) {
					closeSubPage();
				}
				else {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshUIRun(_result);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Disables the inputs while waiting and re-enables them when the wait view is hidden. The
	 * change is posted to the UI thread so this can be called from network callbacks.
	 */
	@Override
	public void setWaitViewVisible(final boolean _visible) {
		super.setWaitViewVisible(_visible);
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ratingBar.setEnabled(!_visible);
				commentEditText.setEnabled(!_visible);
				submitButton.setEnabled(!_visible);
			}
		});
	}
}
