/*
 * Thread list that shows the threads of a single selected social group and an empty-state view for
 * the result. setGroupFilter picks the group and switches dividers and pull-to-refresh on or off;
 * loadPosts then fetches that group's threads, filtered by the wall's current search query.
 * Without a group, or for an unknown group or one whose wall is disabled, each page completes
 * empty and the empty state is hidden. Only the first page's response decides whether the empty
 * state is shown.
 */
package com.jalladex.view.discussion.list;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.socialwall.AbstractPostWall;
import com.jalladex.view.socialwall.EmptyFeedView;

import java.util.ArrayList;

public class SocialGroupThreadList2 extends SocialGroupThreadList {

    /**
     * Wall that owns this list; it supplies the current search query.
     */
    private final AbstractPostWall wall;
    private final EmptyFeedView    emptyFeedView;
    private final PullToRefreshListViewContainer container;
    /**
     * Selected group id; null means no group is selected.
     */
    private Integer groupFilter = null;

    public SocialGroupThreadList2(MainViewController controller, final BasePage page,
                                  final AbstractPostWall threadList,
                                  PullToRefreshListViewContainer threadContainer,
                                  EmptyFeedView emptyFeedView,
                                  Integer scrollToPostId) {
        super(controller, page, threadContainer, scrollToPostId);
        this.wall = threadList;
        this.emptyFeedView = emptyFeedView;
        this.container = threadContainer;
    }

    /**
     * Restricts the list to the threads of a single group; null shows the unfiltered list.
     */
    public void setGroupFilter(Integer selectedGroupID) {
        this.groupFilter = selectedGroupID;

        session.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dividers and pull-to-refresh are enabled only while a group is selected.
                listView.setDividerHeight((groupFilter == null) ? 0 : 1);
                container.setPullToRefreshMotionEnabled(groupFilter != null);
            }
        });
    }

    @Override
    protected void loadPosts(final int pageRequested, final int pageSize, final Runnable beforeRequestProcessing, final Runnable afterRequestProcessing) {

        // The query is read when the request starts, so later edits apply only to later loads.
        final String searchQuery = wall.getSearchQuery();

        // The filter is copied to a local so the whole request uses one group id, even if
        // setGroupFilter changes it meanwhile.
        final Integer socialGroupId = groupFilter;
        if (socialGroupId == null) {
            loadPostsPage(pageRequested, pageSize, beforeRequestProcessing, afterRequestProcessing);
            return;
        }
        SocialGroup socialGroup = session.getModel().getUserContent().getSocialGroupById(socialGroupId);
        // An unknown group or a group with its wall disabled yields an empty page and hides the
        // empty-state view without any request.
        if (socialGroup == null || SocialGroup.isWallDisabled(socialGroup)) {
            onPageLoaded(pageRequested, pageSize, beforeRequestProcessing, afterRequestProcessing, new ArrayList<SocialGroupThread>());
            emptyFeedView.setEmptyState(session.getMainActivity(), false, -1, -1);
            return;
        }

        session.getWebserviceAPISubController().getSocialGroupThreads(socialGroupId, pageRequested, pageSize, searchQuery, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
            @Override
            protected void requestResult(ResourcesListResource<SocialGroupThread> result) {
                SocialGroupThreadList2.this.onPageLoaded(pageRequested, pageSize, beforeRequestProcessing, afterRequestProcessing, result);
                // Only page 1 updates the empty state, so an empty later page does not mark a
                // populated list as empty.
                if (pageRequested == 1) {
                    session.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result (failed request) counts as not empty and hides the
                            // empty state, like a non-empty page.
                            if (result != null && result.resourcesList.isEmpty()) {
                                // A non-empty search query selects the no-search-results text;
                                // otherwise the no-posts text is shown.
                                int stringId = !GeneralUtils.isEmpty(searchQuery) ? R.string.no_search_results : R.string.no_posts;
                                emptyFeedView.setEmptyState(session.getMainActivity(), true, R.drawable.ic_posts_empty, stringId);
                            } else {
                                emptyFeedView.setEmptyState(session.getMainActivity(), false, -1, -1);
                            }
                        }
                    });
                }
            }
        });
    }

    /** No group selected: there is no group wall to show, so the page is empty. */
    private void loadPostsPage(final int page, final int pageSize, final Runnable onSuccess, final Runnable onFailure) {
        // Completes the requested page with an empty list, so paging finishes without a network
        // call.
        onPageLoaded(page, pageSize, onSuccess, onFailure, new ArrayList<SocialGroupThread>());
    }

    @Override
    public void onDataChanged() {
        // Any data change hides the empty-state view.
        emptyFeedView.setEmptyState(session.getMainActivity(), false, -1, -1);
    }

}
