/*
 * Binds a channel entry with an icon, a name, an unread marker and a selected state. initView
 * resolves the root, icon, name and marker views. setParams sets the icon and name, shows the
 * marker only for unread content, and styles the block by selection. A selected channel gets the
 * branding tint, a light gray background, a disabled view and no click listener. An unselected one
 * gets a dark gray tint, a transparent background and the listener from params.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebFlatScaledImageView;

public class UIBWallChannel extends AbstractUIB<UIBWallChannel.Params> {
	
	private View rootView;
	private WebFlatScaledImageView iconImageView;
	private TextView nameTextView;
	private View unreadMarkerView;
	
	
	public UIBWallChannel(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_wall_channel;
	}
	
	@Override
	protected void initView(View view) {
		rootView = view.findViewById(R.id.component_ui_block_wall_channel_root_view);
		iconImageView = (WebFlatScaledImageView) view.findViewById(R.id.component_ui_block_wall_channel_imageview);
		nameTextView = (TextView) view.findViewById(R.id.component_ui_block_wall_channel_textview);
		unreadMarkerView = view.findViewById(R.id.component_ui_block_wall_channel_unread_marker);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		
		iconImageView.setImage(params.icon);
		nameTextView.setText(params.channelName);
		
		// GONE removes the marker's space when nothing is unread.
		unreadMarkerView.setVisibility(params.hasUnreadContent ? View.VISIBLE : View.GONE);
		
		// Every style property is set in both branches, so rebinding a block from selected to
		// unselected fully restores its look.
		if (params.selected) {
			iconImageView.getImageView().setAllPaintColors(BrandingStore.getBrandingColor(context));
			this.getInflatedView().setEnabled(false);
			rootView.setBackgroundColor(ViewUtils.getColor(context, R.color.light_gray4));
		}
		else {
			iconImageView.getImageView().setAllPaintColors(ViewUtils.getColor(context, R.color.dark_gray4));
			this.getInflatedView().setEnabled(true);
			rootView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// The listener from params is dropped for the selected channel, so tapping the current
		// channel does nothing.
		this.setOnClickListener(params.selected ? null : params.onClickListener);
	}
	
	
	
	public final static class Params extends AbstractUIBParams<UIBWallChannel> {
		
		@Nullable ImageLoader.ImageSource icon;
		@Nullable String channelName;
		boolean hasUnreadContent;
		/**
		 * Picks between the two styles in setParams; defaults to false.
		 */
		boolean selected;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setIcon(ImageLoader.ImageSource icon) {
			this.icon = icon;
			return this;
		}
		
		public Params setChannelName(String channelName) {
			this.channelName = channelName;
			return this;
		}
		
		public Params setHasUnreadContent(boolean hasUnreadContent) {
			this.hasUnreadContent = hasUnreadContent;
			return this;
		}
		
		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}
	}
	
}
