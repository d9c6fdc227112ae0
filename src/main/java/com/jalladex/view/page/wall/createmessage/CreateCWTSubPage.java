package com.jalladex.view.page.wall.createmessage;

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
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link CreateCWTSubPage} handles the new creation of {@link CampusWallThread}.
 */
public class CreateCWTSubPage extends AbstractCreateMessageSubPage {
	
    /**
     * Rebuilds the page from the params, or from its JSON form.
     */
    public static final PageFactory.AbstractPageBuilder<CreateCWTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateCWTSubPage>() {
        @Override
        public CreateCWTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateCWTSubPage> pageParams) {
            return new CreateCWTSubPage(mainView, (PageParams) pageParams);
        }
        @Override
        public PageFactory.AbstractPageParams<CreateCWTSubPage> buildPageParams(JSONObject serializedParams) throws JSONException {
            return new PageParams(serializedParams);
        }
    };
    
    private static class PageParams extends PageFactory.AbstractPageParams<CreateCWTSubPage> {
    	
        final SocialPostCategory socialPostCategory;
        final int selectedPostCategoryId;
        final @Nullable CampusWallThread editingPost;

        PageParams(SocialPostCategory socialPostCategory, @Nullable CampusWallThread editingPost) {
            this.socialPostCategory = socialPostCategory;
            // Category 1 is used when no category is given, for example when editing.
            this.selectedPostCategoryId = socialPostCategory == null ? 1 : socialPostCategory.id;
            this.editingPost = editingPost;
        }
        PageParams(JSONObject serializedFields) throws JSONException { 
            super(serializedFields); 
            
            if (serializedFields.has("socialPostCategory")) {
                // The category is only stored when it was present in the serialized form;
                // otherwise it stays null.
                this.socialPostCategory = ResourceFactory.createResourceFromJSON(SocialPostCategory.class, serializedFields.get("socialPostCategory").toString());
            } else {
                this.socialPostCategory = null;
            }
            // Unlike the optional fields, this key is required. If it is missing, getInt throws a
            // JSONException.
            this.selectedPostCategoryId = serializedFields.getInt("selectedPostCategoryId");
            if (serializedFields.has("editingPost")) {
                this.editingPost = ResourceFactory.createResourceFromJSON(CampusWallThread.class, serializedFields.getString("editingPost"));
            } else {
                this.editingPost = null;
            }
        }
    }

    public CreateCWTSubPage(MainView mainView, @Nullable CampusWallThread editingPost) {
        this(mainView, null, editingPost);
    }

    public CreateCWTSubPage(MainView mainView, @NonNull SocialPostCategory socialPostCategory) {
        this(mainView, socialPostCategory, null);
    }

    /**
     * At most one of category and editingPost is non-null when this is reached through the public
     * constructors.
     */
    private CreateCWTSubPage(MainView mainView, @Nullable SocialPostCategory socialPostCategory, @Nullable CampusWallThread editingPost) {
        this(mainView, new PageParams(socialPostCategory, editingPost));
    }
    
    public CreateCWTSubPage(MainView mainView, PageParams pageParams) {
        super(mainView, pageParams);
    }
    
    @Override
    public PageParams getPageParams() { return (PageParams) super.getPageParams(); }
	
	@Override
	public void initComponents(View parentView) {
		super.initComponents(parentView);
		
		// When a category is given, the edit branch below is skipped, so the category title wins.
		SocialPostCategory socialPostCategory = getPageParams().socialPostCategory;
		CampusWallThread editingPost = getPageParams().editingPost;
		EditText messageEditText = getCreateMessageUIHandler().messageEditText;
		
		if (socialPostCategory == null) {
            if (editingPost == null) {
                setTitleComponentText(com.jalladex.R.string.new_message);
            } else {
                setTitleComponentText(com.jalladex.R.string.edit_post);
                // Existing images are loaded before the text. Both go through the handler's
                // listeners, so the send state updates.
                getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
                ViewUtils.setTextSafe(messageEditText, editingPost.message);
            }
        } else {
            setTitleComponentText(socialPostCategory.name);
        }
		// The hint is chosen for a null category as well.
		messageEditText.setHint(SelectFeedChannelSubPage.getSocialPostCategoryCTA(socialPostCategory).postWritingHintStringResId);
	}

	@Override
	protected int shareButtonActionBlocking() {
		// When editingPost is set the thread is updated with a PUT; otherwise a new thread is
		// created with a POST in the chosen category.
		String messageText = getCreateMessageUIHandler().getMessageText();
		if (getPageParams().editingPost == null) {
			return actionPostMessage(getPageParams().selectedPostCategoryId, messageText, getCreateMessageUIHandler().getMessageImagesURLs());
		} else {
			return actionEditMessage(getPageParams().editingPost.id, messageText, getCreateMessageUIHandler().getMessageImagesURLs());
		}
	}
	
	private int actionPostMessage(int categoryId, String text, List<String> imageURLs) {
		// -2 stays in place if the callback never sets a response code. The array lets the
		// anonymous callback write the result.
		final int[] requestResult = new int[] { -2 };
		
		PostRequestCallBack<CampusWallThread> callBack = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread result, int responseCode, String errorMessage) {
				requestResult[0] = responseCode;
			}
		};
		
		controller.getWebserviceAPISubController().postCampusWallThread(categoryId, text, imageURLs, callBack);
		// Blocks until the callback has run, so requestResult holds the response code once this
		// returns. That makes it safe only off the UI thread.
		callBack.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	private int actionEditMessage(int threadId, String text, List<String> imageURLs) {
		final int[] requestResult = new int[] { -2 };
		
		PutRequestCallBack<CampusWallThread> callBack = new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread result, int responseCode, String errorMessage) {
				requestResult[0] = responseCode;
			}
		};
		
		controller.getWebserviceAPISubController().putCampusWallThreadContent(threadId, text, imageURLs, callBack);
		// Same blocking wait as the POST, used here for the edit request.
		callBack.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
    @Override
    public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ADD_CAMPUS_FEED_POST;
    }
}
