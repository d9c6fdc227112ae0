/*
 * Shows the comments of one social group thread, with a footer for writing new ones that is hidden
 * when the user may not comment in that group. A page is built from a thread id, from an already
 * loaded thread, from PageParams, or from JSON through BUILDER. A model listener registered in the
 * constructor inserts newly posted comments for this thread once the list adapter exists.
 * initComponents takes the thread from PageParams or from the web service, then initComponents2
 * wires the footer, the list adapter and a listener for changes to the group list. Footer
 * visibility and page title are recomputed from the user's group membership before each refresh of
 * the most recent comments and on every group list change.
 */
package com.jalladex.view.page.wall.comments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.InvertedListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.wall.AbstractFeedSubPage;
import com.jalladex.view.page.wall.listadapters.AbstractSocialGroupThreadListViewAdapter;
import com.jalladex.view.page.wall.listadapters.SocialGroupThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThreadCommentsSubPage extends AbstractFeedSubPage{
	/**
	 * Pages rebuilt through BUILDER go through the two-argument constructor, so they carry no
	 * notified post id.
	 */
	public static final PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<SocialGroupThreadCommentsSubPage>() {
		@Override
		public SocialGroupThreadCommentsSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> _params) {
			return new SocialGroupThreadCommentsSubPage(_mainView, (PageParams) _params);
		}
		
		@Override
		public PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> buildPageParams(JSONObject _source) throws JSONException {
			return new PageParams(_source);
		}
	};

	/**
	 * Built with a detached list container, no notified post id and a refreshQuery that does
	 * nothing. It loads no rows itself and is only handed to the comment list adapter.
	 */
	private final AbstractSocialGroupThreadListViewAdapter wallThreadListViewAdapter;
	
	/**
	 * Both this field and writeNewCommentFooterView stay null until initComponents2 runs. That is
	 * why the constructor's listener checks for null.
	 */
	private SocialGroupThreadCommentListAdapter commentsListAdapter;
	private WriteNewCommentFooterView writeNewCommentFooterView;
	
	public SocialGroupThreadCommentsSubPage(MainView _mainView, int _socialGroupThreadId) {
		this(_mainView, _socialGroupThreadId, null);
	}
	
	public SocialGroupThreadCommentsSubPage(MainView _mainView, int _socialGroupThreadId, Integer _notifiedPostId) {
		this(_mainView, new PageParams(_socialGroupThreadId, null), _notifiedPostId);
	}
	
	public SocialGroupThreadCommentsSubPage(MainView _mainView, SocialGroupThread _socialGroupThread) {
		this(_mainView, new PageParams(_socialGroupThread.id, _socialGroupThread), null);
	}
	
	public SocialGroupThreadCommentsSubPage(MainView _mainView, PageParams _params) {
		this(_mainView, _params, null);
	}
	
	public SocialGroupThreadCommentsSubPage(MainView _mainView, PageParams pageParams, Integer _notifiedPostId) {
		super(_mainView, pageParams, _notifiedPostId);
		
		wallThreadListViewAdapter = new AbstractSocialGroupThreadListViewAdapter(mainView, this, new PullToRefreshListViewContainer(controller.getMainActivity()), null) {
			@Override protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) { }
		};
		
		// Registered in the constructor, before any view exists, so a comment can arrive while
		// commentsListAdapter is still null.
		addModelListener(new REModelAdapter() {
			@Override
			public void socialGroupThreadCommentPosted(final SocialGroupComment _socialGroupThreadComment) {
				// The thread check runs on the calling thread, so only comments for this thread
				// are posted to the UI thread.
				if (_socialGroupThreadComment.group_thread_id != getPageParams().socialGroupThreadId)
					return; // not for this thread
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (commentsListAdapter != null) // still loading; the first refresh will fetch it
							commentsListAdapter.insertAtStart(_socialGroupThreadComment);
					}
				});
			}
		});
	}

	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_thread_comments;
	}

	@Override
	protected int getTitleStringResId() {
		// Placeholder title. updateCommentButtonVisibilityRun replaces it with the wall post or
		// comments string once membership has been checked.
		return R.string.loading;
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.CLASS_WALL_COMMENTS;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> _tTagList) {
		_tTagList.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT, getPageParams().socialGroupThreadId));
		_tTagList.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE, getPageParams().socialGroupThreadId));
	}
	
	@Override
	public void initComponents(final View _inflatedView) {
		
		// With no preloaded thread, the thread is fetched by id first. A null result closes the
		// page with the HTTP response code and builds no views.
		if (getPageParams().socialGroupThread == null) {
			controller.getWebserviceAPISubController().getSocialGroupThread(getPageParams().socialGroupThreadId, new GetRequestCallBack<SocialGroupThread>() {
				@Override
				protected void requestResult(@Nullable final SocialGroupThread _socialGroupThread, int _responseCode, String _errorLocalizedMessage) {
					if (_socialGroupThread == null) {
						closeSubPageWithHttpErrorCode(_responseCode);
						return;
					}
					// The request's result is moved onto the UI thread before views are built.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override public void run() { initComponents2(_inflatedView, _socialGroupThread); }
					});
				}
			});
		} else
			initComponents2(_inflatedView, getPageParams().socialGroupThread);
	}
		
	private void initComponents2(final View _inflatedView, final SocialGroupThread _socialGroupThread) {
		// Assigned before the group list listener and the list adapter are created. Both lead to
		// updateCommentButtonVisibilityRun, which dereferences this field.
		writeNewCommentFooterView = (WriteNewCommentFooterView) _inflatedView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		writeNewCommentFooterView.init(controller, this, _inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			@Override
			protected int shareButtonActionBlocking(String _commentText, List<String> _fileIdList) {
				return SocialGroupThreadCommentsSubPage.this.shareButtonActionBlocking(_commentText, _fileIdList);
			}
		});
		// A change in the group list can change the user's member type, so footer visibility and
		// title are recomputed.
		addModelListener(new REModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				updateCommentButtonVisibility(_socialGroupThread);
			}
		});

		PullToRefreshListViewContainer commentsListView = (PullToRefreshListViewContainer) _inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
		commentsListAdapter = new SocialGroupThreadCommentListAdapter(mainView, this, commentsListView, wallThreadListViewAdapter, _socialGroupThread, notifiedPostId) {
			@Override public void refreshMostRecent(Runnable _onRefreshCompleted) {
				updateCommentButtonVisibility(_socialGroupThread); // always refresh the comment button
				super.refreshMostRecent(_onRefreshCompleted);
			}
			
			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, Callback<List<SocialGroupComment>> _queryResult) {
				// Only a range starting at 1 also calls startUpdateSocialGroups on the new-content
				// counter views controller. Every range is then loaded by the parent
				// implementation.
				if (_start == 1)
					controller.getNewContentCounterViewsController().startUpdateSocialGroups();
				super.refreshQuery(_start, _end, _preRunnable, _postRunnable, _queryResult);
			}
		};
		// The list gets the comment adapter wrapped in InvertedListAdapter rather than the adapter
		// itself.
		commentsListView.setAdapter(new InvertedListAdapter(commentsListAdapter));
		// This first refresh goes through the override above, so it also schedules the first
		// footer and title update.
		commentsListAdapter.refreshMostRecent();
		
		setWaitViewVisible(false);
	}
	
	/**
	 * Starts the post and blocks the calling thread until waitForRequestCompletion returns, then
	 * returns the HTTP response code stored by the callback. A one-element array lets the
	 * anonymous callback write a value the method can read, because captured locals must be
	 * effectively final.
	 */
	private int shareButtonActionBlocking(String _commentText, List<String> _fileIdList) {
		
		// If the callback has not stored a code by the time the wait returns, the method returns
		// -2.
		final int[] requestResult = new int[] { -2 };
		
		PostRequestCallBack<SocialGroupComment> cb = new PostRequestCallBack<SocialGroupComment>() {
			@Override protected void requestResult(SocialGroupComment _postedResource, int _responseCode, String _errorLocalizedMessage) {
				requestResult[0] = _responseCode;
			}
		};
		controller.getWebserviceAPISubController().postSocialGroupThreadComment(null, getPageParams().socialGroupThreadId, _commentText, _fileIdList, cb);
		
		cb.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	/**
	 * Always defers the work to the UI thread through runOnUiThread. That lets both the model
	 * listener and the adapter refresh call it without touching views directly.
	 */
	private void updateCommentButtonVisibility(final SocialGroupThread _socialGroupThread) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override public void run() { updateCommentButtonVisibilityRun(_socialGroupThread); }
		});
		
	}
	private void updateCommentButtonVisibilityRun(SocialGroupThread _socialGroupThread) {
		int group_id = _socialGroupThread.group_id;
		
		// The group is looked up in the user's own content, and a group missing there is treated
		// as having no right to comment.
		SocialGroup group = controller.getModel().getUserContent().getSocialGroupById(group_id);
		int title;
		// Example: with member_type 1 and min_commenting_member_type 2, the footer is hidden and
		// the page is titled wall post. With member_type 2 or higher, the footer is shown and the
		// title is comments.
		if (group == null || group.member_type < group.min_commenting_member_type) {
			writeNewCommentFooterView.setVisibility(View.GONE);
			title = R.string.wall_post;
		} else {
			writeNewCommentFooterView.setVisibility(View.VISIBLE);
			title = R.string.comments;
		}
		
		setTitleComponentText(title);
	}
	
	/**
	 * Holds the thread id that the page always needs, plus the thread itself when the caller
	 * already had it. A null thread makes initComponents fetch it.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> {
		final int socialGroupThreadId;
		final SocialGroupThread socialGroupThread; // the caller can pass the content directly to avoid fetching it through the WS

		private PageParams(int _socialGroupThreadId, SocialGroupThread _socialGroupThread) {
			socialGroupThreadId = _socialGroupThreadId;
			socialGroupThread = _socialGroupThread;
		}
		
		/**
		 * socialGroupThreadId is required, and getInt throws JSONException when it is missing.
		 * socialGroupThread is parsed from the string form of its nested value only when the key
		 * exists, otherwise it is left null.
		 */
		PageParams(JSONObject _source) throws JSONException {
			super(_source);
			socialGroupThreadId = _source.getInt("socialGroupThreadId");
			socialGroupThread = _source.has("socialGroupThread") ? ResourceFactory.createResourceFromJSON(SocialGroupThread.class, _source.get("socialGroupThread").toString()) : null;
		}
	}
}
