/*
 * Fetches one channel by id and shows its details block above a ChannelWallTab for the same
 * channel. initComponents builds the wall, subscribes to channel changes and runs the first
 * refresh. Each refresh requests the channel through refreshUIImpl and, on the UI thread, rebuilds
 * the details unless the page was killed, then refreshes the wall. When an action in the details
 * block stops loading, the user's channel list is reloaded into the model and the page refreshes
 * again.
 */
package com.jalladex.view.pages.community.channels;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.socialwall.ChannelWallTab;
import com.jalladex.view.uicomponents.uiblock.UIBCommunityChannelDetails;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.core.model.listener.ModelListener;

import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import java.util.List;

/**
 * One community channel: its details with the join / leave / invitation buttons on top, and the
 * channel's posts below.
 */
public final class CommunityChannelPage extends SubPage implements IdentifiedPage {

	/**
	 * Fixed at construction; the wall and every backend request in this page use it.
	 */
	private final int channelId;
	private ChannelWallTab channelWall;
	private ViewGroup detailsContainer;

	public CommunityChannelPage(@NonNull MainViewController mainView, int channelId) {
		super(mainView);
		this.channelId = channelId;
	}

	@Override
	public int getLayoutID() {
		return R.layout.page_community_channel;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.channel;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COMMUNITY;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return null;
	}

	@Override
	public void initComponents(View rootView) {
		detailsContainer = (ViewGroup) rootView.findViewById(R.id.page_community_channel_details_container);
		channelWall = new ChannelWallTab(controller, mainView, this, rootView);
		// The wall needs its channel id before the first refreshUI, because showChannel ends by
		// refreshing the wall.
		channelWall.setChannelId(channelId);
		// Joining, leaving or answering an invitation changes the user's channels.
		addModelListener(new ModelListener() {
			@Override
			public void onChannelsChanged() {
				refreshUI();
			}
		});
		refreshUI();
	}

	/** Reads the channel (with the user's membership) from the backend, then shows it. */
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		controller.getWebserviceAPISubController().getChannel(channelId, new GetRequestCallBack<Channel>() {
			@Override
			protected void requestResult(@Nullable final Channel channel) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onDone runs in every case, including a killed page or a null channel, so
						// the refresh is always reported as finished.
						if (!isKilled()) showChannel(channel);
						onDone.run();
					}
				});
			}
		});
	}

	private void showChannel(@Nullable Channel channel) {
		// Old details are cleared first. A null channel leaves the block empty but still refreshes
		// the wall, and a null name keeps the current title.
		detailsContainer.removeAllViews();
		if (channel != null) {
			if (channel.name != null) setTitleComponentText(channel.name);
			detailsContainer.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(),
					new UIBCommunityChannelDetails.Params(controller.getMainActivity()).setChannel(channel).setDisplayBottomActionButtons(true)
							.setLoadingCallback(new ResultCallback2<Boolean>() {
								@Override
								public void result(@NonNull Boolean loading) {
									// The block's loading state drives the page's wait view; only
									// the transition to not loading triggers a reload.
									setWaitViewVisible(loading);
									// a finished join / leave / answer changes the user's channels and this channel
									if (!loading) reloadChannels();
								}
							})).getInflatedView());
		}
		channelWall.refresh();
	}

	private void reloadChannels() {
		controller.getWebserviceAPISubController().getChannels(new ResultCallback<List<Channel>>() {
			@Override
			public void result(@Nullable List<Channel> channels) {
				// A failed list request (null) leaves the model's channels as they were, but the
				// page still refreshes to show the channel's new state.
				if (channels != null) controller.getModel().getUserContent().setChannels(channels);
				refreshUI();
			}
		});
	}

	@Override
	public boolean interceptBackButtonAction() {
		// Back is reported as handled only while the wall's search is active.
		return channelWall.isSearchActive();
	}
}
