package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.utils.GeneralUtils;

/**
 * A post of a discussion (a thread or a comment): author picture and name, how long ago it was
 * posted, its text, and "comments" and "reply" actions when the page sets them. A grayed-out post
 * is dimmed while the user writes a reply; a selected or just-posted one is highlighted.
 *
 * @param <P> the block's params class
 */
public abstract class AbstractUIBSocialPost<P extends AbstractUIBSocialPost.Params> extends AbstractUIB<P> {

	/**
	 * A grayed-out post is drawn at 40% opacity.
	 */
	private static final float GRAYED_OUT_ALPHA = 0.4f;

	private WebRoundImageView avatarImageView;
	private TextView nameTextView;
	private TextView timeTextView;
	protected TextView messageTextView;
	protected TextView commentsTextView;
	private TextView replyTextView;

	protected AbstractUIBSocialPost(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_social_post;
	}

	@Override
	protected void initView(@NonNull View view) {
		avatarImageView = view.findViewById(R.id.component_ui_block_social_post_avatar);
		nameTextView = view.findViewById(R.id.component_ui_block_social_post_name);
		timeTextView = view.findViewById(R.id.component_ui_block_social_post_time);
		messageTextView = view.findViewById(R.id.component_ui_block_social_post_message);
		commentsTextView = view.findViewById(R.id.component_ui_block_social_post_comments);
		replyTextView = view.findViewById(R.id.component_ui_block_social_post_reply);
		// Lets links in the message open on tap.
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		// A null or empty URL clears the avatar instead of loading one.
		avatarImageView.setImage(GeneralUtils.isEmpty(params.getAvatarUrl()) ? null : new ImageLoader.ImageSource(params.getAvatarUrl()));
		setTextViewText(nameTextView, null, params.getDisplayName());
		final long added = params.getAddedTimeEpochSeconds();
		// The time is in epoch seconds and DateUtils wants milliseconds: 90 s becomes 90000 ms. A
		// value of 0 or less means unknown and shows no time. The text is relative to now, at
		// minute resolution.
		setTextViewText(timeTextView, null, added > 0 ? DateUtils.getRelativeTimeSpanString(added * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) : null);
		showMessage(params);
		// the message takes taps for its links, so a tap on its text is also the block's click
		messageTextView.setOnClickListener(params.getOnClickListener());
		// Ellipsized text gets four lines ending in an ellipsis. Otherwise there is no line limit
		// and no ellipsis, which also undoes an earlier ellipsized bind.
		messageTextView.setMaxLines(params.textEllipsized ? 4 : Integer.MAX_VALUE);
		messageTextView.setEllipsize(params.textEllipsized ? TextUtils.TruncateAt.END : null);

		final int count = params.getCommentsCount();
		// The count shows when it can be tapped or is non-zero, so "0" appears only when there is
		// an action.
		commentsTextView.setVisibility(params.onCommentsClickAction != null || count > 0 ? View.VISIBLE : View.GONE);
		// count goes in twice: once to pick the plural form, once as the format argument.
		commentsTextView.setText(context.getResources().getQuantityString(R.plurals.uib_social_post_comments_count, count, count));
		commentsTextView.setOnClickListener(params.onCommentsClickAction);
		replyTextView.setVisibility(params.onReplyClickAction != null ? View.VISIBLE : View.GONE);
		replyTextView.setOnClickListener(params.onReplyClickAction);

		final View root = getInflatedView();
		// Alpha is set on every bind, so a reused view never keeps an earlier dimming.
		root.setAlpha(params.grayedOut ? GRAYED_OUT_ALPHA : 1f);
		// The highlight wins over any background color. With no highlight and no backgroundColor,
		// the background is cleared. A set backgroundColor is left as it is here.
		if (params.selected || params.recentlyAdded) root.setBackgroundResource(R.color.uib_social_post_highlight);
		else if (params.backgroundColor == null) root.setBackgroundResource(0);
	}

	/** Shows the post's text, raw or rendered from HTML. */
	protected abstract void showMessage(@NonNull P params);

	/**
	 * What a post shows; the thread and comment params read it from their resource.
	 *
	 * @param <T> the block
	 */
	public abstract static class Params<T extends AbstractUIBSocialPost> extends AbstractUIBParams<T> {
		/**
		 * Read only by the block's setParams. Listeners default to null and flags to false.
		 */
		@Nullable ClickListener onCommentsClickAction;
		@Nullable ClickListener onReplyClickAction;
		boolean textEllipsized;
		boolean grayedOut;
		boolean selected;
		boolean recentlyAdded;

		protected Params(@NonNull Context context) {
			super(context);
		}

		@Nullable abstract String getDisplayName();

		@Nullable abstract String getAvatarUrl();

		/**
		 * Epoch seconds; 0 or less shows no time.
		 */
		abstract long getAddedTimeEpochSeconds();

		/** The post's text without markup. */
		@Nullable abstract String getRawText();

		/** The post's text as HTML. */
		@Nullable abstract String getHtmlText();

		abstract int getCommentsCount();

		/** Click on the comments count, e.g. to open the comments. */
		public Params<T> setOnCommentsClickAction(@Nullable ClickListener onCommentsClickAction) {
			this.onCommentsClickAction = onCommentsClickAction;
			return this;
		}

		public Params<T> setOnReplyClickAction(@Nullable ClickListener onReplyClickAction) {
			this.onReplyClickAction = onReplyClickAction;
			return this;
		}

		/** Cuts long text to a few lines (lists show the full text on the post's own page). */
		public Params<T> setTextEllipsized(boolean textEllipsized) {
			this.textEllipsized = textEllipsized;
			return this;
		}

		/** Dims the post, e.g. while a reply is written to another one. */
		public Params<T> setGrayedOut(boolean grayedOut) {
			this.grayedOut = grayedOut;
			return this;
		}

		public Params<T> setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}

		public Params<T> setJustPosted(boolean recentlyAdded) {
			this.recentlyAdded = recentlyAdded;
			return this;
		}
	}
}
