package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.User;

/**
 * Row of a person (or of an organisation someone posts as): round avatar and name.
 */
public class UIBUserRowItem extends UIBBaseRowItem<UIBUserRowItem.Params> {

	public UIBUserRowItem(@NonNull Context context) {
		super(context);
	}

	public static final class Params extends UIBBaseRowItem.BaseParams<UIBUserRowItem, Params> {
		public Params(@NonNull Context context) {
			super(context);
			// Avatars are drawn round and without an outline.
			setHasCircularImage(true);
			setHasImageOutline(false);
		}

		/** Shows the member's avatar and name, and keeps the member as the associated object. */
		public Params setUser(@Nullable CommunityMemberInterface member) {
			// The member is kept even when its type gives no avatar or name.
			setAssociatedObject(member);
			String avatarUrl = null;
			String name = null;
			// Other member types get no avatar and a null title.
			if (member instanceof User) {
				avatarUrl = ((User) member).avatar_thumb_url;
				name = ((User) member).username;
			}
			else if (member instanceof CommunityMemberInterface.UseAsMemberInfo) {
				avatarUrl = ((CommunityMemberInterface.UseAsMemberInfo) member).avatarImageUrl;
				name = ((CommunityMemberInterface.UseAsMemberInfo) member).name;
			}
			// A missing avatar URL is passed as an empty string rather than null.
			setImage(new ImageLoader.ImageSource(avatarUrl == null ? "" : avatarUrl));
			return setTitle(name);
		}
	}
}
