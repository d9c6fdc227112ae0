/*
 * Shows the comments of one campus wall thread, with a footer for writing a new one. A page is
 * built from a thread id, from an already loaded thread, or from JSON through BUILDER, and
 * PageParams keeps the id plus the optional thread. initComponents takes the thread from
 * PageParams or fetches it by id, then initComponents2 wires the comment list, the footer and a
 * model listener. Posting goes through shareButtonActionBlocking, which waits for the web service
 * response code. The model reports newly posted comments, and those for this thread are inserted
 * at the start of the list.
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
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.wall.AbstractFeedSubPage;
import com.jalladex.view.page.wall.listadapters.AbstractCampusWallThreadListViewAdapter;
import com.jalladex.view.page.wall.listadapters.CampusThreadCommentListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedCommentsSubPage extends AbstractFeedSubPage {
	
	/**
	 * Pages rebuilt through BUILDER never carry a notified post id, because buildPage passes null
	 * for it.
	 */
	public static final PageFactory.AbstractPageBuilder<FeedCommentsSubPage> BUILDER = new PageFactory.AbstractPageBuilder<FeedCommentsSubPage>() {

		@Override
		public FeedCommentsSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<FeedCommentsSubPage> _params) {
			return new FeedCommentsSubPage(_mainView, (PageParams) _params, null);
		}

		@Override
		public PageFactory.AbstractPageParams<FeedCommentsSubPage> buildPageParams(JSONObject _source) throws JSONException {
			return new PageParams(_source);
		}
	};

	/**
	 * Built with a list container that is never placed in the layout and a refreshQuery that does
	 * nothing, so it loads no rows itself. Its only use here is as an argument to the comment list
	 * adapter.
	 */
	private final AbstractCampusWallThreadListViewAdapter wallThreadListViewAdapter;
	
	/**
	 * Stays null until initComponents2 runs, and it may run later, after a web service round trip.
	 */
	private CampusThreadCommentListAdapter commentsListAdapter;

	public FeedCommentsSubPage(MainView _mainView, int campusWallThreadId) {
		this(_mainView, campusWallThreadId, null);
	}
	
	public FeedCommentsSubPage(MainView _mainView, int campusWallThreadId, @Nullable Integer _notifiedPostId) {
		this(_mainView, new PageParams(campusWallThreadId, null), _notifiedPostId);
	}
	
	public FeedCommentsSubPage(MainView _mainView, CampusWallThread campusWallThread) {
		this(_mainView, new PageParams(campusWallThread.id, campusWallThread), null);
	}
	
	private FeedCommentsSubPage(MainView _mainView, PageParams pageParams, @Nullable Integer _notifiedPostId) {
		super(_mainView, pageParams, _notifiedPostId);
		
		// The notified post id is given to this adapter as well as to the comment list adapter.
		wallThreadListViewAdapter = new AbstractCampusWallThreadListViewAdapter(mainView, this, new PullToRefreshListViewContainer(controller.getMainActivity()), _notifiedPostId) {
			@Override protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) { }
		};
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
		return R.string.comments;
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.CAMPUS_FEED_COMMENT;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> _tTagList) {
		// Opening the page marks both the new-comment and the new-comment-like notifications of
		// this thread, keyed by the thread id, as viewed.
		_tTagList.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT, getPageParams().campusWallThreadId));
		_tTagList.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE, getPageParams().campusWallThreadId)); 
	}
	
	@Override
	public void initComponents(final View _inflatedView) {
		
		// With no preloaded thread, the thread is fetched by id first. A null result closes the
		// page with the HTTP response code and builds no views.
		if (getPageParams().campusWallThread == null) {
			controller.getWebserviceAPISubController().getCampusWallThread(getPageParams().campusWallThreadId, new GetRequestCallBack<CampusWallThread>() {
				@Override
				protected void requestResult(@Nullable final CampusWallThread _campusWallThread, int _responseCode, String _errorLocalizedMessage) {
					if (_campusWallThread == null) {
						closeSubPageWithHttpErrorCode(_responseCode);
						return;
					}
					
					// The request's result is moved onto the UI thread before any view is touched.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override public void run() { initComponents2(_inflatedView, _campusWallThread); }
					});
				}
			});
		} else
			initComponents2(_inflatedView, getPageParams().campusWallThread);
	}
	
	private void initComponents2(final View _inflatedView, final CampusWallThread _campusWallThread) {
		PullToRefreshListViewContainer commentsListView = (PullToRefreshListViewContainer) _inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
		commentsListAdapter = new CampusThreadCommentListAdapter(mainView, this, commentsListView, wallThreadListViewAdapter, _campusWallThread, notifiedPostId);
		// The list gets the comment adapter wrapped in InvertedListAdapter rather than the adapter
		// itself.
		commentsListView.setAdapter(new InvertedListAdapter(commentsListAdapter));

		// Both the divider drawable and its height are cleared.
		commentsListView.getListView().setDivider(null);
		commentsListView.getListView().setDividerHeight(0);
		
		WriteNewCommentFooterView writeNewCommentFooterView = (WriteNewCommentFooterView) _inflatedView.findViewById(R.id.campus_feed_thread_comments_write_new_comment_footer_view);
		writeNewCommentFooterView.init(controller, this, _inflatedView, new WriteNewCommentFooterView.AbstractCommentWriter() {
			
			@Override
			protected int shareButtonActionBlocking(String _commentText, List<String> _fileIdList) {
				return FeedCommentsSubPage.this.shareButtonActionBlocking(_commentText, _fileIdList);
			}
		});

		// Registered only after commentsListAdapter is assigned, so the listener can use it
		// without a null check.
		addModelListener(new REModelAdapter() {
			@Override
			public void campusWallThreadCommentPosted(final CampusWallComment _campusWallThreadComment) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The thread id test runs inside the UI runnable. Comments belonging to
						// other threads are dropped.
						if (_campusWallThread.id != _campusWallThreadComment.campus_thread_id)
							return; // not for this thread
						
						commentsListAdapter.insertAtStart(_campusWallThreadComment);
					}
				});
			}
		});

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
		
		PostRequestCallBack<CampusWallComment> cb = new PostRequestCallBack<CampusWallComment>() {
			@Override protected void requestResult(CampusWallComment _postedResource, int _responseCode, String _errorLocalizedMessage) {
				requestResult[0] = _responseCode;
			}
		};
		controller.getWebserviceAPISubController().postCampusWallComment(getPageParams().campusWallThreadId, _commentText, _fileIdList, cb);
		
		cb.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	/**
	 * Holds the thread id that the page always needs, plus the thread itself when the caller
	 * already had it. A null thread makes initComponents fetch it.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<FeedCommentsSubPage> {
		final int campusWallThreadId;
		final CampusWallThread campusWallThread; // the caller can pass the content directly to avoid fetching it through the WS

		PageParams(int _campusWallThreadId, CampusWallThread _campusWallThread) {
			campusWallThreadId = _campusWallThreadId;
			campusWallThread = _campusWallThread;
		}
		
		/**
		 * campusWallThreadId is required, and getInt throws JSONException when it is missing.
		 * campusWallThread is parsed from the string form of its nested value only when the key
		 * exists, otherwise it is left null.
		 */
		PageParams(JSONObject _source) throws JSONException {
			super(_source);
			campusWallThreadId = _source.getInt("campusWallThreadId");
			campusWallThread = _source.has("campusWallThread") ? ResourceFactory.createResourceFromJSON(CampusWallThread.class, _source.get("campusWallThread").toString()) : null;
		}
	}
}
