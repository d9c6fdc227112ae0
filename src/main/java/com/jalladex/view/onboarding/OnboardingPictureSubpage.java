/*
 * Runs the onboarding step where the user may add a profile picture. Add and Change open the photo
 * picker with request code 5. The activity listener stores the returned bitmap in selectedBitmap
 * and calls refreshUI, whose refreshUIRun override re-derives the state and shows the picture or a
 * placeholder. A three-value state decides which title, buttons and progress bar are visible. Next
 * uploads the bitmap and advances on success or returns to PICTURE_SELECTED on failure, while Not
 * now advances without uploading.
 */
package com.jalladex.view.onboarding;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.school.cache.CacheTypes;
import app.imaging.ImageLoader;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;

public class OnboardingPictureSubpage extends OnboardingSubpage {

    private TextView titleText;
    private View captionText;
    private AbstractWebImageView pictureView;
    private View notNowButton;
    private View addButton;
    private View changeButton;
    private TextView  nextButton;
    private View progressBar;

    /**
     * Bitmap returned by the picker. It stays null until one arrives, and it is what Next uploads.
     */
    @Nullable
    private Bitmap selectedBitmap = null;

    OnboardingPictureSubpage(@NonNull final MainViewController mainView) {
        super(mainView);
    }

    /**
     * INITIAL offers Add and Not now, and PICTURE_SELECTED offers Change and Next.
     * PICTURE_UPLOADING shows a disabled Next with the progress bar.
     */
    private enum PictureState {
        INITIAL,
        PICTURE_SELECTED,
        PICTURE_UPLOADING
    }
    private @NonNull PictureState state = PictureState.INITIAL;

    /**
     * Returns INVISIBLE rather than GONE, so hidden views keep their layout space and the others
     * do not shift between states.
     */
    private int visibilityFor(@NonNull final PictureState state, @NonNull PictureState ... states) {
        return isStateIn(state, states) ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * A null argument asks updateUi to re-derive the state instead of setting one. The work is
     * posted to the UI thread so the upload callback and session listeners can call this.
     */
    private void setState(@Nullable final PictureState state) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUi(state);
            }
        });
    }

    /**
     * Closes this subpage first. It then advances only when a user is signed in, marking the page
     * done before showNextPage.
     */
    private void goToNextPage(final boolean displayWelcomePage) {
        closeSubPage();

        if (controller.getSessionManager().getCurrentUser() != null) {
            // Can't assume anything if user is logged out
            markPageDone();
            OnboardingSubpage.showNextPage(mainView, this, displayWelcomePage);
        }
    }

    /**
     * Returns without changing anything when nobody is signed in. A null state only promotes
     * INITIAL to PICTURE_SELECTED once a bitmap exists and never moves back, so an upload in
     * progress or a selected picture is kept.
     */
    @UiThread
    private void updateUi(@Nullable final PictureState state) {
        final User user = controller.getSessionManager().getCurrentUser();
        if (user == null) {
            return;
        }

        if (state == null) {
            // Re-evaluate the current state from the selected picture
            if (this.state == PictureState.INITIAL && selectedBitmap != null) {
                this.state = PictureState.PICTURE_SELECTED;
            }
        }else {
            this.state = state;
        }

        if (this.state == PictureState.INITIAL) {
            titleText.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.VISIBLE);
            titleText.setText(controller.getMainActivity().getString(R.string.onboarding_x_get_started, user.firstname));

        }else if (this.state == PictureState.PICTURE_SELECTED) {
            titleText.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.INVISIBLE);
            titleText.setText(R.string.uploaded_image_looking_sharp);

        }else {
            // PICTURE_UPLOADING
            titleText.setVisibility(View.INVISIBLE);
            captionText.setVisibility(View.INVISIBLE);
        }

        // In INITIAL only Not now and Add show, and in PICTURE_SELECTED only Change and Next. In
        // PICTURE_UPLOADING, Next shows the loading text next to the progress bar. Next is enabled
        // in INITIAL, where it is invisible, and in PICTURE_SELECTED, but disabled while
        // uploading.
        notNowButton.setVisibility(visibilityFor(this.state, PictureState.INITIAL));
        addButton.setVisibility(visibilityFor(this.state, PictureState.INITIAL));
        changeButton.setVisibility(visibilityFor(this.state, PictureState.PICTURE_SELECTED));
        nextButton.setVisibility(visibilityFor(this.state, PictureState.PICTURE_SELECTED, PictureState.PICTURE_UPLOADING));
        nextButton.setText(this.state == PictureState.PICTURE_UPLOADING ? R.string.loading : R.string.next);
        nextButton.setEnabled(isStateIn(this.state, PictureState.INITIAL, PictureState.PICTURE_SELECTED));

        progressBar.setVisibility(visibilityFor(this.state, PictureState.PICTURE_UPLOADING));
    }

    /**
     * Compares by identity in a linear scan, and an empty states array gives false.
     */
    private boolean isStateIn(@NonNull final PictureState state, @NonNull final PictureState ... states) {
        for (final PictureState s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }


    @Override
    @NonNull
    CacheTypes.Type getPageType() {
        return CacheTypes.Type.PROFILE_PICTURE;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_USER_PICTURE;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_user_picture;
    }

    @Override
    protected void initComponents(final View rootView) {
        pictureView = (AbstractWebImageView)rootView.findViewById(R.id.subpage_onboarding_user_picture_imageview);
        titleText = (TextView)rootView.findViewById(R.id.subpage_onboarding_user_picture_title_text);
        captionText = rootView.findViewById(R.id.subpage_onboarding_user_picture_caption_text);

        notNowButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_not_now_button);
        notNowButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_MAYBE_LATER_BUTTON) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                goToNextPage(false);
                callback.complete();
            }
        });

        addButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_add_button);
        addButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_PICTURE) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                // Request code 5 must match the case in the activity listener below, or the picked
                // bitmap is ignored.
                controller.showPhotoPicker(5, true);
                callback.complete();
            }
        });

        changeButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_change_button);
        changeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CHANGE_PICTURE) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                controller.showPhotoPicker(5, true);
                callback.complete();
            }
        });

        nextButton = (TextView)rootView.findViewById(R.id.subpage_onboarding_user_picture_next_button);
        nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.WELCOME_SETUP_NEXT) {
            @Override
            public void onClickImpl(final View clickedView, final @NonNull ClickCallback callback) {
                // Moves to PICTURE_UPLOADING before the request, so Next shows loading and is
                // disabled. The callback either advances with the welcome page or returns to
                // PICTURE_SELECTED so the user can try again.
                setState(PictureState.PICTURE_UPLOADING);
                callback.complete();

                controller.getWebserviceAPISubController().putUserProfilePicture(selectedBitmap, false, new ResultCallback2<Boolean>() {
                    @Override
                    public void result(@NonNull Boolean success) {
                        if (Boolean.TRUE.equals(success)) {
                            // Will display the next page
                            goToNextPage(true);
                        }else {
                            setState(PictureState.PICTURE_SELECTED);
                        }
                    }
                });
            }
        });
        progressBar = rootView.findViewById(R.id.subpage_onboarding_user_picture_next_button_progressbar);

        // A session change reloads the whole page. A session state change only re-derives the
        // state, which also redraws the title from the current user.
        addSessionManagerListener(new ConnectionListener2() {
            @Override
            public void onSessionChanged() {
                refreshUI();
            }

            @Override
            public void onSessionStateChanged(boolean isInitialLoad) {
                // User has changed
                setState(null);
            }
        });

        addActivityListener(new ActivityListener() {
            @Override
            public void onActivityResult(@NonNull final PendingAction.ActivityResult activityResult) {
                // A result without a bitmap leaves the current picture and state untouched.
                switch (activityResult.requestCode) {
                    case 5: {
                        final Bitmap bitmap = activityResult.bitmap;
                        if (bitmap == null) {
                            return;
                        }

                        selectedBitmap = bitmap;
                        refreshUI();
                        break;
                    }

                    default:
                        break;
                }
            }
        });

    }

    /**
     * Closes the subpage when nobody is signed in. Otherwise it re-derives the state, shows the
     * chosen bitmap or the add-image placeholder, and hides the wait view.
     */
    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        final User user = controller.getSessionManager().getCurrentUser();
        if (user == null) {
            closeSubPage();
            return;
        }

        setState(null); // Double check the state

        if (selectedBitmap == null) {
            pictureView.setImage(new ImageLoader.ImageSource(R.drawable.placeholder_ob_add_image));
        }else {
            pictureView.setImage(new ImageLoader.ImageSource(selectedBitmap));
        }
        setWaitViewVisible(false);
    }

    /**
     * refreshUI redraws the page from the current selectedBitmap each time the view is added.
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }
}
