/*
 * Shows the current user's cover picture, avatar, first name, last name, bio and school persona,
 * and opens an editor page for each. Field values and the top-area geometry are recomputed in
 * refreshUIRun, which runs once at init and again on session-manager events. While a user
 * modification is in progress, the refresh is skipped and the wait view stays up. Name edits are
 * refused when the user's read_only_fields lists the field. Each text edit uses an anonymous
 * AbstractTextFieldValueEditSubPage that sends the value through the web service. Persona editing
 * filters the school's personas before opening UserSchoolPersonaEditSubPage.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils.RELoadableImage;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.AndroidUtils.REDialogParams;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public class EditProfileSubPage extends AbstractSubPage {
	
	private View topContainer;
	private AbstractWebImageView coverPictureImageView;
	private AbstractWebImageView profilePictureImageView;
	private View coverPictureEditButton;
	private View profilePictureEditButton;
	private TextView firstNameButton;
	private TextView lastNameButton;
	private TextView bioTextButton;
	private View schoolPersonaContainer;
	private TextView schoolPersonaButton;
	
	public EditProfileSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.EDIT_PROFILE;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.edit_profile;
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
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit;
	}
	
	@Override
	public void initComponents(View container) {
		topContainer = container.findViewById(R.id.subpage_user_profile_edit_top_container);
		
		coverPictureImageView = (AbstractWebImageView) container.findViewById(R.id.subpage_user_profile_edit_background_imageview);
		
		profilePictureImageView = (AbstractWebImageView) container.findViewById(R.id.subpage_user_profile_edit_profile_imageview);
		
		coverPictureEditButton = container.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
		coverPictureEditButton.setOnClickListener(new REAOnClickListener(AppAction.DIALOG_OPTION_CHANGE_COVER_PICTURE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				// The cover and profile buttons differ only in the arguments passed here: 1 and
				// false for the cover, 2 and true for the profile picture.
				controller.selectPictureFromCameraOrGalery(1, false);
				callback.onUIActionCompleted();
			}
		});
		profilePictureEditButton = container.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
		profilePictureEditButton.setOnClickListener(new REAOnClickListener(AppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				controller.selectPictureFromCameraOrGalery(2, true);
				callback.onUIActionCompleted();
			}
		});
		
		firstNameButton = (TextView) container.findViewById(R.id.subpage_user_profile_edit_first_name_button);
		firstNameButton.setOnClickListener(new REAOnClickListener(AppAction.USER_PROFILE_CHANGE_FIRSTNAME) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				actionEditFirstName();
				callback.onUIActionCompleted();
			}
		});
		lastNameButton = (TextView) container.findViewById(R.id.subpage_user_profile_edit_last_name_button);
		lastNameButton.setOnClickListener(new REAOnClickListener(AppAction.USER_PROFILE_CHANGE_LASTNAME) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				actionEditLastName();
				callback.onUIActionCompleted();
			}
		});
		bioTextButton = (TextView) container.findViewById(R.id.subpage_user_profile_edit_bio_button);
		bioTextButton.setOnClickListener(new REAOnClickListener(AppAction.CHANGE_STATUS) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				actionEditBio();
				callback.onUIActionCompleted();
			}
		});
		schoolPersonaContainer = container.findViewById(R.id.subpage_user_profile_edit_school_persona_container);
		schoolPersonaButton = (TextView) container.findViewById(R.id.subpage_user_profile_edit_school_persona_button);
		schoolPersonaButton.setOnClickListener(new REAOnClickListener(AppAction.CHANGE_PERSONA) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				actionEditPersona();
				callback.onUIActionCompleted();
			}
		});
		
		// When the user changes, the page refreshes. When a modification starts, the wait view is
		// shown. When it ends, refreshUI runs, and refreshUIRun's last step hides the wait view
		// again.
		addSessionManagerListener(new RESessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			
			@Override
			public void currentUserModificationOnGoing(boolean isOnGoing) {
				if (isOnGoing) {
					setWaitViewVisible(true);
				} else {
					refreshUI();
				}
			}
		});
		
		// Placed after every view field is bound, because refreshUIRun dereferences all of them.
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// Returning here leaves the wait view visible. The modification-ended event later calls
		// refreshUI again to finish the update.
		if (controller.getSessionManager().isCurrentUserModificationOnGoing()) return;
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		// With no current user, nothing is changed, including the wait view.
		if (currentUser == null) return;
		
		MarginLayoutParams lp;
		
		// top container height is the smaller screen dimension divided by 2.5
		ViewGroup.LayoutParams topContainerLp = topContainer.getLayoutParams();
		// On a 1080x1920 screen, the smaller side 1080 divided by 2.5 gives a height of 432
		// pixels, whatever the orientation.
		topContainerLp.height = (int) (Math.min(AndroidUtils.getScreenWidth(controller.getMainActivity()), AndroidUtils.getScreenHeight(controller.getMainActivity())) / 2.5);
		topContainer.setLayoutParams(topContainerLp);
		
		// profile picture centered on the bottom edge of the top container
		lp = ((MarginLayoutParams) profilePictureImageView.getLayoutParams());
		// With a top height of 432 and a picture height of 200, the top margin is 432 - 100 = 332,
		// so half of the picture overlaps the top area.
		lp.topMargin = topContainer.getLayoutParams().height - lp.height / 2;
		profilePictureImageView.setLayoutParams(lp);
		
		// cover button centered in the space above the profile picture
		lp = ((MarginLayoutParams) coverPictureEditButton.getLayoutParams());
		// With the picture's margin of 332 and a button height of 48, the top margin is 166 - 24 =
		// 142.
		lp.topMargin = (((MarginLayoutParams) profilePictureImageView.getLayoutParams()).topMargin / 2 - coverPictureEditButton.getLayoutParams().height / 2);
		coverPictureEditButton.setLayoutParams(lp);
		
		// profile button centered on the bottom edge of the profile picture
		lp = ((MarginLayoutParams) profilePictureEditButton.getLayoutParams());
		// This uses the cover button's height in the offset. With a picture height of 200, a
		// button height of 48 and a top height of 432, the top margin is 100 - 24 + 432 = 508.
		lp.topMargin = (profilePictureImageView.getLayoutParams().height / 2 - coverPictureEditButton.getLayoutParams().height / 2) + topContainer.getLayoutParams().height;
		profilePictureEditButton.setLayoutParams(lp);
		
		// A null or empty cover URL falls back to the placeholder banner drawable.
		RELoadableImage coverLoadableImage = Utils.isStringNullOrEmpty(currentUser.cover_photo_url) ? new RELoadableImage(R.drawable.placeholder_profile_banner) : new RELoadableImage(currentUser.cover_photo_url);
		coverPictureImageView.setImage(coverLoadableImage);
		
		profilePictureImageView.setBitmapUrl(currentUser.avatar_thumb_url);
		
		firstNameButton.setText(currentUser.firstname);
		lastNameButton.setText(currentUser.lastname);
		bioTextButton.setText(currentUser.looking_for);
		
		List<SchoolPersona> schoolPersonas = controller.getModel().getSchoolInfo().getSchoolPersonasList();
		// The persona row appears only when the school has two or more personas. With a null list,
		// an empty list or a single persona it is hidden.
		if (schoolPersonas != null && schoolPersonas.size() >= 2) {
			schoolPersonaContainer.setVisibility(View.VISIBLE);
			schoolPersonaButton.setText(getSchoolPersonaName(schoolPersonas, currentUser.school_persona_id));
		} else {
			schoolPersonaContainer.setVisibility(View.GONE);
		}
		
		// Hiding the wait view last means it clears only after a full refresh with a current user.
		setWaitViewVisible(false);
	}
	
	/**
	 * Searches linearly by id and returns the first match's name. If no id matches, it returns an
	 * empty string, so the button shows blank text.
	 */
	private @NonNull String getSchoolPersonaName(@NonNull List<SchoolPersona> personas, int personaId) {
		for (SchoolPersona persona : personas) {
			if (persona.id == personaId)
				return persona.name;
		}
		return "";
	}
	
	private void actionEditFirstName() {
		final User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;
		
		// A read-only first name never opens the editor. The dialog naming the integration appears
		// only when the account manager returns integration info; otherwise the click does nothing
		// visible.
		if (user.read_only_fields.contains("firstname")) {
			IntegrationData integrationInfoWithRegistrationOption = controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
			if (integrationInfoWithRegistrationOption != null)
				AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage(controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfoWithRegistrationOption.integration_short_name)));
			return;
		}
		
		// The editor starts from the button's current text. It passes a null hint, 60 and false,
		// where the bio editor passes a hint resource, 128 and true.
		openPage(new AbstractTextFieldValueEditSubPage(mainView, firstNameButton.getText().toString(), null, 60, false) {
			@Override
			@NonNull public AppContext getAnalyticsCurrentContext() {
				return AppContext.PROFILE_USER_FIRST_NAME;
			}
			
			@Override
			protected int getTitleStringResId() {
				return R.string.first_name;
			}
			
			@Override
			protected void setTextAction(String text, final Callback<Void> callback) {
				controller.getWebserviceAPISubController().putCurrentUserFirstName(text, new PutRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int httpErrorCode, String errorMessage) {
						// Completes the editor's callback with null whatever the returned user or
						// error code.
						callback.result(null);
					}
				});
			}
		});
	}
	
	private void actionEditLastName() {
		User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;
		
		// Same read-only handling as the first name, checked against "lastname".
		if (user.read_only_fields.contains("lastname")) {
			IntegrationData integrationInfoWithRegistrationOption = controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
			if (integrationInfoWithRegistrationOption != null)
				AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity()).setMessage(controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfoWithRegistrationOption.integration_short_name)));
			return;
		}
		
		openPage(new AbstractTextFieldValueEditSubPage(mainView, lastNameButton.getText().toString(), null, 60, false) {
			@Override
			@NonNull public AppContext getAnalyticsCurrentContext() {
				return AppContext.PROFILE_USER_LAST_NAME;
			}
			
			@Override
			protected int getTitleStringResId() {
				return R.string.last_name;
			}
			
			@Override
			protected void setTextAction(String text, final Callback<Void> callback) {
				controller.getWebserviceAPISubController().putCurrentUserLastName(text, new PutRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int httpErrorCode, String errorMessage) {
						callback.result(null);
					}
				});
			}
		});
	}
	
	private void actionEditBio() {
		// Unlike the name editors, there is no user or read_only_fields check before opening this
		// page.
		openPage(new AbstractTextFieldValueEditSubPage(mainView, bioTextButton.getText().toString(), R.string.enter_bio, 128, true) {
			@Override
			@NonNull public AppContext getAnalyticsCurrentContext() {
				return AppContext.EDIT_PROFILE_STATUS;
			}
			
			@Override
			protected int getTitleStringResId() {
				return R.string.edit_bio;
			}
			
			@Override
			protected void setTextAction(String text, final Callback<Void> callback) {
				controller.getWebserviceAPISubController().putCurrentUserLookingFor(text, new PutRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int httpErrorCode, String errorMessage) {
						// Completes with null regardless of the request's result, as in the name
						// editors.
						callback.result(null);
					}
				});
			}
		});
	}
	
	private void actionEditPersona() {
		User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;
		
		List<SchoolPersona> personas = controller.getModel().getSchoolInfo().getSchoolPersonasList();
		// A null persona list stops here. A non-null list is filtered below.
		if (personas == null) return;
		
		SchoolPersona currentPersona = null;
		List<SchoolPersona> validPersonas = new ArrayList<>();
		for (SchoolPersona persona : personas) {
			// Personas whose login_requirement is -1 are dropped, and the current persona is
			// matched only among those kept. If the user's own persona is dropped, currentPersona
			// stays null.
			if (persona.login_requirement == -1) continue;
			if (user.school_persona_id == persona.id) {
				currentPersona = persona;
			}
			validPersonas.add(persona);
		}
		
		// Nothing opens when every persona was filtered out or the list was empty.
		if (validPersonas.isEmpty()) return;
		
		openPage(new UserSchoolPersonaEditSubPage(mainView, currentPersona, validPersonas));
	}
	
}
