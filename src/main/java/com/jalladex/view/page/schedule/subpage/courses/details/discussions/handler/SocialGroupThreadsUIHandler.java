/*
 * Drives the thread list of one social group: threads are the base rows, fetched a page at a time,
 * and each thread's comments are its child items. There is no header row for the group, and
 * tapping a thread opens its own comments page instead of expanding it in place. New comments
 * reported by the page's model are handed to the base class, which links each comment to its
 * thread through the thread id the comment holds. No poster is set here, so this handler does not
 * build or send posts itself.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDCommentsSubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import java.util.List;

public class SocialGroupThreadsUIHandler extends AbstractSocialPostUIHandler<SocialGroup, SocialGroupThread, SocialGroupComment> {
	
	public SocialGroupThreadsUIHandler(@NonNull AppController controller, @NonNull BasePage parentPage, @NonNull SocialGroup socialGroup, @NonNull SocialPostGlobalParams socialPostGlobalParams) {
		super(controller, parentPage, socialGroup, socialPostGlobalParams);
		
		// Each comment added anywhere in the model is passed on, and getChildItemParentId then
		// matches it to a thread by its thread id.
		this.parentPage.addModelListener(new ModelListener() {
			@Override public void onSocialGroupCommentAdded(SocialGroupComment comment) {
				handleChildItemAdded(comment);
			}
		});
	}
	
	@Override
	protected @NonNull AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull final SocialGroupThread socialGroupThread, final @Nullable SocialGroupThread selectedSocialGroupThread, @Nullable SocialGroupThread recentlyAddedSocialGroupThread) {
		UIBSocialGroupThreadRaw.Params res = new UIBSocialGroupThreadRaw.Params(controller.getMainActivity(), socialGroupThread);
		// A row tap opens the comments page for this thread with the same global params this
		// handler holds, then calls complete() to finish the click.
		res.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override public void onClickImpl(View view, ClickCallback callback) {
				MainViewController mainView = controller.getMainView();
				mainView.showPage(new SchoolCourseDCommentsSubPage(mainView, socialGroupThread, handlerParams.socialPostGlobalParams));
				callback.complete();
			}
		});
		// Thread text is shortened in the list; the full text is shown on the thread's own page.
		res.setTextEllipsized(true);
		return res;
	}
	
	@Override
	protected @Nullable AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull SocialGroup parentBaseItem) {
		// Null means no header row is built for the group.
		return null;
	}
	
	@Override
	protected @NonNull SocialPostUIHandlerParams<SocialGroup, SocialGroupThread> createParams(@NonNull SocialPostGlobalParams socialPostGlobalParams) {
		// Only row clicks are turned on; unlike the comment handlers, no poster is attached.
		return new SocialPostUIHandlerParams<>(socialPostGlobalParams).setRowClicksAllowed(true);
	}

	@Override
	protected void fetchBaseItems(@NonNull SocialGroup parentBaseItem, int offset, int rowsToFetch, @NonNull final com.jalladex.utils.ResultCallback<List<SocialGroupThread>> callback) {
		
		controller.getWebserviceAPISubController().getSocialGroupThreads(parentBaseItem.id, offset, rowsToFetch, null, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			@Override protected void requestResult(@Nullable ResourcesListResource<SocialGroupThread> resourceList) {
				// A failed request gives the callback null rather than an empty list.
				callback.result(resourceList == null ? null : resourceList.resourcesList);
			}
		});
	}
	
	@Override protected int getBaseItemId(@NonNull SocialGroupThread baseItem) { return baseItem.id; }
	@Override boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params feedUIBViewParams) {
		// Any thread row counts as a base item, since the group itself has no row here.
		return feedUIBViewParams instanceof AbstractUIBSocialGroupThread.Params;
	}
	@Override @Nullable Integer getBaseItemId(AbstractUIBSocialPost.Params feedUIBViewParams) {
		if (feedUIBViewParams instanceof AbstractUIBSocialGroupThread.Params) {
			return ((AbstractUIBSocialGroupThread.Params)feedUIBViewParams).socialGroupThread.id;
		}
		return null;
	}
	
	/**
	 * A comment's thread id is the id of the base row it belongs to.
	 */
	@Override @Nullable Integer getChildItemParentId(@NonNull SocialGroupComment childItem) { return childItem.group_thread_id; }
}
