/*
 * Builds and fills the profile screen: a header with cover image, avatar, name and status,
 * followed by lists of tappable rows that each open another page. attachView wraps the inflated
 * layout in a ProfileHolder, which looks up the child views once. It then calls refreshUI, which
 * reads the current session user on the UI thread and hands it to bindUser. bindUser sizes the
 * header from the display, binds the images and text, and ends with populateSections.
 * populateSections clears and rebuilds both row containers on every bind. The holder is the shared
 * state between these steps, so attachView must run before refreshUI, because loadUser reads the
 * holder that attachView creates.
 */
package com.jalladex.view.profile;

import app.chat.AppController;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.pages.activities.ActivitiesPage;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;
import com.jalladex.view.page.health.HealthWellnessPage;
import com.jalladex.view.pages.academics.TimetablePage;
import com.jalladex.view.events.UpcomingEventsPage;
import com.jalladex.view.form.MyFormResponsesPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.schoolcourse.search.CoursesPage;
import com.jalladex.view.social.MyFeedPostsPage;
import com.jalladex.view.page.userprofile.edit.ChangeCampusPage;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import app.imaging.ImageLoader;
import app.imaging.ImageLoader.ImageSource;
import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;
import app.accessibility.AccessibilityHelper.Importance;
import app.branding.BrandingStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences Android lint's warning about inflating layouts without a parent view.
 */
@SuppressLint("InflateParams")
public class ProfilePageView {

	/**
	 * Stays null until attachView runs, and is replaced by a fresh holder on each attachView call.
	 */
	private ProfileHolder holder;
	/**
	 * Taken from the MainViewController at construction, and used for session, model, permission
	 * and activity lookups.
	 */
	private final AppController controller;

	public ProfilePageView(final MainViewController controller) {
		this.controller = controller.getController();
	}

	/**
	 * Caches the view lookups for one inflated profile layout, so that the static binders below
	 * can read the fields directly instead of calling findViewById on every bind.
	 */
	public static final class ProfileHolder {

		final View rootView;

		final View topContainer;

		final WebImageView backgroundImage;
		final View profileImageContainer;
		final WebRoundImageView profileImage;
		final View ccBadge;

		final TextView nameText;

		final TextView statusText;

		final View myProfileContainer;
		private final LinearLayout appsContainer;
		private final LinearLayout integrationsContainer;

		/**
		 * Expects rootView to contain every id looked up here, because profileImage is
		 * dereferenced right after its lookup.
		 */
		public ProfileHolder(final View rootView) {
			this.rootView = rootView;

			// The header container, cover image, avatar and badge are marked unimportant for
			// accessibility, so screen readers skip them and reach the text.
			topContainer = this.rootView.findViewById(R.id.component_profile_display_top_container);
			AccessibilityHelper.setImportance(topContainer, Importance.NO);

			backgroundImage        = this.rootView.findViewById(R.id.component_profile_display_background_imageview);
			AccessibilityHelper.setImportance(backgroundImage, Importance.NO);
			profileImageContainer        = this.rootView.findViewById(R.id.component_profile_display_profile_image_container);
			profileImage           = this.rootView.findViewById(R.id.component_profile_display_profile_imageview);
            // A white 2dp outline separates the avatar from the cover image, which it partly
            // overlaps through the top margin that bindUser computes.
            profileImage.getImageView().setOutlineColor(Color.WHITE);
            profileImage.getImageView().setOutlineWidthDip(2);

			AccessibilityHelper.setImportance(profileImage, Importance.NO);
			ccBadge = this.rootView.findViewById(R.id.component_profile_display_profile_image_cc_badge);
			AccessibilityHelper.setImportance(ccBadge, Importance.NO);
			nameText        = this.rootView.findViewById(R.id.component_profile_display_name_textview);
			statusText = this.rootView.findViewById(R.id.component_profile_display_status_textview);
			myProfileContainer = this.rootView.findViewById(R.id.component_profile_display_my_profile_container);
			ViewUtils.setNoOpClick(myProfileContainer);

			appsContainer = this.rootView.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);
			integrationsContainer   = this.rootView.findViewById(R.id.component_profile_display_my_profile_integration_container);
			
			// Screen readers visit the name text first and the status text second.
			AccessibilityHelper.setTraversalOrderByIds(rootView, new int[]{R.id.component_profile_display_name_textview, R.id.component_profile_display_status_textview});
		}
	}

	
	/**
	 * Shared style for the image rows: a 24dp fit-center image with 14dp margins on both sides and
	 * no outline. Callers add the title, image and click listener. A new Params object is created
	 * on each call, because the setters change the object they are called on.
	 */
	private static UIBImageRowItem.Params createRowParams(@NonNull final AppController controller) {
		return new UIBImageRowItem.Params(controller.getMainActivity())
				.setTargetImageDimensionDip(24).setImageScaleType(ImageView.ScaleType.FIT_CENTER).setImageMarginLeftDip(14).setImageMarginRightDip(14)
				.setHasImageOutline(false);
	}
	
	/**
	 * The separator is inflated with the container as parent but not attached, so it gets layout
	 * params suited to the container, and addView then attaches it. Each row adder below calls
	 * this before adding its row, so every row, including the first, has a line above it.
	 */
	private static void addSeparator(final AppController controller, final LinearLayout container) {
		container.addView(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, container, false));
	}
	
	/**
	 * Builds a UI block from image-row params and appends its inflated view to the container.
	 */
	private static void addImageRow(final AppController controller, final LinearLayout container, final UIBImageRowItem.Params params) {
		container.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), params).getInflatedView());
	}

	/**
	 * Same as addImageRow, but for left-icon rows.
	 */
	private static void addIconRow(final AppController controller, final LinearLayout container, final UIBLeftIconRowItem.Params params) {
		container.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), params).getInflatedView());
	}
	
	/**
	 * Appends a separator and a row to the integrations container; tapping the row opens
	 * IntegrationConfigPage for this integration and its data. For a secondary integration the
	 * title is just the short name. For the primary one, the title is the connect-action text when
	 * no academic account exists yet, and the connected-status text otherwise, both formatted with
	 * the short name.
	 */
	private static void addIntegrationRow(@NonNull final AppController controller, @NonNull final ProfileHolder holder,
			@NonNull final IntegrationManager integration, @NonNull final IntegrationData data, final boolean isPrimaryIntegration) {
		addSeparator(controller, holder.integrationsContainer);
		final ClickListener onClick = new ClickListener(AnalyticsEvent2.INTEGRATION_DETAILS) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
				final MainViewController viewController = controller.getMainView();
				final IntegrationConfigPage configPage = new IntegrationConfigPage(viewController, integration, data);
				viewController.showPage(configPage);
				// Completes the click with data.id as its extra value.
				clickCallback.completeWithExtra(data.id);
			}
		};

		final UIBImageRowItem.Params params = createRowParams(controller);
		final AcademicAccount account = integration.getAcademicAccount();
		// Example: a primary integration whose getAcademicAccount returns null gets the
		// integration_connect_action_text title. The same integration passed with
		// isPrimaryIntegration false shows only data.integration_short_name.
		params.setTitle(!isPrimaryIntegration ? data.integration_short_name :
			(account == null ?
					controller.getMainActivity().getString(R.string.integration_connect_action_text , data.integration_short_name) :
					controller.getMainActivity().getString(R.string.integration_connected_status_text, data.integration_short_name)));
		params.setImage(AppController.imageFor(data, R.drawable.ic_integrations));
		params.setOnClickListener(onClick);

		addImageRow(controller, holder.integrationsContainer, params);
	}
	
    /**
     * Appends a separator and a row for one extra-data link, titled with its short_name. Tapping
     * it opens the link through CampusLinksPage, with a null second argument and the extra's id,
     * then completes the click with that id.
     */
    private static void addIntegrationExtraRow(@NonNull final AppController controller, @NonNull final ProfileHolder holder, @NonNull final IntegrationExtraData extraData) {
        addSeparator(controller, holder.integrationsContainer);
        final ClickListener onClick = new ClickListener(AnalyticsEvent2.INTEGRATION_EXTRA_DATA_PROFILE_CLICK) {
            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
                CampusLinksPage.openIntegrationLink(controller.getMainView(), null, extraData.id);
                clickCallback.completeWithExtra(extraData.id);
            }
        };
        
        final UIBImageRowItem.Params params = createRowParams(controller);
        params.setTitle(extraData.short_name);
        params.setImage(AppController.imageFor(extraData, R.drawable.ic_integrations));
        params.setOnClickListener(onClick);

        addImageRow(controller, holder.integrationsContainer, params);
    }
	
	/**
	 * Rebuilds the apps and integrations lists. Rows are appended in a fixed order: My Campus,
	 * health, friends, feed posts, calendar, courses, finances, grades, groups, upcoming events,
	 * activities and form responses, then the integration rows. Each row appears only when its
	 * school setting or integration check allows it, except the calendar row, which is always
	 * added. So in the non-failure path, appsContainer always holds at least one row.
	 */
	private static void populateSections(@NonNull final AppController controller, final ProfileHolder holder, final boolean isOwnProfileFailure) {
		// Both containers are cleared first because this runs on every bind; without clearing,
		// each refresh would append a second copy of every row.
		holder.appsContainer.removeAllViews();
		holder.integrationsContainer.removeAllViews();

		// On failure, both containers stay empty and the whole section is hidden.
		if (isOwnProfileFailure) {
			holder.myProfileContainer.setVisibility(View.GONE);
			return;
		}
		//apps
		final User u = controller.getSessionManager().getCurrentUser();
		final List<SimpleSchool> schools = controller.getAvailableSchools();
		// The My Campus row needs a signed-in user, more than one available school and
		// unrestricted permissions. Example: two schools and an unrestricted user show the row; a
		// single school hides it.
		if (u != null && schools.size() > 1 && !controller.getPermissionService().isRestricted()) {// show "My Campus" only when more than one campus is available

			// Stays null when no listed school has the user's school_id, and the row is then shown
			// with a null description.
			String schoolName = null;
			for (final SimpleSchool school : schools) {
				if (u.school_id == school.id) {
					schoolName = school.name;
					break;
				}
			}

			addSeparator(controller, holder.appsContainer);

			addIconRow(controller, holder.appsContainer, new UIBLeftIconRowItem.Params(controller.getMainActivity())
				.setIconImageResId(R.drawable.ic_multi_campus).setIconColor(BrandingStore.getBrandingColor(controller.getMainActivity()))
				.setTitle(R.string.my_campus).setDescription(schoolName)
				.setOnClickListener(new ClickListener(AnalyticsEvent2.CHANGE_MY_CAMPUS) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final MainViewController viewController = controller.getMainView();
						viewController.showPage(new ChangeCampusPage(viewController));
						clickCallback.complete();
					}
				})
				);
		}

		if (controller.getModel().getSchoolInfo().hasHealthAndWellnessConfig()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller)
				.setImage(new ImageSource(R.drawable.ic_health)).setTitle(R.string.health_and_wellness)
				.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_HEALTH_WELLNESS) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final MainViewController viewController = controller.getMainView();
						viewController.showPage(new HealthWellnessPage(viewController));
						clickCallback.complete();
					}
				})
				);
		}

		if (controller.getModel().getSchoolInfo().isChatEnabled()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller)
				.setImage(new ImageSource(R.drawable.ic_profile_friends)).setTitle(R.string.my_friends)
				.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_FRIENDS) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final MainViewController viewController = controller.getMainView();
						viewController.showPage(new FriendsPage(viewController));
						clickCallback.complete();
					}
				})
				);
		}


		if (controller.getModel().getSchoolInfo().isCampusWallEnabled()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_posts)).setTitle(R.string.my_feed_posts)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_POSTS) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new MyFeedPostsPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}
		
		//my schedule

		addSeparator(controller, holder.appsContainer);
		addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_calendar)).setTitle(R.string.my_calendar)
				.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_ALL_SCHEDULE) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						final MainViewController viewController = controller.getMainView();
						viewController.showPage(new TimetablePage(viewController));
						clickCallback.complete();
					}
				})
				);
		
		// my courses

		if (controller.getAcademicAccountManager().hasScheduleIntegration()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_courses)).setTitle(R.string.my_courses)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_COURSES) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new CoursesPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}

		if (controller.getAcademicAccountManager().hasFinancialInfoIntegration()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_piggy_bank)).setTitle(R.string.finances)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_FINANCES) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new FinancesPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}
		
		if (controller.getAcademicAccountManager().hasGradesIntegration()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_grades_2)).setTitle(R.string.my_grades)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_GRADES) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new GradesPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}
		
		if (controller.getModel().getSchoolInfo().isGroupWallEnabled()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_groups_clubs)).setTitle(R.string.my_groups)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_GROUPS) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new GroupsPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}
		
		if (controller.getModel().getSchoolInfo().isEventsEnabled()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_upcoming_events)).setTitle(R.string.my_upcoming_events)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_UPCOMING_EVENTS) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new UpcomingEventsPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}
		
		if (controller.getModel().getSchoolInfo().isEventAttendanceEnabled()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_activities)).setTitle(R.string.my_activities)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_ACTIVITIES) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new ActivitiesPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}
		
		if (controller.getModel().getSchoolInfo().isProfileFormResponsesEnabled()) {
			addSeparator(controller, holder.appsContainer);
			addImageRow(controller, holder.appsContainer, createRowParams(controller).setImage(new ImageSource(R.drawable.ic_my_form_responses)).setTitle(R.string.my_form_responses)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.VIEW_MY_FORM_RESPONSES) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							final MainViewController viewController = controller.getMainView();
							viewController.showPage(new MyFormResponsesPage(viewController));
							clickCallback.complete();
						}
					})
					);
		}

		// When a primary (auth) integration exists, only it is listed, marked as primary, followed
		// by its extra-data rows. Otherwise every integration in the list is considered as
		// non-primary, and no extra-data rows are added.
		final IntegrationManager primaryIntegration = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
		if (primaryIntegration == null) {
			final List<IntegrationManager> integrations = controller.getAcademicAccountManager().getAcademicAccountInfoList();
			for (final IntegrationManager integration : integrations) {
				// integrations
				if (integration == null) { continue; }

				final IntegrationData data = integration.getIntegrationData();
				// Skips an integration when its data is missing or when it has none of user,
				// user-event or course data. Example: data with only has_course_data true still
				// gets a row.
				if (data == null || !data.has_user_data && !data.has_user_event_data && !data.has_course_data) { continue; }

				addIntegrationRow(controller, holder, integration, data, false);
			}
		}
		else {
			final IntegrationData data = primaryIntegration.getIntegrationData();
			// The primary row uses the same data check. The extra-data rows below are still built
			// when this row is skipped, as long as data is non-null.
			if (data != null && (data.has_user_data || data.has_user_event_data || data.has_course_data)) {
				addIntegrationRow(controller, holder, primaryIntegration, data, true);
			}
			
			//integration extra data
			final List<IntegrationExtraData> extraDataList = data == null ? new ArrayList<>() : data.extra_data;
			for (final IntegrationExtraData extraData : extraDataList) {
			    // An extra row needs show_on_profile set, and either a school_id of 0 or a
			    // school_id equal to the user's. With no user, only school_id 0 passes. Example:
			    // an extra with school_id 5 shows for a user at school 5 and is hidden for a user
			    // at school 7.
			    if (extraData.show_on_profile && (extraData.school_id == 0 || (u != null && extraData.school_id == u.school_id))) {
			        addIntegrationExtraRow(controller, holder, extraData);
			    }
			}
		}

		// Shows the section again, which undoes a GONE left by an earlier failure bind on the same
		// holder.
		holder.myProfileContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With no current user, nothing is rebound and the views keep their previous contents.
	 * refreshUI already calls this on the UI thread, so the runOnUiThread call inside
	 * bindUserOnUiThread runs the bind immediately instead of queuing it.
	 */
	private void loadUser() {
		final User user = controller.getSessionManager().getCurrentUser();
		if (user != null) {
			bindUserOnUiThread(controller, holder, user, false);
		}
	}

	/**
	 * Entry point for callers on any thread, since views may be changed only on the UI thread. A
	 * true isOwnProfileFailure value is passed on to populateSections, which then hides the
	 * section.
	 */
	public static void bindUserOnUiThread(final AppController controller, final ProfileHolder holder, final User user, final boolean isOwnProfileFailure) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindUser(controller, holder, user, isOwnProfileFailure);
			}
		});
	}
	
	/**
	 * Does nothing for a null or empty url; otherwise it opens a full-screen image page for it.
	 */
	private static void openImage(final AppController controller, final String url) {
		if (GeneralUtils.isEmpty(url)) { return; }
		
		final MainViewController viewController = controller.getMainView();
		viewController.showPage(new FullImageDisplaySubPage(viewController, url));
	}
	
	/**
	 * Must run on the UI thread. The header is filled first and the lists last, through
	 * populateSections.
	 */
	private static void bindUser(final AppController controller, final ProfileHolder holder, @NonNull final User user, final boolean isOwnProfileFailure) {
		ImageSource backgroundImageSource;
		// Without a cover photo URL, a bundled placeholder banner is used. The click handler below
		// then opens it through its resource id.
		if (GeneralUtils.isEmpty(user.cover_photo_url)) {
			backgroundImageSource = new ImageSource(R.drawable.placeholder_profile_banner);
		}
		else {
			backgroundImageSource = new ImageSource(user.cover_photo_url);
		}

		// background container aspect ratio
		final ViewGroup.LayoutParams layoutParams = holder.topContainer.getLayoutParams();
		// The header height is the shorter display side divided by 2.5, truncated to whole pixels.
		// Using the shorter side keeps the header the same in portrait and landscape. Example: on
		// a 1080x2400 display the height is 1080 / 2.5 = 432 px.
		layoutParams.height = (int) (Math.min(ViewUtils.getDisplayWidth(controller.getMainActivity()), ViewUtils.getDisplayHeight(controller.getMainActivity())) / 2.5);
		holder.topContainer.setLayoutParams(layoutParams);
		
		// profile picture to overlap border of background container by 50%
		final ViewGroup.MarginLayoutParams profileImageLayoutParams = (ViewGroup.MarginLayoutParams) holder.profileImageContainer.getLayoutParams();
		// Sets the top margin to the header height minus half the avatar container height, so the
		// avatar's centre sits on the header's bottom edge. This assumes the container has a fixed
		// height in the layout. Example: a 432 px header and a 96 px container give a 384 px
		// margin.
		profileImageLayoutParams.topMargin = layoutParams.height - profileImageLayoutParams.height / 2;
		holder.profileImageContainer.setLayoutParams(profileImageLayoutParams);
		
		holder.backgroundImage.setImage(backgroundImageSource);
		holder.backgroundImage.setOnClickListener(new ClickListener(AnalyticsEvent2.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
				// a resource image has no URL, so its resource key is opened instead
				final String url;
				// When the source has neither a URL nor a positive resId, url ends up empty and
				// openImage does nothing.
				if (GeneralUtils.isEmpty(backgroundImageSource.url) && backgroundImageSource.resId > 0) {
					url = ImageLoader.toResourceKey(backgroundImageSource.resId);
				}
				else {
					url = backgroundImageSource.url;
				}
				openImage(controller, url);
				
				clickCallback.complete();
			}
		});
		
		holder.nameText.setText(user.username);
		
		// The thumbnail is shown in the header, and tapping it opens the full-size avatar_url.
		holder.profileImage.setBitmapUrl(user.avatar_thumb_url);
		holder.profileImage.setOnClickListener(new ClickListener(AnalyticsEvent2.USER_PROFILE_VIEW_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
				openImage(controller, user.avatar_url);
				clickCallback.complete();
			}
		});
		
		// The badge takes no layout space when the user lacks it.
		holder.ccBadge.setVisibility(user.hasCCUserBadge() ? View.VISIBLE : View.GONE);

		holder.statusText.setLinksClickable(true);
		holder.statusText.setText(user.looking_for);
		// The status line is collapsed when looking_for is null or empty, so it leaves no blank
		// gap under the name.
		holder.statusText.setVisibility(GeneralUtils.isEmpty(user.looking_for) ? View.GONE : View.VISIBLE);

		populateSections(controller, holder, isOwnProfileFailure);
	}

	/**
	 * Can be called from any thread, because it posts loadUser to the UI thread. attachView must
	 * have run first.
	 */
	public void refreshUI() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUser();
			}
		});
	}

	/**
	 * Each call builds a new holder for the given root view, so later refreshes bind to the most
	 * recently attached layout.
	 */
	public void attachView(final View rootRagment) {
		holder = new ProfileHolder(rootRagment);
		refreshUI();
	}
}
