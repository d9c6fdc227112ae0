/*
 * Shows the comments under one campus wall thread and lets the user add a comment from a footer.
 * The page is given either the thread object or only its id. With only the id, initComponents
 * fetches the thread, and ThreadLoadListener calls setupViews once the thread arrives on the UI
 * thread. setupViews builds the comment list and connects the footer's submitter to postComment.
 * It also keeps footer visibility in step with the thread's post category: updateOnUiThread reruns
 * the check on every post synchronization and every category change.
 */
package com.jalladex.view.page.community.wall.comments;

import app.imaging.ListViewAdapter;
import app.core.model.listener.ModelListener;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.discussion.list.CampusWallCommentList;
import com.jalladex.view.discussion.list.CampusWallThreadList;
import com.jalladex.view.social.SocialPageBase;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import java.util.List;

public final class CampusWallThreadCommentsPage extends SocialPageBase {
	/**
	 * Looked up in the layout by setupViews, so it stays null until the thread is available.
	 */
	private WriteNewCommentFooterView commentFooterView;
	
	/**
	 * Built in setupViews, so it stays null while the thread is still being fetched. The helper's
	 * notifyDataSetChanged override checks for that null.
	 */
	private CampusWallCommentList commentsAdapterHolder;
	
	/**
	 * Null when the page was opened by id; initComponents then fetches the thread instead of using
	 * this field.
	 */
	private final CampusWallThread thread;
	
	private final int threadId;
	
	/**
	 * A thread list used only as a helper handed to the comment list. Its notifyDataSetChanged is
	 * redirected to the comment list, and its own page loading does nothing.
	 */
	private final CampusWallThreadList commentsContainerHelper;
	
	public CampusWallThreadCommentsPage(MainViewController mainViewController, int threadId, @Nullable Integer notifiedPostId) {
		this(mainViewController, threadId, null, notifiedPostId);
	}
	
	public CampusWallThreadCommentsPage(MainViewController mainViewController, CampusWallThread thread) {
		this(mainViewController, thread.id, thread, null);
	}
	
	private CampusWallThreadCommentsPage(MainViewController mainViewController, int threadId, CampusWallThread thread, @Nullable Integer notifiedPostId) {
		// notifiedPostId is kept by SocialPageBase and later passed to the comment list in
		// setupViews.
		super(mainViewController, notifiedPostId);
		
		this.threadId = threadId;
		this.thread = thread;
		
		this.commentsContainerHelper = new CampusWallThreadList(this.mainView, this, new PullToRefreshListViewContainer(controller.getMainActivity()), notifiedPostId) {
			@Override
			public void notifyDataSetChanged() {
				// A refresh that comes before setupViews has built the comment list has nothing to
				// update yet.
				if (commentsAdapterHolder == null) return;
				commentsAdapterHolder.notifyDataSetChanged();
			}
			
			@Override
			protected void loadPosts(int page, int pageSize, Runnable onSuccess, Runnable onFailure) { /* do nothing */ }
		};
	}
	
	public CampusWallThreadCommentsPage(MainViewController mainViewController, int threadId) {
		this(mainViewController, threadId, null, null);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_post_comments;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_FEED_COMMENT;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.comments;
	}
	
	@Override
	public void initComponents(View rootView) {
		// A missing thread is fetched by id. The list, footer and listener are then built later,
		// from ThreadLoadListener, rather than right away as in the else branch.
		if (thread == null) {
			controller.getWebserviceAPISubController().getCampusWallThread(threadId, new ThreadLoadListener(this, rootView));
		} else {
			setupViews(rootView, thread);
		}
	}
	
	@Override
	protected void getViewedNotification(List<Pair<NotificationType, Integer>> acc) {
		// Uses threadId, which is known from construction, so both notification kinds are reported
		// even before the thread has loaded.
		acc.add(new Pair<>(NotificationType.NEW_CAMPUS_WALL_COMMENT, this.threadId));
		acc.add(new Pair<>(NotificationType.NEW_CAMPUS_WALL_COMMENT_LIKE, this.threadId));
	}
	
	/**
	 * Sends the comment request at once and returns its callback to the footer's controller, which
	 * asked for it.
	 */
	private @NonNull AbstractRequestCallBack<?> postComment(String text, List<String> imageUrls) {
		PostRequestCallBack requestCallBack = new PostRequestCallBack<>();
		controller.getWebserviceAPISubController().postCampusWallComment(threadId, text, imageUrls, requestCallBack);
		return requestCallBack;
	}
	
	private void setupViews(View rootView, final CampusWallThread wallThread) {
		final PullToRefreshListViewContainer pullToRefreshListViewContainer = ((PullToRefreshListViewContainer) rootView.findViewById(R.id.campus_feed_thread_comments_list));
		
		commentFooterView = (WriteNewCommentFooterView) rootView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		
		// Subclassed so that every post synchronization also rechecks whether the thread's
		// category allows commenting.
		commentsAdapterHolder = new CampusWallCommentList(mainView, this, pullToRefreshListViewContainer, commentsContainerHelper,
				wallThread, notifiedPostId) {
			@Override
			public void synchronizePost(Runnable onPostSynchronizationCompleted) {
				// The footer check is queued on the UI thread before the base synchronization
				// starts.
				updateOnUiThread(wallThread.post_type);
				super.synchronizePost(onPostSynchronizationCompleted);
			}
		};
		
		pullToRefreshListViewContainer.setAdapter(new ListViewAdapter(commentsAdapterHolder));
		pullToRefreshListViewContainer.getListView().setDivider(null);
		pullToRefreshListViewContainer.getListView().setDividerHeight(0);
		
		commentFooterView.setup(controller, this, rootView, new WriteNewCommentFooterView.CommentSubmitter() {
			@Override
			protected @Nullable Integer getCharLimit() {
				// Campus threads pass no group id, so they get whatever limit getPostCharLimit
				// gives for null.
				return SocialPageBase.getPostCharLimit(controller, null);
			}
			
			@Override
			protected @NonNull AbstractRequestCallBack<?> createRequestCallBack(String text, List<String> imageUrls) {
				return CampusWallThreadCommentsPage.this.postComment(text, imageUrls);
			}

			@Override
			protected void onCommentPosted() {
				// the new comment shows at the bottom and the post's counts follow
				commentsAdapterHolder.loadFirstPage(null);
				commentsAdapterHolder.synchronizePost(null);
			}
		});
		
		// Categories can change after the page is built, so visibility is recomputed from the same
		// post_type.
		addModelListener(new ModelListener() {
			@Override
			public void onPostCategoriesChanged() {
				updateOnUiThread(wallThread.post_type);
			}
		});
		
		// The first page is requested only after the adapter is attached to the list view.
		commentsAdapterHolder.loadFirstPage(null);
		
		setWaitViewVisible(false);
	}
	
	/**
	 * Android views must be changed on the UI thread. runOnUiThread posts the footer update there,
	 * or runs it at once if the caller is already on that thread.
	 */
	private void updateOnUiThread(final int postType) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateFooterVisibility(postType);
			}
		});
	}
	
	private void updateFooterVisibility(int postType) {
		boolean isCommentingAvailable;
		
		SocialPostCategory category =
				controller.getModel()
						.getSchoolInfo()
						.getSocialPostCategoryById(postType);
		
		// Example: an id that school info does not know gives null, so the footer is hidden, just
		// as it is for an integrated category. The title is not touched here and stays at
		// comments.
		isCommentingAvailable = (category != null && !category.is_integrated); // only non integrated categories allow commenting
		
		commentFooterView.setVisibility(isCommentingAvailable ? View.VISIBLE : View.GONE);
	}

	/** Builds the page once the thread is read; a thread that cannot be read closes the page. */
	private static final class ThreadLoadListener extends GetRequestCallBack<CampusWallThread> {
		/**
		 * The page is kept so the result can build its views or close it. isKilled guards against
		 * using a page that has already closed.
		 */
		private final CampusWallThreadCommentsPage page;
		private final View rootView;

		ThreadLoadListener(CampusWallThreadCommentsPage page, View rootView) {
			this.page = page;
			this.rootView = rootView;
		}

		@Override
		protected void requestResult(@Nullable final CampusWallThread result) {
			// The request result may arrive off the UI thread, so all view work is posted there.
			page.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A page that closed while the fetch was running is left alone.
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
