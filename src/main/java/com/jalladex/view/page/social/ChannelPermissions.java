package com.jalladex.view.page.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.AbstractChannelPost;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.user.profile.OtherProfilePage;
import com.jalladex.view.store.StoreItemPage;

/**
 * What the signed-in user may do in a community channel (from the channel's membership role), and
 * the openers for a member's page: a user's profile or chat, or an organisation's store page.
 * Role types: -1 not a member, 0 member, 1 moderator, 2 admin.
 */
public final class ChannelPermissions {

	/**
	 * Roles are compared with >=, so each higher role keeps the rights of the lower ones; an admin
	 * (2) passes every moderator check.
	 */
	private static final int ROLE_MEMBER = 0;
	private static final int ROLE_MODERATOR = 1;

	private ChannelPermissions() {
	}

	/** Opens a user's profile. */
	public static void show(@NonNull MainViewController mainView, int userId) {
		OtherProfilePage.openOtherUserSubPage(mainView, userId);
	}

	/** Opens a user's page in the given mode (1 = one-to-one chat). */
	public static void show(@NonNull MainViewController mainView, int userId, int mode) {
		OtherProfilePage.openOtherUserSubPage(mainView, userId, mode);
	}

	/** Opens a community member: a user's profile, or the store an organisation posts as. */
	public static void show(@NonNull MainViewController mainView, @NonNull CommunityMemberInterface member) {
		if (member instanceof CommunityMemberInterface.UseAsMemberInfo
				&& ((CommunityMemberInterface.UseAsMemberInfo) member).memberType == CommunityMemberInterface.CommunityMemberType.STORE) {
			mainView.showPage(new StoreItemPage(mainView, member.getId()));
		} else {
			show(mainView, member.getId());
		}
	}

	private static int roleIn(@NonNull AppController controller, int channelId) {
		Channel channel = controller.getModel().getUserContent().getChannelById(channelId);
		// A channel missing from the user's content, or one without membership data, counts as -1,
		// so every role check below fails for it.
		return channel == null || channel.membership_data == null ? -1 : channel.membership_data.role_type;
	}

	/** Moderators and admins post in a channel; with no channel (null) nobody posts. */
	public static boolean canPost(@NonNull AppController controller, @Nullable Integer channelId) {
		return channelId != null && roleIn(controller, channelId) >= ROLE_MODERATOR;
	}

	/**
	 * Any member role (0 and up) may like; only non-members (-1) may not. Comments use the same
	 * rule.
	 */
	public static boolean canLikeInChannel(@NonNull AppController controller, int channelId) {
		return roleIn(controller, channelId) >= ROLE_MEMBER;
	}

	public static boolean canCommentInChannel(@NonNull AppController controller, int channelId) {
		return roleIn(controller, channelId) >= ROLE_MEMBER;
	}

	/**
	 * Only the author edits. The channel role is not consulted, so moderators and admins cannot
	 * edit others' posts.
	 */
	public static boolean canEdit(@NonNull AppController controller, @NonNull AbstractChannelPost post, boolean isAuthor) {
		return isAuthor;
	}

	/** The author, or a moderator of the channel. */
	public static boolean canDelete(@NonNull AppController controller, @NonNull AbstractChannelPost post, boolean isAuthor) {
		// The author check comes first, so an author can still delete a post after leaving the
		// channel (role -1).
		return isAuthor || roleIn(controller, post.channel_id) >= ROLE_MODERATOR;
	}

	/** Members flag posts of others. */
	public static boolean canFlag(@NonNull AppController controller, @NonNull AbstractChannelPost post, boolean isAuthor) {
		return !isAuthor && roleIn(controller, post.channel_id) >= ROLE_MEMBER;
	}

	@NonNull
	public static ImageLoader.ImageSource channelImage(@Nullable Channel channel) {
		// Always the generic channel icon, whatever channel is passed, null included.
		return new ImageLoader.ImageSource(R.drawable.ic_channel);
	}
}
