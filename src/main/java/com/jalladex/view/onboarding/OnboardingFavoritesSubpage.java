/*
 * Runs the onboarding step where the user picks favorite shortcuts from a short list. On being
 * added it loads the user's favorites, keeps at most six that match known app-internal link types,
 * and shows them as selectable rows. An empty result skips to the next page, and a failed load
 * offers Retry or Skip. Row taps change selectedFavorites and move a small state machine between
 * INITIAL and FAVORITES_SELECTED, which drives the buttons. Next posts the selection, reloads
 * favorites and advances, while Not now advances without saving.
 */
package com.jalladex.view.onboarding;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.school.cache.CacheTypes;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnboardingFavoritesSubpage extends OnboardingSubpage {

    /**
     * Ordered table pairing each supported app-internal link type with its row icon. Its order
     * decides both which favorites survive filterFavorites and the order they are shown in, and a
     * link type missing here is never offered.
     */
    @NonNull
    private static final List<Pair<CampusLink.CampusLinkAppInternalURLS, Integer>> linkIcons = Arrays.asList(
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.COURSES,                 R.drawable.ic_ob_courses),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.TIMETABLE,               R.drawable.ic_ob_calendar),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.CAMPUS_POI_LIST,         R.drawable.ic_ob_maps),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.EVENTS,                  R.drawable.ic_ob_events),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.STORE_LIST,              R.drawable.ic_ob_groups_clubs),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.FRIENDS,                 R.drawable.ic_ob_friends),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.INT_WEB_DIRECTORY,       R.drawable.ic_ob_directory),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.ORIENTATION,             R.drawable.ic_ob_orientation),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING,  R.drawable.ic_ob_dining),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.POSTS,                   R.drawable.ic_ob_posts),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.JOBS,                    R.drawable.ic_ob_careers),
            new Pair<>(CampusLink.CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST,     R.drawable.ic_ob_services)
    );

    private UIBlocksAdapter adapter;
    private View notNowButton;
    private TextView  nextButton;
    private View progressBar;

    @NonNull
    private final List<UserFavorite> favorites = new ArrayList<>();
    /**
     * Favorites the user has toggled on. It is cleared on every load, and membership relies on
     * UserFavorite's equals and hashCode because it is a HashSet.
     */
    @NonNull
    private final Set<UserFavorite>  selectedFavorites = new HashSet<>();

    /**
     * Field initialisers run after the superclass constructor returns, so controller must already
     * be set by then. Used as the background of unselected rows.
     */
    @ColorInt
    private final int backgroundColor = ViewUtils.getColor(controller.getMainActivity(), R.color.white);

    OnboardingFavoritesSubpage(@NonNull final MainViewController mainView) {
        super(mainView);
    }

    /**
     * INITIAL means nothing is selected and Next is disabled. FAVORITES_SELECTED means at least
     * one row is selected. FAVORITES_UPDATING means a save is in flight and row taps are ignored.
     */
    private enum FavoritesState {
        INITIAL,
        FAVORITES_SELECTED,
        FAVORITES_UPDATING

    }
    private @NonNull FavoritesState state = FavoritesState.INITIAL;

    @Nullable
    @DrawableRes
    private static Integer getIconResId(@Nullable final CampusLink campusLink) {
        // Only app-internal links can have an icon, and the first linkIcons entry that matches
        // wins. Anything else returns null, so the row is built with a null icon id.
        if (campusLink != null && CampusLink.CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type)) {
            for (Pair<CampusLink.CampusLinkAppInternalURLS, Integer> linkIcon : linkIcons) {
                if (linkIcon.getFirst().matches(campusLink)) {
                    return linkIcon.getSecond();
                }
            }
        }

        return null;
    }

    /**
     * Walks linkIcons in order and, for each entry, takes the first favorite with a null id whose
     * campus link matches, so each entry contributes at most one favorite. The size check after
     * each entry stops the walk at six. If each of the first six entries matches a different
     * favorite, the result is those six, COURSES through FRIENDS, in table order, and later
     * entries are never checked.
     */
    private List<UserFavorite> filterFavorites(@NonNull final List<UserFavorite> allFavorites) {
        final ArrayList<UserFavorite> filteredFavorites = new ArrayList<>();

        for (Pair<CampusLink.CampusLinkAppInternalURLS, Integer> linkIcon : linkIcons) {
            for (UserFavorite userFavorite : allFavorites) {
                if (userFavorite.id == null && linkIcon.getFirst().matches(userFavorite.getObjAsCampusLink())) {
                    filteredFavorites.add(userFavorite);
                    break;
                }
            }

            if (filteredFavorites.size() >= 6) {
                break;
            }
        }

        return filteredFavorites;
    }

    /**
     * Posts updateUi to the UI thread so network callbacks can change state. When already on the
     * UI thread, runOnUiThread runs it at once, so a row tap updates the state before refreshList
     * rebuilds the rows.
     */
    private void setState(@NonNull final FavoritesState state) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUi(state);
            }
        });
    }

    /**
     * Does nothing when nobody is signed in. Otherwise it marks this page done before asking
     * OnboardingSubpage to show the next one, and the caller decides whether the welcome page
     * appears.
     */
    private void goToNextPage(final boolean displayWelcomePage) {
        if (controller.getSessionManager().getCurrentUser() != null) {
            // Can't assume anything if user is logged out
            markPageDone();
            OnboardingSubpage.showNextPage(mainView, this, displayWelcomePage);
        }
    }

    /**
     * Stores the state and maps it onto the controls. Not now is hidden only while updating. Next
     * is enabled only in FAVORITES_SELECTED and reads loading while updating. The progress bar
     * shows only while updating. It always hides the wait view, which ends the spinner started by
     * refreshUIImpl once a load succeeds.
     */
    @UiThread
    private void updateUi(@NonNull final FavoritesState state) {
        this.state = state;

        if (state == FavoritesState.FAVORITES_SELECTED) {
            notNowButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
            nextButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);

        }else if (state == FavoritesState.FAVORITES_UPDATING) {
            notNowButton.setVisibility(View.INVISIBLE);
            nextButton.setText(R.string.loading);
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

        }else {
            notNowButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
        }
        setWaitViewVisible(false);
    }

    /**
     * Builds the payload by walking favorites rather than the set, so the posted list keeps
     * display order and holds only current candidates. Only a null resource with response code -1
     * counts as a failed request; it returns to FAVORITES_SELECTED so Next can be tapped again.
     * Any other result reloads favorites without a callback and advances with the welcome page.
     */
    private void saveFavorites() {
        setState(FavoritesState.FAVORITES_UPDATING);

        final List<UserFavorite> updatedFavorites = new ArrayList<>();
        for (UserFavorite favorite : favorites) {
            if (selectedFavorites.contains(favorite)) {
                updatedFavorites.add(favorite);
            }
        }

        controller.getWebserviceAPISubController().postUserFavorites(updatedFavorites, new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> userFavoritesResource, final int responseCode, final String responseMessage) {
                if (userFavoritesResource == null && responseCode == -1) {
                    // Request failed
                    setState(FavoritesState.FAVORITES_SELECTED);
                }else {
                    controller.getUserDataSync().loadFavorites(false, null); // the model (home page) takes the saved favorites
                    // Will display the next page
                    goToNextPage(true);
                }
            }
        });
    }

    /**
     * Shown when the favorites load fails, and a touch outside does not dismiss it. Skip advances
     * without the welcome page, and Retry calls refreshUI to load again.
     */
    private void showRetryError() {
        final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
        dialogBuilder.setCancelOnTouchOutside(false);
        dialogBuilder.setTitleRes(R.string.error_message_something_went_wrong);
        dialogBuilder.setMessageRes(R.string.error_message_tap_retry_to_try_again);

        dialogBuilder.setCancelText(R.string.skip);
        dialogBuilder.setCancelRunnable(new Runnable() {
            @Override
            public void run() {
                goToNextPage(false);
            }
        });

        dialogBuilder.setYesText(R.string.retry);
        dialogBuilder.setYesRunnable(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });

        ViewUtils.showDialogAsync(dialogBuilder);
    }

    /**
     * Rebuilds every row from favorites and selectedFavorites, skipping favorites that have no
     * campus link. Selected rows get the branding colour with white text, and unselected rows get
     * the white background with gray text.
     */
    @UiThread
    private void refreshList() {
        final int brandingColor = BrandingStore.getBrandingColor(controller.getMainActivity());

        adapter.clear();
        for (final UserFavorite favorite : favorites) {
            final CampusLink campusLink = favorite.getObjAsCampusLink();
            if (campusLink == null) {
                continue;
            }

            // Captured per row when the row is built, and the click handler toggles against this
            // snapshot. That is why the whole list is rebuilt after every tap.
            final boolean selected = selectedFavorites.contains(favorite);
            adapter.add(new UIBlockListItemWithSelectableButton.Params(controller.getMainActivity())
                    .setIconResId(getIconResId(campusLink))
                    .setSelectedTextColor(Color.WHITE)
                    .setUnselectedTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.gray))
                    .setSelectedBGColor(brandingColor)
                    .setUnselectedBGColor(backgroundColor)
                    .setSelected(selected)
                    .setButtonText(campusLink.name)
                    .setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
                        @Override
                        public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                            if (state == FavoritesState.FAVORITES_UPDATING) {
                                // Ignore selection changes while updating
                                return;
                            }

                            // State changes only at the edges: removing the last selection returns
                            // to INITIAL, and adding the first moves to FAVORITES_SELECTED. Going
                            // from one selection to two changes nothing.
                            if (selected) {
                                selectedFavorites.remove(favorite);
                                if (selectedFavorites.isEmpty()) {
                                    setState(FavoritesState.INITIAL);
                                }
                            }else {
                                selectedFavorites.add(favorite);
                                if (selectedFavorites.size() == 1) {
                                    setState(FavoritesState.FAVORITES_SELECTED);
                                }
                            }
                            callback.complete();

                            // Rebuilt after callback.complete() so that the row's captured selected
                            // flag and its colours match the new selection.
                            refreshList();
                        }
                    }));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    @NonNull
    CacheTypes.Type getPageType() {
        return CacheTypes.Type.FAVORITES;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_USER_FAVORITES;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_user_favorites;
    }

    @Override
    protected void initComponents(final View rootView) {
        final ListView mainList = (ListView)rootView.findViewById(R.id.subpage_onboarding_user_favorites_listview);
        mainList.setDivider(null);
        mainList.setDividerHeight(0);

        // List-level item clicks are disabled, and the listener set on each row's params handles
        // taps instead.
        adapter = new UIBlocksAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {
            @Override
            protected boolean isItemEnabled(final int position) {
                return false;
            }
        };
        mainList.setAdapter(adapter);

        notNowButton = rootView.findViewById(R.id.subpage_onboarding_user_favorites_not_now_button);
        // Leaves this step without saving and without the welcome page.
        notNowButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ONBOARDING_MAYBE_LATER_BUTTON) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                goToNextPage(false);
                callback.complete();
            }
        });

        progressBar = rootView.findViewById(R.id.subpage_onboarding_user_favorites_button_progressbar);

        nextButton = (TextView)rootView.findViewById(R.id.subpage_onboarding_user_favorites_next_button);
        nextButton.setOnClickListener(new ClickListener(AnalyticsEvent2.WELCOME_SETUP_NEXT) {
            @Override
            public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                saveFavorites();
                callback.complete();
            }
        });
    }

    /**
     * Shows the wait view and requests favorites, and both outcomes switch to the UI thread before
     * touching fields or views. A null result runs onComplete and offers Retry or Skip, but only
     * if a user is still signed in. Otherwise the selection is reset and the list refilled through
     * filterFavorites. If nothing qualifies the page is skipped with the welcome page; if not, the
     * rows are built, the state returns to INITIAL and onComplete runs.
     */
    @Override
    protected void refreshUIImpl(@UiThread @NonNull final Runnable onComplete) {
        setWaitViewVisible(true);
        controller.getUserDataSync().loadFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> userFavoritesResource) {
                if (userFavoritesResource == null) {
                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onComplete.run();

                            if (controller.getSessionManager().getCurrentUser() != null) { // User may have logged out
                                showRetryError();
                            }
                        }
                    });

                    return;
                }

                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedFavorites.clear();
                        favorites.clear();
                        favorites.addAll(filterFavorites(userFavoritesResource.resourcesList));

                        if (favorites.isEmpty()) {
                            goToNextPage(true);

                        }else {
                            refreshList();

                            setState(FavoritesState.INITIAL);
                            onComplete.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * The favorites are reloaded each time the view is added, which also discards any earlier
     * selection.
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }
}
