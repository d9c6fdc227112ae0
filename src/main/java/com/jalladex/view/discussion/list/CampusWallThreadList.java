/*
 * Adapts campus wall threads to the generic wall post list by answering, for each thread, what the
 * base adapter asks: display fields, image URLs, like and comment permissions, and which pages
 * open. At construction it copies the school's social post categories into three parallel arrays
 * that share one index. That lets the category icon and name for a thread be found by matching its
 * post type against the stored ids. Refreshing one post and loading likers go through the
 * session's web service controller asynchronously. A refreshed thread is handed back to the
 * inherited updatePost under the same id.
 */
package com.jalladex.view.discussion.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.community.wall.comments.CampusWallThreadCommentsPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.social.SocialPageBase;
import com.jalladex.view.screens.community.wall.details.models.CampusWallFooterModel;
import com.jalladex.view.screens.community.wall.details.models.CampusWallItemModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;
import com.jalladex.view.newpost.category.CategoryDetailPage;

import app.imaging.ImageLoader;

import java.util.List;

public abstract class CampusWallThreadList extends WallPostListAdapter<CampusWallThread> {

    /**
     * Icon for each category, at the same index as its id in categoryIds and its name in
     * categoryNames; all three arrays are filled once in the constructor and never resized.
     */
    private final ImageLoader.ImageSource[] categoryImages;
    /**
     * Category ids kept as decimal strings built as "" + id, so lookups compare them with a post
     * type converted the same way.
     */
    private final String[] categoryIds;
    private final String[] categoryNames;

    protected CampusWallThreadList(MainViewController mainViewController, BasePage parentPage, PullToRefreshListViewContainer listViewContainer, Integer highlightedPostId) {
        super(mainViewController, parentPage, listViewContainer, highlightedPostId);

        // Reads the category list once; because the arrays are final and sized here, categories
        // added to the school info later are not seen by this adapter instance.
        List<SocialPostCategory> categories = session.getModel().getSchoolInfo().getSocialPostCategories();
        categoryImages = new ImageLoader.ImageSource[categories.size()];
        categoryNames = new String[categories.size()];
        categoryIds = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            SocialPostCategory category = categories.get(i);
            categoryImages[i] = SocialPageBase.getCategoryImage(category);
            categoryNames[i] = category.name;
            // String form of the id: for id 4 this stores "4", which later matches a thread whose
            // post_type is 4.
            categoryIds[i] = "" + category.id;
        }
    }

    @Override
    protected boolean hasMultiImages(CampusWallThread thread) {
        return WallImage.hasMultiImages(thread.image_list);
    }

    @Override
    protected boolean isLiked(CampusWallThread thread) {
        // Only a user_like of 1 counts as liked; any other value reads as not liked.
        return thread.user_like == 1;
    }

    @Override
    protected boolean isTruncated(CampusWallThread thread) {
        // The server's hidden flag decides whether the base adapter shows the post truncated.
        return thread.is_hidden;
    }

    @Override
    protected ThreadItemModel getLikeDetails(@NonNull CampusWallThread thread) {
        return new CampusWallItemModel(session, thread);
    }

    @Override
    protected void refreshPost(final int postId, @NonNull CampusWallThread thread) {
        // Fetches a fresh copy of the post by id; the result arrives later through the callback,
        // not before this method returns.
        session.getWebserviceAPISubController().getCampusWallThread(postId, new GetRequestCallBack<CampusWallThread>() {
            @Override
            public void requestResult(CampusWallThread newThread) {
                // Uses the postId captured from the call rather than the new thread's id, so the
                // entry that asked for the refresh is the one replaced.
                CampusWallThreadList.this.updatePost(postId, newThread);
            }
        });
    }

    @Override
    protected void loadLikers(@NonNull CampusWallThread currentObject, int start, int end, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
        // Passes the start and end of the requested page of likers straight to the service, which
        // answers through the given callback.
        session.getWebserviceAPISubController().getCampusWallThreadLikers(currentObject.id, start, end, callback);
    }

    @Override
    @NonNull
    protected ThreadFooterModel getCommentLikeDetails(@NonNull CampusWallThread thread) {
        return new CampusWallFooterModel(session, thread);
    }

    @Override
    protected boolean canLike(CampusWallThread thread) {
        // Campus wall threads put no per-post limit on liking or commenting, unlike channel and
        // group posts.
        return true;
    }

    @Override
    protected boolean canComment(CampusWallThread thread) {
        return true;
    }

    @Override
    protected void onRowSelected(CampusWallThread thread) {
        navigator.openPage(new CampusWallThreadCommentsPage(host, thread));
    }

    @Override
    protected void onEditPost(@NonNull CampusWallThread thread) {
        navigator.openPage(new CategoryDetailPage(host, thread));
    }

    @Override
    protected void flagPost(CampusWallThread thread) {
        if (thread.user_like > -1) {
            session.getWebserviceAPISubController().setCampusWallThreadLike(thread.id, false, null);
        }
    }

    @Override
    protected long getPostDate(@NonNull CampusWallThread thread) {
        return thread.added_time;
    }

    @Override
    protected int getAuthorId(@NonNull CampusWallThread thread) {
        return thread.user_id;
    }

    @Override
    @NonNull
    protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull CampusWallThread thread) {
        // Campus wall authors are always reported as plain users; the thread carries no member
        // type.
        return CommunityMemberInterface.CommunityMemberType.USER;
    }

    @Override
    @Nullable
    protected ImageLoader.ImageSource getCategoryIcon(CampusWallThread thread) {
        // Linear scan over the parallel arrays where the first id equal to the post type wins, so
        // a duplicate id in the category list would hide later entries.
        for (int i = 0; i < categoryIds.length; i++) {
            if (categoryIds[i].equals("" + thread.post_type)) {
                return categoryImages[i];
            }
        }
        // No category matches the post type, so the row is drawn without a category icon.
        return null;
    }

    @Override
    protected CharSequence getCategoryText(CampusWallThread thread) {
        for (int i = 0; i < categoryIds.length; i++) {
            if (categoryIds[i].equals("" + thread.post_type)) {
                return categoryNames[i];
            }
        }
        // Same lookup as getCategoryIcon, giving null text when the post type matches no known
        // category.
        return null;
    }

    @Override
    protected boolean isCommentThread() {
        return false;
    }

    @Override
    protected int getCommentsCount(CampusWallThread thread) {
        return thread.comment_count;
    }

    @Override
    protected String getImageUrl(CampusWallThread thread) {
        // The thumbnail and full-size getters below all derive from the same image_list through
        // WallImage helpers, differing only in size and in single versus list form.
        return WallImage.getImageThumbUrl(thread.image_list);
    }

    @Override
    protected String getFullImageUrl(CampusWallThread thread) {
        return WallImage.getImageUrl(thread.image_list);
    }

    @Override
    protected List<String> getImageUrls(CampusWallThread thread) {
        return WallImage.getImagesThumbUrl(thread.image_list);
    }

    @Override
    protected List<String> getFullImageUrls(CampusWallThread thread) {
        return WallImage.getImagesUrl(thread.image_list);
    }

    @Override
    protected int getLikesCount(CampusWallThread thread) {
        return thread.likes;
    }

    @Override
    protected List<MetadataInformation> getLinkPreviews(CampusWallThread thread) {
        return thread.metadata;
    }

    @Override
    protected ReadyRichText getRichText(CampusWallThread thread) {
        return thread.message;
    }

    @Override
    protected String getUserProfileImageUrl(CampusWallThread thread) {
        return thread.avatar_thumb;
    }

    @Override
    protected CharSequence getUserName(CampusWallThread thread) {
        return thread.display_name;
    }

    @Override
    protected int getId(CampusWallThread thread) {
        return thread.id;
    }

    @Override
    protected boolean hasProfileBadge(CampusWallThread thread) {
        return thread.hasAuthorCCUserBadge();
    }

    @Override
    protected boolean isMediaVisible(CampusWallThread thread) {
        // Media visibility follows the server's has_image flag rather than inspecting image_list.
        return thread.has_image;
    }

    @Override
    protected boolean isContentVisible(CampusWallThread thread) {
        return true;
    }
}
