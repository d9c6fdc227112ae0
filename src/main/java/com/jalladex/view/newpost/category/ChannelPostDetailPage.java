/*
 * The title is the channel's name, or "edit post" with the post's images and text prefilled.
 * Sharing sends a POST for a new post or a PUT for an edit, then waits on that callback. The HTTP
 * status is returned and any returned post is reported to the model.
 */
package com.jalladex.view.newpost.category;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;
import app.school.cache.AppContext;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;

import java.util.List;

/**
 * Writes a new post in a channel, or edits one's own channel post. A new post goes out as the
 * member the user currently acts as (a store they manage), or as the user.
 */
public final class ChannelPostDetailPage extends AbstractCreateMessageSubPage {

	/**
	 * When editing, this is taken from the post itself, so it always matches the post's channel.
	 */
	private final int channelId;
	@Nullable private final ChannelPost editingPost;

	public ChannelPostDetailPage(MainViewController mainView, int channelId) {
		super(mainView);
		this.channelId = channelId;
		this.editingPost = null;
	}

	public ChannelPostDetailPage(MainViewController mainView, @NonNull ChannelPost editingPost) {
		super(mainView);
		this.channelId = editingPost.channel_id;
		this.editingPost = editingPost;
	}

	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		if (editingPost == null) {
			// Falls back to the "new message" title when the model does not know the channel or
			// the channel has no name.
			final Channel channel = controller.getModel().getUserContent().getChannelById(channelId);
			if (channel != null && channel.name != null) {
				setTitleComponentText(channel.name);
			} else {
				setTitleComponentText(R.string.new_message);
			}
		} else {
			setTitleComponentText(R.string.edit_post);
			getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
			ViewUtils.setTextSafe(getCreateMessageUIHandler().messageEditText, editingPost.message_json.plain_text);
		}
	}

	/** Blocks until the backend answered; returns its response code. */
	@Override
	protected int shareButtonActionBlocking() {
		final String text = getCreateMessageUIHandler().getMessageText();
		final List<String> imageUrls = getCreateMessageUIHandler().getMessageImagesURLs();
		// A one-slot array so either callback can write the status. It holds -2 until a callback
		// sets it.
		final int[] responseCode = new int[] { -2 };
		final AbstractRequestCallBack<ChannelPost> callBack;
		if (editingPost == null) {
			// A null provider sends a null member, so the post goes out as the user; otherwise the
			// pair's first element is sent.
			final Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> useAs = controller.getModel().getUserContent().getChannelsProvider();
			final PostRequestCallBack<ChannelPost> postCallBack = new PostRequestCallBack<ChannelPost>() {
				@Override
				protected void requestResult(ChannelPost result, int httpStatus, String responseBody) {
					responseCode[0] = httpStatus;
					// the channel wall hears of the new post through the model
					if (result != null) ((AppContext) controller.getModel()).notifyChannelPostPosted(result);
				}
			};
			controller.getWebserviceAPISubController().postChannelPost(channelId, useAs == null ? null : useAs.getFirst(), text, imageUrls, postCallBack);
			callBack = postCallBack;
		} else {
			final PutRequestCallBack<ChannelPost> putCallBack = new PutRequestCallBack<ChannelPost>() {
				@Override
				protected void requestResult(ChannelPost result, int httpStatus, String responseBody) {
					responseCode[0] = httpStatus;
					// Only a returned post is reported; a failed edit just keeps its status code.
					if (result != null) ((AppContext) controller.getModel()).notifyChannelPostEdited(result);
				}
			};
			controller.getWebserviceAPISubController().putChannelPost(editingPost.id, text, imageUrls, putCallBack);
			callBack = putCallBack;
		}
		// Waits on whichever callback was made above, so responseCode[0] is set before it is
		// returned.
		callBack.waitForRequestCompletion();
		return responseCode[0];
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		// Uses the same analytics context as campus wall posts.
		return AnalyticsContext.ADD_CAMPUS_FEED_POST;
	}
}
