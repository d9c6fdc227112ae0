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

/**
 * One community channel: its details with the join / leave / invitation buttons on top, and the
 * channel's posts below. A channel the user has no record of shows its posts only.
 */
public final class CommunityChannelPage extends SubPage implements IdentifiedPage {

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

	@Override
	protected void refreshUIRun() {
		final Channel channel = controller.getModel().getUserContent().getChannelById(channelId);
		detailsContainer.removeAllViews();
		if (channel != null) {
			if (channel.name != null) setTitleComponentText(channel.name);
			detailsContainer.addView(UIBlocksContainer.createUIBlock(controller.getMainActivity(),
					new UIBCommunityChannelDetails.Params(controller.getMainActivity()).setChannel(channel).setDisplayBottomActionButtons(true)).getInflatedView());
		}
		channelWall.refresh();
	}

	@Override
	public boolean interceptBackButtonAction() {
		return channelWall.isSearchActive();
	}
}
