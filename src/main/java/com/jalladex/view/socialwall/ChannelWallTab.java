/*
 * Wall for a single channel, chosen through setChannelId; with no channel set, the header and
 * search stay hidden. Each reload first queues a UI-thread update of the header, the search button
 * and the accessibility order, then runs the base reload. Model events add, remove or refresh
 * posts of the current channel, and a channel list change or the given connection state reloads
 * everything. When the model supplies channel member info, the header avatar uses its image and
 * the badge is hidden.
 */
package com.jalladex.view.socialwall;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.imaging.ImageLoader;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.discussion.list.SearchableChannelPostList;
import com.jalladex.view.discussion.list.WallPostListAdapter;
import com.jalladex.view.newpost.category.ChannelPostDetailPage;

import app.core.model.listener.ModelListener;

import java.util.List;

public class ChannelWallTab extends AbstractPostWall<ChannelPost> {

	/**
	 * Null means no channel; only setChannelId changes it, and it also passes the value to the
	 * adapter.
	 */
	private Integer channelId;

	public ChannelWallTab(AppController appContext, MainViewController pageHost, @NonNull BasePage tabHost, View rootView) {
		super(appContext, pageHost, tabHost, rootView);
		initViews();

		tabHost.addModelListener(new ModelListener() {
			@Override
			public void onChannelPostUpdated(@NonNull ChannelPost channelPost) {
				adapter.updateItem(channelPost);
			}

			@Override
			public void onChannelPostAdded(@NonNull final ChannelPost channelPost) {

				// Posts from other channels, or any post while no channel is set, are ignored.
				if((channelId == null) || (channelPost.channel_id != channelId)) return;

				appContext.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addItem(channelPost);
						adapter.onDataChanged();
					}
				});
			}

			@Override
			public void onChannelCommentChanged(int threadId) {
				adapter.refreshItem(threadId);
			}

			@Override
			public void onChannelPostChanged(int threadId) {
				adapter.refreshItem(threadId);
			}

			@Override
			public void onChannelCommentRemoved(int threadId, int commentId) {
				adapter.refreshItem(threadId);
			}

			@Override
			public void onChannelCommentAdded(@NonNull ChannelComment comment) {
				adapter.refreshItem(comment.parent_post_id);
			}

			@Override
			public void onChannelPostRemoved(int threadId) {
				appContext.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.removeItem(threadId);
					}
				});
			}

			@Override
			public boolean onNotification(NotificationMeta meta) {
				if(meta.type == 111) {
					Integer threadId = meta.objectId;
					if (threadId != null) {
						adapter.refreshItem(threadId.intValue());
					}
				}
				return false;
			}

			@Override
			public void onChannelsChanged() {
				refresh();
			}

		});

		tabHost.addSessionManagerListener(new ConnectionListener2() {

			@Override
			public void onConnectionStateChanged() {
				// Reloads only for this connection state; other changes are ignored.
				if (appContext.getSessionManager().getConnectionState() == 2) {
					refresh();
				}
			}
		});

		// channelId is already null here, so this only queues a header avatar refresh and returns
		// before any reload.
		setChannelId(null);
	}

	//************************************
	//* Implementation setup								 *
	//************************************//

	private void onDataChanged() {

		// Queued before the base reload in refreshPosts, so the controls are updated first; the
		// base reload then sets the header from canPost once more.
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

	//************************************
	//* Rendering											 *
	//************************************//

	private void updateControls() {

		// Header and search are hidden with no channel or no signed-in user; otherwise the channel
		// permission check and isSearchAllowed decide.
		User user = appContext.getSessionManager().getCurrentUser();

		if(channelId == null) {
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
	protected WallPostListAdapter<ChannelPost> createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer listContainer) {
		return new SearchableChannelPostList(pageHost, tabHost, this, listContainer, emptyFeedView, ((IdentifiedPage)tabHost).getNotifiedPostId());
	}

	@Override
	protected boolean canPost() {
		return ChannelPermissions.canPost(appContext, channelId);
	}

	@Override
	protected boolean isSearchAllowed() {
		return true;
	}

	@Override
	protected boolean findHighlightedPosition() {
		// The badge belongs to the user's own avatar, so it is suppressed whenever getAvatarImage
		// switches to the channel member image.
		return appContext.getModel().getUserContent().getChannelsProvider() == null && super.findHighlightedPosition();
	}

	//************************************
	//* User Interaction *
	//************************************//

	@Override
	public void openNewPost() {
		if(channelId == null) return;
		tabHost.openPage(new ChannelPostDetailPage(pageHost, channelId));
	}

	//************************************
	//* Data Manipulation									 *
	//************************************//

	public void setChannelId(Integer channelId) {

		// Runs before the equality check, so an unchanged id still refreshes the avatar: calling
		// setChannelId(5) twice refreshes the header twice but reloads once.
		refreshHeaderOnUiThread();

		if(GeneralUtils.equalsNullSafe(this.channelId, channelId)) return;

		this.channelId = channelId;
		((SearchableChannelPostList)adapter).setChannelId(this.channelId);
		// The adapter already holds the new channel here, so the first page is fetched for it.
		refresh();
	}

	@Override
	public void refreshPosts(Runnable callback) {
		if(adapter == null) return;

		onDataChanged();
		super.refreshPosts(callback);
	}

	@Nullable
	@Override
	protected ImageLoader.ImageSource getAvatarImage() {
		// Uses the image of the first element of the pair when present, otherwise the signed-in
		// user's avatar from the base class.
		Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> channelInfo = appContext.getModel().getUserContent().getChannelsProvider();
		if(channelInfo == null) return super.getAvatarImage();
		return new ImageLoader.ImageSource(channelInfo.getFirst().avatarImageUrl);
	}
}
