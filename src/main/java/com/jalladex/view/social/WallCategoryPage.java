/*
 * Shows the campus wall tab filtered to one post category, looked up by categoryId in the model's
 * school info. Until the category is found, the title reads loading and a model listener re-runs
 * refreshUI on each model change. Once categoryLoaded is set, the title, wait view and tab
 * category are set a single time, and later refreshes only reload the posts. sourceId is handed
 * out as the notified post id.
 */
package com.jalladex.view.social;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.socialwall.CampusWallTab;
import com.jalladex.view.page.userprofile.edit.posts.ShowWallPostsPage;
import app.core.model.listener.ModelListener;

import java.util.List;

public final class WallCategoryPage extends SubPage implements IdentifiedPage {
   
   private final int categoryId;
   @Nullable
   private final Integer sourceId;
   private CampusWallTab contentBlock;
   
   public WallCategoryPage(MainViewController mainView, int categoryId, @Nullable Integer sourceId) {
      super(mainView);
      this.categoryId = categoryId;
      this.sourceId = sourceId;
   }
   
   @Override
   @Nullable
   public Integer getNotifiedPostId() {
      return sourceId;
   }
   
   @Override
   protected void actionSettingsButton(final @NonNull ClickCallback clickCallback) {
      openPage(new ShowWallPostsPage(mainView));
      clickCallback.complete();
   }
   
   @Override
   public Integer getAccTravFirstBodyViewId() {
      return R.id.page_wall_threads_list;
   }
   
   @Override
   public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
      return AnalyticsContext.FEED_CATEGORY_FEED;
   }
   
   @Override
   public int getLayoutID() {
      return R.layout.subpage_wall_category;
   }
   
   @Override
   protected int getSoftInputMode() {
      return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
   }
   
   @Override
   protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> forType) {
      forType.add(new Pair<NotificationHelper.NotificationType, Integer>(NotificationHelper.NotificationType.NEW_CAMPUS_WALL_THREAD, -2));
      forType.add(new Pair<NotificationHelper.NotificationType, Integer>(NotificationHelper.NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE, -2));
   }
   
   @Override
   public void initComponents(final View pageView) {
      setTitleComponentText(R.string.loading);
      
      contentBlock = new CampusWallTab(controller, mainView, this, pageView);
      contentBlock.setSearchHeight(0);
      
      // Covers a category that is not yet in the model when the page opens. Each model change
      // retries the lookup until it succeeds, after which the listener does nothing.
      addModelListener(new ModelListener() {
         @Override
         public void onChanged() {
            if (categoryLoaded) return;
            refreshUI();
         }
      });
      
      refreshUI();
   }
   
   @Override
   public boolean interceptBackButtonAction() {
      // Returns true, taking over the back action, only while the tab's search is active.
      return contentBlock.isSearchActive();
   }
   
   @Override
   protected void refreshUIImpl(@NonNull Runnable refreshCompleted) {
      // After the first successful lookup, every refresh reloads posts and passes the completion
      // on to the tab.
      if (categoryLoaded) {
         contentBlock.refreshPosts(refreshCompleted);
      } else {
         final SocialPostCategory category = controller.getModel().getSchoolInfo().getSocialPostCategoryById(categoryId);
         // A missing category still runs refreshCompleted so the refresh ends. categoryLoaded
         // stays false, so the next model change tries again.
         if (category == null) {
            refreshCompleted.run();
            return;
         }
         categoryLoaded = true;
         
         setTitleComponentText(category.name);
         setWaitViewVisible(false);
         contentBlock.setCategory(category);
         refreshCompleted.run();
      }
   }
   
   /**
    * Starts false and is only ever set to true. It guards both the one-time setup in refreshUIImpl
    * and the model listener.
    */
   private boolean categoryLoaded = false;
}
