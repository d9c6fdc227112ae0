/*
 * Each public method turns one source (an event, a user, or ListElementData the caller has already
 * built) into list-row data and hands it, with the reusable view and parent, to ListElementViews.
 * Both public user overloads go through one private builder, so every user row shares the same
 * size and image settings.
 */
package com.jalladex.view.uicomponents;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.imaging.ImageLoader.ImageSource;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import app.chat.AppController;
import com.jalladex.studentlifemobileapi.resource.EventInterface;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;

/**
 * Static helpers that build list rows through ListElementViews using the controller's main
 * activity.
 */
public class REListElementDisplay {

	// convenience method : EventInterface
	public static View getViewForEvent(AppController controller, View reusableView, ViewGroup parent, EventInterface event) {
		
		// getStart is in seconds; multiplying by the long literal 1000l does the math in long, so
		// 1,700 seconds becomes 1,700,000 ms without int overflow, and the subtitle shows that
		// start as a date and time.
		long startTimeMillis = event.getStart() * 1000l;
		
		return ListElementViews.bindListElement(controller.getMainActivity(), reusableView, parent,
				new ListElementData()
				.setImage(new ImageSource(event.getThumbImageUrl()))
				.setTitle(event.getTitle())
				.setSubtitle(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startTimeMillis)))
				.setLongDescription(event.getDescription()));
		
	}
	
	/**
	 * Passes caller-built data straight through, for adapters that fill in their own fields.
	 */
	public static View getViewForListAdapter(AppController controller, View reusableView, ViewGroup parent, ListElementData elementDisplayParams) {
		return ListElementViews.bindListElement(controller.getMainActivity(), reusableView, parent, elementDisplayParams);
	}
	
	public static View getViewForUser(AppController controller, View reusableView, ViewGroup parent, SimpleUser simpleUser) {
		// SimpleUser rows never show a member position.
		return getViewForUser(controller, reusableView, parent, simpleUser.avatar_thumb_url, simpleUser.username, null);
	}
	
	public static View getViewForUser(AppController controller, View reusableView, ViewGroup parent, User user) {
		// A position line appears only for special members with a non-empty member_position;
		// otherwise the description stays null.
		String memberPosition = null;
		if (user.isSpecialMember() && !GeneralUtils.isEmpty(user.member_position))
			memberPosition = user.member_position;
		return getViewForUser(controller, reusableView, parent, user.avatar_thumb_url, user.username, memberPosition);
	}
	
	/**
	 * Shared builder for both user overloads: a big round row with a 32-size avatar that is not
	 * drawn circular, the username as title and the optional position as long description.
	 */
	private static View getViewForUser(AppController controller, View reusableView, ViewGroup parent, String avatarThumbUrl, String username, @Nullable String memberPosition) {
		return ListElementViews.bindListElement(controller.getMainActivity(), reusableView, parent,
				new ListElementData()
				.setElementSize(ListElementViews.ElementSize.BIG_ROW_ROUND)
				.setImageSize(32)
				.setImageCircular(false)
				.setImage(new ImageSource(avatarThumbUrl))
				.setTitle(username)
				.setLongDescription(memberPosition));
	}
	
	/**
	 * Takes the same input as getViewForListAdapter but returns the element view holder instead of
	 * the bare view.
	 */
	public static ListElementViews.ElementViewHolder getViewHolderForListAdapter(AppController controller, View reusableView, ViewGroup parent, ListElementData elementDisplayParams) {
		return ListElementViews.getElementViewHolder(controller.getMainActivity(), reusableView, parent, elementDisplayParams);
	}
	
}
