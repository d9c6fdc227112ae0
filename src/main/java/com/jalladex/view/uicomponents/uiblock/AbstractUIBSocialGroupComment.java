package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import com.dub.app.ou.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.WallComment;

/**
 * A comment (or a reply to a comment) of a group discussion.
 *
 * @param <P> the block's params class
 */
public abstract class AbstractUIBSocialGroupComment<P extends AbstractUIBSocialGroupComment.Params> extends AbstractUIBSocialPost<P> {

	protected AbstractUIBSocialGroupComment(@NonNull Context context) {
		super(context);
	}

	/** The replies link reads "Loading…" while they load and "Hide replies" while they show. */
	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		// Runs after the base bind has set the comments count, so these labels replace it.
		// Fetching is checked first and wins when both flags are set. With neither flag set, the
		// count text stays.
		if (params.fetchingChildren) {
			commentsTextView.setText(R.string.loading);
		} else if (params.displayingChildren) {
			commentsTextView.setText(R.string.hide_replies);
		}
	}

	/**
	 * Params of a comment: rendered from its HTML text when it has one, else raw. Every comment
	 * keeps its full text; a header comment (shown above its replies) is never shown selected.
	 */
	@NonNull
	public static AbstractUIBSocialPost.Params createViewParamsFromSocialGroupComment(@NonNull Context context, boolean isHeader, @NonNull WallComment comment,
																				   boolean isSelected, boolean isRecentlyAdded) {
		// The HTML block is chosen whenever the comment has HTML text, even an empty one. Only
		// null falls back to raw.
		final Params<?> params = comment.getCommentHtmlText() != null
				? new UIBSocialGroupCommentHTML.Params(context, comment)
				: new UIBSocialGroupCommentRaw.Params(context, comment);
		params.setTextEllipsized(false);
		params.setSelected(isSelected && !isHeader);
		params.setJustPosted(isRecentlyAdded);
		return params;
	}

	/**
	 * @param <T> the block
	 */
	public abstract static class Params<T extends AbstractUIBSocialGroupComment> extends AbstractUIBSocialPost.Params<T> {
		@NonNull public final WallComment feedPostComment;
		/**
		 * Both flags default to false and are read only by the block's setParams.
		 */
		boolean displayingChildren;
		boolean fetchingChildren;

		/** The replies of the comment are shown under it. */
		public Params<T> setDisplayingChildren(boolean displayingChildren) {
			this.displayingChildren = displayingChildren;
			return this;
		}

		/** The replies of the comment are being loaded. */
		public Params<T> setFetchingChildren(boolean fetchingChildren) {
			this.fetchingChildren = fetchingChildren;
			return this;
		}

		protected Params(@NonNull Context context, @NonNull WallComment feedPostComment) {
			super(context);
			this.feedPostComment = feedPostComment;
			setAssociatedObject(feedPostComment);
		}

		@Nullable @Override String getDisplayName() {
			return feedPostComment.getDisplayName();
		}

		@Nullable @Override String getAvatarUrl() {
			// Only these two comment kinds carry an avatar. Any other WallComment shows none.
			if (feedPostComment instanceof SocialGroupComment) return ((SocialGroupComment) feedPostComment).avatar_thumb;
			if (feedPostComment instanceof SocialGroupSubComment) return ((SocialGroupSubComment) feedPostComment).avatar_thumb;
			return null;
		}

		@Override long getAddedTimeEpochSeconds() {
			return feedPostComment.getAddedTimeEpochSeconds();
		}

		@Nullable @Override String getRawText() {
			return feedPostComment.getCommentRawText();
		}

		@Nullable @Override String getHtmlText() {
			return feedPostComment.getCommentHtmlText();
		}

		@Override int getCommentsCount() {
			// For a comment, the comments count is its number of replies.
			return feedPostComment.getSubCommentsCount();
		}
	}
}
