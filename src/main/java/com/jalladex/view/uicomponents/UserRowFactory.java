/*
 * Static helpers that build list rows through ListElementViews, with the main activity as context.
 * createRow and createRowViewHolder pass caller-built ListElementData straight through.
 * createUserRow maps a User to one fixed style: a big round row with the avatar thumbnail, the
 * username as title and an optional subtitle.
 */
package com.jalladex.view.uicomponents;

import app.chat.AppController;
import app.imaging.ImageLoader;

import android.view.View;
import android.view.ViewGroup;

import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;

public class UserRowFactory {

    public static View createRow(final AppController appController, View convertView, ViewGroup parent, ListElementData data) {
        return ListElementViews.bindListElement(appController.getMainActivity(), convertView, parent, data);
    }

    public static View createUserRow(AppController appController, View convertView, ViewGroup parent,
                                     User user) {

        // The member position is shown only for special members whose position is not empty;
        // otherwise the subtitle stays null.
        String subtitle = null;
        if (user.isSpecialMember() && !GeneralUtils.isEmpty(user.member_position)) {
            subtitle = user.member_position;
        }
        return createRowFromFields(appController, convertView, parent, user.avatar_thumb_url, user.username, subtitle);
    }

    private static View createRowFromFields(AppController appController, View convertView, ViewGroup parent, String avatarThumbUrl, String username, String subtitle) {

        final MainActivity activity = appController.getMainActivity();

        ListElementData listElementData = new ListElementData();
        listElementData.setElementSize(ListElementViews.ElementSize.BIG_ROW_ROUND);
        // Every user row uses image size 32 and is not clickable.
        listElementData.setImageSize(32);

        listElementData.setClickable(false);

        listElementData.setImage(new ImageLoader.ImageSource(avatarThumbUrl));

        listElementData.setTitle(username);

        listElementData.setSubtitle(subtitle);

        return ListElementViews.bindListElement(activity, convertView, parent, listElementData);
    }


    /**
     * Takes the same inputs as createRow but returns the ListElementViews view holder rather than
     * the bound view.
     */
    public static ListElementViews.ElementViewHolder createRowViewHolder(AppController appController, View convertView, ViewGroup parent,
                                                                         ListElementData data) {
        return ListElementViews.getElementViewHolder(appController.getMainActivity(), convertView, parent, data);
    }
}
