/*
 * Binds a mixed list of favorite rows and section headers onto one shared item layout in a
 * drag-to-reorder list, showing the body part for favorites and the title part for headers.
 * getUniqueItemId gives each row a stable id, and onDragItemSwapped copies the source row's
 * content onto the view being dragged. Subclasses implement onToggleFavorite, which the star click
 * calls with the favorite's type and id.
 */
package com.jalladex.view.page.home.favorites;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.uicomponents.READragListView;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorite;

public abstract class UserFavoriteListAdapter extends READragListView.ItemAdapter<Object, UserFavoriteViewHolder> { //using Object to allow having section titles mixed at any location
	
	@Override
	protected @NonNull UserFavoriteViewHolder createViewHolder(@NonNull View view) {
		return new UserFavoriteViewHolder(view, this);
	}

	@Override
	protected int getHandleId() {
		// Same view id the holder stores as handleView; onBindViewHolder makes it visible only in
		// reorder mode.
		return R.id.component_favorite_list_item_body_handle;
	}
	
	@Override
	protected int getItemLayoutRes() {
		return R.layout.component_favorite_list_item;
	}
	
	@Override
	public long getUniqueItemId(int position) {
		Object object = mItemList.get(position);
		if(object instanceof DisplayedFavorite){
			// For example, type 2 and id 5 give 0x0000000200000005. A negative id is masked to its
			// unsigned 32 bits, so it cannot spill into the type bits.
			DisplayedFavorite favorite = (DisplayedFavorite)object;
			// Type in the high 32 bits and id in the low 32 bits, so distinct favorites get
			// distinct ids.
			return ((long) favorite.userFavorite.obj_type << 32) | (favorite.userFavorite.obj_id & 0xFFFFFFFFL);
		}else{
			// Any entry that is not a DisplayedFavorite is cast as a header, so another type here
			// would throw ClassCastException. Section ids run from -1 (hash 0) down to -4294967296
			// (hash -1).
			DisplayedFavoriteSection section = (DisplayedFavoriteSection)object;
			// The unsigned name hash mapped below zero keeps headers apart from favorite ids;
			// two sections with the same name share an id.
			return -1L - (section.name.hashCode() & 0xFFFFFFFFL);
		}
	}

	@Override
	protected void onDragItemSwapped(View sourceView, View dragView) {
		// Reuses the source row's text and its already loaded drawable, so the drag view matches
		// the row without loading the URL again.
		TextView    sourceText = (TextView) sourceView.findViewById(R.id.component_favorite_list_item_body_text);
		TextView    text       = (TextView) dragView.findViewById(R.id.component_favorite_list_item_body_text);
		text.setText(sourceText.getText());
		
		WebRoundImageView sourceImg = (WebRoundImageView) sourceView.findViewById(R.id.component_favorite_list_item_body_image);
		WebRoundImageView img       = (WebRoundImageView) dragView.findViewById(R.id.component_favorite_list_item_body_image);
		img.setImageDrawable(sourceImg.getImageView().getDrawable());
		
		// Tints the dragged body light gray.
		dragView.findViewById(R.id.component_favorite_list_item_body).setBackgroundColor(ViewUtils.getColor(dragView.getContext(), R.color.very_light_gray));
	}
	
	/**
	 * Receives the favorite's type and id when its star is clicked; the subclass decides how the
	 * toggle is applied.
	 */
	protected abstract void onToggleFavorite(int objType, int objId);
	
	@Override
	public void onBindViewHolder(@NonNull UserFavoriteViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		
		Object object = mItemList.get(position);
		if(object instanceof DisplayedFavorite){
			final DisplayedFavorite item = (DisplayedFavorite) object;
			
			boolean                 isUIEnabled          = item.isUIEnabled;
			
			String        favoriteTitleText      = UIBUserFavorite.getFavoriteTitleText(holder.bodyContainer.getContext(), item.userFavorite);
			
			// Both branches set both containers' visibility, because a recycled holder may last
			// have shown the other row type.
			holder.titleContainer.setVisibility(View.GONE);
			holder.bodyContainer.setVisibility(View.VISIBLE);
			
			holder.favoriteImage.setBitmapUrl(UIBUserFavorite.getFavoriteImageURL(item.userFavorite));
			holder.favoriteText.setText(favoriteTitleText);
			
			holder.handleView.setVisibility(item.isReordering ? View.VISIBLE : View.GONE);
			// In reorder mode, or when the UI is disabled, the star is hidden and its listener is
			// cleared, so a recycled holder keeps no stale click handler.
			if(item.isReordering || !isUIEnabled){
				holder.starContainer.setVisibility(View.GONE);
				holder.starContainer.setOnClickListener(null);
			}else{
				holder.starContainer.setVisibility(View.VISIBLE);
				Context ctx = holder.bodyContainer.getContext();
				int imageResId = item.isFavorited ? R.drawable.ic_starfilled_sml : R.drawable.ic_star_ol_unfilled_sml;
				ImageLoader.loadResourceAsync(ctx, holder.starImage, imageResId);
				
				// The click handler captures this bound item, so it toggles the favorite that was
				// shown at bind time.
				holder.starContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.TOGGLE_USER_FAVORITE) {
					@Override
					public void onClickImpl(View v, ClickCallback listener) {
						onToggleFavorite(item.userFavorite.obj_type, item.userFavorite.obj_id);
						
						// Extra is 1 if the item was unfavorited when bound and 0 if it was
						// favorited. It is read from the captured item, not from any state that
						// onToggleFavorite changes.
						listener.completeWithExtra(item.isFavorited ? 0 : 1);
					}
				});
			}
		}else{
			DisplayedFavoriteSection  item = (DisplayedFavoriteSection) object;
			
			holder.titleContainer.setVisibility(View.VISIBLE);
			holder.bodyContainer.setVisibility(View.GONE);
			
			// With an empty name, the title is hidden and the hint is centered; otherwise the hint
			// sits left-aligned next to the title.
			boolean  nameIsNullOrEmpty = GeneralUtils.isEmpty(item.name);
			
			if(nameIsNullOrEmpty){
				holder.titleText.setVisibility(View.GONE);
			}else{
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(item.name);
			}
			if(GeneralUtils.isEmpty(item.hintText)){
				holder.titleHintText.setVisibility(View.GONE);
			}else{
				holder.titleHintText.setVisibility(View.VISIBLE);
				holder.titleHintText.setGravity(nameIsNullOrEmpty ? Gravity.CENTER : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
				holder.titleHintText.setText(item.hintText);
			}
			if(GeneralUtils.isEmpty(item.actionText) || item.actionListener == null){
				holder.actionButton.setVisibility(View.GONE);
			}else{
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setText(item.actionText);
				holder.actionButton.setOnClickListener(item.actionListener);
			}
		}
		
		// Stores the holder on the item view so it can be recovered from the view alone.
		holder.itemView.setTag(holder);
	}
	
	
	
}
