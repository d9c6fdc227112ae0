/*
 * Fills reusable list rows for feed posts or their comments, with a concrete subclass supplying
 * every data accessor and action. createView inflates a layout picked by row type (post or
 * comment, single or multiple images), or reuses a recycled one, and caches a WallPostViewHolder
 * in the view's tag. It then fills the row through buildViewElement and may play a one-time colour
 * fade. The row's buttons open the full-image page, the author's profile, the who-liked page, or a
 * menu of edit, delete and flag actions chosen by whether the signed-in user wrote the post. The
 * field notifiedPostId is shared by the highlight and by the scroll-to-post logic after a refresh,
 * and the highlight sets it back to null once it has played.
 */
package com.jalladex.view.page.wall.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidImageLoaderUtils.RELoadableImage;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.AndroidUtils.REDialogParams;
import com.jalladex.androidutils.AndroidUtils.REMultiChoiceDialogParams;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.FeedPost;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.RETimeFormatter.REDate;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;
import com.jalladex.view.page.wall.WhoLikedSubPage;

import java.util.List;

public abstract class AbstractFeedPostListViewAdapter<T extends FeedPost> extends AbstractFeedArrayAdapter<T> {
  
  static class WallPostViewHolder {
    final View     rootView;
    
    final View     topSeparatorView;
    final TextView userNameText;
    
    @Nullable final AbstractWebImageView   categoryIcon;
    @Nullable final TextView               categoryText;
    
    final WebRoundImageView userProfilePicture;
    final View              userProfilePictureAndTextContainer;
    
    /**
     * Private so the date is only ever written through setPostDateEpochSeconds, which formats it.
     */
    private final TextView postDateText;
    
    final TextView messageText;
    final View     messageImageContainer;
    @Nullable final WebImageView        messageImage;
    @Nullable final REViewPagerWrapper  messageImages;
    final View     messageImageTextSeparator;
    
    @Nullable final View                        bottomButtonsContainer;
    final View                   moreButton;
    @Nullable final View                   likeButton;
    @Nullable final ViewWithFlatScaledBackground    likeButtonIcon;
    @Nullable final TextView               likeButtonText;
    final View                   likeCountButton;
    final TextView               likeCountButtonText;
    
    @Nullable final View                   commentButton;
    @Nullable final TextView               commentsCountButton;
    
    @Nullable final View likeAndCommentCountContainer;
    
    WallPostViewHolder(final View rootView) {
      this.rootView                             = rootView;
      
      topSeparatorView                          = this.rootView.findViewById(R.id.component_wallpost_top_separator);
      
      userProfilePicture                        = this.rootView.findViewById(R.id.component_wallpost_user_profile_image);
      userProfilePictureAndTextContainer        = this.rootView.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);
      userNameText                              = this.rootView.findViewById(R.id.component_wallpost_user_name_text);
      postDateText                              = this.rootView.findViewById(R.id.component_wallpost_post_date_text);
      
      messageText                               = this.rootView.findViewById(R.id.component_wallpost_message_content_text);
      messageImageContainer                     = this.rootView.findViewById(R.id.component_wallpost_message_image_container);
      messageImage                              = this.rootView.findViewById(R.id.component_wallpost_message_image);
      messageImages                             = this.rootView.findViewById(R.id.component_wallpost_message_images);
      messageImageTextSeparator                 = this.rootView.findViewById(R.id.component_wallpost_message_content_image_text_separator);
      
      bottomButtonsContainer                    = this.rootView.findViewById(R.id.component_wallpost_bottom_buttons_container);
      
      categoryIcon  = this.rootView.findViewById(R.id.component_wallpost_post_category_icon);
      categoryText  = this.rootView.findViewById(R.id.component_wallpost_category_text);
       
      moreButton              = this.rootView.findViewById(R.id.component_wallpost_more_button);
      likeButton              = this.rootView.findViewById(R.id.component_wallpost_like_button);
      likeButtonIcon          = this.rootView.findViewById(R.id.component_wallpost_like_button_icon);
      likeButtonText          = this.rootView.findViewById(R.id.component_wallpost_like_button_text);
      
      commentButton           = this.rootView.findViewById(R.id.component_wallpost_comment_button);
      
      likeAndCommentCountContainer  = this.rootView.findViewById(R.id.component_wallpost_like_and_comment_count_container);
      
      likeCountButton         = this.rootView.findViewById(R.id.component_wallpost_like_count_button);
      likeCountButtonText     = this.rootView.findViewById(R.id.component_wallpost_like_count_button_text);
      
      commentsCountButton     = this.rootView.findViewById(R.id.component_wallpost_comments_count_button);
      
      // Makes the image area as tall as the screen is wide. When no controller is found for the
      // context, the layout's own height is kept.
      REController controller = REController.getController(rootView.getContext());
      if (controller != null) {
        messageImageContainer.getLayoutParams().height = AndroidUtils.getScreenWidth(controller.getMainActivity());
      }
    }
    
    /**
     * Converts epoch seconds to the formatter's date type and shows it as a past-message time
     * relative to now.
     */
    void setPostDateEpochSeconds(final @NonNull Context context, final long postDateEpochSeconds) {
      postDateText.setText(RETimeFormatter.pastMessageTimeToString(context, REDate.fromEpochSeconds(postDateEpochSeconds)));
    }
    
  }
  
  final MainView mainView;
  protected final REController controller;
  final AbstractPage parentPage;
  
  /**
   * Id of the post to highlight and scroll to, or null when there is none;
   * shouldPlayHighlightAnimation resets it to null after the first match.
   */
  private Integer notifiedPostId;
  /**
   * Wall-clock milliseconds at construction, used to hold back the highlight until 300 ms after
   * the adapter exists.
   */
  private final long adapterCreationTime;
  
  /**
   * These four values fill the range 0 to getViewTypeCount() - 1, which Android requires of
   * getItemViewType. ListView only hands a recycled view to a row of the same type, so a cached
   * holder always matches its layout.
   */
  static final int ROW_TYPE_POST                        = 0;
  static final int ROW_TYPE_POST_MULTI_IMAGES           = 1;
  static final int ROW_TYPE_COMMENT                     = 2;
  static final int ROW_TYPE_COMMENT_MULTI_IMAGES        = 3;
  
  AbstractFeedPostListViewAdapter(final MainView mainView, final AbstractPage parentPage, final PullToRefreshListViewContainer pullToRefreshListViewContainer, final Integer notifiedPostId) {
    super(mainView.getController().getMainActivity(), pullToRefreshListViewContainer);
    this.mainView               = mainView;
    this.controller             = mainView.getController();
    this.parentPage             = parentPage;
    this.notifiedPostId         = notifiedPostId;
    this.adapterCreationTime    = System.currentTimeMillis();
    
    pullToRefreshListViewContainer.setBackgroundColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.very_light_gray));
  }
  
  /**
   * Binds with hidden posts masked, which is the normal list behaviour.
   */
  private void buildViewElement(final T post, final WallPostViewHolder holder) {
    buildViewElement(post, holder, false);
  }
  
  /**
   * Returns true for every position, since buildViewElement installs click listeners on the parts
   * of each row.
   */
  @Override
  protected boolean ollHasCustomClickListeners(final int position) {
    return true;
  }
  
  @Override
  protected View createView(final int position, final T post, final ViewGroup parent, View view) {
    // A recycled ProgressBar is not a post row and carries no holder, so a post layout is inflated
    // and tagged in its place.
    if (view == null || view instanceof ProgressBar) {
      view = controller.getMainActivity().getLayoutInflater().inflate(getItemLayoutResId(position), parent, false);
      view.setTag(new WallPostViewHolder(view));
    }
    
    final WallPostViewHolder holder = (WallPostViewHolder)view.getTag();
    buildViewElement(post, holder);
    
    // The background starts at the branding colour and each RGB channel moves linearly to 255 over
    // 1200 ms. For a red channel of 55, the value at halfway is 55 + 200 * 0.5 = 155, and at the
    // end it is 255, which is white.
    if (shouldPlayHighlightAnimation(post)) {
      holder.rootView.setBackgroundColor(Color.WHITE);
      int color = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
      final int startColorR = Color.red(color);
      final int startColorG = Color.green(color);
      final int startColorB = Color.blue(color);
      
      // The AlphaAnimation serves only as a timer. The override never calls the parent's alpha
      // code, so the row stays opaque while its background colour is recomputed for each frame.
      Animation a = new AlphaAnimation(0, 0) {
        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
          holder.rootView.setBackgroundColor(
              Color.argb(255, (int)(startColorR + (255-startColorR) * interpolatedTime), (int)(startColorG + (255-startColorG) * interpolatedTime), (int)(startColorB + (255-startColorB) * interpolatedTime))
          );
        }
        
      };
  
      // start the highlight no earlier than 300 ms after the adapter was created
      long currentTime = System.currentTimeMillis();
      // Example: a row built 100 ms after the adapter was created gets a 200 ms start offset,
      // while a row built 400 ms after starts at once.
      if (currentTime < adapterCreationTime + 300) {
        long delay = adapterCreationTime + 300 - currentTime;
        if (delay > 0) {
          a.setStartOffset(delay);
        }
      }

      a.setDuration(1200);
      a.setFillAfter(false);
      holder.rootView.startAnimation(a);
    }
    else {
      // A recycled row may still be running another post's highlight, so the animation is stopped
      // and the background reset to white.
      holder.rootView.clearAnimation();
      holder.rootView.setBackgroundColor(Color.WHITE);
    }
    
    return view;
  }
  
  /**
   * Comment adapters get the comment layouts, the small thumbs-up icons and a like button with no
   * background.
   */
  protected abstract boolean isCommentAdapter();
  
  protected abstract void flagInappropriateAction(final T post);
  
  protected abstract void editAction(final T post);
  
  protected abstract void deleteAction(final T post);
  
  @Override
  protected int getObjectId(final T post) {
    return getWallPostId(post);
  }
  
  protected abstract int getWallPostId(T post);

  protected abstract boolean hasImage(T news);
  
  protected abstract boolean hasMultiImages(T news);
  
  protected abstract String getMessageText(T news);
  
  protected abstract int getUserId(T news);

  protected abstract CharSequence getUserDisplayName(T news);

  protected abstract String getUserAvatarUrl(T news);
  
  protected abstract String getImageUrl(T news);
  
  protected abstract List<String> getImagesUrl(T news);
  
  protected abstract String getImageThumbUrl(T news);
  
  protected abstract List<String> getImagesThumbUrl(T news);
  
  protected abstract long getAddedTimeEpochSeconds(final @NonNull T news);
  
  protected abstract int getLikesCount(T news);
  
  protected abstract int getCommentsCount(T news);
  
  protected abstract boolean isHiddenPost(T news);
  
  protected abstract boolean isCurrentUserLike(T news);
  
  protected abstract CharSequence getCategoryText(T news);
  
  protected abstract @Nullable RELoadableImage getCategoryIcon(T news);
  
  /**
   * One view type for each ROW_TYPE constant.
   */
  @Override
  public int getViewTypeCount() {
    return 4;
  }
  
  @Override
  public int getItemViewType(final int position) {
    T feedPost = getItem(position);
    return getItemViewType(feedPost);
  }
  
  /**
   * The post may be null and is passed unchanged to the subclass's hasMultiImages, which must cope
   * with that.
   */
  int getItemViewType(final @Nullable T feedPost) {
    if (isCommentAdapter()) {
      if (hasMultiImages(feedPost)) {
        return ROW_TYPE_COMMENT_MULTI_IMAGES;
      }
      else {
        return ROW_TYPE_COMMENT;
      }
    }
    else {
      if (hasMultiImages(feedPost)) {
        return ROW_TYPE_POST_MULTI_IMAGES;
      }
      else {
        return ROW_TYPE_POST;
      }
    }
  }
  
  /**
   * Any type other than the first three, in practice ROW_TYPE_COMMENT_MULTI_IMAGES, falls through
   * to the comment multi-image layout.
   */
  final int getItemLayoutResId(final int position) {
    switch(getItemViewType(position)) {
    case ROW_TYPE_POST                    : return R.layout.component_wallpost;
    case ROW_TYPE_POST_MULTI_IMAGES       : return R.layout.component_wallpost_multi_images;
    case ROW_TYPE_COMMENT                 : return R.layout.component_post_comment;
    }
    return R.layout.component_post_comment_multi_images;
  }
  
  /**
   * Every listener, text and visibility is set on each call because holders are reused across
   * posts, so any attribute left unset would keep the previous post's state. When ignoreHidden is
   * true, a hidden post is shown with its real text and image.
   */
  void buildViewElement(final T post, final WallPostViewHolder holder, final boolean ignoreHidden) {
    // This single listener is shared by the comment-count button and the comment button, and it
    // reports the post id to the action callback.
    final REAOnClickListener commentsListener = new REAOnClickListener(AppAction.ROW_SELECTION) {
      @Override
      public void onClickImpl(final View view, final REAUIActionListenerCallback callback) {
        commentsButtonAction(post);
        callback.onUIActionCompleted(getWallPostId(post));
      }
    };
    
    final int likesCount    = getLikesCount(post);
    final int commentsCount = getCommentsCount(post);
    
    // A hidden post shows a grey flagged hint instead of its text, and its image is suppressed
    // even when it has one.
    final boolean hiddenPost = !ignoreHidden && isHiddenPost(post);
    final boolean withImage = hasImage(post) && !hiddenPost;
    
    if (holder.commentsCountButton != null) {
      holder.commentsCountButton.setOnClickListener(commentsListener);
      // A count of zero or less hides the button. Otherwise the plural resource chooses the
      // wording for the count, for example one form for 1 comment and another for 3.
      if (commentsCount < 1) {
        holder.commentsCountButton.setVisibility(View.GONE);
      }
      else {
        holder.commentsCountButton.setVisibility(View.VISIBLE);
        String commentsCountStr = controller.getMainActivity().getResources().getQuantityString(R.plurals.x_comments, commentsCount, commentsCount);
        holder.commentsCountButton.setText(commentsCountStr);
      }
    }
    
    if (holder.commentButton != null) {
      holder.commentButton.setOnClickListener(commentsListener);
      if (canPostComments(post)) {
        holder.commentButton.setVisibility(View.VISIBLE);
      }
      else {
        holder.commentButton.setVisibility(View.GONE);
      }
    }
    
    // withImage is passed along because the height of the like and comment count strip depends on
    // whether an image sits above it.
    setLikeButtonText(post, isCurrentUserLike(post), withImage, likesCount, commentsCount, holder);
    
    final String messageText          = getMessageText(post);
    // Text made only of whitespace counts as no text, so both the text view and the image
    // separator stay hidden.
    final boolean hasMessageText      = !Utils.isTrimmedStringNullOrEmpty(messageText);
    if (hiddenPost) {
      holder.messageText.setVisibility(View.VISIBLE);
      holder.messageText.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.gray));
      holder.messageText.setText(R.string.social_wall_message_flagged_hint_text);
    }
    else if(hasMessageText) {
      holder.messageText.setVisibility(View.VISIBLE);
      holder.messageText.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.dark_gray3));
      holder.messageText.setText(messageText);
    }
    else {
      holder.messageText.setVisibility(View.GONE);
    }
    
    if (withImage) {
      holder.messageImageContainer.setVisibility(View.VISIBLE);
      
      if (hasMultiImages(post)) {
        if (holder.messageImages != null) {
          // The pager is emptied first. A reused row would otherwise keep the previous post's
          // images and gain these as well.
          holder.messageImages.clearAllTabViews();
          List<String> imagesThumbUrl = getImagesThumbUrl(post);

          for (String url : imagesThumbUrl) {
            WebImageView newImage = new WebImageView(controller.getMainActivity());
            newImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            newImage.setBitmapUrl(url);
            newImage.setOnClickListener(new REAOnClickListener(AppAction.FEED_IMAGE) {
              @Override
              public void onClickImpl(View view, REAUIActionListenerCallback callback) {
                // The full-size URL is picked by the pager's page at click time rather than by
                // this loop's index, so getImagesUrl must list images in the same order as
                // getImagesThumbUrl.
                String selectedImageUrl = getImagesUrl(post).get(holder.messageImages.getCurrentPageByIndex());
                parentPage.openPage(new FullImageDisplaySubPage(mainView, selectedImageUrl));
                callback.onUIActionCompleted(getWallPostId(post));
              }
            });
            holder.messageImages.addTabView(newImage);
          }
        }
      }
      else {
        // A single image shows its thumbnail, and a click anywhere in the container opens the
        // full-size URL.
        if (holder.messageImage != null) {
          holder.messageImage.setBitmapUrl(getImageThumbUrl(post));
        }
  
        holder.messageImageContainer.setOnClickListener(new REAOnClickListener(AppAction.FEED_IMAGE) {
          @Override
          public void onClickImpl(final View view, final REAUIActionListenerCallback callback) {
            parentPage.openPage(new FullImageDisplaySubPage(mainView, getImageUrl(post)));
            callback.onUIActionCompleted(getWallPostId(post));
          }
        });
      }
    }
    else {
      // Setting a null URL and clearing the pager drop the images a reused row may still show.
      holder.messageImageContainer.setVisibility(View.GONE);
      if (holder.messageImage != null) {
        holder.messageImage.setBitmapUrl(null);
      }
      if (holder.messageImages != null) {
        holder.messageImages.clearAllTabViews();
      }
    }
    // The separator only appears when both text and image are shown. A hidden post shows text but
    // no image, so it has no separator.
    holder.messageImageTextSeparator.setVisibility((hasMessageText && withImage) ? View.VISIBLE : View.GONE);
    
    holder.setPostDateEpochSeconds(controller.getMainActivity(), getAddedTimeEpochSeconds(post));
    holder.userNameText.setText(getUserDisplayName(post));
    
    // A null icon hides the view, so posts without a category leave no empty gap.
    if (holder.categoryIcon != null) {
      @Nullable RELoadableImage categoryIcon = getCategoryIcon(post);
      if (categoryIcon == null) {
        holder.categoryIcon.setVisibility(View.GONE);
      }
      else {
        holder.categoryIcon.setVisibility(View.VISIBLE);
        holder.categoryIcon.setImage(categoryIcon);
      }
    }
    
    if (holder.categoryText != null) {
      CharSequence categoryText = getCategoryText(post);
      // Only null hides the label; an empty CharSequence leaves it visible but blank.
      if (categoryText == null) {
        holder.categoryText.setVisibility(View.GONE);
      }
      else {
        holder.categoryText.setVisibility(View.VISIBLE);
        holder.categoryText.setText(categoryText);
      }
    }
    
    // The URL is cleared before the post's avatar URL is set, which resets the reused view between
    // posts.
    holder.userProfilePicture.setBitmapUrl(null);
    holder.userProfilePicture.setBitmapUrl(getUserAvatarUrl(post));
    
    final int userId = getUserId(post);
    
    // Only a positive user id makes the avatar and name open a profile. For zero or a negative id,
    // the container is disabled and its old listener removed.
    if (userId > 0) {
      holder.userProfilePictureAndTextContainer.setEnabled(true);
      holder.userProfilePictureAndTextContainer.setOnClickListener(new REAOnClickListener(AppAction.FEED_USER) {
        @Override
        public void onClickImpl(final View view, final REAUIActionListenerCallback callback) {
          OtherUserSubPage.openOtherUserSubPage(mainView, userId);
          callback.onUIActionCompleted();
        }
      });
    }
    else {
      holder.userProfilePictureAndTextContainer.setEnabled(false);
      holder.userProfilePictureAndTextContainer.setOnClickListener(null);
    }
    
    if (holder.likeButton != null) {
      // Comment rows strip the like button's background. The null check skips the call once a
      // reused row has already lost it.
      if (isCommentAdapter() && holder.likeButton.getBackground() != null) {
        AndroidUtils.setBackgroundDrawable(holder.likeButton, null);
      }
      
      holder.likeButton.setOnClickListener(new REAOnClickListener(AppAction.THREAD_COMMENT_LIKE) {
        @Override
        public void onClickImpl(final View view, final REAUIActionListenerCallback callback) {
          likeButtonAction(holder, post);
          callback.onUIActionCompleted();
        }
      });
    }
    
    // Rebound on every call, so the menu always acts on the post currently shown in this row.
    holder.moreButton.setOnClickListener(new REAOnClickListener(AppAction.MORE_BUTTON) {
      @Override
      public void onClickImpl(final View view, final REAUIActionListenerCallback callback) {
        moreButtonAction(post);
        callback.onUIActionCompleted();
      }
    });
  }
  
  protected abstract boolean canPostComments(T post);
  
  /**
   * Picks a filled icon and the branding colour when the user already likes the post, and an
   * outline icon with dark grey otherwise. Comment adapters use the small icon variants. The count
   * strip is 38 dp tall when there is at least one like or comment. Otherwise it is 0 dp under an
   * image and 8 dp without one, so a post with 0 likes and 2 comments gets 38 dp.
   */
  void setLikeButtonText(final T post, final boolean userAlreadyLike, final boolean withImage, final int likesCount, final int commentCount, final WallPostViewHolder holder) {
    int drawable;
    int textColor;
    
    if (userAlreadyLike) {
      drawable = isCommentAdapter() ? R.drawable.ic_thumbsupsmallfilled : R.drawable.ic_thumbsupfilled;
      textColor = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
    }
    else {
      drawable = isCommentAdapter() ? R.drawable.ic_thumbsupsmall : R.drawable.ic_thumbsup;
      textColor = AndroidUtils.getColor(controller.getMainActivity(), R.color.dark_gray3);
    }
    
    if (holder.likeButtonIcon != null) {
      AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), holder.likeButtonIcon, drawable);
      holder.likeButtonIcon.setPaintColor(textColor);
    }
    if (holder.likeButtonText != null) {
      holder.likeButtonText.setTextColor(textColor);
    }
    
    if (likesCount > 0) {
      holder.likeCountButton.setVisibility(View.VISIBLE);
      
      String likesCountStr = controller.getMainActivity().getResources().getQuantityString(R.plurals.x_likes, likesCount, likesCount);
      holder.likeCountButtonText.setText(likesCountStr);
      
      holder.likeCountButton.setOnClickListener(new REAOnClickListener(AppAction.FEED_LIKE_DETAILS_BUTTON) {
        @Override
        public void onClickImpl(final View view, final REAUIActionListenerCallback callback) {
          int id = getObjectId(post);
          // The signed-in user is passed only when they like the post, so the who-liked page can
          // add them without a server round trip.
          likeCountButtonAction(id, isCurrentUserLike(post) ? controller.getSessionManager().getCurrentUser() : null);
          callback.onUIActionCompleted(id);
        }
      });
    }
    else {
      holder.likeCountButton.setVisibility(View.GONE);
    }
    
    if (holder.likeAndCommentCountContainer != null) {
      ViewGroup.LayoutParams likeAndCommentCountContainerLayoutParams = holder.likeAndCommentCountContainer.getLayoutParams();
      if (likeAndCommentCountContainerLayoutParams != null) {
        int heightDP;
        if (likesCount == 0 && commentCount == 0) {
          heightDP = (withImage) ? 0 : 8;
        }
        else {
          heightDP = 38;
        }
        // The dp height is converted to pixels for the current screen density before the layout
        // params are reapplied.
        likeAndCommentCountContainerLayoutParams.height = (int)AndroidUtils.dipToPixels(controller.getMainActivity(), heightDP);
        holder.likeAndCommentCountContainer.setLayoutParams(likeAndCommentCountContainerLayoutParams);
      }
    }
  }
  
  protected abstract void commentsButtonAction(T post);
  
  protected abstract void likeButtonAction(final WallPostViewHolder holder, final T post);
  
  protected abstract void performWhoLikedRequest(final int postId, final int objectStart, final int queryObjectCount, final GetRequestCallBack<ResourcesListResource<SimpleUser>> requestCallback);

  /**
   * When currentUserLike is set, refreshQuery shrinks each request by one so the locally added
   * user fills the gap. With count 20, the first page (start 1) requests start 1 and count 19,
   * then adds the user at index 0 for 20 rows. A later page with start 21 requests start 20 and
   * count 19.
   */
  private void likeCountButtonAction(final int postId, final User currentUserLike) {
    parentPage.openPage(new WhoLikedSubPage(mainView) {
      @Override
      protected void refreshQuery(int start, int queryObjectCount, final Callback<List<SimpleUser>> callback) {
        int startFinal = start;
        int queryObjectCountFinal = queryObjectCount;
        // the current user is inserted locally at the top of the first page
        if (currentUserLike != null) {
          if (startFinal == 1) {
            --queryObjectCountFinal;
          }
          else {
            --startFinal;
            --queryObjectCountFinal;
          }
        }
        
        performWhoLikedRequest(postId, startFinal, queryObjectCountFinal, new GetRequestCallBack<ResourcesListResource<SimpleUser>> (){
          @Override
          protected void requestResult(ResourcesListResource<SimpleUser> result) {
            // A failed request is passed to the page as a null list.
            if (result == null) {
              callback.result(null);
            }
            else {
              // Checks the caller's original start, not the adjusted one, so the user is only
              // added to the first page.
              if (currentUserLike != null && start == 1) {
                result.resourcesList.add(0, new SimpleUser(currentUserLike.id, currentUserLike.username, currentUserLike.avatar_thumb_url));
              }
              callback.result(result.resourcesList);
            }
          }
        });
      }
    });
  }
  
  /**
   * Builds the menu from ownership. The author gets edit and delete, and any other user gets flag.
   * Edit runs at once, while delete and flag each open a yes/no confirmation, and only yes runs
   * the subclass action.
   */
  private void moreButtonAction(final T post) {
    REMultiChoiceDialogParams dialogParams = new REMultiChoiceDialogParams(controller.getMainActivity(), 2);

    if (isEditOptionAvailable(post)) {
      dialogParams.addChoice(AppAction.DIALOG_OPTION_EDIT_POST).setName(R.string.edit_post).setRunnable(new Runnable() {
        @Override
        public void run() {
          editAction(post);
        }
      });
    }
    
    if (isDeleteOptionAvailable(post)) {
      dialogParams.addChoice(AppAction.DIALOG_OPTION_DELETE_POST).setName(R.string.delete).setRunnable(new Runnable() {
        @Override
        public void run() {
          Runnable deleteActionRunnable = new Runnable() {
            @Override
            public void run() {
              deleteAction(post);
            }
          };
          
          REDialogParams deleteActionDialog = new AndroidUtils.REDialogParams(controller.getMainActivity())
              .setTitle(R.string.question_confirm_delete_title)
              .setMessage(R.string.question_confirm_delete_message)
              .setYesOptionText(R.string.yes)
              .setNoOptionText(R.string.no)
              .setYesActionRunnable(deleteActionRunnable);
          
          AndroidUtils.showREDialog(deleteActionDialog);
        }
      });
    }
    
    if (isFlagOptionAvailable(post)) {
      dialogParams.addChoice(AppAction.DIALOG_OPTION_FLAG_POST).setName(R.string.flag_post).setRunnable(new Runnable() {
        @Override
        public void run() {
          Runnable flagInappropriateActionRunnable = new Runnable() {
            @Override
            public void run() {
              flagInappropriateAction(post);
            }
          };
          
          REDialogParams flagInappropriateDialog = new AndroidUtils.REDialogParams(controller.getMainActivity())
              .setTitle(R.string.question_confirm_flag_post_title)
              .setMessage(R.string.question_confirm_flag_post_message)
              .setYesOptionText(R.string.yes)
              .setNoOptionText(R.string.no)
              .setYesActionRunnable(flagInappropriateActionRunnable);
          
          AndroidUtils.showREDialog(flagInappropriateDialog);
        }
      });
    }
    
    AndroidUtils.showMultiChoiceDialog(dialogParams);
  }
  
  boolean isEditOptionAvailable(final T post) {
    return isUserOwnPost(post);
  }
  
  private boolean isDeleteOptionAvailable(final T post) {
    return isUserOwnPost(post);
  }
  
  private boolean isFlagOptionAvailable(final T post) {
    return !isUserOwnPost(post);
  }
  
  /**
   * False when no user is signed in, so such a session sees the flag option and not edit or
   * delete.
   */
  private boolean isUserOwnPost(final T post) {
    User currentUser = controller.getSessionManager().getCurrentUser();
    
    return currentUser != null && currentUser.id == getUserId(post);
  }
  
  /**
   * Fires only for the first row bound with the notified id, then clears the id so the row does
   * not flash again when rebound while scrolling.
   */
  private boolean shouldPlayHighlightAnimation(final T post) {
    if (notifiedPostId != null && notifiedPostId.equals(getWallPostId(post))) {
      notifiedPostId = null;
      return true;
    }
    return false;
  }
  
  /**
   * The added counts are ignored. The selection is posted to the list's message queue so it runs
   * after the new items are laid out, and the header count is added because ListView positions
   * include header rows.
   */
  @Override
  protected void setSelectionAfterAdding(int totalCountBefore, int newCount) {
    final Integer notifiedPostIndex = getNotifiedPostIndexAfterClearRefresh();
    if (notifiedPostIndex != null) {
      this.listView.post(new Runnable() {
        @Override
        public void run() {
          listView.setSelection(Math.max(0, notifiedPostIndex + listView.getHeaderViewsCount()));
        }
      });
    }
  }
  
  /**
   * Scans the loaded posts in order and returns the first index whose id matches. It returns null
   * when no id is set, when nothing matches, or when the scan throws, in which case the error is
   * printed and swallowed.
   */
  @Nullable Integer getNotifiedPostIndexAfterClearRefresh() {
    Integer notifiedPostId = this.notifiedPostId;
    if (notifiedPostId != null) {
      try {
        for (int i = 0; i < getCount(); ++i) {
          T post = getItem(i);
          if (this.notifiedPostId.equals(getWallPostId(post))) {
            return i;
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return null;
  }
  
  /**
   * Fixed at 50 for every feed and comment list built on this adapter.
   */
  @Override
  protected int getListRefreshMostRecentItemCount() {
    return 50;
  }
  
  /**
   * A no-op here; subclasses may override it.
   */
  public void hideContentEmptyView() {}
  
}
