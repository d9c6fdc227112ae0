/*
 * Lists the comments of one post and appends the post itself as a final footer row, which the
 * parent post list's adapter (postsSource) renders. The shared currentPost field drives that row:
 * synchronizePost refetches it by id through the subclass's loadCommentsPage, and onPostUpdated
 * swaps it in on the UI thread and refreshes the list. Comment pages come from the subclass's
 * loadPage through loadPosts. After the first page that arrives non-null, the parent list is asked
 * once to keep the post visible. Subclasses supply the fetching and map comment fields to the base
 * adapter.
 */
package com.jalladex.view.discussion.list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.WallComment;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;

import java.util.List;

public abstract class AbstractPostList<T extends WallComment, V extends WallPost> extends WallPostListAdapter<T> {

    /**
     * Adapter of the parent post list, used for post ids, the footer's view type and binding the
     * footer row.
     */
    private final WallPostListAdapter<V> postsSource;

    /**
     * Post whose comments are shown; onPostUpdated replaces it on the UI thread with a fetched
     * copy carrying the same id.
     */
    @NonNull V currentPost;

    /**
     * Starts true and is cleared by the first page result that is not null, so ensurePostVisible
     * on the parent runs at most once per list.
     */
    private boolean hasMorePages = true;

    AbstractPostList(final MainViewController controller, final BasePage page, final PullToRefreshListViewContainer listContainer,
                     final WallPostListAdapter<V> postsSource, @NonNull V currentPost, Integer scrollToPostId) {
        super(controller, page, listContainer, scrollToPostId);
        this.postsSource = postsSource;
        this.currentPost = currentPost;
    }

    // ================================================================================================================================
    // Extended WallPost core methods

    private boolean isCurrentPost(final @NonNull V post) {
        // Matching is by id through postsSource, not by reference, so a freshly fetched copy of
        // the same post still counts as current.
        return isCurrentPostId(postsSource.getId(post));
    }

    private boolean isCurrentPostId(final int postId) {
        return postsSource.getId(currentPost) == postId;
    }

    public void synchronizePost(@Nullable final Runnable onPostSynchronizationCompleted) {
        // Refetches the current post by its id; the result goes to onPostUpdated only when the
        // fetch returned a post.
        loadCommentsPage(postsSource.getId(currentPost), new ResultCallback<V>() {
            @Override
            public void result(final @Nullable V post) {
                // The completion callback runs before the null check, so it fires even when the
                // fetch returned nothing.
                if (onPostSynchronizationCompleted != null) onPostSynchronizationCompleted.run();
                if (post == null) {
                    return;
                }
                onPostUpdated(post);
            }
        });
    }

    protected void onPostUpdated(@NonNull final V post) {
        // Updates for other posts are ignored; the assignment and the refresh both run on the UI
        // thread so the adapter never sees a half-applied change.
        if (!isCurrentPost(post)) {
            return;
        }
        session.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPost = post;
                AbstractPostList.this.notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public final View getRowView(int position, View convertView, ViewGroup parent) {
        // show the main post as if it were a special footer
        boolean isFooter = hasFooter && getCount() - 1 == position;
        // Only the last position is the post row; for example, with 5 comments and a footer,
        // getCount is 6 and position 5 shows the post.
        if (isFooter) {
            // The footer row is always inflated fresh, ignoring convertView, and its holder is
            // stored as the tag like the holders of other rows.
            View worldView = session.getMainActivity().getLayoutInflater().inflate(getLayoutResId(position), parent, false);
            WallPostListAdapter.WallPostViewHolder footerViewHolder = new WallPostListAdapter.WallPostViewHolder(worldView);

            View view = worldView;

            worldView.setTag(footerViewHolder);
            // The post is bound by the parent adapter, then the category, comment button and top
            // separator are hidden, clicks are removed and the comment count is disabled.
            postsSource.bindPostViews(currentPost, footerViewHolder, true);
            footerViewHolder.topSeparator.setVisibility(View.GONE);
            footerViewHolder.rootView.setBackgroundColor(Color.WHITE);
            footerViewHolder.rootView.setOnClickListener(null);
            footerViewHolder.commentButton.setVisibility(View.GONE);
            footerViewHolder.categoryIcon.setVisibility(View.GONE);
            footerViewHolder.categoryText.setVisibility(View.GONE);
            footerViewHolder.commentsCountButton.setEnabled(false);

            return view;
        }
        if (convertView != null) {
            // A recycled comment row gets its like button made visible again before the base class
            // binds it.
            WallPostListAdapter.WallPostViewHolder viewHolder = (WallPostListAdapter.WallPostViewHolder) convertView.getTag();
            viewHolder.likeButton.setVisibility(View.VISIBLE);
        }
        return super.getRowView(position, convertView, parent);
    }

    @UiThread
    @Override
    protected final void onScroll(int firstVisibleItem, int visibleItemCount) {
        // With no highlighted position, a list that fits on screen selects its last row and a
        // longer one selects the last visible row. For example, with 10 rows, 1 header and 12
        // visible, 11 <= 12 gives setSelection(9); with only 5 visible it gives setSelection(5).
        final Integer scrollToPostId = findHighlightedPosition();
        if (scrollToPostId == null) {
            if (listView.getCount() + listView.getHeaderViewsCount() <= visibleItemCount) {
                listView.setSelection(Math.max(0, listView.getCount() - listView.getHeaderViewsCount()));
            }
            else {
                listView.setSelection(visibleItemCount + listView.getHeaderViewsCount() - 1);
            }
        }
        else {
            // A highlighted position is counted from the end of the list, minus the header count.
            listView.setSelection(listView.getCount() - scrollToPostId - this.listView.getHeaderViewsCount());
        }
    }
    // ================================================================================================================================
    // Extended WallPost methods (abstract methods)

    protected abstract void loadPage(int pageRequested, int pageSize, Runnable beforeRequestProcessing, Runnable afterRequestProcessing, ResultCallback<List<T>> resultCallback);

    protected abstract void loadCommentsPage(int postId, ResultCallback<V> resultCallback);

    /**
     * Tapping a comment row does nothing.
     */
    @Override
    protected final void onRowSelected(T post) {
    }

    protected abstract int getGroupThreadId(T post);

    // ================================================================================================================================
    // WallPostListAdapter overriding

    @Override
    protected boolean isCommentThread() {
        return true;
    }

    protected void onPostsRemoved(int startPosition, int count) {
        // Both arguments are ignored; the post is refetched so the footer row reflects the
        // removal.
        synchronizePost(null);
    }

    @Override
    protected final void loadPosts(final int pageRequested, final int pageSize, final Runnable beforeRequestProcessing, final Runnable afterRequestProcessing) {
        loadPage(pageRequested, pageSize, beforeRequestProcessing, afterRequestProcessing, new ResultCallback<List<T>>() {
            @Override
            public void result(@Nullable List<T> result) {
                onPageLoaded(pageRequested, pageSize, beforeRequestProcessing, afterRequestProcessing, result);
                // Only a non-null page clears the flag, so a failed first load still lets a later
                // page reveal the post.
                if (hasMorePages && result != null) {
                    hasMorePages = false;
                    postsSource.ensurePostVisible(postsSource.getId(currentPost));
                }
            }
        });
    }

    @Override
    protected int getPageSize() {
        // Comments are requested 100 per page.
        return 100;
    }

    protected void onCommentChanged(@NonNull final T comment) {
        // Only comments belonging to the current post's thread trigger a refetch of the post.
        if (!isCurrentPostId(getGroupThreadId(comment))) {
            return;
        }
        session.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGroupThreadId(comment);
            }
        });
        synchronizePost(null);
    }

    protected void onPostDeleted(final int postId) {
        // Deleting the post being viewed closes this sub page; deletions of other posts are
        // ignored.
        if (!isCurrentPostId(postId)) {
            return;
        }
        navigator.closeSubPage();
    }

    @Override
    protected final Integer getLastPosition() {
        // With a footer, the last position is the post row itself.
        return getCount() - 1;
    }

    @Override
    protected final int getNoPosition() {
        // -1 marks the absence of a position.
        return -1;
    }

    @Override
    public final int getCount() {
        // The post row adds one row to the base count only when hasFooter is set.
        return hasFooter ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter && getCount() - 1 == position) {
            // The footer uses the parent adapter's view type for the post, so recycling keys match
            // the layout it inflates.
            return postsSource.getPostViewType(currentPost);
        }
        else {
            return super.getItemViewType(position);
        }
    }

}
