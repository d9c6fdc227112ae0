/*
 * Shared edit page for wall comments of any kind. initComponents fills the form with the comment's
 * picture URLs, an optional length filter and the raw text. shareButtonActionBlocking sends the
 * edit through the subclass's putComment and waits for the HTTP status. Subclasses supply the PUT
 * call and may override getCharLimit. The comment, its images and the analytics context are fixed
 * at construction.
 */
package com.jalladex.view.page.community.wall.comment;

import android.text.InputFilter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.WallComment;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;

/**
 * Edits the text and pictures of one's own comment; the subclass sends the edit to its backend path.
 */
public abstract class CommentEditPage<C extends AbstractResource & WallComment> extends AbstractCreateMessageSubPage {

	/**
	 * Protected so that subclasses can read the id they send in putComment.
	 */
	@NonNull protected final C comment;
	/**
	 * May be null; it is passed as is to WallImage.getImagesUrl when the form is filled.
	 */
	@Nullable private final List<WallImage> images;
	@NonNull private final AnalyticsContext analyticsContext;

	protected CommentEditPage(MainViewController mainView, @NonNull C comment, @Nullable List<WallImage> images, @NonNull AnalyticsContext analyticsContext) {
		super(mainView);
		this.comment = comment;
		this.images = images;
		this.analyticsContext = analyticsContext;
	}

	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		setTitleComponentText(R.string.edit_comment_action);
		getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(images));
		final Integer charLimit = getCharLimit();
		// A null limit leaves the field's filters as they were. A limit such as 500 replaces them
		// with one length filter, so input stops at 500 characters.
		if (charLimit != null) {
			getCreateMessageUIHandler().messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(charLimit) });
		}
		// The filter is installed before the old text is set, so that text also passes through it.
		ViewUtils.setTextSafe(getCreateMessageUIHandler().messageEditText, comment.getCommentRawText());
	}

	/** The message length limit that applies, or null for none. */
	@Nullable
	protected Integer getCharLimit() {
		return null;
	}

	/** Sends the edited text and picture URLs of {@link #comment}. */
	protected abstract void putComment(String text, List<String> imageUrls, PutRequestCallBack<C> callBack);

	/** Blocks until the backend answered; returns its response code. */
	@Override
	protected int shareButtonActionBlocking() {
		// A one-element array lets the anonymous callback write the status that this method then
		// returns. -2 remains only if no status was written.
		final int[] responseCode = new int[] { -2 };
		final PutRequestCallBack<C> callBack = new PutRequestCallBack<C>() {
			@Override
			protected void requestResult(C result, int httpStatus, String responseBody) {
				responseCode[0] = httpStatus;
			}
		};
		putComment(getCreateMessageUIHandler().getMessageText(), getCreateMessageUIHandler().getMessageImagesURLs(), callBack);
		// The method waits here for the callback before reading the status. Without the wait it
		// could return the -2 placeholder before the answer arrived.
		callBack.waitForRequestCompletion();
		return responseCode[0];
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return analyticsContext;
	}
}
