/*
 * Holds the optional post id a social page was opened for, exposes it through IdentifiedPage, and
 * marks every subclass as full screen. Its static helpers read display settings from the
 * controller's model: a category icon, a group's message length and the post character limit.
 */
package com.jalladex.view.social;

import app.school.cache.ServiceHub;
import app.chat.AppController;
import app.imaging.ImageLoader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

/**
 * Base for full-screen social pages; notifiedPostId is the post a notification or a search result
 * points to, or null.
 */
public abstract class SocialPageBase extends SubPage implements IdentifiedPage {
   
   @Nullable
   protected final Integer notifiedPostId;
   
   protected SocialPageBase(MainViewController mainView, @Nullable Integer notifiedPostId) {
      super(mainView);
      this.notifiedPostId = notifiedPostId;
   }
   
   public static int getMessageMaxLength(@NonNull SocialGroup group) {
      return group.group_message_max_length;
   }
   
   /**
    * A null category gets the ic_all drawable. A category with an empty icon_url gets
    * ic_generalcategory. Any other category loads its icon from the URL.
    */
   public static ImageLoader.ImageSource getCategoryImage(@Nullable SocialPostCategory category) {
      return category == null ? new ImageLoader.ImageSource(R.drawable.ic_all) :
         (GeneralUtils.isEmpty(category.icon_url) ? new ImageLoader.ImageSource(R.drawable.ic_generalcategory) : new ImageLoader.ImageSource(category.icon_url));
   }

   /**
    * Returns null when the controller is missing or the needed data is absent. With no groupId,
    * the app configuration's post_char_limit is used. With a groupId, that group's message max
    * length is used, or null if the user content has no group with that id.
    */
   public static Integer getPostCharLimit(@Nullable AppController controller, @Nullable Integer groupId) {
      if (controller == null) return null;
      
      final ServiceHub session = controller.getModel();
      
      if (groupId == null) {
         AppConfiguration conf = session.getSchoolInfo().getAppConfiguration();
         return conf == null ? null : conf.post_char_limit;
      } else {
         final SocialGroup group = session.getUserContent().getSocialGroupById(groupId);
         return group == null ? null : getMessageMaxLength(group);
      }
   }
   
   @Override
   @Nullable
   public Integer getNotifiedPostId() {
      return notifiedPostId;
   }
   
   @Override
   public boolean isFullScreen() {
      return true;
   }
}
