/*
 * Lets the user choose to act as themselves or as one of the stores fetched from the web service.
 * A header row for the current user and the paged store list both lead into selectStore. Choosing
 * a store first fetches that store's channels; publishSelection then writes the choice into the
 * user content's channels provider and closes the page. Choosing the user clears the provider.
 * While search text is present the user row is hidden.
 */
package com.jalladex.view.social;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.search.BaseListPage;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class StoreUseAsPage extends BaseListPage {
   
   /**
    * Header row for the current user. It stays null when there is no current user, and loadItems
    * then skips toggling it.
    */
   @Nullable
   private View userRowView;
   
   public StoreUseAsPage(@NonNull MainViewController mainViewController) {
      super(mainViewController);
   }
   
   @Override
   public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
      return AnalyticsContext.COMMUNITY_USE_AS_SELECTION;
   }
   
   @Override
   protected int getTitleStringResId() {
      return R.string.use_as_title;
   }
   
   @Override
   public void initComponents(View pageView) {
      super.initComponents(pageView);
      
      
      // The user row is added as a list header above the stores only when the session has a
      // current user.
      final User user = controller.getSessionManager().getCurrentUser();
      if (user != null) {
         userRowView = UIBlocksContainer.createUIBlock(controller.getMainActivity(),
            new UIBImageRowItem.Params(controller.getMainActivity())
               .setImage(new ImageLoader.ImageSource(user.avatar_thumb_url)).setHasCircularImage(true)
               .setTitle(user.username)
               .setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
                  @Override
                  public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
                     selectStore(null);/* selecting user */
                     clickCallback.complete();
                  }
               }))
            .getInflatedView();
         
         addHeaderView(userRowView);
      }
      
      // Binder for store rows. It completes the click with the store's id as extra, or with null
      // when store is null; a null store is handled like choosing the user.
      setItemBinder(new ItemBinder<Store>() {
         @Override
         public void bind(@Nullable Store store, @NonNull ClickCallback clickCallback) {
            selectStore(store);/* selecting store - store could be null for user. */
            clickCallback.completeWithExtra(store == null ? null : store.id);
         }
      });
   }
   
   /**
    * These four overrides cast the generic resource to Store, so the list must hold only Store
    * items or a ClassCastException is thrown.
    */
   @Override
   protected int getStoreId(@NonNull AbstractResource resource) {
      return getStoreId((Store) resource);
   }
   
   @Override
   protected String getStoreDescription(@NonNull AbstractResource resource) {
      return getStoreDescription((Store) resource);
   }
   
   @Override
   protected ImageLoader.ImageSource getStoreLogo(@NonNull AbstractResource resource) {
      return getStoreLogo((Store) resource);
   }
   
   @Override
   protected String getStoreName(@NonNull AbstractResource resource) {
      return getStoreName((Store) resource);
   }
   
   @Override
   protected boolean isSearchable() {
      return true;
   }
   
   @Override
   protected void loadItems(int offset, int itemCount, @NonNull final String searchText, @NonNull final PageCallback pageCallback) {
      // Posted to the UI thread because Android views may only be changed there. An empty
      // searchText shows the user row, and text such as "abc" hides it so only matching stores are
      // listed.
      controller.getMainActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (userRowView == null) return;
            
            userRowView.setVisibility(GeneralUtils.isEmpty(searchText) ? View.VISIBLE : View.GONE);
         }
      });
      
      // The result, null included, goes straight to the paging callback.
      controller.getWebserviceAPISubController().getStores(offset, itemCount, searchText, new GetRequestCallBack<ResourcesListResource<Store>>() {
         @Override protected void requestResult(@Nullable ResourcesListResource<Store> result) {
            pageCallback.onResult(result);
         }
      });
   }
   
   protected int getStoreId(@NonNull Store product) {
      return product.id;
   }
   
   protected String getStoreDescription(@NonNull Store product) {
      return product.description;
   }
   
   protected ImageLoader.ImageSource getStoreLogo(@NonNull Store product) {
      return new ImageLoader.ImageSource(product.logo_url);
   }
   
   protected String getStoreName(@NonNull Store product) {
      return product.name;
   }
   
   private void publishSelection(@Nullable Store store, @Nullable List<Channel> channels) {
      // The channel request may finish after the page was killed. The early return keeps such a
      // late result from changing the provider or closing a page that is already gone.
      if (killed) return;
      
      // The pair is built only when both store and channels are given. Otherwise null is stored,
      // which the user row uses for acting as the user.
      final Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> selectedMember = store == null || channels == null ? null :
         new Pair<>(new CommunityMemberInterface.UseAsMemberInfo(CommunityMemberInterface.CommunityMemberType.STORE, store.id, store.logo_url, store.name), channels);
      
      controller.getModel().getUserContent().setChannelsProvider(selectedMember);
      
      closeSubPageAsAutomaticAction();
   }
   
   /**
    * A null store publishes at once. For a store, the wait view is shown while its channels load.
    * If the request yields null, the wait view is hidden and the page stays open for another
    * choice; otherwise the store and its channels are published.
    */
   private void selectStore(@Nullable final Store store) {
      if (store == null) {
         publishSelection(null /* user*/, null);
      } else {
         setWaitViewVisible(true);
         
         controller.getWebserviceAPISubController().getChannels(new CommunityMemberInterface.UseAsMemberInfo(CommunityMemberInterface.CommunityMemberType.STORE, store.id), new ResultCallback<List<Channel>>() {
            
            @Override
            public void result(@Nullable List<Channel> result) {
               if (result == null) {
                  setWaitViewVisible(false);
               } else {
                  publishSelection(store, result);
               }
            }
         });
      }
   }
}
