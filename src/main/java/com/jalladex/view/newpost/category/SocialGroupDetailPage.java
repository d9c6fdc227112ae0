/*
 * Builds the page that writes a new thread in a social group or edits an existing one, chosen by
 * whether a thread was passed in. Every constructor ends in a PageParams holding the group id and
 * the optional thread. initComponents sets the title and, when editing, fills the editor.
 * shareButtonActionBlocking then sends a POST for a new thread or a PUT for an edit and blocks
 * until the callback has run. The thread the backend returns is announced to the model, and the
 * HTTP status goes back to the base page.
 */
package com.jalladex.view.newpost.category;

import com.dub.app.ou.R;
import app.school.cache.AppContext;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.imaging.ViewUtils;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupDetailPage extends AbstractCreateMessageSubPage {
	
    /**
     * Fixed at construction: a null editingPost means a new thread in socialGroupId, otherwise the
     * page edits that thread.
     */
    private static class PageParams {

        private final int socialGroupId;
        private final @Nullable SocialGroupThread editingPost;

        PageParams(int socialGroupId, @Nullable SocialGroupThread editingPost) {
            this.socialGroupId = socialGroupId;
            this.editingPost = editingPost;
        }
    }

	public SocialGroupDetailPage(MainViewController mainView, int socialGroupId) {
        this(mainView, socialGroupId, null);
    }

    public SocialGroupDetailPage(MainViewController mainView, int socialGroupId, @Nullable SocialGroupThread editingPost) {
        this(mainView, new PageParams(socialGroupId, editingPost));
    }

    /**
     * Takes the group id from the thread itself, so an edit needs no separate group argument.
     */
    public SocialGroupDetailPage(MainViewController mainView, @NonNull SocialGroupThread editingMessage) {
    	this(mainView, editingMessage.group_id, editingMessage);
    }
    
    private SocialGroupDetailPage(MainViewController mainView, PageParams pageParams) {
        super(mainView);
        this.pageParams = pageParams;
    }

    private final PageParams pageParams;
    
    private PageParams getPageParams() { return pageParams; }
    
	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		
		SocialGroupThread editingPost = getPageParams().editingPost;
		
		if (editingPost == null) {
			setTitleComponentText(R.string.new_message);
		} else {
			setTitleComponentText(R.string.edit_post);
			// Prefills the editor with the thread's plain text and its image URLs, so an edit
			// starts from the current content.
			ViewUtils.setTextSafe(getCreateMessageUIHandler().messageEditText, editingPost.message.plain_text);
			getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
		}
	}

	@Override
	protected int shareButtonActionBlocking() {
		String messageText = getCreateMessageUIHandler().getMessageText();
		// Same null test as in initComponents, so the title shown and the request sent always
		// agree.
		if (getPageParams().editingPost == null) {
			return actionPostMessage(getPageParams().socialGroupId, messageText, getCreateMessageUIHandler().getMessageImagesURLs());
		} else {
			return actionEditMessage(getPageParams().editingPost.id, messageText, getCreateMessageUIHandler().getMessageImagesURLs());
		}
	}
	
	private int actionPostMessage(int socialGroupId, String text, List<String> imageURLs) {
		// A one-element array lets the anonymous callback write the status back. If requestResult
		// never runs, the -2 stays and is what the page receives.
		final int[] requestResult = new int[] { -2 };
		
		PostRequestCallBack<SocialGroupThread> callBack = new PostRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread result, int responseCode, String errorMessage) {
				requestResult[0] = responseCode;
				// the walls showing it hear of the new post through the model
				if (result != null) ((AppContext) controller.getModel()).notifySocialGroupThreadPosted(result);
			}
		};
		
		controller.getWebserviceAPISubController().postSocialGroupThread(socialGroupId, text, imageURLs, callBack);
		// Blocks this thread until the request finishes, so requestResult[0] has been written by
		// the time it is read below.
		callBack.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	private int actionEditMessage(int threadId, String text, List<String> imageURLs) {
		final int[] requestResult = new int[] { -2 };
		
		PutRequestCallBack<SocialGroupThread> callBack = new PutRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread result, int responseCode, String errorMessage) {
				requestResult[0] = responseCode;
				// An edit notifies through notifySocialGroupThreadEdited instead of the posted
				// notification used in actionPostMessage. Nothing is announced when the request
				// returned no thread.
				if (result != null) ((AppContext) controller.getModel()).notifySocialGroupThreadEdited(result);
			}
		};
		
		controller.getWebserviceAPISubController().putSocialGroupThread(threadId, text, imageURLs, callBack);
		callBack.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ADD_CLASS_WALL_POST;
    }
}
