/*
 * Holds view references for one row of the shared favorites layout, each looked up once by id in
 * the constructor. The title group (container, text, hint, action button) serves section headers.
 * The body group (image, text, star, drag handle) serves favorites, and the adapter sets per row
 * which group is visible. Title fields are package-private, while body fields are public.
 */
package com.jalladex.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.view.uicomponents.READragListView;

public class UserFavoriteViewHolder extends READragListView.ListItemHolder{
	
	final View      titleContainer;
	final TextView  titleText;
	final TextView  titleHintText;
	final TextView  actionButton;
	
	final View      bodyContainer;
	public final WebRoundImageView				favoriteImage;
	public final TextView						favoriteText;
	public final View 							starContainer;
	public final ImageView 						starImage;
	public final View							handleView;
	
	public UserFavoriteViewHolder(View itemView, @NonNull READragListView.ItemAdapter adapter) {
		super(itemView, adapter);
		
		titleContainer   = itemView.findViewById(R.id.component_favorite_list_item_title);
		titleText        = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_text);
		titleHintText    = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_hint_text);
		actionButton     = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_action_button);
		
		bodyContainer    = itemView.findViewById(R.id.component_favorite_list_item_body);
		favoriteImage    = (WebRoundImageView) itemView.findViewById(R.id.component_favorite_list_item_body_image);
		favoriteText     = (TextView) itemView.findViewById(R.id.component_favorite_list_item_body_text);
		starContainer    = itemView.findViewById(R.id.component_favorite_list_item_body_star_container);
		starImage        = (ImageView) itemView.findViewById(R.id.component_favorite_list_item_body_star);
		// Same id the adapter returns from getHandleId, so this reference is the drag handle
		// itself.
		handleView       = itemView.findViewById(R.id.component_favorite_list_item_body_handle);
	}
	
}
