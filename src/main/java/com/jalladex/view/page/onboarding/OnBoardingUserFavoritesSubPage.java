package com.jalladex.view.page.onboarding;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.AndroidUtils.REDialogParams;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.REUIBlockArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnBoardingUserFavoritesSubPage extends AbstractUserOnBoardingSubPage {


    //---------------------------------------------------------------------------------------------------
    // Resources
    //---------------------------------------------------------------------------------------------------

    // suggested favorites, in display order, with their icons
    private final static List<Tuple2NN<CampusLinkAppInternalURLS, Integer>> USER_FAVORITES_ORDERED_LIST = Arrays.asList(new Tuple2NN<>(CampusLinkAppInternalURLS.COURSES, R.drawable.ic_ob_courses),
            new Tuple2NN<>(CampusLinkAppInternalURLS.TIMETABLE, R.drawable.ic_ob_calendar),
            new Tuple2NN<>(CampusLinkAppInternalURLS.CAMPUS_POI_LIST, R.drawable.ic_ob_maps),
            new Tuple2NN<>(CampusLinkAppInternalURLS.EVENTS, R.drawable.ic_ob_events),
            new Tuple2NN<>(CampusLinkAppInternalURLS.STORE_LIST, R.drawable.ic_ob_groups_clubs),
            new Tuple2NN<>(CampusLinkAppInternalURLS.FRIENDS, R.drawable.ic_ob_friends),
            new Tuple2NN<>(CampusLinkAppInternalURLS.INT_WEB_DIRECTORY, R.drawable.ic_ob_directory),
            new Tuple2NN<>(CampusLinkAppInternalURLS.ORIENTATION, R.drawable.ic_ob_orientation),
            new Tuple2NN<>(CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING, R.drawable.ic_ob_dining),
            new Tuple2NN<>(CampusLinkAppInternalURLS.POSTS, R.drawable.ic_ob_posts),
            new Tuple2NN<>(CampusLinkAppInternalURLS.JOBS, R.drawable.ic_ob_careers),
            new Tuple2NN<>(CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST, R.drawable.ic_ob_services));

    /**
     * Caps the suggestions after list ordering; if all twelve entries matched, only courses,
     * timetable, POI list, events, store list and friends would be kept.
     */
    private final static int MAX_SUGGESTED_FAV_COUNT = 6;


    //---------------------------------------------------------------------------------------------------
    // Private enums
    //---------------------------------------------------------------------------------------------------

    private enum OnBoardingUserFavoritesUIState {
        /**
         * No favorite is selected, so Next is disabled and Not now is shown.
         */
        INITIAL,
        /**
         * At least one favorite is selected, so Next is enabled.
         */
        FAVORITES_SELECTED,
        /**
         * The post is in flight: Next is disabled and shows the loading text, Not now is hidden,
         * and row taps are ignored.
         */
        FAVORITES_UPDATING,
    }

    //---------------------------------------------------------------------------------------------------
    // Components
    //---------------------------------------------------------------------------------------------------

    private View notNowButton;
    /**
     * Visible only in FAVORITES_UPDATING, next to the loading text on the Next button.
     */
    private View buttonProgressBar;
    private TextView nextButton;

    /**
     * Cleared and refilled in full by every refreshUILocallyRun call, so it never holds rows from
     * an earlier selection state.
     */
    private REUIBlockArrayAdapter listAdapter;

    //---------------------------------------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------------------------------------

    @NonNull private final List<UserFavorite> availableUserFavorites = new ArrayList<>();
    /**
     * Holds no order; attemptUserFavoritesUpdate restores display order by walking
     * availableUserFavorites. Emptied on every successful fetch.
     */
    @NonNull private final Set<UserFavorite> selectedFavorites = new HashSet<>();

    /**
     * Written only in updateUIStateRun and read by row clicks to block edits while posting.
     */
    @NonNull private OnBoardingUserFavoritesUIState currentUIState = OnBoardingUserFavoritesUIState.INITIAL;
    /**
     * Resolved once here instead of once per row on each rebuild.
     */
    @ColorInt private final int unselectedColor;

    //---------------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------------

    OnBoardingUserFavoritesSubPage(@NonNull MainView mainView) {
        super(mainView);

        unselectedColor = AndroidUtils.getColor(controller.getMainActivity(), R.color.white);
    }

    //---------------------------------------------------------------------------------------------------
    // Business Logic
    //---------------------------------------------------------------------------------------------------

    private void attemptUserFavoritesUpdate() {
        // Switches to the updating state before the request starts, so the buttons and row taps
        // are locked for the whole round trip.
        updateUIState(OnBoardingUserFavoritesUIState.FAVORITES_UPDATING);

        ArrayList<UserFavorite> selectedUserFavoritesList = new ArrayList<>();
        // Walks the ordered list instead of the set so the posted order matches the screen. For
        // example, tapping dining and then courses posts courses first, then dining.
        for (UserFavorite uf : availableUserFavorites) {
            if (selectedFavorites.contains(uf)) {
                selectedUserFavoritesList.add(uf);
            }
        }

        controller.getWebserviceAPISubController().postUserFavorites(selectedUserFavoritesList, new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {

            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserFavorite> _resource, int currentRequestCode, String errorMessageIfPresent) {
                // Treats the post as done when a resource came back or the request code is
                // anything but -1. Only a null resource with code -1 re-enables Next, and the
                // selection is kept so the user can retry.
                if (_resource != null || currentRequestCode != -1) {
                    //success or soft error (if the server answered there was an error, we just ignore it)
                    closePageWithOnBoardingSuccess(true);
                }
                else {
                    //no result and request code -1: let the user try again
                    updateUIState(OnBoardingUserFavoritesUIState.FAVORITES_SELECTED);
                }
            }
        });
    }

    private void closePageWithOnBoardingSuccess(boolean closeAsAutomaticProcess) { //will delete todo
        User user = controller.getSessionManager().getCurrentUser();
        if (user != null) {
            controller.getSettingsManager().removeOBTodoUserId(user.id);
        }

        if (closeAsAutomaticProcess) {
            closeSubPageAsAutomaticAction();
        }
        else {
            closeSubPage();
        }
    }

    /**
     * For each entry of the ordered list, takes the first favorite with a null id whose campus
     * link matches, so each entry adds at most one favorite and the output follows list order. For
     * example, unsaved EVENTS and TIMETABLE favorites plus a COURSES favorite that has an id give
     * [TIMETABLE, EVENTS].
     */
    private List<UserFavorite> filterAndOrderFavorites(@NonNull List<UserFavorite> userFavorites) {
        List<UserFavorite> result = new ArrayList<>();
        for (Tuple2NN<CampusLinkAppInternalURLS, Integer> campusLinkTypeToImgId : USER_FAVORITES_ORDERED_LIST) {
            for (UserFavorite userFavorite : userFavorites) {
                if (userFavorite.id == null && campusLinkTypeToImgId.get1().matches(userFavorite.getObjAsCampusLink())) {
                    result.add(userFavorite);
                    break;
                }
            }

            // Checked after each entry, so the result never grows past the cap.
            if (result.size() >= MAX_SUGGESTED_FAV_COUNT) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns the drawable of the first list entry that matches the link. It returns null for a
     * null link, a link whose type is not app-internal, or a link with no match, and that null is
     * passed on to setIconResId.
     */
    private @DrawableRes @Nullable
    static Integer getIconForCampusLink(@Nullable CampusLink campusLink) {
        if (campusLink != null && CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type)) {
            for (Tuple2NN<CampusLinkAppInternalURLS, Integer> campusLinkTypeToImgId : USER_FAVORITES_ORDERED_LIST) {
                if (campusLinkTypeToImgId.get1().matches(campusLink)) {
                    return campusLinkTypeToImgId.get2();
                }
            }
        }

        return null;
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose. Skip closes the
     * page as a user action, and Retry calls refreshUI, which runs refreshUIImpl and the fetch
     * again.
     */
    private void handleLoadingError() {
        AndroidUtils.showREDialog(new REDialogParams(controller.getMainActivity())
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.error_message_something_went_wrong)
                .setMessage(R.string.error_message_tap_retry_to_try_again)
                .setCancelOptionText(R.string.skip)
                .setCancelActionRunnable(new Runnable() {
                    @Override
                    public void run() {
                        closePageWithOnBoardingSuccess(false);
                    }
                })
                .setYesOptionText(R.string.retry)
                .setYesActionRunnable(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                }));
    }

    //---------------------------------------------------------------------------------------------------
    // UI Specific Logic
    //---------------------------------------------------------------------------------------------------

    @UiThread
    private void refreshUILocallyRun() {
        // Read once per rebuild and used as the background of selected rows.
        int brandingColor = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());

        // Every row is rebuilt from the current selectedFavorites. Each click handler captures
        // `selected` at build time, which is why a tap must rebuild the list to keep the next tap
        // correct.
        listAdapter.clear();
        for (UserFavorite uf : availableUserFavorites) {
            CampusLink campusLink = uf.getObjAsCampusLink();
            // A favorite without a campus link gets no row, so it can never be selected or posted,
            // though it stays in availableUserFavorites.
            if(campusLink == null) continue;
            final boolean selected = selectedFavorites.contains(uf);

            listAdapter.add(new UIBlockListItemWithSelectableButton.Params(controller.getMainActivity())
                    .setIconResId(getIconForCampusLink(campusLink))
                    .setSelectedTextColor(Color.WHITE)
                    .setUnselectedTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.gray))
                    .setSelectedBGColor(brandingColor)
                    .setUnselectedBGColor(unselectedColor)
                    .setSelected(selected)
                    .setTitleText(campusLink.name)
                    .setOnClickAction(new REAOnClickListener(AppAction.ROW_SELECTION) {

                        @Override
                        public void onClickImpl(View v, REAUIActionListenerCallback callback) {
                            // Ignores taps during the post so the selection cannot change after
                            // the request was built.
                            if (currentUIState == OnBoardingUserFavoritesUIState.FAVORITES_UPDATING) {
                                return;
                            }
                            else {
                                if (selected) {
                                    selectedFavorites.remove(uf);
                                    // State changes only on the 1→0 and 0→1 transitions. Selecting
                                    // a second row leaves FAVORITES_SELECTED as it is.
                                    if (selectedFavorites.isEmpty()) {
                                        updateUIState(OnBoardingUserFavoritesUIState.INITIAL);
                                    }
                                }
                                else {
                                    selectedFavorites.add(uf);
                                    if (selectedFavorites.size() == 1) {
                                        updateUIState(OnBoardingUserFavoritesUIState.FAVORITES_SELECTED);
                                    }
                                }

                                // The tap is reported complete before the rebuild replaces this
                                // row's listener.
                                callback.onUIActionCompleted();
                                refreshUILocallyRun();
                            }
                        }
                    }));
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the change to the UI thread so the network callbacks can call it safely.
     * Activity.runOnUiThread runs the change at once when the caller is already on that thread.
     */
    private void updateUIState(final @NonNull OnBoardingUserFavoritesUIState _newUIState) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUIStateRun(_newUIState);
            }
        });
    }

    @UiThread
    private void updateUIStateRun(@NonNull OnBoardingUserFavoritesUIState newUIState) {
        // Maps each state to the visibility, text and enabled flag of the two buttons and the
        // progress bar. INITIAL and any other value fall into the last branch.
        currentUIState = newUIState;

        if (newUIState == OnBoardingUserFavoritesUIState.FAVORITES_SELECTED) {
            notNowButton.setVisibility(View.VISIBLE);

            nextButton.setText(R.string.next);
            nextButton.setEnabled(true);
            buttonProgressBar.setVisibility(View.GONE);
        }
        else if (newUIState == OnBoardingUserFavoritesUIState.FAVORITES_UPDATING) {
            notNowButton.setVisibility(View.INVISIBLE);

            nextButton.setText(R.string.loading);
            nextButton.setEnabled(false);
            buttonProgressBar.setVisibility(View.VISIBLE);
        }
        else {
            notNowButton.setVisibility(View.VISIBLE);

            nextButton.setText(R.string.next);
            nextButton.setEnabled(false);
            buttonProgressBar.setVisibility(View.GONE);
        }

        // Runs on every transition, so the wait view that refreshUIImpl showed is gone once the
        // first state is applied.
        setWaitViewVisible(false); //to make sure it's gone
    }

    //---------------------------------------------------------------------------------------------------
    // MainView Necessary Compute (components init & refresh from web service update) + Listeners
    //---------------------------------------------------------------------------------------------------

    @Override
    public @NonNull AppContext getAnalyticsCurrentContext() {
        return AppContext.ONBOARDING_USER_FAVORITES;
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
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_user_favorites;
    }

    @Override
    protected void initComponents(View _mainView) {
        ListView onboardingUserFavoritesListView = _mainView.findViewById(R.id.subpage_onboarding_user_favorites_listview);
        onboardingUserFavoritesListView.setDivider(null);
        onboardingUserFavoritesListView.setDividerHeight(0);
        // Overrides ollIsEnabled to return false for every position. Selection is handled by each
        // row's own click action, set in refreshUILocallyRun.
        listAdapter = new REUIBlockArrayAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class){
            @Override
            protected boolean ollIsEnabled(int _position) {
                return false;
            }
        };
        onboardingUserFavoritesListView.setAdapter(listAdapter);

        notNowButton = _mainView.findViewById(R.id.subpage_onboarding_user_favorites_not_now_button);
        notNowButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_MAYBE_LATER_BUTTON) {
            @Override
            public void onClickImpl(View v, REAUIActionListenerCallback callback) {
                closePageWithOnBoardingSuccess(false);

                callback.onUIActionCompleted();
            }
        });

        buttonProgressBar = _mainView.findViewById(R.id.subpage_onboarding_user_favorites_button_progressbar);
        nextButton = _mainView.findViewById(R.id.subpage_onboarding_user_favorites_next_button);
        nextButton.setOnClickListener(new REAOnClickListener(AppAction.ONBOARDING_SETUP_NEXT) {
            @Override
            public void onClickImpl(View v, REAUIActionListenerCallback callback) {
                // Reachable only in FAVORITES_SELECTED, because every other state disables this
                // button.
                attemptUserFavoritesUpdate();

                callback.onUIActionCompleted();
            }
        });
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        // Fetches fresh suggestions each time the page is added.
        refreshUI();
    }

    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
        // Hidden again by updateUIStateRun once the loaded list is shown.
        setWaitViewVisible(true);

        controller.getNewContentCounterViewsController().startUpdateUserFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {

            @Override
            protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> _resource) {
                // A null result counts as a load failure. The retry dialog appears only while a
                // user is still signed in.
                if (_resource == null){
                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _refreshEndRunnable.run();
                            //launch error view
                            if (controller.getSessionManager().getCurrentUser() != null) {
                                handleLoadingError();
                            }
                        }
                    });
                }
                else {
                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both collections are emptied before refilling, so selections from an
                            // earlier load never point at favorites that are no longer shown.
                            selectedFavorites.clear();
                            availableUserFavorites.clear();
                            availableUserFavorites.addAll(filterAndOrderFavorites(_resource.resourcesList));

                            // With nothing to suggest, the page closes on its own and
                            // _refreshEndRunnable is not run on this path.
                            if (availableUserFavorites.isEmpty()) {
                                closePageWithOnBoardingSuccess(true);
                            }
                            else {
                                // Rows are built first, then the state resets to INITIAL, so Next
                                // stays disabled until the user's first tap.
                                refreshUILocallyRun();
                                updateUIState(OnBoardingUserFavoritesUIState.INITIAL);
                                _refreshEndRunnable.run();
                            }
                        }
                    });
                }
            }
        });
    }
}
