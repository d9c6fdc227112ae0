/*
 * Adapts a group thread resource to a post block. Params reads the author, time, text and comment
 * count from the thread and keeps the thread as the block's associated object. The static factory
 * builds the HTML variant of those params.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;

/**
 * A thread of a group discussion.
 *
 * @param <P> the block's params class
 */
public abstract class AbstractUIBSocialGroupThread<P extends AbstractUIBSocialGroupThread.Params> extends AbstractUIBSocialPost<P> {

	protected AbstractUIBSocialGroupThread(@NonNull Context context) {
		super(context);
	}

	/** Params of a thread shown above its comments: full text, no actions. */
	@NonNull
	public static AbstractUIBSocialPost.Params createSummaryViewParamsFromSocialGroupThread(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
		return new UIBSocialGroupThreadHTML.Params(context, socialGroupThread);
	}

	/**
	 * @param <T> the block
	 */
	public abstract static class Params<T extends AbstractUIBSocialGroupThread> extends AbstractUIBSocialPost.Params<T> {
		@NonNull public final SocialGroupThread socialGroupThread;

		protected Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
			super(context);
			this.socialGroupThread = socialGroupThread;
			// Stored so that getAssociatedObject returns this thread for the block.
			setAssociatedObject(socialGroupThread);
		}

		@Nullable @Override String getDisplayName() {
			return socialGroupThread.display_name;
		}

		@Nullable @Override String getAvatarUrl() {
			return socialGroupThread.avatar_thumb;
		}

		@Override long getAddedTimeEpochSeconds() {
			return socialGroupThread.added_time;
		}

		@Nullable @Override String getRawText() {
			// A thread with no message object gives null text rather than failing.
			return socialGroupThread.message == null ? null : socialGroupThread.message.plain_text;
		}

		@Nullable @Override String getHtmlText() {
			// No separate HTML is read: it is built from the plain text on each call, so it is
			// null exactly when the raw text is.
			final String raw = getRawText();
			return raw == null ? null : UIBSocialGroupThreadHTML.plainTextToHtml(raw);
		}

		@Override int getCommentsCount() {
			// This count also decides the comments link, which shows when the count is above zero
			// even with no click action.
			return socialGroupThread.comment_count;
		}
	}
}
