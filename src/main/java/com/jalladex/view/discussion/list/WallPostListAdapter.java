/*
 * Abstract list adapter that turns wall posts or thread comments into rows, using one of four
 * layouts. Subclasses supply all post data (ids, authors, counts, text, images, permissions)
 * through abstract accessors, and this class never reads WallPost fields directly. The paginated
 * base calls getItemView, which inflates or reuses a row, caches a WallPostViewHolder in its tag,
 * then fills it through bindPostViews, which attaches click listeners for likes, images, profiles
 * and the options menu. highlightedPostId is state shared by scrolling and drawing: each loaded
 * page scrolls to that post, and the first time its row is bound it flashes from the branding
 * color to white, then the id is cleared.
 */
package com.jalladex.view.discussion.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.chat.AppController;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.PaginatedListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.client.api.model.DialogAction;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.generic.FullImageDisplaySubPage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.social.WhoLikedPostPage;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;
import com.jalladex.view.uicomponents.richtext.RERichTextView;
import com.jalladex.androidutils.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBVLinkPreviewsGroup;

import java.util.List;

public abstract class WallPostListAdapter<T extends WallPost> extends PaginatedListAdapter<T> {
	
	/**
	 * Caches one row's view lookups so rebinding a recycled row needs no findViewById calls.
	 * Nullable fields are views that only some of the four layouts contain, and every use in
	 * bindPostViews checks them for null first. Non-null fields are used without checks, so every
	 * layout must contain them.
	 */
	static class WallPostViewHolder {
		final View                           rootView;
		final View                           topSeparator;
		
		final @Nullable View                 commentButton;
		final @Nullable TextView             commentsCountButton;
		final View                           moreButton;
		
		final @Nullable View                             likeButton;
		final @Nullable ViewWithFlatScaledBackground     likeButtonIcon;
		final @Nullable TextView                         likeButtonText;
		final @Nullable View                             likeAndCommentCountContainer;
		final TextView                                   likesCountButton;
		
		final RERichTextView messageContent;
		
		final View messageImageContainer;
		final @Nullable WebImageView messageImage;
		final @Nullable REViewPagerWrapper messageImages;
		
		final @Nullable UIBVLinkPreviewsGroup linksPreview;
		
		final View messageContentImageTextSeparator;
		
		private final TextView postDateText;
		final TextView userNameText;
		final @Nullable AbstractWebImageView categoryIcon;
		final @Nullable TextView categoryText;
		final WebRoundImageView userProfileImage;
		
		final View userProfileBadge;
		final View userProfilePictureAndTextContainer;
		
		WallPostViewHolder(View rootView) {
			this.rootView = rootView;
			
			topSeparator =            rootView.findViewById(R.id.component_wallpost_top_separator);
			commentButton =           rootView.findViewById(R.id.component_wallpost_comment_button);
			commentsCountButton =     (TextView) rootView.findViewById(R.id.component_wallpost_comments_count_button);
			moreButton =              rootView.findViewById(R.id.component_wallpost_more_button);
				
			likeButton =                     rootView.findViewById(R.id.component_wallpost_like_button);
			likeButtonIcon =                 (ViewWithFlatScaledBackground) rootView.findViewById(R.id.component_wallpost_like_button_icon);
			likeButtonText =                 (TextView) rootView.findViewById(R.id.component_wallpost_like_button_text);
			likeAndCommentCountContainer =   this.rootView.findViewById(R.id.component_wallpost_like_and_comment_count_container);
			likesCountButton =               (TextView) rootView.findViewById(R.id.component_wallpost_likes_count_button);
			
			messageContent =                     (RERichTextView) rootView.findViewById(R.id.component_wallpost_message_content_richtext);
			messageImageContainer =              rootView.findViewById(R.id.component_wallpost_message_image_container);
			messageImage =                       (WebImageView) rootView.findViewById(R.id.component_wallpost_message_image);
			messageImages =                      (REViewPagerWrapper) rootView.findViewById(R.id.component_wallpost_message_images);
			linksPreview =                       (UIBVLinkPreviewsGroup) rootView.findViewById(R.id.component_wallpost_links_preview);
			messageContentImageTextSeparator =   rootView.findViewById(R.id.component_wallpost_message_content_image_text_separator);
			
			postDateText =    (TextView) rootView.findViewById(R.id.component_wallpost_post_date_text);
			userNameText =    (TextView) rootView.findViewById(R.id.component_wallpost_user_name_text);
			
			categoryIcon =                 (AbstractWebImageView) rootView.findViewById(R.id.component_wallpost_post_category_icon);
			categoryText =                 (TextView) rootView.findViewById(R.id.component_wallpost_category_text);
			userProfileImage =             (WebRoundImageView) rootView.findViewById(R.id.component_wallpost_user_profile_image);
			userProfileBadge =             rootView.findViewById(R.id.component_wallpost_user_profile_image_badge);
			userProfilePictureAndTextContainer =   rootView.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);
			
			// Accessibility descriptions are set only when AppController.fromContext finds a
			// controller for the row's context; otherwise these views keep whatever descriptions
			// the layout gives them.
			if (AppController.fromContext(rootView.getContext()) != null) {
				AccessibilityHelper.setContentDescriptionRes(likeButton, R.string.like);
				AccessibilityHelper.setContentDescriptionRes(commentButton, R.string.comment);
				AccessibilityHelper.setContentDescriptionRes(userProfilePictureAndTextContainer, R.string.accessibility_go_to_the_user_profile);
			}
		}
		
		/**
		 * The long is read as Unix seconds, so passing milliseconds here would give a date about a
		 * thousand times further from the epoch.
		 */
		void bindPostDate(@NonNull Context context, long date) {
			postDateText.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromUnixSeconds(date)));
		}
	}
	
	/**
	 * Used as milliseconds: the highlight fade may not start until this long after the adapter was
	 * created.
	 */
	private static final int EXTRA_HIGHLIGHTED_TOP_SPACE = 300;
	
	/**
	 * Wall-clock time at construction, used only to work out the highlight fade's start offset.
	 */
	private final long creationTimeMillis;
	
	public final AppController session;
	final MainViewController host;
	final BasePage navigator;
	/**
	 * Id of the post to scroll to and flash, or null. It stays set until consumeHighlight clears
	 * it when the matching row is first bound, so every page loaded before then scrolls to it
	 * again.
	 */
	private Integer highlightedPostId;
	
	WallPostListAdapter(MainViewController host, BasePage navigator, PullToRefreshListViewContainer listPullToRefreshWrapper, @Nullable Integer highlightedPostId) {
		super(host.getController().getMainActivity(), listPullToRefreshWrapper);
		this.host = host;
		this.session = host.getController();
		this.navigator = navigator;
		this.highlightedPostId = highlightedPostId;
		this.creationTimeMillis = System.currentTimeMillis();
		listPullToRefreshWrapper.setBackgroundColor(ViewUtils.getColor(session.getMainActivity(), R.color.very_light_gray));
	}
	
	/**
	 * Scans loaded items in order and returns the index of the first whose getId equals
	 * highlightedPostId. The index does not count list headers. Returns null when nothing is
	 * highlighted or nothing matches, and also when the scan throws: the Throwable is printed and
	 * the search gives up.
	 */
	@Nullable Integer findHighlightedPosition() {
		if (highlightedPostId != null) {
			try {
				for (int i = 0; i < getCount(); i++) {
					T post = (T) getItem(i);
					
					if (highlightedPostId.equals(getId(post))) {
						return i;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}
	
	protected abstract int getId(T post);
	
	/**
	 * Item identity in the paginated base comes from getPostId, so a subclass that overrides
	 * getPostId changes identity too, not only the analytics extras.
	 */
	@Override
	protected int getObjectId(T myObject) {
		return getPostId((T) myObject);
	}
	
	/**
	 * Every position may trigger the next page load, and pages are requested 50 items at a time.
	 */
	@Override
	protected boolean shouldLoadMore(int position) {
		return true;
	}
	
	@Override
	protected int getPageSize() {
		return 50;
	}
	
	@UiThread
	@Override
	protected void onPageLoaded(int size, int newSize) {
		// The search runs after every page load, so it keeps scrolling to the highlight while
		// highlightedPostId is still set.
		Integer position = findHighlightedPosition();
		if (position != null) {
			// ListView positions count header views, so the header count is added: a match at
			// index 4 with one header selects position 5.
			listView.setSelection(Math.max(0, position + listView.getHeaderViewsCount()));
		}
	}
	
	/**
	 * Returns true at most once per highlight, because a match clears highlightedPostId. Later
	 * rebinds of the same post, such as after scrolling away and back, take the plain white
	 * branch.
	 */
	private boolean consumeHighlight(T post) {
		if (highlightedPostId != null && highlightedPostId.equals(getId(post))) {
			highlightedPostId = null;
			return true;
		}
		return false;
	}
	
	private void openLikes(@NonNull T post) {
		getLikeDetails(post).apply(this);
	}
	
	/**
	 * Click path of the like button: the subclass's footer model for this post is applied to this
	 * adapter.
	 */
	private void openThreadCommentLikes(@NonNull T post) {
		getCommentLikeDetails(post).apply(this);
	}
	
	protected abstract ThreadItemModel getLikeDetails(@NonNull T post);
	
	@NonNull
	protected abstract ThreadFooterModel getCommentLikeDetails(@NonNull T post);
	
	protected abstract boolean canLike(T post);
	
	protected abstract boolean canComment(T post);
	
	protected abstract void onEditPost(@NonNull T post);
	
	/**
	 * With no channels-provider pair, the user is the author only if signed in, the author is of
	 * USER type and the ids match; a null current user gives false. With a pair, both the member
	 * type and the member id of its first element must match the post's author, e.g. a first
	 * element of type CHANNEL with id 7 matches only posts whose author is channel 7.
	 */
	final boolean isAuthor(T post) {
		Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> channelListPair = session.getModel().getUserContent().getChannelsProvider();
		if (channelListPair == null) {
			User user = session.getSessionManager().getCurrentUser();
			return user != null && getAuthorType(post) == CommunityMemberInterface.CommunityMemberType.USER && user.id == getAuthorId(post);
		} else {
			return getAuthorType(post) == channelListPair.getFirst().memberType && channelListPair.getFirst().memberId == getAuthorId(post);
		}
	}
	
	protected abstract boolean isMediaVisible(T post);
	
	protected abstract boolean isContentVisible(T post);
	
	protected abstract boolean isTruncated(T post);
	
	protected int getPostId(T post) {
		return getId(post);
	}
	
	/**
	 * In the base rules, editing and deleting both need authorship and flagging needs its absence,
	 * so every post gets exactly one of delete or flag.
	 */
	boolean canEdit(T post) {
		return isAuthor(post);
	}
	
	boolean canDelete(T post) {
		return isAuthor(post);
	}
	
	boolean canFlag(T post) {
		return !isAuthor(post);
	}
	
	protected abstract void onRowSelected(T post);
	
	/**
	 * Wraps the post id in the analytics action given to the link-preview group, so link clicks
	 * report which post they came from.
	 */
	private DialogAction createLinkPreviewAnalytics(@NonNull T post) {
		Integer myInt = getPostId(post);
		return new DialogAction(myInt);
	}
	
	/**
	 * Builds a bottom overflow menu. Edit is labelled as a comment action inside comment threads
	 * and calls onEditPost directly. Delete and flag are exclusive through else-if, and each only
	 * opens its confirmation dialog; nothing is deleted or flagged until the user answers Yes
	 * there.
	 */
	private void showPostOptionsMenu(T post) {
		ViewUtils.MultiChoiceBuilder builder = new ViewUtils.MultiChoiceBuilder(session.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		
		if (canEdit(post)) {
			ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_EDIT_POST);
			item.setText(isCommentThread() ? R.string.edit_comment_action : R.string.edit_post);
			item.setAction(new Runnable() {
				@Override
				public void run() {
					WallPostListAdapter.this.onEditPost(post);
				}
			});
		}
		
		if (canDelete(post)) {
			ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_DELETE);
			item.setText(R.string.delete);
			item.setStyle(ViewUtils.ItemStyle.LIGHT_RED_ROUNDED);
			item.setAction(new DeleteConfirmRunnable(this, post));
		} else if (canFlag(post)) {
			ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_FLAG_POST);
			item.setText(R.string.flag_post);
			item.setStyle(ViewUtils.ItemStyle.LIGHT_RED_ROUNDED);
			item.setAction(new FlagConfirmRunnable(this, post));
		}
		
		ViewUtils.showMultiChoice(builder);
	}
	
	protected abstract void flagPost(T post);
	
	/**
	 * Must match the range of getPostViewType (0 to 3) and the branches of getLayoutResId;
	 * ListView recycles rows only within the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	/**
	 * A comment thread adds 2 and multiple images add 1: a feed post with one image gives 0, a
	 * thread comment with several images gives 3. The post may be null, and hasMultiImages
	 * receives it unchecked.
	 */
	int getPostViewType(@Nullable T post) {
		boolean isCommentThread = isCommentThread();
		boolean hasMultiImages = hasMultiImages(post);
		if (isCommentThread) {
			if (hasMultiImages) {
				return 3;
			}
			return 2;
		} else if (hasMultiImages) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Any type other than 0, 1 or 2 falls through to the multi-image comment layout.
	 */
	final int getLayoutResId(int position) {
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			return R.layout.component_wallpost;
		} else if (viewType == 1) {
			return R.layout.component_wallpost_multi_images;
		} else if (viewType == 2) {
			return R.layout.component_post_comment;
		} else {
			return R.layout.component_post_comment_multi_images;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		return getPostViewType((T) getItem(position));
	}
	
	@Override
	protected View getItemView(int position, T myObject, ViewGroup parent, View convertView) {
		return getPostView(position, (T) myObject, parent, convertView);
	}
	
	protected View getPostView(int position, T post, ViewGroup parent, View convertView) {
		// A missing view or a ProgressBar cannot hold a post, so a new row is inflated for this
		// position's type and its holder is stored in the tag. Any other convertView is assumed to
		// already carry a WallPostViewHolder for the same layout.
		if (convertView == null || convertView instanceof ProgressBar) {
			int layoutId = getLayoutResId(position);
			convertView = session.getMainActivity().getLayoutInflater().inflate(layoutId, parent, false);
			convertView.setTag(new WallPostViewHolder(convertView));
		}
		
		final WallPostViewHolder holder = (WallPostViewHolder) convertView.getTag();
		
		bindPost(post, holder);
		
		if (consumeHighlight(post)) {
			holder.rootView.setBackgroundColor(Color.WHITE);
			
			int color = BrandingStore.getBrandingColor(session.getMainActivity());
			final int red = Color.red(color);
			final int green = Color.green(color);
			final int blue = Color.blue(color);
			// applyTransformation is overridden without calling super, so the 0-to-0 alpha is
			// never applied; the animation only drives the background color. Each channel moves
			// linearly to 255: a red value of 0 is 127 at interpolatedTime 0.5.
			Animation animation = new AlphaAnimation(0f, 0f) {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					holder.rootView.setBackgroundColor(Color.argb(0xFF,
							(int) (red + (0xFF - red) * (interpolatedTime)),
							(int) (green + (0xFF - green) * (interpolatedTime)),
							(int) (blue + (0xFF - blue) * (interpolatedTime))
							));
				}
			};
			
			// start the fade no earlier than 300 ms after the adapter was created
			long time = System.currentTimeMillis();
			// Example: a row bound 100 ms after the adapter was created starts fading after 200
			// ms, and a row bound after 300 ms or more starts at once.
			long delay = creationTimeMillis + EXTRA_HIGHLIGHTED_TOP_SPACE - time;
			if (delay > 0) {
				animation.setStartOffset(delay);
			}
			
			// The last frame, at interpolatedTime 1, paints pure white, so the row ends up looking
			// like an unhighlighted one.
			animation.setDuration(1200);
			animation.setFillAfter(false);
			
			holder.rootView.startAnimation(animation);
		} else {
			// A recycled row may still be running another post's highlight animation; clearing it
			// first keeps the old fade from repainting this row's background.
			holder.rootView.clearAnimation();
			holder.rootView.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}
	
	private void bindPost(T post, WallPostViewHolder holder) {
		// Passing false means truncation applies, so truncated posts in this list hide their
		// media.
		bindPostViews(post, holder, false);
	}
	
	/**
	 * A liked post gets the filled thumbs-up in the branding color, otherwise the outline icon in
	 * dark gray, with the small variants in comment threads. The icon and text color are applied
	 * only to whichever of those views the layout has.
	 */
	private void bindLikeButton(T post, boolean isLiked, boolean hasDisplayedMedia, int likesCount, int commentsCount, WallPostViewHolder holder) {
		final int icon;
		final int iconColor;
		if (isLiked) {
			icon = isCommentThread() ? R.drawable.ic_thumbsupsmallfilled : R.drawable.ic_thumbsupfilled;
			int brandingColor = BrandingStore.getBrandingColor(session.getMainActivity());
			iconColor = brandingColor;
		} else {
			icon = isCommentThread() ? R.drawable.ic_thumbsupsmall : R.drawable.ic_thumbsup;
			iconColor = ViewUtils.getColor(session.getMainActivity(), R.color.dark_gray3);
		}
		
		if (holder.likeButtonIcon != null) {
			ImageLoader.loadResourceAsync(session.getMainActivity(), holder.likeButtonIcon, icon);
			holder.likeButtonIcon.setPaintColor(iconColor);
		}
		if (holder.likeButtonText != null) {
			holder.likeButtonText.setTextColor(iconColor);
		}
		
		// The likes count is shown only when positive, with a plural string chosen by the count. A
		// count of zero hides it, along with its click listener's effect.
		if (likesCount > 0) {
			holder.likesCountButton.setVisibility(View.VISIBLE);
			
			String likeText = session.getMainActivity().getResources().getQuantityString(R.plurals.x_likes, likesCount, likesCount);
			AccessibilityHelper.setContentDescription(holder.likesCountButton, likeText);
			holder.likesCountButton.setText(likeText);
			
			holder.likesCountButton.setOnClickListener(new ClickListener(AnalyticsEvent2.FEED_LIKE_DETAILS_BUTTON) {
				@Override
				public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
					int postId = getPostId(post);
					// isLiked is checked when tapped, not when bound; if the post is liked, the
					// current user is passed and put first on the likers page.
					showLikersPage(post, isLiked(post) ? session.getSessionManager().getCurrentUser() : null);
					callback.completeWithExtra(postId);
				}
			});
		} else {
			holder.likesCountButton.setVisibility(View.GONE);
		}
		
		if (holder.likeAndCommentCountContainer != null) {
			// The shared count container stays visible if either count is non-zero and hides only
			// when both are zero.
			holder.likeAndCommentCountContainer.setVisibility(likesCount != 0 || commentsCount != 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	protected abstract CharSequence getCategoryText(T post);
	
	@Nullable 
	protected abstract ImageLoader.ImageSource getCategoryIcon(T post);
	
	protected abstract List<MetadataInformation> getLinkPreviews(T post);
	
	protected abstract boolean hasProfileBadge(T post);
	
	protected abstract boolean isCommentThread();
	
	protected abstract int getCommentsCount(T post);
	
	protected abstract int getAuthorId(@NonNull T post);
	
	@NonNull
	protected abstract CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull T post);
	
	protected abstract CharSequence getUserName(T post);
	
	protected abstract int getLikesCount(T post);
	
	protected abstract long getPostDate(@NonNull T post);
	
	protected abstract String getUserProfileImageUrl(T post);
	
	protected abstract String getImageUrl(T post);
	
	protected abstract String getFullImageUrl(T post);
	
	protected abstract List<String> getImageUrls(T post);
	
	protected abstract List<String> getFullImageUrls(T post);
	
	protected abstract ReadyRichText getRichText(T post);
	
	protected abstract boolean hasMultiImages(T post);
	
	protected abstract boolean isLiked(T post);
	
	/**
	 * Media is shown only when the content is visible, the subclass allows media and nothing is
	 * cut off. Truncation counts only when isReallyACommentInThread is false, so a truncated feed
	 * post keeps its text but loses its images. Every listener made here captures post, so each
	 * rebind must replace the listeners to keep clicks pointing at the current post.
	 */
	void bindPostViews(@NonNull T post, WallPostViewHolder holder, boolean isReallyACommentInThread) {
		ClickListener rowClick = new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
				onRowSelected(post);
				ViewUtils.hideKeyboard(session.getMainActivity(), clickedView);
				callback.completeWithExtra(getId(post));
			}
		};
		
		int likesCount = getLikesCount(post);
		int commentsCount = getCommentsCount(post);
		
		boolean hasSomeCuttedInformation = !isReallyACommentInThread && isTruncated(post);
		boolean hasTextContent = isContentVisible(post);
		boolean hasDisplayedMedia = hasTextContent && isMediaVisible(post) && !hasSomeCuttedInformation;
		
		if (holder.commentsCountButton != null) {
			holder.commentsCountButton.setOnClickListener(rowClick);
			
			// Counts below 1 hide the button; otherwise the plural string is chosen by the count.
			// The row-click listener is attached either way.
			if (commentsCount < 1) {
				holder.commentsCountButton.setVisibility(View.GONE);
			} else {
				holder.commentsCountButton.setVisibility(View.VISIBLE);
				holder.commentsCountButton.setText(session.getMainActivity().getResources().getQuantityString(R.plurals.x_comments, commentsCount, commentsCount));
			}
		}
		if (holder.likeButton != null) {
			if (canLike(post)) {
				holder.likeButton.setVisibility(View.VISIBLE);
			} else {
				holder.likeButton.setVisibility(View.GONE);
			}
		}
		if (holder.commentButton != null) {
			holder.commentButton.setOnClickListener(rowClick);
			
			if (canComment(post)) {
				holder.commentButton.setVisibility(View.VISIBLE);
			} else {
				holder.commentButton.setVisibility(View.GONE);
			}
		}
		
		bindLikeButton(post, isLiked(post), hasDisplayedMedia, likesCount, commentsCount, holder);
		
		ReadyRichText rrt = getRichText(post);
		
		// The text view shows when the plain text is not blank, or whenever isContentVisible is
		// false, even with blank text. getRichText must not return null, since plain_text is read
		// directly.
		boolean hasDisplayedText = !GeneralUtils.isBlank(rrt.plain_text) || !hasTextContent;
		if (hasDisplayedText) {
			holder.messageContent.setVisibility(View.VISIBLE);
			holder.messageContent.setContent(rrt);
			holder.messageContent.setLinkClickAnalyticsExtraInt(getPostId(post));
		} else {
			holder.messageContent.setVisibility(View.GONE);
		}
		
		if (hasDisplayedMedia) {
			holder.messageImageContainer.setVisibility(View.VISIBLE);
			if (hasMultiImages(post)) {
				if (holder.messageImages != null) {
					
					// Pages are rebuilt on every bind. A tap looks up the pager's current page
					// index in getFullImageUrls, so that list must line up index by index with
					// getImageUrls.
					holder.messageImages.removeAllPages();
					for (String url : getImageUrls(post)) {
						WebImageView wIV = new WebImageView(session.getMainActivity());
						wIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						wIV.setBitmapUrl(url);
						
						wIV.setOnClickListener(new ClickListener(AnalyticsEvent2.IMAGE_FULLSCREEN_CLICK) {
							@Override
							public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
								String fullImageUrl = getFullImageUrls(post).get(holder.messageImages.getCurrentPageByIndex());
								navigator.openPage(new FullImageDisplaySubPage(host, fullImageUrl));
								callback.completeWithExtra(getId(post));
							}
						});
						
						holder.messageImages.addPage(wIV);
					}
				}
			} else {
				if (holder.messageImage != null) {
					holder.messageImage.setBitmapUrl(getImageUrl(post));
				}
				// Single-image posts open the full-size URL when the container is tapped, not only
				// the image itself.
				holder.messageImageContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.IMAGE_FULLSCREEN_CLICK) {
					@Override
					public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
						navigator.openPage(new FullImageDisplaySubPage(host, getFullImageUrl(post)));
						callback.completeWithExtra(getId(post));
					}
				});
			}
		} else {
			// Clearing the image URL and pages keeps a recycled row from showing the previous
			// post's pictures.
			holder.messageImageContainer.setVisibility(View.GONE);
			if (holder.messageImage != null) {
				holder.messageImage.setBitmapUrl(null);
			}
			if (holder.messageImages != null) {
				holder.messageImages.removeAllPages();
			}
		}
		
		if (holder.linksPreview != null) {
			List<MetadataInformation> linkPreviews = getLinkPreviews(post);
			// Previews need a non-empty list and visible content; getLinkPreviews must not return
			// null, since isEmpty is called on it.
			if (!linkPreviews.isEmpty() && hasTextContent) {
				holder.linksPreview.setParams(new UIBLinkPreviewsGroup.Params(getContext())
					.setLinksMetadataList(linkPreviews)
					.setLinkClickAnalyticsActionParams(createLinkPreviewAnalytics(post)));
				holder.linksPreview.setVisibility(View.VISIBLE);
			} else {
				holder.linksPreview.setVisibility(View.GONE);
			}
		}
		
		// The separator only makes sense between text and media, so it shows only when both are
		// displayed.
		holder.messageContentImageTextSeparator.setVisibility(hasDisplayedText && hasDisplayedMedia ? View.VISIBLE : View.GONE);
		
		holder.bindPostDate(session.getMainActivity(), getPostDate(post));
		holder.userNameText.setText(getUserName(post));
		
		if (holder.categoryIcon != null) {
			ImageLoader.ImageSource icon = getCategoryIcon(post);
			if (icon == null) {
				holder.categoryIcon.setVisibility(View.GONE);
			} else {
				holder.categoryIcon.setVisibility(View.VISIBLE);
				holder.categoryIcon.setImage(icon);
			}
		}
		if (holder.categoryText != null) {
			CharSequence categoryText = getCategoryText(post);
			if (categoryText == null) {
				holder.categoryText.setVisibility(View.GONE);
			} else {
				holder.categoryText.setVisibility(View.VISIBLE);
				holder.categoryText.setText(categoryText);
			}
		}
		
		holder.userProfileImage.setBitmapUrl(null); // reset the recycled view's image before loading the new one
		holder.userProfileImage.setBitmapUrl(getUserProfileImageUrl(post));
		holder.userProfileBadge.setVisibility(hasProfileBadge(post) ? View.VISIBLE : View.GONE);
		
		int authorId = getAuthorId(post);
		// Only a positive author id makes the header clickable, opening ChannelPermissions for
		// that author's type and id. Otherwise the container is disabled, its listener is removed
		// and its accessibility importance is lowered, so stale listeners from a recycled row
		// cannot fire.
		if (authorId > 0) {
			holder.userProfilePictureAndTextContainer.setEnabled(true);
			holder.userProfilePictureAndTextContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.FEED_USER) {
				@Override
				public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
					CommunityMemberInterface.CommunityMemberType type = getAuthorType(post);
					ChannelPermissions.show(host, new CommunityMemberInterface.UseAsMemberInfo(type, authorId));
					callback.complete();
				}
			});
			AccessibilityHelper.setImportance(holder.userProfilePictureAndTextContainer, AccessibilityHelper.Importance.AUTO);
		} else {
			holder.userProfilePictureAndTextContainer.setEnabled(false);
			holder.userProfilePictureAndTextContainer.setOnClickListener(null);
			AccessibilityHelper.setImportance(holder.userProfilePictureAndTextContainer, AccessibilityHelper.Importance.NO_HIDE_DESCENDANTS);
		}
		
		if (holder.likeButton != null) {
			// Comment-thread rows drop the like button's background. The click listener is set
			// even when canLike hid the button, but a hidden button receives no taps.
			if (isCommentThread() && holder.likeButton.getBackground() != null) {
				ViewUtils.setBackgroundCompat(holder.likeButton, (Drawable) null);
			}
			holder.likeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.THREAD_COMMENT_LIKE) {
				@Override
				public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
					openThreadCommentLikes(post);
					callback.complete();
				}
			});
		}
		// With the base rules, canDelete or canFlag is always true, so the button hides only if a
		// subclass overrides these checks.
		if (canEdit(post) || canDelete(post) || canFlag(post)) {
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.moreButton.setOnClickListener(new ClickListener(AnalyticsEvent2.MORE_BUTTON) {
				@Override
				public void onClickImpl(View clickedView, @NonNull ClickCallback callback) {
					showPostOptionsMenu(post);
					callback.complete();
				}
			});
		} else {
			holder.moreButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Receives a server-side row range already adjusted by showLikersPage, and must call the
	 * callback with the likers or with null on failure.
	 */
	protected abstract void loadLikers(@NonNull T post, int start, int end, @NonNull ResultCallback<List<CommunityMemberInterface>> callback);
	
	/**
	 * start and end are the first and last row asked for. When user is non-null, they are inserted
	 * as row 1, so each request ends one row earlier: rows 1 to 20 fetch 19. Later ranges start one
	 * row earlier too, so no server row is skipped.
	 */
	private void showLikersPage(T post, User user) {
		navigator.openPage(new WhoLikedPostPage(host) {
			@Override
			protected void loadLikers(int start, int end, @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
				// Continuing the example, the range 21 to 40 requests 20 to 39; together with 1 to
				// 19 before it, no row is skipped and none is fetched twice.
				int requestStart = user == null ? start : (start == 1 ? start : start - 1);
				int requestEnd = end - (user == null ? 0 : 1);
				
				WallPostListAdapter.this.loadLikers(post, requestStart, requestEnd, new ResultCallback<List<CommunityMemberInterface>>() {
					@Override
					public void result(@Nullable List<CommunityMemberInterface> likers) {
						// A null result is passed on as null, and the current user is not
						// inserted.
						if (likers == null) {
							callback.result(null);
						} else {
							if (user != null && start == 1) {
								// The current user goes first only in the first range, so the list
								// the subclass returns must allow adding at index 0.
								likers.add(0, new SimpleUser(user.id, user.username, user.avatar_thumb_url, user.related_cc_admin_data));
							}
							callback.result(likers);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Empty hook that subclasses can override; nothing in this class calls it.
	 */
	public void onDataChanged() {}
}
