/*
 * Shows the comments under a channel post, with a footer for adding one. initComponents asks
 * ChannelPostParams to load the post and hand it to PostLoadListener, which runs setupViews on the
 * UI thread. setupViews connects the footer to postComment, builds the comment list and listens
 * for membership changes. Each post synchronization and each membership change reruns
 * updateCommentsVisibility on the UI thread. That method shows or hides the footer according to
 * channel permission and switches the title between comments and wall post. Until the post loads,
 * the title reads loading and no post id is reported.
 */
package com.jalladex.view.page.community.wall.comments;

import app.imaging.ListViewAdapter;
import app.core.model.listener.ModelListener;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.studentlifemobileapi.resource.AbstractChannelPost;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.discussion.list.ChannelCommentList;
import com.jalladex.view.discussion.list.ChannelPostList;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.social.SocialPageBase;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.ResultCallback;

import java.util.List;

public final class ChannelPostCommentsPage extends SocialPageBase {
	/**
	 * Gives the highlighted post id at construction and the post itself once loaded. getPost() can
	 * return null before that.
	 */
	@NonNull private final ChannelPostParams postProvider;
	
	private WriteNewCommentFooterView commentFooterView;
	private ChannelCommentList commentsAdapterHolder;
	/**
	 * A helper list handed to the comment list. Its refreshes go to the comment list, and its own
	 * page loading does nothing.
	 */
	private final ChannelPostList commentsContainerHelper;

	public ChannelPostCommentsPage(MainViewController mainViewController, @NonNull ChannelPostParams postProvider) {
		super(mainViewController, postProvider.highlightedPostId);
		this.postProvider = postProvider;
		this.commentsContainerHelper = new ChannelPostList(this.mainView, this, new PullToRefreshListViewContainer(controller.getMainActivity()), null) {
			@Override
			public void notifyDataSetChanged() {
				// Before setupViews has built the comment list there is nothing to refresh.
				if (commentsAdapterHolder == null) return;
				commentsAdapterHolder.notifyDataSetChanged();
			}
			
			@Override
			protected void loadPosts(int page, int pageSize, Runnable onSuccess, Runnable onFailure) {}
		};
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_post_comments;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANNEL_POST_COMMENTS;
	}
	
	@Override
	protected @Nullable Integer getLogEventPageViewedExtraId() {
		// The post can be null before loading, so page-view logs then carry no extra id.
		AbstractChannelPost post = postProvider.getPost();
		return (post == null ? null :
			Integer.valueOf(post.id));
	}
	
	@Override
	protected int getTitleStringResId() {
		// Only a placeholder: updateCommentsVisibility sets the real title once the post is known.
		return R.string.loading;
	}
	
	@Override
	protected void getViewedNotification(List<Pair<NotificationType, Integer>> acc) {
		AbstractChannelPost post = postProvider.getPost();
		// Nothing is reported until the post has loaded, because both kinds are keyed by the post
		// id.
		if (post == null) return;
		
		acc.add(new Pair<NotificationType, Integer>(NotificationType.NEW_CHANNEL_SUB_LEVEL_POST, Integer.valueOf(post.id)));
		acc.add(new Pair<NotificationType, Integer>(NotificationType.REACTION_TO_CHANNEL_SUB_LEVEL_POST, Integer.valueOf(post.id)));
	}
	
	@Override
	public void initComponents(View rootView) {
		// setupViews runs only from PostLoadListener, so every path to a built page goes through
		// loadPost.
		postProvider.loadPost(controller, new PostLoadListener(this, rootView));
	}
	
	private @NonNull AbstractRequestCallBack<?> postComment(String text, List<String> imageUrls) {
		AbstractChannelPost post = postProvider.getPost();
		// When no post is loaded, both ids fall back to 0 and the request is still sent with them.
		int channelId = (post == null ? 0 : post.channel_id);
		int postId = (post == null ? 0 : post.id);
		
		PostRequestCallBack<ChannelPost> requestCallBack = new PostRequestCallBack<ChannelPost>();
		controller.getWebserviceAPISubController().postChannelPostComment(channelId, postId, text, imageUrls, requestCallBack);
		return requestCallBack;
	}
	
	private void setupViews(View rootView, final @NonNull ChannelPost post) {
		
		commentFooterView = (WriteNewCommentFooterView) rootView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		// The submitter's callbacks read commentsAdapterHolder when they run, not when they are
		// created, so it can be assigned further down in this method.
		commentFooterView.setup(controller, this, rootView, new WriteNewCommentFooterView.CommentSubmitter() {
			@Override
			protected Integer getCharLimit() {
				// A fixed limit, whereas the campus and group pages ask getPostCharLimit.
				return 750;
			}
			
			@Override
			protected @NonNull AbstractRequestCallBack<?> createRequestCallBack(String text, List<String> imageUrls) {
				return ChannelPostCommentsPage.this.postComment(text, imageUrls);
			}

			@Override
			protected void onCommentPosted() {
				// the new comment shows at the bottom and the post's counts follow
				commentsAdapterHolder.loadFirstPage(null);
				commentsAdapterHolder.synchronizePost(null);
			}
		});
		
		// Joining or leaving a channel can change comment permission, so visibility and the title
		// are recomputed.
		addModelListener(new ModelListener() {
			@Override
			public void onMembershipsChanged() {
				updateOnUiThread(post);
			}
		});
		
		final PullToRefreshListViewContainer pullToRefreshListViewContainer = ((PullToRefreshListViewContainer) rootView.findViewById(R.id.campus_feed_thread_comments_list));
		
		commentsAdapterHolder = new ChannelCommentList(mainView, this, pullToRefreshListViewContainer, commentsContainerHelper,
				post, notifiedPostId) {
			@Override
			public void synchronizePost(Runnable onPostSynchronizationCompleted) {
				// Each synchronization first queues a permission recheck on the UI thread, then
				// runs the base synchronization.
				updateOnUiThread(post);
				super.synchronizePost(onPostSynchronizationCompleted);
			}
		};
		
		pullToRefreshListViewContainer.setAdapter(new ListViewAdapter(commentsAdapterHolder));
		// The first page is requested only after the adapter is attached.
		commentsAdapterHolder.loadFirstPage(null);
		
		setWaitViewVisible(false);
	}
	
	private void updateOnUiThread(final ChannelPost post) {
		// View and title changes must happen on the UI thread; this posts them there, or runs them
		// at once if already on it.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCommentsVisibility(post);
			}
		});
	}
	
	private void updateCommentsVisibility(ChannelPost post) {
		int titleStringId;
		
		// Example: permission granted for post.channel_id shows the footer with the title
		// comments. Permission refused hides the footer and titles the page wall post.
		if (ChannelPermissions.canCommentInChannel(controller, post.channel_id)) {
			commentFooterView.setVisibility(View.VISIBLE);
			titleStringId = R.string.comments;
		} else {
			commentFooterView.setVisibility(View.GONE);
			titleStringId = R.string.wall_post;
		}
		
		setTitleComponentText(titleStringId);
	}

	/** Builds the page once the post is there; a post that cannot be read closes the page. */
	private static final class PostLoadListener implements ResultCallback<ChannelPost> {
		/**
		 * The page is kept so the result can set it up or close it. isKilled stops work on a page
		 * that has already closed.
		 */
		private final ChannelPostCommentsPage page;
		private final View rootView;

		PostLoadListener(ChannelPostCommentsPage page, View rootView) {
			this.page = page;
			this.rootView = rootView;
		}

		@Override
		public void result(@Nullable final ChannelPost post) {
			// The load result may come off the UI thread, so view work is posted there.
			page.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A page closed during the load is left untouched.
					if (page.isKilled()) return;
					if (post == null) {
						page.closeSubPageWithHttpErrorCode(404);
					} else {
						page.setupViews(rootView, post);
					}
				}
			});
		}
	}
}
