package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.utils.GeneralUtils;

/**
 * One favorite of the home page: its icon over its name. The static helpers give the name and
 * icon of a favorite for the other favorite lists.
 */
public class UIBUserFavorite extends AbstractUIB<UIBUserFavorite.Params> {

	private WebImageView imageView;
	private TextView titleTextView;

	public UIBUserFavorite(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_user_favorite;
	}

	@Override
	protected void initView(@NonNull View view) {
		imageView = view.findViewById(R.id.component_ui_block_user_favorite_image);
		titleTextView = view.findViewById(R.id.component_ui_block_user_favorite_title);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// A missing favorite, a favorite that is not a campus link, or one without an icon URL all
		// get the placeholder.
		final String imageUrl = params.userFavorite == null ? null : getFavoriteImageURL(params.userFavorite);
		// An image is set in every case, so no icon from earlier params remains.
		if (GeneralUtils.isEmpty(imageUrl)) imageView.setImageResource(R.drawable.uib_user_favorite_placeholder);
		else imageView.setImage(new ImageLoader.ImageSource(imageUrl));
		// A missing favorite or an unnamed link clears the title.
		titleTextView.setText(params.userFavorite == null ? null : getFavoriteTitleText(context, params.userFavorite));
	}

	/** Name shown for the favorite (the favorited link's name); null when it has none. */
	@Nullable
	public static String getFavoriteTitleText(@NonNull Context context, @NonNull UserFavorite userFavorite) {
		final CampusLink link = userFavorite.getObjAsCampusLink();
		// A favorite whose object is not a campus link gives null. An empty name also gives null,
		// so callers need only test for null.
		return link == null || GeneralUtils.isEmpty(link.name) ? null : link.name;
	}

	/** Icon URL of the favorite, null when it has none. */
	@Nullable
	public static String getFavoriteImageURL(@NonNull UserFavorite userFavorite) {
		final CampusLink link = userFavorite.getObjAsCampusLink();
		// A favorite whose object is not a campus link gives null. An empty URL also gives null,
		// so callers need only test for null.
		return link == null || GeneralUtils.isEmpty(link.img_url) ? null : link.img_url;
	}

	public static final class Params extends AbstractUIBParams<UIBUserFavorite> {
		@Nullable UserFavorite userFavorite;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setUserFavorite(@Nullable UserFavorite userFavorite) {
			this.userFavorite = userFavorite;
			// The favorite is also kept as the params' associated object.
			setAssociatedObject(userFavorite);
			return this;
		}
	}
}
