package com.jalladex.view.page.community.wall.comments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

/**
 * Which channel post a comments page shows: the post itself when the caller has it, or its id to
 * fetch; for a sub-level post (a comment) also the id of the comment to highlight.
 */
public final class ChannelPostParams {

	public final int postId;
	/** The comment to highlight in the list, or null. */
	@Nullable public final Integer highlightedPostId;
	/**
	 * Not final: loadPost fills it after a successful fetch, so later calls skip the request.
	 */
	@Nullable private ChannelPost post;

	private ChannelPostParams(int postId, @Nullable Integer highlightedPostId, @Nullable ChannelPost post) {
		this.postId = postId;
		this.highlightedPostId = highlightedPostId;
		this.post = post;
	}

	@NonNull
	public static ChannelPostParams forTopLevelPost(int postId) {
		// Has no post and no highlight, so the first loadPost has to fetch the post by id.
		return new ChannelPostParams(postId, null, null);
	}

	@NonNull
	public static ChannelPostParams forSubLevelPost(int postId, @Nullable Integer highlightedPostId) {
		return new ChannelPostParams(postId, highlightedPostId, null);
	}

	@NonNull
	public static ChannelPostParams fromChannelPost(@NonNull ChannelPost post) {
		// The id is taken from the post, so postId always matches the post that is held.
		return new ChannelPostParams(post.id, null, post);
	}

	/** The post, once given or loaded; null before. */
	@Nullable
	public ChannelPost getPost() {
		return post;
	}

	/** Hands the post to the listener, fetching it first when needed (null when it cannot be read). */
	public void loadPost(@NonNull AppController controller, @NonNull final ResultCallback<ChannelPost> listener) {
		// A held post goes to the listener at once, on the calling thread, and no request is made.
		if (post != null) {
			listener.result(post);
			return;
		}
		controller.getWebserviceAPISubController().getChannelPost(postId, new GetRequestCallBack<ChannelPost>() {
			@Override
			protected void requestResult(@Nullable ChannelPost result) {
				// A failed fetch keeps the field null, so the next loadPost tries again. The
				// listener still receives the null.
				if (result != null) post = result;
				listener.result(result);
			}
		});
	}
}
