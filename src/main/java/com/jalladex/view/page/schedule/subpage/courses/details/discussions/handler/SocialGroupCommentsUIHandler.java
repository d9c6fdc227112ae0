/*
 * Drives the comment list of one discussion thread: the thread is the parent, its comments are the
 * base rows and each comment's sub-comments are the child rows, all fitted into the generic
 * AbstractSocialPostUIHandler. Comments are fetched a page at a time by offset, while a comment's
 * sub-comments are fetched in one request with no paging. New comments go through the poster built
 * in createParams: a local placeholder is made from the signed-in user, then the text is sent to
 * the web service and the HTTP code and saved comment are handed back on the UI thread. The id
 * helpers let the base class tell comment rows from sub-comment rows and link each sub-comment to
 * its parent comment.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.FeedPostComment;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDSubCommentsSubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;

import java.util.List;

public class SocialGroupCommentsUIHandler extends AbstractSocialPostUIHandler<SocialGroupThread, SocialGroupComment, SocialGroupSubComment> {
	
	public SocialGroupCommentsUIHandler(@NonNull AppController controller, @NonNull BasePage parentPage, @NonNull SocialGroupThread socialGroupThread, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		super(controller, parentPage, socialGroupThread, socialPostGlobalParams);
		
		// When the model reports that a comment changed, the child rows under that comment id are
		// handed to the base class to refresh.
		this.parentPage.addModelListener(new ModelListener() {
			@Override public void onSocialGroupCommentChanged(int commentId) {
				handleChildrenChanged(commentId);
			}
		});
	}
	
	@Override
	protected @NonNull AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull SocialGroupComment comment, final @Nullable SocialGroupComment selectedComment, @Nullable SocialGroupComment recentlyAddedComment) {
		// Selection matches only the very same object, while the recently added flag compares ids,
		// so a fresh copy with the same id is marked recently added but never selected.
		boolean isSelected = (comment == selectedComment);
		boolean isRecentlyAdded = (recentlyAddedComment != null && recentlyAddedComment.id == comment.id);
		final AbstractUIBSocialPost.Params res = AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(controller.getMainActivity(), false, comment, isSelected, isRecentlyAdded);
		// Tapping the comment count shows or hides this comment's sub-comments in place, and
		// complete() is always called afterwards so the click is finished.
		res.setOnCommentsClickAction(new ClickListener(AnalyticsEvent2.THREAD_COMMENTS_VIEW) {
			@Override public void onClickImpl(View view, ClickCallback listAdapterListener) {
				toggleChildrenVisible(comment);
				listAdapterListener.complete();
			}
		});
		// Replying opens a separate sub-comments page for this comment and passes along the same
		// global params this handler was built with.
		res.setOnReplyClickAction(new ClickListener(AnalyticsEvent2.THREAD_COMMENT_REPLY) {
			@Override public void onClickImpl(View view, ClickCallback listAdapterListener) {
				MainViewController mainView = controller.getMainView();
				mainView.showPage(new SchoolCourseDSubCommentsSubPage(mainView, comment, handlerParams.socialPostGlobalParams));
				listAdapterListener.complete();
			}
		});
		return res;
	}
	
	@Override
	protected @NonNull AbstractUIBSocialPost.Params childItemToUIBParams(@NonNull SocialGroupSubComment childComment) {
		// Sub-comment rows use the same factory as comment rows but are never marked selected or
		// recently added.
		return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(controller.getMainActivity(), false, childComment, false, false);
	}
	
	@Override
	protected @Nullable AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull SocialGroupThread socialGroupThread) {
		// The thread itself is shown as a summary header row above its comments.
		return AbstractUIBSocialGroupThread.createSummaryViewParamsFromSocialGroupThread(controller.getMainActivity(), socialGroupThread);
	}
	
	
	@Override
	protected @NonNull SocialPostUIHandlerParams<SocialGroupThread, SocialGroupComment> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {
		return new SocialPostUIHandlerParams<>(socialPostGlobalParams).setUiHandlerPoster(new SocialPostUIHandlerPoster<SocialGroupThread, SocialGroupComment>() {
			// Builds the placeholder comment from the signed-in user's id and username and the
			// thread id; returns null when no user is signed in.
			@Override @Nullable SocialGroupComment createTmpLocalMessage(@NonNull SocialGroupThread parentBaseItem, @NonNull String content) {
				User currentUser = controller.getSessionManager().getCurrentUser();
				if (currentUser == null) return null;
				
				return new SocialGroupComment(currentUser.id, parentBaseItem.id, currentUser.username, content);
			}
			@Override void postMessage(@NonNull SocialGroupThread socialGroupThread, @NonNull String commentContent, @NonNull ResultCallback2<Pair<Integer, SocialGroupComment>> callback) {
				final User currentUser = controller.getSessionManager().getCurrentUser();
				// With no signed-in user, nothing is sent and the callback is not called.
				if (currentUser == null) return;

				// The academic account id is optional and stays null when either the courses
				// integration info or its account is absent.
				Integer academicAccountId = null;
				IntegrationManager acaInfo = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
				if (acaInfo != null) {
					AcademicAccount academicAccount = acaInfo.getAcademicAccount();
					if (academicAccount != null) academicAccountId = academicAccount.id;
				}
				controller.getWebserviceAPISubController().postSocialGroupThreadComment(academicAccountId, socialGroupThread.id, commentContent, null,
						new PostRequestCallBack<SocialGroupComment>() {
							@Override protected void requestResult(@Nullable final SocialGroupComment postedSocialGroupComment, final int httpErrorCode, String errorMessage) {
								// The request result is moved onto the UI thread before the
								// callback runs; the pair holds the HTTP code first, and the
								// posted comment may be null if the request failed.
								controller.getMainActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										callback.result(new Pair<>(httpErrorCode, postedSocialGroupComment));
									}
								});
							}
						}
						);
			}
		});
	}
	
	@Override
	protected void fetchBaseItems(@NonNull SocialGroupThread parentBaseItem, int offset, int rowsToFetch, @NonNull final com.jalladex.utils.ResultCallback<List<SocialGroupComment>> callback) {
		controller.getWebserviceAPISubController().getSocialGroupThreadComments(parentBaseItem.id, offset, rowsToFetch, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override protected void requestResult(@Nullable ResourcesListResource<SocialGroupComment> resourceList) {
				// A failed request yields null for the callback rather than an empty list.
				callback.result(resourceList == null ? null : resourceList.resourcesList);
			}
		});
	}

	@Override
	protected void fetchChildrenItems(@NonNull SocialGroupComment baseItem, @NonNull final com.jalladex.utils.ResultCallback<List<SocialGroupSubComment>> callback) {
		// Fetches every sub-comment of one comment in a single call, with no offset or row count.
		controller.getWebserviceAPISubController().getAllSocialGroupCommentSubComments(baseItem.id, new GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>() {
			@Override protected void requestResult(@Nullable ResourcesListResource<SocialGroupSubComment> resourceList) {
				callback.result(resourceList == null ? null : resourceList.resourcesList);
			}
		});
	}
	
	@Override protected int getBaseItemId(@NonNull SocialGroupComment baseItem) { return baseItem.id; }
	/**
	 * True only for comment rows that wrap a SocialGroupComment, so the thread header and
	 * sub-comment rows are not base items.
	 */
	@Override boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params feedUIBViewParams) {
		if (feedUIBViewParams instanceof AbstractUIBSocialGroupComment.Params)
			return ((AbstractUIBSocialGroupComment.Params)feedUIBViewParams).feedPostComment instanceof SocialGroupComment;
		return false;
	}
	/**
	 * Gives the comment id for a comment row and null for any other row, including sub-comment
	 * rows.
	 */
	@Override @Nullable Integer getBaseItemId(AbstractUIBSocialPost.Params feedUIBViewParams) {
		if (feedUIBViewParams instanceof AbstractUIBSocialGroupComment.Params) {
			FeedPostComment feedPostComment = ((AbstractUIBSocialGroupComment.Params) feedUIBViewParams).feedPostComment;
			if (feedPostComment instanceof SocialGroupComment) return ((SocialGroupComment)feedPostComment).id;
		}
		return null;
	}
	
	@Override @Nullable Integer getChildItemParentId(@NonNull SocialGroupSubComment postComment) { return postComment.comment_id; }
	/**
	 * Gives a sub-comment row's parent comment id and null for every other row; a null argument
	 * also yields null because instanceof is false for null.
	 */
	@Override @Nullable Integer getChildItemParentId(@Nullable AbstractUIBSocialPost.Params feedUIBViewParams) {
		if (feedUIBViewParams instanceof AbstractUIBSocialGroupComment.Params) {
			FeedPostComment feedPostComment = ((AbstractUIBSocialGroupComment.Params) feedUIBViewParams).feedPostComment;
			if (feedPostComment instanceof SocialGroupSubComment) return ((SocialGroupSubComment) feedPostComment).comment_id;
		}
		return null;
	}
}
