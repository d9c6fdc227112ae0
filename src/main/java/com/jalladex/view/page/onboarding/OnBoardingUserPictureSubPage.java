/*
 * Full-screen onboarding step that lets the current user pick a profile picture, preview it, and
 * then upload it or skip. A three-value state held in currentState (INITIAL, PICTURE_SELECTED,
 * PICTURE_UPLOADING) decides which title, caption and buttons are shown, and every change goes
 * through updateUIState, which moves the work onto the UI thread. The picture is chosen through
 * the controller's camera/gallery chooser. The result comes back through the activity listener's
 * imageSelected and is stored in currentlySelectedBitmap, which both the preview and the upload
 * read. Skipping or a successful upload marks the user as done in settings, closes this page and
 * opens the favorites step.
 */
package com.jalladex.view.page.onboarding;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.mainactivity.listener.MainActivityAdapter;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.CallbackNN;
import com.jalladex.view.MainView;

public class OnBoardingUserPictureSubPage extends AbstractUserOnBoardingSubPage {
	
	private AbstractWebImageView userPictureImageView;
	private TextView titleTextView;
	private View captionTextView;
	
	private View notNowButton;
	private View addButton;
	private View changePhotoButton;
	
	private TextView nextButton;
	private View nextButtonProgressBar;
	
	/**
	 * Null until imageSelected delivers a picture; once set it is only replaced by a later
	 * non-null selection, never cleared here.
	 */
	@Nullable
	private Bitmap currentlySelectedBitmap = null;
	
	private static enum OnBoardingUserPictureUIState {
		INITIAL,
		PICTURE_SELECTED, 
		PICTURE_UPLOADING
	}
	
	/**
	 * Assigned only inside updateUIStateRun, which runs on the UI thread, so reads and writes of
	 * the state happen there.
	 */
	@NonNull
	private OnBoardingUserPictureUIState currentState = OnBoardingUserPictureUIState.INITIAL;
	
	OnBoardingUserPictureSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	
	@NonNull
	@Override
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.ONBOARDING_USER_PICTURE;
	}
	
	
	@Override
	public int getInAnimation() {
		return 0;
	}
	@Override
	public int getOutAnimation() {
		return 0;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_user_picture;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	protected void initComponents(View v) {
		
		userPictureImageView = (AbstractWebImageView) v.findViewById(R.id.subpage_onboarding_user_picture_imageview);
		
		titleTextView = (TextView) v.findViewById(R.id.subpage_onboarding_user_picture_title_text);
		captionTextView = v.findViewById(R.id.subpage_onboarding_user_picture_caption_text);
		
		notNowButton = v.findViewById(R.id.subpage_onboarding_user_picture_not_now_button);
		notNowButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_MAYBE_LATER_BUTTON) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback _l) {
				// Passing false makes completeStepAndProceedToNextStep open the next page through
				// openPage, as a user action rather than an automatic one.
				completeStepAndProceedToNextStep(false);
				_l.onUIActionCompleted();
			}
		});
		
		addButton = v.findViewById(R.id.subpage_onboarding_user_picture_add_button);
		addButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_ADD_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback _l) {
				// Add and change request the same picture type, 5, and imageSelected drops results
				// of any other type, so these values have to stay the same.
				controller.selectPictureFromCameraOrGalery(5, true);
				_l.onUIActionCompleted();
			}
		});
		
		changePhotoButton = v.findViewById(R.id.subpage_onboarding_user_picture_change_button);
		changePhotoButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_CHANGE_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback _l) {
				controller.selectPictureFromCameraOrGalery(5, true);
				_l.onUIActionCompleted();
			}
		});
		
		nextButton = (TextView) v.findViewById(R.id.subpage_onboarding_user_picture_next_button);
		nextButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback _l) {
				// Switching to PICTURE_UPLOADING first disables next and shows the progress bar,
				// so the button can't be tapped again while the request runs.
				OnBoardingUserPictureSubPage.this.updateUIState(OnBoardingUserPictureUIState.PICTURE_UPLOADING);
				_l.onUIActionCompleted();
				
				// Next is visible only in PICTURE_SELECTED or PICTURE_UPLOADING, and the only
				// automatic move into PICTURE_SELECTED needs a non-null bitmap.
				OnBoardingUserPictureSubPage.this.controller.getWebserviceAPISubController().putUserProfilePicture(currentlySelectedBitmap, false, new CallbackNN<Boolean>() {

					@Override
					public void result(@NonNull Boolean success) {
						// On success the step ends as an automatic action. On failure the page
						// goes back to PICTURE_SELECTED, so the user can retry or pick another
						// photo.
						if (Boolean.TRUE.equals(success)) {
							completeStepAndProceedToNextStep(true);
						} else {
							OnBoardingUserPictureSubPage.this.updateUIState(OnBoardingUserPictureUIState.PICTURE_SELECTED);
						}
						
					}

				});
				
			}
		});
		
		nextButtonProgressBar = v.findViewById(R.id.subpage_onboarding_user_picture_next_button_progressbar);
		
		
		// A user change runs a full refresh, which closes the page if there is no longer a user. A
		// modification flag change only reruns the state logic with null, which never forces a new
		// state.
		addSessionManagerListener(new RESessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			
			@Override
			public void currentUserModificationOnGoing(boolean isModificationOnGoing) {
				updateUIState(null);
			}
		});
		
		addActivityListener(new MainActivityAdapter() {
			@Override
			public void imageSelected(@NonNull MainActivityListener.SelectedImageInfo info) {
				// Only results of the type requested by this page's buttons are taken, and a null
				// bitmap leaves the earlier selection in place.
				if (info.pictureType != 5) return;
				if (info.selectedBitmap == null) return;
				currentlySelectedBitmap = info.selectedBitmap;
				refreshUI();
			}
		});
		
	}
	
	
	/**
	 * The page closes before the next one opens. The user id is recorded only when there is a
	 * current user, but the flow moves on to the favorites page either way.
	 */
	private void completeStepAndProceedToNextStep(boolean _isAutomaticAction) {
		closeSubPage();
		
		User currentUser = controller.getSessionManager().getCurrentUser();
 		if (currentUser != null) controller.getSettingsManager().addOBPictureDoneUserIds(currentUser.id);
 		
 		if (_isAutomaticAction) mainView.openPageAsAutomaticAction(new OnBoardingUserFavoritesSubPage(mainView));
 		else openPage(new OnBoardingUserFavoritesSubPage(mainView));
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		// With no current user the page closes and nothing else is updated.
		if (currentUser == null) {
			closeSubPage();
			return;
		}
		
		updateUIState(null);
		
		// The placeholder image shows until a bitmap is chosen, then the chosen bitmap is shown as
		// the preview.
		if (currentlySelectedBitmap == null) userPictureImageView.setImage(new AndroidImageLoaderUtils.RELoadableImage(R.drawable.placeholder_ob_add_image));
		else userPictureImageView.setImage(new AndroidImageLoaderUtils.RELoadableImage(currentlySelectedBitmap));
		setWaitViewVisible(false);
	}
	
	private void updateUIState(@Nullable OnBoardingUserPictureUIState _newUIState) {
		// Posting to the UI thread lets callers on any thread use this, such as the upload
		// callback and the session listener.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUIStateRun(_newUIState);
			}
		});
	}
	
	@UiThread
	private void updateUIStateRun(@Nullable OnBoardingUserPictureUIState _newUIState) {
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) return;
		
		// Null means recompute. The only automatic move is INITIAL to PICTURE_SELECTED once a
		// bitmap exists; otherwise the state is kept. For example, a refresh during an upload
		// leaves PICTURE_UPLOADING in place.
		if (_newUIState == null) {
			if (currentState == OnBoardingUserPictureUIState.INITIAL && currentlySelectedBitmap != null) {
				_newUIState = OnBoardingUserPictureUIState.PICTURE_SELECTED;
				currentState = _newUIState;
			}
		} else {
			currentState = _newUIState;
		}
		
		// INITIAL shows the greeting built from the user's first name together with the caption.
		if (currentState == OnBoardingUserPictureUIState.INITIAL) {
			titleTextView.setVisibility(View.VISIBLE);
			captionTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(controller.getMainActivity().getString(R.string.onboarding_x_get_started, currentUser.firstname));
		} else if (currentState == OnBoardingUserPictureUIState.PICTURE_SELECTED) {
			titleTextView.setVisibility(View.VISIBLE);
			captionTextView.setVisibility(View.INVISIBLE);
			titleTextView.setText(R.string.uploaded_image_looking_sharp);
		} else {
			titleTextView.setVisibility(View.INVISIBLE);
			captionTextView.setVisibility(View.INVISIBLE);
		}
		
		// INITIAL shows not now and add. PICTURE_SELECTED shows change and next. PICTURE_UPLOADING
		// shows next, disabled with the loading text, and the progress bar.
		notNowButton.setVisibility(getVisibilityForStates(currentState, OnBoardingUserPictureUIState.INITIAL));
		addButton.setVisibility(getVisibilityForStates(currentState, OnBoardingUserPictureUIState.INITIAL));
		changePhotoButton.setVisibility(getVisibilityForStates(currentState, OnBoardingUserPictureUIState.PICTURE_SELECTED));
		
		nextButton.setVisibility(getVisibilityForStates(currentState, OnBoardingUserPictureUIState.PICTURE_SELECTED, OnBoardingUserPictureUIState.PICTURE_UPLOADING));
		nextButton.setText(currentState == OnBoardingUserPictureUIState.PICTURE_UPLOADING ? R.string.loading : R.string.next);
		// Next is enabled in INITIAL even though it is invisible there. It is disabled only while
		// uploading.
		nextButton.setEnabled(isOneOfStates(currentState, OnBoardingUserPictureUIState.INITIAL, OnBoardingUserPictureUIState.PICTURE_SELECTED));
		nextButtonProgressBar.setVisibility(getVisibilityForStates(currentState, OnBoardingUserPictureUIState.PICTURE_UPLOADING));
	}
	
	/**
	 * The states are compared by identity, which holds for enum constants. Calling this with no
	 * states returns false.
	 */
	private boolean isOneOfStates(@NonNull OnBoardingUserPictureUIState _currentState, @NonNull OnBoardingUserPictureUIState... _otherStates) {
		for (OnBoardingUserPictureUIState otherState : _otherStates) {
			if (otherState == _currentState) return true;
		}
		return false;
	}
	private int getVisibilityForStates(@NonNull OnBoardingUserPictureUIState _currentState, @NonNull OnBoardingUserPictureUIState... _otherStates) {
		// INVISIBLE rather than GONE keeps each hidden view's space in the layout, so the screen
		// doesn't shift between states.
		return isOneOfStates(_currentState, _otherStates) ? View.VISIBLE : View.INVISIBLE;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Refreshing on attach fills the title, buttons and preview as soon as the view is shown.
		refreshUI();
	}
}
