/*
 * Lists the members who liked a post in a paged, pull-to-refresh recycler view, and leaves the
 * fetch to subclasses through loadLikers. The adapter requests pages by start and end, forwards
 * each request to loadLikers and hands the result back. Each member becomes a user row keyed by
 * its id. Tapping a row opens ChannelPermissions for that member.
 */
package com.jalladex.view.social;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.uicomponents.PagedUIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;

import java.util.List;

public abstract class WhoLikedPostPage extends SubPage {
   
   protected WhoLikedPostPage(MainViewController mainViewController) {
      super(mainViewController);
   }
   
   /**
    * Called by the adapter for each page. Implementations must call resultCallback for every
    * request, or that page never gets its items. The value, null included, goes unchanged to the
    * paging callback.
    */
   protected abstract void loadLikers(int start, int end, @NonNull ResultCallback<List<CommunityMemberInterface>> resultCallback);
   
   @Override
   public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
      return AnalyticsContext.WHO_LIKED_POST_LIST;
   }
   
   @Override
   public int getLayoutID() {
      return R.layout.subpage_who_liked_post;
   }
   
   @Override
   protected int getTitleStringResId() {
      return R.string.people_who_liked;
   }
   
   @Override
   public void initComponents(View pageView) {
      final REPullRecyclerView listView = pageView.findViewById(R.id.subpage_who_liked_post_listview);
      
      final PagedUIBListAdapter<CommunityMemberInterface> adapter = new PagedUIBListAdapter<CommunityMemberInterface>(mainView.getController().getMainActivity(), listView, UIBUserRowItem.Params.class) {
         
         @Override
         protected int getItemId(@NonNull CommunityMemberInterface likeEntry) {
            // The member's id serves as the item id in the list.
            return likeEntry.getId();
         }
         
         @Override
         protected @NonNull AbstractUIBParams createParams(@NonNull CommunityMemberInterface likeEntry) {
            // setUser attaches the member to the row params, and the item binder later reads it
            // back through getAssociatedObject.
            return new UIBUserRowItem.Params(WhoLikedPostPage.this.controller.getMainActivity()).setUser(likeEntry);
         }
         
         @Override
         protected void loadPage(int start, int end, @NonNull final PageCallback<CommunityMemberInterface> pageCallback) {
            loadLikers(start, end, new ResultCallback<List<CommunityMemberInterface>>() {
               @Override
               public void result(@Nullable List<CommunityMemberInterface> result) {
                  pageCallback.onResult(result);
               }
            });
         }
      };
      listView.setAdapter(adapter);
      
      adapter.setItemBinder(new ItemBinder<AbstractUIBParams>() {
         @Override
         public void bind(@Nullable AbstractUIBParams params, @NonNull ClickCallback clickCallback) {
            // Casts the params' associated object back to the member set in createParams. With no
            // object, the click returns without opening anything or completing the callback.
            CommunityMemberInterface member = (CommunityMemberInterface) AbstractUIBParams.getAssociatedObject(params);
            if (member == null) return;
   
            
            ChannelPermissions.show(mainView, member);
            
            clickCallback.completeWithExtra(member.getId());
         }
      });
      
      // Loading starts only after the adapter is set on the list and its binder is registered.
      adapter.load();
   }
}
