/*
 * Shows the thread feed of one selected social group and keeps it in step with model,
 * push-notification and connection events. The constructor registers listeners on the feed page.
 * Thread and comment events update, insert or remove single rows in the list adapter, and inserts
 * and removals are posted to the UI thread. Membership changes and a connection-state change
 * trigger a full refreshUI instead. setSocialGroupId stores the group, records current membership,
 * tells the adapter which group is selected, then refreshes. refreshUI first updates the header's
 * post and search buttons from the group's permissions, then runs the base refresh.
 */
package com.jalladex.view.page.wall.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.IFeedPage;
import com.jalladex.view.page.wall.createmessage.CreateSGTSubPage;
import com.jalladex.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.jalladex.view.page.wall.listadapters.SocialGroupThreadListViewAdapter;

public class SocialGroupFeedUI extends AbstractFeedUI<SocialGroupThread> {
	
	/**
	 * Group whose threads are shown; null means no group is selected, which hides posting and
	 * search and makes actionAddButton do nothing.
	 */
	private @Nullable Integer socialGroupId;
	/**
	 * Membership result last seen for socialGroupId, so onModelChanged refreshes only when
	 * membership actually flips, for example from false to true after joining, and not on every
	 * unrelated model change.
	 */
	private @Nullable Boolean lastIsMemberValue = null;
	
	public SocialGroupFeedUI(REController _controller, MainView mainView, AbstractPage feedPage, View uiView) {
		super(_controller, mainView, feedPage, uiView);
		
		initListViewAttributes();
		
		feedPage.addModelListener(new ModelListener() {
			@Override public void onSocialGroupThreadChanged(int threadId) {	
				threadsListAdapter.updateItemWithId(threadId);
			}
			@Override public void onSocialGroupCommentAdded(SocialGroupComment comment) {	
				threadsListAdapter.updateItemWithId(comment.group_thread_id);
			}
			@Override public void socialGroupThreadCommentDeleted(int threadId, int commentId) {	
				threadsListAdapter.updateItemWithId(threadId);
			}

			@Override public void onSocialGroupThreadAdded(final SocialGroupThread _socialGroupThread) {
				// Threads for other groups, or any thread while no group is selected, are ignored
				// so they never appear in this feed.
				if (socialGroupId == null || _socialGroupThread.group_id != socialGroupId)
					return;
				controller.getMainActivity().runOnUiThread(new Runnable() { // This may have been called from a non-UI thread.
					@Override
					public void run() {		
						// New threads go at the top, and the empty placeholder is hidden because
						// the list now has at least one row.
						threadsListAdapter.insertAtStart(_socialGroupThread);
						threadsListAdapter.hideContentEmptyView();	
					}
				});	

			}
			@Override public void onSocialGroupThreadRemoved(final int _socialGroupThreadId) {
				controller.getMainActivity().runOnUiThread(new Runnable() { // This may have been called from a non-UI thread.
					@Override
					public void run() {		
						threadsListAdapter.removeItemWithId(_socialGroupThreadId);
					}
				});		
			}
			
			@Override public boolean onPushNotificationIntercepted(PushNotification notification) {
				// Only notifications of type 6 that carry an object id refresh a row; the method
				// returns false whatever the type.
				if (notification.type == 6 && notification.extra_obj_id != null)
					threadsListAdapter.updateItemWithId(notification.extra_obj_id);
				return false;
			}

			@Override public void onModelChanged() {
				@Nullable Boolean newIsMember = controller.getModel().getUserContent().hasSocialGroup(socialGroupId);
				if (!GeneralUtils.equalsNullSafe(newIsMember, lastIsMemberValue)) {
					lastIsMemberValue = newIsMember;
					refreshUI();
				}
			}
			
			@Override public void onSocialGroupThreadUpdated(@NonNull SocialGroupThread thread) {
				threadsListAdapter.updateItem(thread);
			}
		});
		
		feedPage.addSessionManagerListener(new ConnectionListener2() {
			@Override public void onConnectionStateChanged() {
				// A full refresh runs only when the session manager reports state 2; other state
				// changes are ignored.
				if (controller.getSessionManager().getConnectionState() == 2)
					refreshUI();
			}
		});
		
		setSocialGroupId(null);
	}
	
	private void updateTopHeaderView() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				updateTopHeaderViewRun();
			}
		});
	}
	/**
	 * Runs on the UI thread. Post and search stay hidden unless a group is selected and a current
	 * user exists; only then are the group's permission checks consulted.
	 */
	private void updateTopHeaderViewRun() {
		User user = controller.getSessionManager().getCurrentUser();
		if (socialGroupId == null) {
			setPostButtonVisible(false);
			setSearchVisible(false);
		}else if (user == null) {
			setSearchVisible(false);
			setPostButtonVisible(false);
		}else{
			setPostButtonVisible(isPostable());
			setSearchVisible(isSearchable());
		}
	}

	@Override
	public void actionAddButton() {
		if (socialGroupId == null) {
			return;
		}
		feedPage.openPage(new CreateSGTSubPage(mainView, socialGroupId));
	}

	@Override
	protected AbstractFeedPostListViewAdapter<SocialGroupThread> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer container) {
		// feedPage must implement IFeedPage or this cast throws ClassCastException; its notified
		// post id is handed to the new adapter.
		IFeedPage castedFeedPage = (IFeedPage) feedPage;
		return new SocialGroupThreadListViewAdapter(mainView, feedPage, this, container, _emptyFeedUI, castedFeedPage.getNotifiedPostId());
	}

	public @Nullable Integer getSocialGroupId() {
		return socialGroupId;
	}

	@Override protected boolean isPostable() {
		@Nullable SocialGroup socialGroup = controller.getModel().getUserContent().getSocialGroupById(socialGroupId);
		// Posting needs member_type of at least min_posting_member_type: member_type 2 with a
		// minimum of 1 passes, 0 with a minimum of 1 fails, and a group not found in the model
		// yields false.
		return socialGroup != null && socialGroup.member_type >= socialGroup.min_posting_member_type;
	}
	@Override protected boolean isSearchable() {
		@Nullable SocialGroup socialGroup = controller.getModel().getUserContent().getSocialGroupById(socialGroupId);
		// Search is offered only for a group found in the model whose wall is not disabled.
		return socialGroup != null && !SocialGroup.isWallDisabled(socialGroup);
	}
	
	@Override
	public void refreshUI(Runnable finishedCallback) {
		// Does nothing while no adapter exists, so calls made before the list is set up are
		// dropped.
		if (threadsListAdapter == null) return;
		// The header update is posted to the UI thread, so it may run after the base refresh has
		// started.
		updateTopHeaderView();
		super.refreshUI(finishedCallback);
	}

	public void setSocialGroupId(@Nullable Integer socialGroupId) {
		// Setting the same id again, null included, returns before any state changes or refresh.
		if (GeneralUtils.equalsNullSafe(this.socialGroupId, socialGroupId)) return;
		// Membership for the new group is recorded here, so the next onModelChanged compares
		// against this group rather than the previous one.
		this.socialGroupId = socialGroupId;
		
		lastIsMemberValue = socialGroupId == null ? null : controller.getModel().getUserContent().hasSocialGroup(socialGroupId);
		((SocialGroupThreadListViewAdapter) threadsListAdapter).setSelectedGroupId(this.socialGroupId);
		refreshUI();
	}
	
}
