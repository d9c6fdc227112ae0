/*
 * Builds a page whose only content is a campus wall tab with posting turned off, and whose refresh
 * is handed entirely to that tab. initComponents creates the tab and then runs the first refresh,
 * so refreshUI depends on initComponents having run first, because contentBlock is null until
 * then. The page is opened with no notified post.
 */
package com.jalladex.view.social;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.MainViewController;
import com.jalladex.view.discussion.list.SearchableCampusWallThreadList;
import com.jalladex.view.socialwall.CampusWallTab;
import com.jalladex.view.socialwall.EmptyFeedView;

/**
 * Lists the current user's own feed posts across all groups, read-only: no
 * search box and no posting.
 */
public class MyFeedPostsPage extends SocialPageBase {
   
   /**
    * Set once in initComponents; every later refresh goes through it.
    */
   private CampusWallTab contentBlock;
   
   public MyFeedPostsPage(MainViewController mainViewController) {
      // Passes null as the notified post, so the inherited getNotifiedPostId always returns null
      // for this page.
      super(mainViewController, null);
   }
   
   @Override
   public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
      return AnalyticsContext.MY_FEED_POSTS;
   }
   
   @Override
   public int getLayoutID() {
      return R.layout.subpage_my_feed_posts;
   }
   
   @Override
   protected int getSoftInputMode() {
      return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
   }
   
   @Override
   protected int getTitleStringResId() {
      return R.string.my_feed_posts;
   }
   
   @Override
   public void initComponents(View pageView) {
      contentBlock = createContentBlock(pageView);

      refreshUI();
   }

   @Override
   public void refreshUI() {
      contentBlock.refresh();
   }

   private @NonNull CampusWallTab createContentBlock(View parentView) {
      // Anonymous subclass of the tab. Inside it, plain this is the tab, so the inner adapter gets
      // MyFeedPostsPage.this as its page and mainView source, and this as its owning tab.
      return new CampusWallTab(controller, mainView, this, parentView) {
         @Override
         protected boolean isSearchAllowed() {
            return false;
         }
         
         @Override
         protected SearchableCampusWallThreadList createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer container) {
            return new SearchableCampusWallThreadList(MyFeedPostsPage.this.mainView, MyFeedPostsPage.this, this, container, emptyFeedView, null) {
               @Override
               protected boolean isSearchEnabled() {
                  return true;
               }
            };
         }
         
         @Override
         protected boolean canPost() {
            return false;
         }
      };
   }
}
