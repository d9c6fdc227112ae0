/*
 * Page for picking a message recipient, built on the user search list. Picking a user opens the
 * conversation through ChannelPermissions, as the inbox does. An empty query with a nonzero user
 * id lists that user's contacts instead of search results, and any other case runs the base
 * search. The minimum query length is zero, so an empty query reaches searchResources.
 */
package com.jalladex.view.inbox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.profile.UserSearchListAdapter;

public class RecipientSelectPage extends UserSearchListAdapter {

  public RecipientSelectPage(MainViewController mainView) {
    super(mainView);
  }
  
  @Override
  protected void onResourceSelected(@NonNull User user) {
    ChannelPermissions.show(mainView, user.id, 1);
  }
  
  @Override
  protected void searchResources(String query, ResultCallback callback) {
    final int userId = controller.getUserId();
    // A user id of 0 skips the contacts request, so an empty query then goes to the base search as
    // well.
    if (GeneralUtils.isEmpty(query) && userId != 0) {
      controller.getWebserviceAPISubController().getUserContacts(userId, userId, 1, 50, new GetRequestCallBack<ResourcesListResource<User>>() {
        @Override
        protected void requestResult(@Nullable ResourcesListResource<User> result) {
          // A failed request reports null to the callback rather than an empty list.
          if (result == null) {
            callback.result(null);
          } else {
            callback.result(result.resourcesList);
          }
        }
      });
    } else {
      super.searchResources(query, callback);
    }
  }
  
  @Override
  protected int getMinQueryLength() {
    // Zero lets an empty query through, which triggers the contacts list above.
    return 0;
  }
  
  @NonNull
  @Override
  protected String getSearchHint() {
    return controller.getMainActivity().getString(R.string.message_to);
  }
  
  @Override
  public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
    return AnalyticsContext.SELECT_USER;
  }
}
