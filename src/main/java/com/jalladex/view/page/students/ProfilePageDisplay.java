/*
 * Fills a profile header (cover image, round avatar, name and status line) and, for the signed-in
 * user only, two lists of shortcut rows into that user's own pages and academic integrations.
 * ProfileDisplay holds the views found in one inflated layout; the static update methods take it
 * as an argument, so the same header can be filled for another user, while an instance of the
 * outer class keeps one display bound to the session's current user. Each update is posted to the
 * main activity's UI thread, sizes the header, sets images and click handlers, then clears and
 * rebuilds both row lists. Row taps open sub-pages through the main view and then report
 * completion to the listener callback.
 */
package com.jalladex.view.page.students;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidImageLoaderUtils.RELoadableImage;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.academicaccount.AcademicAccountInfo;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.attendance.MyActivitiesSubPage;
import com.jalladex.view.page.events.MyUpcomingEventsSubPage;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;
import com.jalladex.view.page.integration.HTML5WebAppIntegrationSubPage;
import com.jalladex.view.page.integration.IntegrationConfigSubPage;
import com.jalladex.view.page.schedule.ScheduleSubPage;
import com.jalladex.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.jalladex.view.page.userprofile.settings.UserSchoolEditSubPage;
import com.jalladex.view.page.wall.MyFeedPostsSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithFlatIcon;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithImage;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Instances hold the controller and one display; initComponents must run before refreshUI, because
 * refreshUIRun reads profileDisplay, which stays null until initComponents sets it.
 */
@SuppressLint("InflateParams")
public class ProfilePageDisplay {

	/**
	 * Keeps references to the header's child views so each refresh reuses the same views instead
	 * of looking them up again; fields are package-visible except the two row containers, which
	 * only this outer class fills.
	 */
	public static final class ProfileDisplay {
		final View           view;
		                    
		final View           topContainer;
		final WebImageView   backgroundImageView;
		final WebRoundImageView    profileImageView;
		
		final TextView       nameTextView;
		final TextView       statusTextView;

		final View           myProfileContainer;
		    
		private final LinearLayout myAppThingsContainer;
		private final LinearLayout integrationContainer;

		/**
		 * Every view is looked up under the given root; the casts assume the layout declares these
		 * ids with the matching widget types, or a ClassCastException is thrown here.
		 */
		ProfileDisplay(View view) {
			this.view = view;
			
			this.topContainer         = this.view.findViewById(R.id.component_profile_display_top_container);
			this.backgroundImageView  = (WebImageView) this.view.findViewById(R.id.component_profile_display_background_imageview);
			this.profileImageView     = (WebRoundImageView) this.view.findViewById(R.id.component_profile_display_profile_imageview);
			this.nameTextView         = (TextView) this.view.findViewById(R.id.component_profile_display_name_textview);
			this.statusTextView       = (TextView) this.view.findViewById(R.id.component_profile_display_status_textview);
			
			this.myProfileContainer   = this.view.findViewById(R.id.component_profile_display_my_profile_container);
			// Installs a click listener on the whole my-profile block through the AndroidUtils
			// helper; the rows inside it set their own click actions.
			AndroidUtils.createDummyInterceptingClickListener(this.myProfileContainer);	
			
			// These two lists are cleared and refilled on every header update, so they must only
			// be filled through the methods below.
			this.myAppThingsContainer   = (LinearLayout) this.view.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);
			this.integrationContainer   = (LinearLayout) this.view.findViewById(R.id.component_profile_display_my_profile_integration_container);
		}
	}
	
	/**
	 * Taken from the main view once at construction; every later lookup of the activity, session,
	 * model and account manager goes through it.
	 */
	private final REController controller;
	
	/**
	 * Null until initComponents runs.
	 */
	private ProfileDisplay profileDisplay;

	ProfilePageDisplay(MainView mainView) {
		this.controller = mainView.getController();
	}
	
	
	//////////////////////// 
	// PAGE INIT 
	////////////////////////
	
	public static ProfileDisplay createProfileHeaderView(View view) {
		// Public and static so callers with their own inflated header can build a display and then
		// pass it to updateHeaderView, including for another user.
		ProfileDisplay result = new ProfileDisplay(view);
		
		result.profileImageView.getImageView().setOutlineColor(Color.WHITE);
		// A 2 dip white ring; on a screen with density 3.0 that is 6 pixels.
		result.profileImageView.getImageView().setOutlineWidth((int) AndroidUtils.dipToPixels(view.getContext(), 2));
		
		return result;
	}
	
	/**
	 * Shared starting point for every list row, giving each icon a 24 dip target size; callers
	 * chain image, title and click action onto it.
	 */
	private static UIBListItemWithImage.Params createProfileRowUIBlockParams(@NonNull REController controller) {
		return new UIBListItemWithImage.Params(controller.getMainActivity())
					.setTargetImageDimensionDip(24);
	}
	
	/**
	 * Binds the display to the given root and fills it at once from the session user.
	 */
	public void initComponents(View view) {
		this.profileDisplay = createProfileHeaderView(view);
		
		refreshUI();
	}
	
	/* package */ void refreshUI() {
		// Posted to the UI thread so callers on any thread may request a refresh; the header
		// update itself posts again before touching views.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				refreshUIRun();
			}
		});
	}
	
	private void refreshUIRun() {
		User user = controller.getSessionManager().getCurrentUser();
		// With no signed-in user the header keeps whatever it last showed, and the row lists are
		// not rebuilt either.
		if (user != null) { //maybe remove this and just use a loading indicator on the profile UI?
			updateHeaderView(controller, profileDisplay, user, false);
		}
	}
	
	/**
	 * isOtherUser true fills only the header and hides the my-profile block; false also rebuilds
	 * the personal shortcut rows from the session state, not from currentUser.
	 */
	public static void updateHeaderView(final REController controller, final ProfileDisplay profileDisplay, final User currentUser, boolean isOtherUser) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				updateHeaderViewRun(controller, profileDisplay, currentUser, isOtherUser);
			}
		});
	}
	
	/**
	 * Must run on the UI thread, since it resizes views and sets listeners directly; currentUser
	 * must be non-null because its fields are read without checks.
	 */
	private static void updateHeaderViewRun(REController controller, ProfileDisplay profileDisplay, @NonNull User currentUser, boolean isOtherUser) {
		// An empty or null cover URL falls back to the bundled banner drawable, so the cover never
		// stays blank.
		RELoadableImage placeHolderCoverPhoto = Utils.isStringNullOrEmpty(currentUser.cover_photo_url)
				? new RELoadableImage(R.drawable.placeholder_profile_banner)
				: new RELoadableImage(currentUser.cover_photo_url);
		
		// Cover height follows the smaller screen side; the avatar is centered on its bottom edge
		ViewGroup.LayoutParams layoutParams = profileDisplay.topContainer.getLayoutParams();
		// Example: on a 1080 by 1920 pixel screen the smaller side is 1080, and 1080 / 2.5 gives a
		// cover height of 432 pixels, in portrait and landscape alike.
		layoutParams.height = (int) (Math.min(AndroidUtils.getScreenWidth(controller.getMainActivity()), AndroidUtils.getScreenHeight(controller.getMainActivity())) / 2.5);
		profileDisplay.topContainer.setLayoutParams(layoutParams);
		
		ViewGroup.MarginLayoutParams profileImageParams = ((ViewGroup.MarginLayoutParams) profileDisplay.profileImageView.getLayoutParams());
		// With a 432 pixel cover and a 200 pixel avatar the top margin is 432 - 100 = 332, so the
		// avatar's midline sits on the cover's bottom edge; this needs a fixed avatar height in
		// the layout.
		profileImageParams.topMargin = layoutParams.height - profileImageParams.height / 2;
		profileDisplay.profileImageView.setLayoutParams(profileImageParams);
		
		profileDisplay.backgroundImageView.setImage(placeHolderCoverPhoto);
		profileDisplay.backgroundImageView.setOnClickListener(new REAOnClickListener(AppAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {
			public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
				// When the placeholder drawable was chosen there is no web URL, so a URL for the
				// internal drawable is built and the full-screen viewer can show the bundled
				// banner too.
				String imageWebUrl = Utils.isStringNullOrEmpty(placeHolderCoverPhoto.imageWebUrl) && placeHolderCoverPhoto.drawableResId > 0
									? AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(placeHolderCoverPhoto.drawableResId)
									: placeHolderCoverPhoto.imageWebUrl;
				actionOpenUserPictureUrl(controller, imageWebUrl);
				// The callback is signalled after the page open is requested, in every one of
				// these click handlers.
				listenerCallback.onUIActionCompleted();
			}
		});
		
		profileDisplay.nameTextView.setText(currentUser.username);
		
		// The header shows the thumbnail, while a tap opens the full-size avatar_url; if that is
		// empty, the tap opens nothing.
		profileDisplay.profileImageView.setBitmapUrl(currentUser.avatar_thumb_url);
		profileDisplay.profileImageView.setOnClickListener(new REAOnClickListener(AppAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {
			public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
				actionOpenUserPictureUrl(controller, currentUser.avatar_url);
				listenerCallback.onUIActionCompleted();
			}
		});
		
		profileDisplay.statusTextView.setLinksClickable(true);
		profileDisplay.statusTextView.setText(currentUser.looking_for);
		// Hides the status line when looking_for is null or empty, so no blank gap is left under
		// the name.
		profileDisplay.statusTextView.setVisibility(Utils.isStringNullOrEmpty(currentUser.looking_for) ? View.GONE : View.VISIBLE);
		
		// Runs last, inside the same UI-thread task, so the header and the row lists change
		// together.
		updateHeaderViewMyProfileContainerRun(controller, profileDisplay, isOtherUser);
	}
	
	//////////////////////// 
	// PAGE ACTIONS
	////////////////////////
	
	private static void actionOpenUserPictureUrl(REController controller, String pictureUrl) {
		// Empty or null URLs are ignored, so a tap on an avatar without a full-size image does
		// nothing rather than opening an empty viewer.
		if (Utils.isStringNullOrEmpty(pictureUrl)) {
			return;
		}
		MainView mainView = controller.getMainView();
		mainView.openPage(new FullImageDisplaySubPage(mainView, pictureUrl));
	}
	
	//////////////////////// 
	// PROFILE CONTAINER INIT 
	////////////////////////
	
	private static void updateHeaderViewMyProfileContainerRun(@NonNull REController controller, ProfileDisplay profileDisplay, boolean isOtherUser) {
		// Clearing first keeps repeated refreshes from stacking duplicate rows, and leaves both
		// lists empty when another user is shown.
		profileDisplay.myAppThingsContainer.removeAllViews();
		profileDisplay.integrationContainer.removeAllViews();
		
		if (!isOtherUser) {
			
			User currentUser = controller.getSessionManager().getCurrentUser();
			List<SimpleSchool> currentSchools = controller.getCurrentSchools();
			// The campus row appears only when more than one school is available; with exactly one
			// there is nothing to switch to.
			if (currentUser != null && currentSchools.size() > 1) {
				String currentSchoolName = null;
				// Matches on school id; if the user's school is not in the list the name stays
				// null and the row shows no description.
				for (SimpleSchool school : currentSchools) {
					if (currentUser.school_id == school.id) {
						currentSchoolName = school.name;
						break;
					}
				}
				// Every row is preceded by its own separator line, so each list starts with a
				// separator and has one per row.
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				// The cast is needed because the chained setters return the base params type; the
				// icon is tinted with the app's branding color.
				UIBListItemWithFlatIcon.Params params = (UIBListItemWithFlatIcon.Params) new UIBListItemWithFlatIcon.Params(controller.getMainActivity())
						.setIconImageResId(R.drawable.ic_multi_campus)
						.setIconColor(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()))
						.setTitleTextResId(R.string.my_campus)
						.setDescriptionText(currentSchoolName)
						.setOnClickAction(new REAOnClickListener(AppAction.CHANGE_MY_CAMPUS) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new UserSchoolEditSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, params);
			}
			
			// The next three rows, and the later groups, events and activities rows, depend on
			// per-school feature flags from the model; calendar and courses are always added.
			if (controller.getModel().getSchoolInfo().isChatEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params params = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
					.setTargetImageDimensionDip(24)
					.setImage(new RELoadableImage(R.drawable.ic_profile_friends))
					.setTitleTextResId(R.string.my_friends)
					.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_FRIENDS) {
						public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
							MainView mainView = controller.getMainView();
							mainView.openPage(new MyFriendsSubPage(mainView));
							listenerCallback.onUIActionCompleted();
						}
					});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, params);
			}
			
			if (controller.getModel().getSchoolInfo().isCampusWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params params = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
						.setImage(new RELoadableImage(R.drawable.ic_profile_posts))
						.setTitleTextResId(R.string.my_feed_posts)
						.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_POSTS) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new MyFeedPostsSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, params);		
			}
			
			// Calendar and courses rows are added unconditionally for the signed-in user, so the
			// first list has at least these two rows.
			addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
			UIBListItemWithImage.Params params = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
					.setImage(new RELoadableImage(R.drawable.ic_profile_calendar))
					.setTitleTextResId(R.string.my_calendar)
					.setOnClickAction(new REAOnClickListener(AppAction.VIEW_ALL_SCHEDULE) {
						public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
							MainView mainView = controller.getMainView();
							mainView.openPage(new ScheduleSubPage(mainView));
							listenerCallback.onUIActionCompleted();
						}
					});
			
			addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, params);	
			
			addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
			UIBListItemWithImage.Params secondParams = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
					.setImage(new RELoadableImage(R.drawable.ic_profile_courses))
					.setTitleTextResId(R.string.my_courses)
					.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_COURSES) {
						public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
							MainView mainView = controller.getMainView();
							mainView.openPage(new MyCoursesSubPage(mainView));
							listenerCallback.onUIActionCompleted();
						}
					});
			
			addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, secondParams);	
			
			if (controller.getModel().getSchoolInfo().isGroupWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params thirdParams = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
						.setImage(new RELoadableImage(R.drawable.ic_profile_groups_clubs))
						.setTitleTextResId(R.string.my_groups)
						.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_GROUPS) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new MyGroupsSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, thirdParams);	
			}
			
			// Financial and grades rows depend on the account manager reporting a matching
			// integration rather than on school flags.
			if (controller.getAcademicAccountManager().hasFinancialInfoIntegration()){ 
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params financialParams = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
						.setImage(new RELoadableImage(R.drawable.ic_piggy_bank))
						.setTitleTextResId(R.string.finances)
						.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_FINANCES) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new MyFinancesSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, financialParams);	
			}

			if (controller.getAcademicAccountManager().hasGradesIntegration()){
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params fourthParams = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
						.setImage(new RELoadableImage(R.drawable.ic_grades_2))
						.setTitleTextResId(R.string.my_grades)
						.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_GRADES) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new MyGradesSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, fourthParams);	
			}
			
			if (controller.getModel().getSchoolInfo().isEventsEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params fifthParams = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
						.setImage(new RELoadableImage(R.drawable.ic_profile_upcoming_events))
						.setTitleTextResId(R.string.my_upcoming_events)
						.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_UPCOMING_EVENTS) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new MyUpcomingEventsSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, fifthParams);
			}
			
			if (controller.getModel().getSchoolInfo().isAttendanceEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				UIBListItemWithImage.Params sixthParams = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
						.setImage(new RELoadableImage(R.drawable.ic_profile_activities))
						.setTitleTextResId(R.string.my_activities)
						.setOnClickAction(new REAOnClickListener(AppAction.VIEW_MY_ACTIVITIES) {
							public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
								MainView mainView = controller.getMainView();
								mainView.openPage(new MyActivitiesSubPage(mainView));
								listenerCallback.onUIActionCompleted();
							}
						});
				
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer, sixthParams);	
			}
			
			// One row per account entry whose integration carries user, event or course data;
			// entries that are null or lack integration data are skipped.
			for (AcademicAccountInfo integrationAccountInfo : controller.getAcademicAccountManager().getAcademicAccountInfoList()) {
				IntegrationData integrationData = integrationAccountInfo == null ? null : integrationAccountInfo.getIntegrationData();
				if (integrationData != null 
						&&
						(integrationData.has_user_data || integrationData.has_user_event_data || integrationData.has_course_data)
					) {
					addIntegrationRowRowToProfileOptionsLinearLayout(controller, profileDisplay, integrationAccountInfo, integrationData);
				}
			}
			
			
			// Each web-app integration contributes at most one row, built from the first entry of
			// its client_int list.
			List<IntegrationData> integrationsWithClientInts = controller.getAcademicAccountManager().getIntegrationInfoWithClientInt();
			if (integrationsWithClientInts != null) {
				for (IntegrationData integrationData : integrationsWithClientInts) {
					// An empty client_int list is skipped before get(0), which would otherwise
					// throw.
					if (integrationData.client_int.isEmpty()) continue;
					RequestCycleI html5WebAppData = integrationData.client_int.get(0);
					// Only entries whose request_env is exactly "embedded_web" get a row; the
					// literal comes first, so a null request_env just fails the test.
					if (!"embedded_web".equals(html5WebAppData.request_env)) {
						continue;
					}
					
					addIntegrationClientIntRowRowToProfileOptionsLinearLayout(controller, profileDisplay, integrationData, html5WebAppData);
				}
			}
		}
		
		// The my-profile block, holding both row lists, is shown only for the signed-in user.
		if (isOtherUser) {
			profileDisplay.myProfileContainer.setVisibility(View.GONE);
		} else {
			profileDisplay.myProfileContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds one integration row to the second list, opening that integration's settings page when
	 * tapped.
	 */
	private static void addIntegrationRowRowToProfileOptionsLinearLayout(@NonNull REController controller, @NonNull ProfileDisplay profileDisplay,@NonNull AcademicAccountInfo integrationAccountInfo, @NonNull IntegrationData integrationData) {
		addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.integrationContainer);
		REAOnClickListener clickAction = new REAOnClickListener(AppAction.INTEGRATION_DETAILS) {
			public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
				MainView mainView = controller.getMainView();
				mainView.openPage(new IntegrationConfigSubPage(mainView, integrationAccountInfo, integrationData));
				listenerCallback.onUIActionCompleted();
			}
		};
		
		// Falls back to the generic integrations icon when the integration supplies none.
		UIBListItemWithImage.Params params = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
				.setImage(REController.getIntegrationIcon(integrationData, R.drawable.ic_integrations))
				.setTitleText(integrationAccountInfo.getAcademicAccount () == null 
								? controller.getMainActivity().getString(R.string.integration_connect_action_text, integrationData.integration_short_name)
								: controller.getMainActivity().getString(R.string.integration_connected_status_text, integrationData.integration_short_name))
				.setOnClickAction(clickAction);
		
		addRowToProfileOptionsLinearLayout(controller, profileDisplay.integrationContainer, params);
	}
	
	/**
	 * Adds one row that opens the integration's embedded web app, titled with its short name.
	 */
	private static void addIntegrationClientIntRowRowToProfileOptionsLinearLayout(@NonNull REController controller, @NonNull ProfileDisplay profileDisplay, @NonNull IntegrationData integrationData, @NonNull RequestCycleI html5WebAppData) {
		addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.integrationContainer);
		REAOnClickListener clickAction = new REAOnClickListener(AppAction.INTEGRATION_CLIENT_INT) {
			public void onClickImpl(View v, REAUIActionListenerCallback listenerCallback) {
				MainView mainView = controller.getMainView();
				// An anonymous subclass replaces the page title with the integration's short name.
				mainView.openPage(new HTML5WebAppIntegrationSubPage(mainView, html5WebAppData) {
					protected String getTitleString() {
						return integrationData.integration_short_name;
					}
				});
				listenerCallback.onUIActionCompleted();
			}
		};
		
		UIBListItemWithImage.Params params = (UIBListItemWithImage.Params) createProfileRowUIBlockParams(controller)
				.setImage(REController.getIntegrationIcon(integrationData, R.drawable.ic_integrations))
				.setTitleText(integrationData.integration_short_name)
				.setOnClickAction(clickAction);
		
		addRowToProfileOptionsLinearLayout(controller, profileDisplay.integrationContainer, params);
	}
	
	private static void addHorizontalSeparatorViewToLinearLayout(REController controller, LinearLayout linearLayout) {
		// Inflated with the list as parent but not attached, so the separator's layout params fit
		// a LinearLayout before addView attaches it.
		linearLayout.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, linearLayout, false));
	}
	
	/**
	 * Overload for the flat-icon campus row; it and the image-row overload both build the block
	 * through UIBlocksContainer and append its inflated view at the end of the list.
	 */
	private static void addRowToProfileOptionsLinearLayout(REController controller, LinearLayout linearLayout, UIBListItemWithFlatIcon.Params params) {
		linearLayout.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), params).getInflatedView());
	}
	
	/**
	 * Overload for image rows; rows appear in the order this is called, directly after the
	 * separator added just before.
	 */
	private static void addRowToProfileOptionsLinearLayout(REController controller, LinearLayout linearLayout, UIBListItemWithImage.Params params) {
		linearLayout.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), params).getInflatedView());
	}
}
