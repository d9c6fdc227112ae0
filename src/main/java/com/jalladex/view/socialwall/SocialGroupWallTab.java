/*
 * Wall for one social group, chosen through setGroupId. Each reload first queues a UI-thread
 * update of the header, the search button and the accessibility order, then runs the base reload.
 * Posting needs a member type at or above the group's minimum, and search needs a known group
 * whose wall is enabled. cachedMemberState holds the user's membership, so membership events
 * reload the wall only when that membership actually changes.
 */
package com.jalladex.view.socialwall;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.discussion.list.SocialGroupThreadList2;
import com.jalladex.view.discussion.list.WallPostListAdapter;
import com.jalladex.view.newpost.category.SocialGroupDetailPage;

import app.core.model.listener.ModelListener;

public class SocialGroupWallTab extends AbstractPostWall<SocialGroupThread> {

	/**
	 * Null until setGroupId receives an id; it filters both the adapter and incoming threads.
	 */
	private Integer groupId;
	/**
	 * Membership seen at the last check; null while no group is set.
	 */
	@Nullable private Boolean cachedMemberState = null;

	public SocialGroupWallTab(AppController appContext, MainViewController pageHost, @NonNull BasePage tabHost, View rootView) {
		super(appContext, pageHost, tabHost, rootView);
		initViews();

		tabHost.addModelListener(new ModelListener() {
			@Override
			public void onSocialGroupThreadChanged(int threadId) {
				adapter.refreshItem(threadId);
			}

			@Override
			public void onSocialGroupThreadAdded(final SocialGroupThread socialGroupThread) {

				// New threads of other groups, or any thread while no group is set, are ignored.
				if((groupId == null) || (socialGroupThread.group_id != groupId)) return;

				appContext.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addItem(socialGroupThread);
						adapter.onDataChanged();
					}
				});
			}

			@Override
			public void onSocialGroupCommentAdded(SocialGroupComment comment) {
				adapter.refreshItem(comment.group_thread_id);
			}

			@Override
			public boolean onNotification(NotificationMeta meta) {
				if(meta.type == 6) {
					Integer threadId = meta.objectId;
					if (threadId != null) {
						adapter.refreshItem(threadId.intValue());
					}
				}
				return false;
			}

			@Override
			public void onSocialGroupCommentChanged(int threadId) {
				adapter.refreshItem(threadId);
			}

			@Override
			public void onSocialGroupThreadUpdated(@NonNull SocialGroupThread socialGroupThread) {
				adapter.updateItem(socialGroupThread);
			}

			@Override
			public void onSocialGroupThreadRemoved(int threadId) {

				appContext.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.removeItem(threadId);
					}
				});
			}

			@Override
			public void onSocialGroupMemberChanged(int threadId, int userId) {
				adapter.refreshItem(threadId);
			}

			@Override
			public void onSocialGroupMembershipChanged() {

				// Example: cached true and new true returns early; new false is stored and
				// reloads. A null cache never equals the new boolean, so while it is null any
				// event reloads.
				boolean newIsMember = appContext.getModel().getUserContent().hasSocialGroup(groupId);
				if(GeneralUtils.equalsNullSafe(newIsMember, cachedMemberState)) return;

				cachedMemberState = newIsMember;
				refresh();
			}
		});

		tabHost.addSessionManagerListener(new ConnectionListener2() {

			@Override
			public void onConnectionStateChanged() {
				// Reloads only for this connection state.
				if (appContext.getSessionManager().getConnectionState() == 2) {
					refresh();
				}
			}
		});

		// groupId starts null, so this returns at the equality check and changes nothing.
		setGroupId(null);
	}

	//************************************
	//* Implementation setup								 *
	//************************************//

	public Integer onDataChanged(){
		return groupId;
	}

	//************************************
	//* Rendering											 *
	//************************************//

	private void isCommentThread() {

		// Queued before the base reload in refreshPosts, so the header and search reflect the
		// current group first.
		appContext.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateControls();
				tabHost.applyAccTravOrder();
				if (uiSearchInfo != null) {
					uiSearchInfo.refreshLayout();
				}
			}
		});
	}


	private void updateControls() {

		// Hidden with no group or no signed-in user; otherwise canPost and isSearchAllowed decide.
		User user = appContext.getSessionManager().getCurrentUser();

		if(groupId == null) {
			setHeaderVisible(false);
			setSearchEnabled(false);
		}
		else if(user == null) {
			setSearchEnabled(false);
			setHeaderVisible(false);
		}

		else {
			setHeaderVisible(canPost());
			setSearchEnabled(isSearchAllowed());
		}
	}

	@Override
	protected WallPostListAdapter<SocialGroupThread> createAdapter(EmptyFeedView listView, PullToRefreshListViewContainer listContainer) {
		return new SocialGroupThreadList2(pageHost, tabHost, this, listContainer, listView, ((IdentifiedPage)tabHost).getNotifiedPostId());
	}

	@Override
	protected boolean canPost() {
		SocialGroup group = appContext.getModel().getUserContent().getSocialGroupById(groupId);
		// Example: member_type 2 with min_posting_member_type 1 allows posting; a group missing
		// from the user content never does.
		return group != null && group.member_type >= group.min_posting_member_type;
	}

	@Override
	protected boolean isSearchAllowed() {
		SocialGroup group = appContext.getModel().getUserContent().getSocialGroupById(groupId);
		// Needs a known group whose wall is not disabled.
		return group != null && !SocialGroup.isWallDisabled(group);
	}

	//************************************
	//* User Interaction						 *
	//************************************//

	@Override
	public void openNewPost() {
		// Does nothing until a group is set.
		if(groupId == null) return;

		tabHost.openPage(new SocialGroupDetailPage(pageHost, groupId));
	}

	//************************************
	//* Data Manipulation									 *
	//************************************//

	public void setGroupId(Integer groupId) {

		// An unchanged id does nothing at all, not even a header refresh.
		if(GeneralUtils.equalsNullSafe(this.groupId, groupId)) return;

		this.groupId = groupId;
		// Membership is cached for the new group, so the next membership event compares against
		// it.
		cachedMemberState = groupId == null ? null : appContext.getModel().getUserContent().hasSocialGroup(groupId);
		((SocialGroupThreadList2)adapter).setGroupFilter(this.groupId);
		// The adapter filter is already set, so the first page is fetched for the new group.
		refresh();
	}

	@Override
	public void refreshPosts(Runnable callback) {
		if(adapter == null) return;

		isCommentThread();

		super.refreshPosts(callback);
	}
}
