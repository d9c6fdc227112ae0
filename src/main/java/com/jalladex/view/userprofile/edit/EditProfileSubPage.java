/*
 * Shows the signed-in user's profile for editing and sends each field to its own editor.
 * initComponents binds the views, attaches one click listener per editable element and subscribes
 * to session events, then calls refreshUI. refreshUIRun reads the current user and fills the
 * header images, the names, the bio and the persona row. Clicking a name or the bio opens an
 * EditTextSubPage; its callback sends the new value to the web service and then completes the
 * editor's own callback. Clicking the persona opens PersonaSelectionPage with a filtered list.
 */
package com.jalladex.view.userprofile.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import app.accessibility.AccessibilityHelper;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.subpages.userprofile.edit.PersonaSelectionPage;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public class EditProfileSubPage extends SubPage {
	/**
	 * View references filled by initComponents and read by refreshUIRun and the edit actions; they
	 * stay null until the layout is bound.
	 */
	private View            topContainer;
	private AbstractWebImageView backgroundImage;
	private View            profileImageContainer;
	private AbstractWebImageView profileImage;
	private View            profileImageBadge;
	private View            coverButton;
	private View            profileImageButton;
	private TextView        firstNameView;
	private TextView        lastNameView;
	private TextView        bioView;
	private View            schoolPersonaContainer;
	private TextView        schoolPersonaView;

	public EditProfileSubPage(final MainViewController mainView) {
		super(mainView);
	}

	/**
	 * Scans the list for the persona whose id matches and takes the first match if ids repeat;
	 * with no match it returns an empty string, and the persona row then shows no text.
	 */
	@NonNull
	private String getPersonaName(@NonNull List<SchoolPersona> school_persona_list, int persona_id) {
		for (SchoolPersona persona : school_persona_list)
			if (persona.id == persona_id) return persona.name;
		return "";
	}

	// ---------------------
	// Actions
	// ---------------------

	private void editBio() {
		final MainViewController mainView = this.mainView;
		// The Params start from the text shown on the page, not from the session user, so the
		// editor opens with whatever refreshUIRun last displayed.
		final EditTextSubPage.Params p = new EditTextSubPage.Params(AnalyticsContext.EDIT_PROFILE_STATUS);
		p.setText(bioView.getText().toString()); // Set initial text
		p.setHintRes(R.string.enter_bio); // Set hint
		p.setMaxLength(128); // Set max length
		p.setMultiline(true); // Allow multiline text
		p.setTitleRes(R.string.edit_bio); // Set toolbar title
		// Only the bio sets this; the name editors leave it unset and keep the default that Params
		// has.
		p.setAllowEmpty(true);
		// The editor hands back the entered text paired with a completion callback, which this
		// code calls once the request has answered.
		p.setCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
			@Override
			public void result(@NonNull Pair<String, ResultCallback<Void>> params) {
				final String                   value    = params.getFirst();
				final ResultCallback<Void> callback = params.getSecond();
				// The bio is stored through updateLookingFor, the same field refreshUIRun shows in
				// bioView as looking_for.
				controller.getWebserviceAPISubController().updateLookingFor(value, new PutRequestCallBack<User>() {

					@Override
					public void requestResult(User u, int statusCode, String errorMessage) {
						// The editor's callback runs whatever the request returns, so the editor
						// page is released on failure as well as success; a failure also shows
						// its error.
						if (u == null) controller.showError(statusCode);
						callback.result(null);
					}
				});
			}
		});
		openPage(new EditTextSubPage(mainView, p));
	}

	private void editFirstName() {
		// With no signed-in user there is nothing to edit, so the click is ignored.
		final User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;

		// Fields the server lists as read-only cannot be edited here. When an integration with a
		// registration option exists, a dialog names it; otherwise the click does nothing.
		if (user.read_only_fields.contains("firstname")) {
			IntegrationData idata = controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
			if (idata != null) {
				MainActivity act = controller.getMainActivity();
				final DialogBuilder msgDlgBld = new DialogBuilder(act);
				msgDlgBld.setMessage(controller.getMainActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, idata.integration_short_name));
				ViewUtils.showDialogAsync(msgDlgBld);
			}
			return;
		}

		final MainViewController mainView = this.mainView;
		final EditTextSubPage.Params p = new EditTextSubPage.Params(AnalyticsContext.PROFILE_USER_FIRST_NAME);
		p.setText(firstNameView.getText().toString()); // Set initial text
		// Both names are capped at 60 characters, against 128 for the bio.
		p.setMaxLength(60); // Set max length
		p.setMultiline(false); // Single line text
		p.setTitleRes(R.string.first_name); // Set toolbar title
		p.setCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
			@Override
			public void result(@NonNull Pair<String, ResultCallback<Void>> params) {
				final String                   value    = params.getFirst();
				final ResultCallback<Void> callback = params.getSecond();
				// Like the bio, this shows a failure's error and always completes the editor's
				// callback.
				controller.getWebserviceAPISubController().updateFirstName(value, new PutRequestCallBack<User>() {

					@Override
					public void requestResult(User u, int statusCode, String errorMessage) {
						if (u == null) controller.showError(statusCode);
						callback.result(null);
					}
				});
			}
		});
		openPage(new EditTextSubPage(mainView, p));
	}

	/**
	 * Same flow as editFirstName, using the last-name view, the "lastname" read-only key and
	 * updateLastName.
	 */
	private void editLastName() {
		final User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;

		if (user.read_only_fields.contains("lastname")) {
			IntegrationData idata = controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
			if (idata != null) {
				MainActivity act = controller.getMainActivity();
				final DialogBuilder msgDlgBld = new DialogBuilder(act);
				msgDlgBld.setMessage(controller.getMainActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, idata.integration_short_name));
				ViewUtils.showDialogAsync(msgDlgBld);
			}
			return;
		}

		final MainViewController mainView = this.mainView;
		final EditTextSubPage.Params p = new EditTextSubPage.Params(AnalyticsContext.PROFILE_USER_LAST_NAME);
		p.setText(lastNameView.getText().toString()); // Set initial text
		p.setMaxLength(60); // Set max length
		p.setMultiline(false); // Single line text
		p.setTitleRes(R.string.last_name); // Set toolbar title
		p.setCallback(new ResultCallback2<Pair<String, ResultCallback<Void>>>() {
			@Override
			public void result(@NonNull Pair<String, ResultCallback<Void>> params) {
				final String                   value    = params.getFirst();
				final ResultCallback<Void> callback = params.getSecond();
				controller.getWebserviceAPISubController().updateLastName(value, new PutRequestCallBack<User>() {

					@Override
					public void requestResult(User u, int statusCode, String errorMessage) {
						if (u == null) controller.showError(statusCode);
						callback.result(null);
					}
				});
			}
		});
		openPage(new EditTextSubPage(mainView, p));
	}

	private void editSchoolPersona() {
		final User u = controller.getSessionManager().getCurrentUser();
		if (u == null) return;

		SchoolPersona current_persona = null;

		final List<SchoolPersona> all_personas = controller.getModel().getSchoolInfo().getPersonas();
		// Without a persona list from the school info there is nothing to offer, so no page opens.
		if (all_personas == null) return;

		final List<SchoolPersona> allowed_changable_personas = new ArrayList<>();
		// Personas with login_requirement -1 are left out of the choices, and the current persona
		// is only looked for among the rest. Example: A (id 1), B (id 2, -1) and C (id 3) with
		// user persona 2 give choices [A, C] and a null current persona.
		for (SchoolPersona perm : all_personas) {
			if (perm.login_requirement == -1) continue;
			if (u.school_persona_id == perm.id) current_persona = perm;
			allowed_changable_personas.add(perm);
		}
		// An empty choice list, for example when every persona is excluded, leaves the page
		// closed.
		if (allowed_changable_personas.isEmpty()) return;

		openPage(new PersonaSelectionPage(mainView, current_persona, allowed_changable_personas));
	}

	// ---------------------
	// Override
	// ---------------------

	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> out_accTravOrderViewIds) {
		// With accessibility off, the list is left untouched.
		if (!AccessibilityHelper.isAccessibilityEnabled()) return;

		// Ids go in on-screen order: header, the two image buttons, then each field's title
		// followed by its button.
		out_accTravOrderViewIds.add(R.id.header_close_button);
		out_accTravOrderViewIds.add(R.id.header_title_textview);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_profile_cover_button);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_profile_image_button);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_first_name_title);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_first_name_button);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_last_name_title);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_last_name_button);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_bio_title);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_bio_button);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_school_persona_title);
		out_accTravOrderViewIds.add(R.id.subpage_user_profile_edit_school_persona_button);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EDIT_PROFILE;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.edit_profile;
	}

	@Override
	public void initComponents(final View rootView) {
		topContainer = rootView.findViewById(R.id.subpage_user_profile_edit_top_container);

		backgroundImage = rootView.findViewById(R.id.subpage_user_profile_edit_background_imageview);
		profileImageContainer = rootView.findViewById(R.id.subpage_user_profile_edit_profile_image_container);

		profileImage = rootView.findViewById(R.id.subpage_user_profile_edit_profile_imageview);
		profileImageBadge = rootView.findViewById(R.id.subpage_user_profile_edit_profile_image_cc_badge);

		coverButton = rootView.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
		// Both image buttons open the photo picker with different arguments and complete the click
		// callback right away, without waiting for a pick.
		coverButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DIALOG_OPTION_CHANGE_COVER_PICTURE) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				controller.showPhotoPicker(1, false);
				onProcessFinishedCallback.complete();
			}
		});
		profileImageButton = rootView.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
		profileImageButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				controller.showPhotoPicker(2, true);
				onProcessFinishedCallback.complete();
			}
		});

		// The name, bio and persona text views act as their own buttons.
		firstNameView = rootView.findViewById(R.id.subpage_user_profile_edit_first_name_button);
		firstNameView.setOnClickListener(new ClickListener(AnalyticsEvent2.USER_PROFILE_CHANGE_FIRSTNAME) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				editFirstName();
				onProcessFinishedCallback.complete();
			}
		});
		lastNameView = rootView.findViewById(R.id.subpage_user_profile_edit_last_name_button);
		lastNameView.setOnClickListener(new ClickListener(AnalyticsEvent2.USER_PROFILE_CHANGE_LASTNAME) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				editLastName();
				onProcessFinishedCallback.complete();
			}
		});
		bioView = rootView.findViewById(R.id.subpage_user_profile_edit_bio_button);
		bioView.setOnClickListener(new ClickListener(AnalyticsEvent2.CHANGE_STATUS) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				editBio();
				onProcessFinishedCallback.complete();
			}
		});

		schoolPersonaContainer = rootView.findViewById(R.id.subpage_user_profile_edit_school_persona_container);
		schoolPersonaView = rootView.findViewById(R.id.subpage_user_profile_edit_school_persona_button);
		schoolPersonaView.setOnClickListener(new ClickListener(AnalyticsEvent2.CHANGE_PERSONA) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				editSchoolPersona();
				onProcessFinishedCallback.complete();
			}
		});

		// While a session operation runs, the wait view is shown. When it ends, refreshUI repaints
		// and refreshUIRun hides the wait view at its end.
		addSessionManagerListener(new ConnectionListener2() {

			@Override
			public void onSessionStateChanged(boolean inProgress) {
				if (inProgress) setWaitViewVisible(true);
				else refreshUI();
			}

			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});

		// First fill, once every view and listener is in place.
		refreshUI();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected void refreshUIRun() {
		// While the user is being modified the refresh is skipped, which leaves any wait view
		// showing until a later refresh completes.
		if (controller.getSessionManager().isCurrentUserModificationOnGoing()) return;

		final User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;

		// Total height depends on the smaller display dimension
		final ViewGroup.LayoutParams topViewVGLP = topContainer.getLayoutParams();
		// Example: a 1080 x 1920 display gives min 1080, so the top area is 1080 / 2.5 = 432 px
		// tall; the int cast drops any fraction.
		topViewVGLP.height = (int) (Math.min(ViewUtils.getDisplayWidth(controller.getMainActivity()), ViewUtils.getDisplayHeight(controller.getMainActivity())) / 2.5);
		topContainer.setLayoutParams(topViewVGLP);

		// Avatar container placed on border
		final ViewGroup.MarginLayoutParams profileContainerMLP = (ViewGroup.MarginLayoutParams) profileImageContainer.getLayoutParams();
		// Moves the avatar down so its vertical center sits on the top area's bottom edge; with a
		// 200 px container, 432 - 100 = 332.
		profileContainerMLP.topMargin = topViewVGLP.height - (profileContainerMLP.height / 2);
		profileImageContainer.setLayoutParams(profileContainerMLP);

		// Cover button centered above the avatar container
		final ViewGroup.MarginLayoutParams coverButtonMLP = (ViewGroup.MarginLayoutParams) coverButton.getLayoutParams();
		// Half the avatar's top margin, less half the button's height, centers the button in the
		// space above the avatar; with an 80 px button, 332 / 2 - 40 = 126.
		coverButtonMLP.topMargin = profileContainerMLP.topMargin / 2 - coverButtonMLP.height / 2;
		coverButton.setLayoutParams(coverButtonMLP);

		// Profile button centered on the avatar container's bottom edge
		final ViewGroup.MarginLayoutParams profileButtonMLP = (ViewGroup.MarginLayoutParams) profileImageButton.getLayoutParams();
		// With the same numbers this gives 432 + 100 - 40 = 492.
		profileButtonMLP.topMargin = topViewVGLP.height + (profileContainerMLP.height / 2) - coverButtonMLP.height / 2;
		profileImageButton.setLayoutParams(profileButtonMLP);

		// An empty cover URL falls back to the bundled banner placeholder.
		backgroundImage.setImage(GeneralUtils.isEmpty(user.cover_photo_url) ? new ImageLoader.ImageSource(R.drawable.placeholder_profile_banner) : new ImageLoader.ImageSource(user.cover_photo_url));
		profileImage.setBitmapUrl(user.avatar_thumb_url);
		// GONE removes the badge from the layout instead of leaving a blank gap.
		profileImageBadge.setVisibility(user.hasCCUserBadge() ? View.VISIBLE : View.GONE);

		firstNameView.setText(user.firstname);
		lastNameView.setText(user.lastname);
		bioView.setText(user.looking_for);
		List<SchoolPersona> sps = controller.getModel().getSchoolInfo().getPersonas();
		// The persona row appears only when the school defines at least two personas and
		// permissions are not restricted. A null list, a single persona or a restricted account
		// hides it.
		if (!(sps == null || sps.size() < 2 || controller.getPermissionService().isRestricted())) {
			schoolPersonaContainer.setVisibility(View.VISIBLE);
			schoolPersonaView.setText(getPersonaName(sps, user.school_persona_id));
		} else
			schoolPersonaContainer.setVisibility(View.GONE);

		// Reached only after a full fill; this hides the wait view that the session listener
		// showed.
		setWaitViewVisible(false);
	}
}
