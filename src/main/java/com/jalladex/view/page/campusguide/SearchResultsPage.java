/*
 * A global search overlay. It turns Search rows from the webservice into list entries and sends a
 * tapped row to the screen for its kind. Each row's obj_type string drives three matching chains
 * of cases: the placeholder icon, the type label shown before the title, and the action taken on
 * selection. Some kinds open a page straight from the row id. Events, jobs, campus links, wall
 * threads and wall comments are fetched first, and a page opens only if the fetch returns an
 * object; otherwise an error is shown for the returned code. searchResources unwraps the
 * webservice list for the base overlay, and matchesUser rejects null rows and the "user" row whose
 * id equals the given user id.
 */
package com.jalladex.view.page.campusguide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Search;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.campusmap.PoiFilter;
import com.jalladex.view.campusmap.PoiListPage;
import com.jalladex.view.events.CampusEventPage;
import com.jalladex.view.pages.jobs.JobListingPage;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.pages.resources.ResourcePage;
import com.jalladex.view.search.SearchOverlayPage;
import com.jalladex.view.pages.campusservices.CampusServicePage;
import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.page.community.wall.comments.CampusWallThreadCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostParams;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import app.imaging.ImageLoader;

import java.util.List;

/**
 * Supplies the Search-specific hooks that SearchOverlayPage calls: hint and empty text, image,
 * title, subtitle, type label, item id, the query request and the per-row selection action.
 */
public class SearchResultsPage extends SearchOverlayPage<Search> {

    protected SearchResultsPage(MainViewController mainView) {
        super(mainView);
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.GLOBAL_SEARCH;
    }

    @Override
    @NonNull
    protected String getSearchHint() {
        return controller.getMainActivity().getString(R.string.search);
    }

    /**
     * A non-blank img_url from the server wins. Otherwise ImageLoader.toResourceKey turns the
     * type-specific bundled drawable into a key, so both cases come back as one String.
     */
    @Override
    protected String getImageUrl(@NonNull Search item) {
        if (! GeneralUtils.isBlank(item.img_url)) {
            return item.img_url;
        }

        return ImageLoader.toResourceKey(getPlaceholderIcon(item));
    }

    /**
     * Starts from the generic placeholder and only replaces it on a recognised obj_type. A null
     * item and any type not listed here, such as "campus_poi", keep that generic icon.
     */
    private static int getPlaceholderIcon(Search item) {
        int imageRes = R.drawable.ic_search_result_placeholder;
        if (item == null) {
            return imageRes;
        }
        else if ("campus_service".equals(item.obj_type)) {
            imageRes = R.drawable.ic_search_result_placeholder_hint_service;
        }
        else if ("event".equals(item.obj_type)) {
            imageRes = R.drawable.ic_search_result_placeholder_hint_event;
        }
        else if ("job_listing".equals(item.obj_type)) {
            imageRes = R.drawable.ic_search_result_placeholder_hint_job;
        }
        else if ("campus_link".equals(item.obj_type) || "resource".equals(item.obj_type)) {
            imageRes = R.drawable.ic_search_result_placeholder_hint_link;
        }
        else if ("store".equals(item.obj_type)) {
            // Store rows are split by category the same way as in getLeadingText, so the icon and
            // the label agree. A change to one split needs the same change in the other.
            if (item.category == -1) {
                imageRes = R.drawable.ic_search_result_placeholder_hint_campus_club;
            }
            else if (item.category == 16) {
                imageRes = R.drawable.ic_search_result_placeholder_hint_athletics_club;
            }
            else {
                imageRes = R.drawable.ic_search_result_placeholder_hint_store;
            }
        }
        else if ("user".equals(item.obj_type)) {
            imageRes = R.drawable.ic_search_result_placeholder_hint_user;
        }
        else if ("campus_thread".equals(item.obj_type) || "campus_comment".equals(item.obj_type) ||
                "group_thread".equals(item.obj_type) || "group_comment".equals(item.obj_type) ||
                "channel_top_level_post".equals(item.obj_type) || "channel_sub_level_post".equals(item.obj_type)) {
            imageRes = R.drawable.ic_search_result_placeholder_hint_post;
        }

        return imageRes;
    }

    @Override
    @Nullable
    protected String getNoResultsText() {
        return controller.getMainActivity().getString(R.string.no_search_results);
    }

    @Override
    protected int getItemId(@NonNull Search item) {
        return item.id;
    }

    @Override
    protected void onResourceSelected(@NonNull final Search searchItem) {

        // Stays null in branches that open a page or link at once. Only the branches that issue a
        // fetch assign it, and the check after the chain depends on that.
        GetRequestCallBack callBack = null;

        // Each comparison calls equals on obj_type itself, and the first matching branch wins.
        final boolean isCampusService = searchItem.obj_type.equals("campus_service");
        final boolean isEvent = searchItem.obj_type.equals("event");
        final boolean isJob = searchItem.obj_type.equals("job_listing");
        final boolean isCampusUrl = searchItem.obj_type.equals("campus_link");

        if (isCampusService) {
            openPage(new CampusServicePage(mainView, searchItem.id));
        }
        else if (isEvent) {
            // The fetched Event only confirms that the event loads. The page is still built from
            // searchItem.id, not from the result.
            callBack = new GetRequestCallBack<Event>() {
                @Override
                protected void requestResult(@Nullable Event result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        openPage(new CampusEventPage(mainView, searchItem.id));
                    }
                }
            };
            controller.getWebserviceAPISubController().getEvent(searchItem.id, callBack);
        }
        else if (isJob) {
            // Unlike the event branch, the job page receives the fetched JobListing object itself.
            callBack = new GetRequestCallBack<JobListing>() {
                @Override
                protected void requestResult(@Nullable JobListing result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        openPage(new JobListingPage(mainView, result));
                    }
                }
            };
            controller.getWebserviceAPISubController().getCampusJobListing(searchItem.id, callBack);
        }
        else if (isCampusUrl) {
            // A campus link does not open as a page. The loaded CampusLink is passed to
            // CampusLinksPage.openLink.
            callBack = new GetRequestCallBack<CampusLink>() {
                @Override
                protected void requestResult(@Nullable CampusLink result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        CampusLinksPage.openLink(mainView, result);
                    }
                }
            };
            controller.getWebserviceAPISubController().getCampusLink(searchItem.id, callBack);
        }
        else if (searchItem.obj_type.equals("store")) {
            mainView.showPage(new StoreItemPage(mainView, searchItem.id));
        }
        else if (searchItem.obj_type.equals("campus_poi")) {
            // Opens the POI list narrowed to the single POI in this row. Integer.valueOf boxes the
            // int id for the filter setter.
            PoiFilter filter = new PoiFilter();
            filter.setPoiId(Integer.valueOf(searchItem.id));
            mainView.showPage(new PoiListPage(mainView, filter));
        }
        else if (searchItem.obj_type.equals("user")) {
            ChannelPermissions.show(mainView, searchItem.id);
        }
        else if (searchItem.obj_type.equals("campus_thread")) {
            // Opens the thread page by the id of the fetched thread, not by the row id.
            callBack = new GetRequestCallBack<CampusWallThread>() {
                @Override
                protected void requestResult(@Nullable CampusWallThread result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        openPage(new CampusWallThreadCommentsPage(mainView, result.id));
                    }
                }
            };
            controller.getWebserviceAPISubController().getCampusWallThread(searchItem.id, callBack);
        }
        else if (searchItem.obj_type.equals("campus_comment")) {
            // The search row carries only the comment's own id. The comment is fetched to learn
            // its parent campus_thread_id, and the thread page then opens with the comment id as
            // well.
            callBack = new GetRequestCallBack<CampusWallComment>() {
                @Override
                protected void requestResult(@Nullable CampusWallComment result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        openPage(new CampusWallThreadCommentsPage(mainView, result.campus_thread_id, result.id));
                    }
                }
            };
            controller.getWebserviceAPISubController().getCampusWallComment(searchItem.id, callBack);
        }
        else if (searchItem.obj_type.equals("group_thread")) {
            callBack = new GetRequestCallBack<SocialGroupThread>() {
                @Override
                protected void requestResult(@Nullable SocialGroupThread result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        openPage(new SocialGroupCommentsPage(mainView, result.id));
                    }
                }
            };
            controller.getWebserviceAPISubController().getSocialGroupThread(searchItem.id, callBack);
        }
        else if (searchItem.obj_type.equals("group_comment")) {
            // Same pattern as campus comments: group_thread_id comes from the fetched comment and
            // locates the parent thread.
            callBack = new GetRequestCallBack<SocialGroupComment>() {
                @Override
                protected void requestResult(@Nullable SocialGroupComment result, int errorCode, String errorMessage) {
                    if (result == null) {
                        controller.showError(errorCode);
                    }
                    else {
                        openPage(new SocialGroupCommentsPage(mainView, result.group_thread_id, result.id));
                    }
                }
            };
            controller.getWebserviceAPISubController().getSocialGroupComment(searchItem.id, callBack);
        }
        else if (searchItem.obj_type.equals("channel_top_level_post")) {
            // Channel posts open without a fetch. The params object is built from the row id
            // alone.
            openPage(new ChannelPostCommentsPage(mainView, ChannelPostParams.forTopLevelPost(searchItem.id)));
        }
        else if (searchItem.obj_type.equals("channel_sub_level_post")) {
            openPage(new ChannelPostCommentsPage(mainView, ChannelPostParams.forSubLevelPost(searchItem.id, Integer.valueOf(searchItem.id))));
        }
        else if (searchItem.obj_type.equals("resource")) {
            openPage(new ResourcePage(mainView, searchItem.id));
        }

        // Runs once, after the request has been issued, and only in the fetch branches. An
        // obj_type matching no branch falls through to here with a null callBack and does nothing.
        if (callBack != null) {
            callBack.waitForRequestCompletion();
        }
    }

    @Override
    protected String getTitle(@NonNull Search item) {
        return item.name;
    }

    @Override
    protected String getSubtitle(@NonNull Search item) {
        return item.description;
    }

    @Override
    protected String getLeadingText(@NonNull Search item) {

        // Declared final so every branch must assign it exactly once. The value -1 marks a type
        // with no label.
        final int typeLabelId;

        if (item.obj_type.equals("campus_service")) {
            typeLabelId = R.string.search_result_type_campus_service;
        }
        else if (item.obj_type.equals("event")) {
            typeLabelId = R.string.search_result_type_event;
        }
        else if (item.obj_type.equals("job_listing")) {
            typeLabelId = R.string.search_result_type_job_opportunity;
        }
        else if (item.obj_type.equals("campus_link")) {
            typeLabelId = R.string.search_result_type_link;
        }
        else if (item.obj_type.equals("store")) {
            // For example, a store row with category 16 gets the athletics club label, category -1
            // gets the campus club label, and any other category gets the plain store label.
            if (item.category == -1) {
                typeLabelId = R.string.search_result_type_campus_club;
            }
            else if (item.category == 16) {
                typeLabelId = R.string.search_result_type_athletics_club;
            }
            else {
                typeLabelId = R.string.search_result_type_store;
            }
        }
        else if (item.obj_type.equals("campus_poi")) {
            // A "campus_poi" row with category 3 shows the bus route label. Every other POI
            // category shows the location label.
            if (item.category == 3) {
                typeLabelId = R.string.search_result_type_bus_route;
            }
            else {
                typeLabelId = R.string.search_result_type_location;
            }
        }
        else if (item.obj_type.equals("user")) {
            typeLabelId = R.string.search_result_type_profile;
        }
        else if (item.obj_type.equals("campus_thread") || item.obj_type.equals("group_thread")) {
            typeLabelId = R.string.search_result_type_wall_post;
        }
        else if (item.obj_type.equals("campus_comment") || item.obj_type.equals("group_comment")) {
            typeLabelId = R.string.search_result_type_wall_post_comment;
        }
        else if (item.obj_type.equals("channel_top_level_post")) {
            typeLabelId = R.string.search_result_type_wall_post;
        }
        else if (item.obj_type.equals("channel_sub_level_post")) {
            typeLabelId = R.string.search_result_type_wall_post_comment;
        }
        else if (item.obj_type.equals("resource")) {
            typeLabelId = R.string.search_result_type_resource;
        }
        else {
            typeLabelId = -1;
        }

        // Unknown types produce an empty string rather than null, so the caller always receives a
        // String.
        return ((typeLabelId == -1)? "": controller.getMainActivity().getString(typeLabelId));
    }

    @Override
    protected void searchResources(String query, final ResultCallback<List<Search>> callBack){
        // The webservice wraps results in ResourcesListResource. Only its resourcesList is handed
        // on, and a null response is passed on as a null result.
        controller.getWebserviceAPISubController().getSearchResults(query, new GetRequestCallBack<ResourcesListResource<Search>>() {
            @Override
            protected void requestResult(ResourcesListResource<Search> resource) {
                if (resource == null) {
                    callBack.result(null);
                }
                else {
                    callBack.result(resource.resourcesList);
                }
            }
        });
    }

    /**
     * For example, with userId 42 a row {"user", 42} is rejected, while {"event", 42} and {"user",
     * 7} are kept.
     */
    @Override
    protected boolean matchesUser(int userId, Search search) {
        // Null rows are never listed, nor the "user" row of the signed-in user.
        return (search != null) && !("user".equals(search.obj_type) && search.id == userId);
    }
}
