/*
 * Shows the comments of a social group thread, with a footer for adding one. The page is given the
 * thread or only its id. With only the id, initComponents fetches the thread and
 * GroupThreadLoadListener runs setupViews on the UI thread. setupViews connects the footer to
 * postComment, with a character limit taken from the thread's group. It builds the comment list
 * and listens for membership changes. Membership changes, post synchronizations, and page loads
 * with someFlags equal to 1 all reach updateFooterVisibility through updateOnUiThread. That method
 * compares the user's member type in the group with the group's minimum for commenting, then sets
 * the footer and the title to match.
 */
package com.jalladex.view.page.community.wall.comments;

import app.imaging.ListViewAdapter;
import app.core.model.listener.ModelListener;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.discussion.list.SocialGroupCommentList;
import com.jalladex.view.discussion.list.SocialGroupThreadList;
import com.jalladex.view.social.SocialPageBase;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import java.util.List;

public final class SocialGroupCommentsPage extends SocialPageBase {
    private WriteNewCommentFooterView commentFooterView;
    /**
     * Built in setupViews, so it is null while the thread is still being fetched.
     */
    private SocialGroupCommentList commentsAdapterHolder;
    /**
     * Null when the page was opened by id only.
     */
    private final SocialGroupThread thread;
    /**
     * Known from construction, so notifications can be reported before the thread loads.
     */
    private final int threadId;
    /**
     * A helper list handed to the comment list. Its refreshes are redirected to the comment list,
     * and its own loadPosts does nothing.
     */
    private final SocialGroupThreadList commentsContainerHelper;

    public SocialGroupCommentsPage(MainViewController mainViewController, SocialGroupThread thread) {
        this(mainViewController, thread.id, thread, null);
    }

    public SocialGroupCommentsPage(MainViewController mainViewController, int threadId, Integer notifiedPostId) {
        this(mainViewController, threadId, null, notifiedPostId);
    }

    public SocialGroupCommentsPage(MainViewController mainViewController, int threadId) {
        this(mainViewController, threadId, null, null);
    }

    private SocialGroupCommentsPage(MainViewController mainViewController, int threadId, SocialGroupThread socialGroupThread, Integer notifiedPostId) {
        super(mainViewController, notifiedPostId);
        this.threadId = threadId;
        this.thread = socialGroupThread;
        this.commentsContainerHelper = new SocialGroupThreadList(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getMainActivity()), null) {
            @Override
            public void notifyDataSetChanged() {
                // No comment list exists before setupViews, so there is nothing to refresh yet.
                if (SocialGroupCommentsPage.this.commentsAdapterHolder == null) {
                    return;
                }
                SocialGroupCommentsPage.this.commentsAdapterHolder.notifyDataSetChanged();
            }

            @Override
            protected void loadPosts(int page, int pageSize, Runnable onSuccess, Runnable onFailure) {
            }
        };
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_wall_post_comments;
    }

    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.CLASS_WALL_COMMENTS;
    }

    @Override
    protected int getTitleStringResId() {
        // Placeholder until updateFooterVisibility sets comments or wall post.
        return R.string.loading;
    }

    @Override
    public void initComponents(View view) {
        // The thread is copied into a local variable and checked once, so a thread passed in is
        // used directly and only a missing one is fetched.
        SocialGroupThread socialGroupThread = this.thread;
        if (socialGroupThread == null) {
            // With only an id, setupViews runs later, from GroupThreadLoadListener on the UI
            // thread.
            this.controller.getWebserviceAPISubController().getSocialGroupThread(this.threadId, new GroupThreadLoadListener(this, view));
        } else {
            setupViews(view, socialGroupThread);
        }
    }

    @Override
    protected void getViewedNotification(List<Pair<NotificationType, Integer>> list) {
        // Both kinds are keyed by threadId, not by the group.
        list.add(new Pair<>(NotificationType.NEW_SOCIAL_GROUP_COMMENT, Integer.valueOf(this.threadId)));
        list.add(new Pair<>(NotificationType.NEW_SOCIAL_GROUP_COMMENT_LIKE, Integer.valueOf(this.threadId)));
    }

    private @NonNull AbstractRequestCallBack<?> postComment(String text, List<String> imageUrls) {
        PostRequestCallBack<SocialGroupComment> requestCallBack = new PostRequestCallBack<>();
        // The target is identified by threadId alone; the first argument is passed as null.
        this.controller.getWebserviceAPISubController().postSocialGroupThreadComment(null, this.threadId, text, imageUrls, requestCallBack);
        return requestCallBack;
    }

    private void setupViews(View view, @NonNull final SocialGroupThread socialThread) {
        this.commentFooterView = (WriteNewCommentFooterView) view.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
        // The submitter's callbacks read commentsAdapterHolder when they run, so assigning it
        // further down in this method is enough.
        this.commentFooterView.setup(this.controller, this, view, new WriteNewCommentFooterView.CommentSubmitter() {
            @Override
            protected Integer getCharLimit() {
                // The limit is looked up for the thread's group_id, whereas the campus page passes
                // null.
                return SocialPageBase.getPostCharLimit(SocialGroupCommentsPage.this.controller, Integer.valueOf(socialThread.group_id));
            }

            @Override
            protected @NonNull AbstractRequestCallBack<?> createRequestCallBack(String text, List<String> imageUrls) {
                return SocialGroupCommentsPage.this.postComment(text, imageUrls);
            }

            @Override
            protected void onCommentPosted() {
                // the new comment shows at the bottom and the post's counts follow
                commentsAdapterHolder.loadFirstPage(null);
                commentsAdapterHolder.synchronizePost(null);
            }
        });
        // A membership change can change the user's member type, so the footer and title are
        // recomputed.
        addModelListener(new ModelListener() {
            @Override
            public void onMembershipsChanged() {
                SocialGroupCommentsPage.this.updateOnUiThread(socialThread);
            }
        });
        PullToRefreshListViewContainer pullToRefreshListViewContainer = (PullToRefreshListViewContainer) view.findViewById(R.id.campus_feed_thread_comments_list);
        // Subclassed so that synchronizing the post, and loading with someFlags equal to 1, also
        // recheck comment permission.
        this.commentsAdapterHolder = new SocialGroupCommentList(this.mainView, this, pullToRefreshListViewContainer, this.commentsContainerHelper, socialThread, this.notifiedPostId) {
            @Override
            public void synchronizePost(Runnable runnable) {
                // The permission recheck is queued on the UI thread before the base
                // synchronization runs.
                SocialGroupCommentsPage.this.updateOnUiThread(socialThread);
                super.synchronizePost(runnable);
            }

            @Override
            protected void loadPage(int someFlags, int someId, Runnable onSuccess, Runnable onError, ResultCallback<List<SocialGroupComment>> resultCallback) {
                // When someFlags is 1, the post is synchronized first, which also rechecks the
                // footer through the override above. The base load then runs unchanged. Any other
                // value goes straight to the base load.
                if (someFlags == 1) {
                    synchronizePost(null);
                }
                super.loadPage(someFlags, someId, onSuccess, onError, resultCallback);
            }
        };
        pullToRefreshListViewContainer.setAdapter(new ListViewAdapter(this.commentsAdapterHolder));
        // The first page is requested only after the adapter is attached to the list view.
        this.commentsAdapterHolder.loadFirstPage(null);
        setWaitViewVisible(false);
    }

    /**
     * The footer and title must be changed on the UI thread; runOnUiThread posts the update there,
     * or runs it at once if already on it.
     */
    private void updateOnUiThread(final SocialGroupThread socialThread) {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialGroupCommentsPage.this.updateFooterVisibility(socialThread);
            }
        });
    }

    private void updateFooterVisibility(SocialGroupThread socialGroupThread) {
        int titleResId;
        // Looks up the group in the user's own content. A group the user's content does not hold
        // comes back null.
        SocialGroup group = this.controller.getModel().getUserContent().getSocialGroupById(Integer.valueOf(socialGroupThread.group_id));
        // Example: member_type 1 against min_commenting_member_type 2 hides the footer and titles
        // the page wall post. With 2 against 2, the footer is shown and the title reads comments.
        // An unknown group also counts as not allowed.
        if (group == null || group.member_type < group.min_commenting_member_type) {
            this.commentFooterView.setVisibility(View.GONE);
            titleResId = R.string.wall_post;
        } else {
            this.commentFooterView.setVisibility(View.VISIBLE);
            titleResId = R.string.comments;
        }
        setTitleComponentText(titleResId);
    }

	/** Builds the page once the thread is read; a thread that cannot be read closes the page. */
	private static final class GroupThreadLoadListener extends GetRequestCallBack<SocialGroupThread> {
		/**
		 * The page is kept so the result can set it up or close it. isKilled guards against a page
		 * that has already closed.
		 */
		private final SocialGroupCommentsPage page;
		private final View rootView;

		GroupThreadLoadListener(SocialGroupCommentsPage page, View rootView) {
			this.page = page;
			this.rootView = rootView;
		}

		@Override
		protected void requestResult(@Nullable final SocialGroupThread result) {
			// The fetch result may arrive off the UI thread, so view work is posted there.
			page.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A page closed while the fetch ran is left as it is.
					if (page.isKilled()) return;
					if (result == null) {
						page.closeSubPageWithHttpErrorCode(404);
					} else {
						page.setupViews(rootView, result);
					}
				}
			});
		}
	}
}
