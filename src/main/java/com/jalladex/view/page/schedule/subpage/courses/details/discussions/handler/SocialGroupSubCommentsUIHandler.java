/*
 * Drives the list of sub-comments under one thread comment: the comment is the parent shown as a
 * header row, and its sub-comments are the base rows, which have no children of their own.
 * Sub-comments are fetched a page at a time by offset and row count. Replies go through the poster
 * built in createParams, which first makes a local placeholder from the signed-in user and then
 * sends the text to the web service, returning the HTTP code and saved sub-comment on the UI
 * thread. isBaseItem lets the base class pick out sub-comment rows from the parent comment row.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;

import java.util.List;

public class SocialGroupSubCommentsUIHandler extends AbstractSocialPostUIHandler<SocialGroupComment, SocialGroupSubComment, Void> {
	public SocialGroupSubCommentsUIHandler(@NonNull AppController controller, @NonNull BasePage parentPage, @NonNull SocialGroupComment socialGroupComment, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		super(controller, parentPage, socialGroupComment, socialPostGlobalParams);
	}
	
	@Override
	protected @NonNull AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull SocialGroupSubComment subComment, final @Nullable SocialGroupSubComment selectedSubComment, @Nullable SocialGroupSubComment recentlyAddedSubComment) {
		// Selection matches only the very same object, while recently added compares ids, so a
		// server copy with the id of the sub-comment just posted is marked recently added.
		boolean isSelected = (subComment == selectedSubComment);
		boolean isRecentlyAdded = (recentlyAddedSubComment != null && recentlyAddedSubComment.id == subComment.id);
		return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(controller.getMainActivity(), false, subComment, isSelected, isRecentlyAdded);
	}
	
	@Override
	protected @Nullable AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull SocialGroupComment socialGroupComment) {
		// The parent comment uses the same row factory as the sub-comments, but with the boolean
		// flag set to true and never selected or recently added.
		return AbstractUIBSocialGroupComment.createViewParamsFromSocialGroupComment(controller.getMainActivity(), true, socialGroupComment, false, false);
	}
	
	@Override
	protected @NonNull SocialPostUIHandlerParams<SocialGroupComment, SocialGroupSubComment> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {
		return new SocialPostUIHandlerParams<>(socialPostGlobalParams).setUiHandlerPoster(new SocialPostUIHandlerPoster<SocialGroupComment, SocialGroupSubComment>() {
			// Builds the placeholder sub-comment from the signed-in user's id and username and the
			// parent comment id; returns null when no user is signed in.
			@Override @Nullable SocialGroupSubComment createTmpLocalMessage(@NonNull SocialGroupComment parentBaseItem, @NonNull String content) {
				User currentUser = controller.getSessionManager().getCurrentUser();
				if (currentUser == null) return null;
				
				return new SocialGroupSubComment(currentUser.id, parentBaseItem.id, currentUser.username, content);
			}
			
			@Override void postMessage(@NonNull SocialGroupComment socialGroupComment, @NonNull String commentContent, @NonNull ResultCallback2<Pair<Integer, SocialGroupSubComment>> callback) {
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
				controller.getWebserviceAPISubController().postSocialGroupThreadSubComment(academicAccountId, socialGroupComment.id, commentContent,
						new PostRequestCallBack<SocialGroupSubComment>() {
							@Override
							protected void requestResult(final @Nullable SocialGroupSubComment postedSocialGroupSubComment, final int httpErrorCode, String errorMessage) {
								// The callback runs on the UI thread with the HTTP code first; the
								// sub-comment may be null when the request failed.
								controller.getMainActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										callback.result(new Pair<>(httpErrorCode, postedSocialGroupSubComment));
									}
								});
							}
						}
				);
			}
		});
	}
	
	@Override
	protected void fetchBaseItems(@NonNull SocialGroupComment socialGroupComment, int offset, int rowsToFetch, @NonNull final com.jalladex.utils.ResultCallback<List<SocialGroupSubComment>> callback) {
		controller.getWebserviceAPISubController().getSocialGroupCommentSubComments(socialGroupComment.id, offset, rowsToFetch, new GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>>() {
			// Only the list is passed on; the error code and message are dropped, and a failed
			// request gives the callback null rather than an empty list.
			@Override protected void requestResult(@Nullable ResourcesListResource<SocialGroupSubComment> resources, int httpErrorCode, String errorMessage) {
				callback.result(resources == null ? null : resources.resourcesList);
			}
		});
	}
	
	@Override protected int getBaseItemId(@NonNull SocialGroupSubComment baseItem) { return baseItem.id; }
	/**
	 * True only for rows that wrap a SocialGroupSubComment, so the parent comment row at the top
	 * is not counted as a base item.
	 */
	@Override boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params feedUIBViewParams) {
		if (feedUIBViewParams instanceof AbstractUIBSocialGroupComment.Params)
			return ((AbstractUIBSocialGroupComment.Params)feedUIBViewParams).feedPostComment instanceof SocialGroupSubComment;
		return false;
	}
}
