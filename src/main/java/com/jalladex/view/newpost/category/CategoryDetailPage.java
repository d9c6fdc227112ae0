/*
 * Composes a campus wall post in one of three modes: a new post in a chosen category, a new post
 * with no category, or an edit of an existing post. The constructors fold their arguments into a
 * single PageParams. The title, prefilled text, images and hint are chosen from those. The share
 * action sends a POST or a PUT, blocks until the request completes, and returns the response code.
 * When the server returns a post, the model is told about the new or edited thread.
 */
package com.jalladex.view.newpost.category;

import com.dub.app.ou.R;
import app.school.cache.AppContext;
import com.jalladex.view.page.wall.createmessage.AbstractCreateMessageSubPage;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import app.imaging.ViewUtils;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link CreateCWTSubPage} handles the new creation of {@link CampusWallThread}.
 */
public class CategoryDetailPage extends AbstractCreateMessageSubPage {
	
    /**
     * Holds the constructor inputs together so the single final field gets its value in one step.
     */
    private static class PageParams {
    	
        final SocialPostCategory socialPostCategory;
        final int selectedPostCategoryId;
        final @Nullable CampusWallThread editingPost;

        PageParams(SocialPostCategory socialPostCategory, @Nullable CampusWallThread editingPost) {
            this.socialPostCategory = socialPostCategory;
            // With no category, id 1 is used. For example, a new post started without a category
            // is sent with category id 1.
            this.selectedPostCategoryId = socialPostCategory == null ? 1 : socialPostCategory.id;
            this.editingPost = editingPost;
        }
    }

    /**
     * Passes a null category. If editingPost is also null, this opens an empty new post in
     * category 1.
     */
    public CategoryDetailPage(MainViewController mainView, @Nullable CampusWallThread editingPost) {
        this(mainView, null, editingPost);
    }

    public CategoryDetailPage(MainViewController mainView, @NonNull SocialPostCategory socialPostCategory) {
        this(mainView, socialPostCategory, null);
    }

    private CategoryDetailPage(MainViewController mainView, @Nullable SocialPostCategory socialPostCategory, @Nullable CampusWallThread editingPost) {
        this(mainView, new PageParams(socialPostCategory, editingPost));
    }
    
    private CategoryDetailPage(MainViewController mainView, PageParams pageParams) {
        super(mainView);
        this.pageParams = pageParams;
    }

    private final PageParams pageParams;
    
    private PageParams getPageParams() { return pageParams; }
	
	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		
		SocialPostCategory socialPostCategory = getPageParams().socialPostCategory;
		CampusWallThread editingPost = getPageParams().editingPost;
		EditText messageEditText = getCreateMessageUIHandler().messageEditText;
		
		// No category and no post gives "new message". No category with a post gives "edit post",
		// prefilled with its images and text. A category gives the category name as the title.
		if (socialPostCategory == null) {
            if (editingPost == null) {
                setTitleComponentText(R.string.new_message);
            } else {
                setTitleComponentText(R.string.edit_post);
                getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
                ViewUtils.setTextSafe(messageEditText, editingPost.message.plain_text);
            }
        } else {
            setTitleComponentText(socialPostCategory.name);
        }
		// The hint is looked up even when the category is null.
		messageEditText.setHint(PostCategoryPage.findPrompt(socialPostCategory).hintResId);
	}

	@Override
	protected int shareButtonActionBlocking() {
		String messageText = getCreateMessageUIHandler().getMessageText();
		// A page with an editing post always edits that post by id; otherwise a new post is made
		// in the selected category.
		if (getPageParams().editingPost == null) {
			return actionPostMessage(getPageParams().selectedPostCategoryId, messageText, getCreateMessageUIHandler().getMessageImagesURLs());
		} else {
			return actionEditMessage(getPageParams().editingPost.id, messageText, getCreateMessageUIHandler().getMessageImagesURLs());
		}
	}
	
	private int actionPostMessage(int categoryId, String text, List<String> imageURLs) {
		// A one-slot array, so the anonymous callback can write the code. It holds -2 until the
		// callback sets a value.
		final int[] requestResult = new int[] { -2 };
		
		PostRequestCallBack<CampusWallThread> callBack = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread result, int responseCode, String errorMessage) {
				requestResult[0] = responseCode;
				// the walls showing it hear of the new post through the model
				if (result != null) ((AppContext) controller.getModel()).notifyCampusWallThreadPosted(result);
			}
		};
		
		controller.getWebserviceAPISubController().postCampusWallThread(categoryId, text, imageURLs, callBack);
		// Blocks until the callback has run, so the response code is set when it is read below.
		callBack.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	private int actionEditMessage(int threadId, String text, List<String> imageURLs) {
		final int[] requestResult = new int[] { -2 };
		
		PutRequestCallBack<CampusWallThread> callBack = new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread result, int responseCode, String errorMessage) {
				requestResult[0] = responseCode;
				// Only a returned thread is reported to the model; on failure just the response
				// code is kept.
				if (result != null) ((AppContext) controller.getModel()).notifyCampusWallThreadEdited(result);
			}
		};
		
		controller.getWebserviceAPISubController().putCampusWallThreadContent(threadId, text, imageURLs, callBack);
		// The same blocking wait as for a new post, so the PUT's response code is ready to return.
		callBack.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ADD_CAMPUS_FEED_POST;
    }
}
