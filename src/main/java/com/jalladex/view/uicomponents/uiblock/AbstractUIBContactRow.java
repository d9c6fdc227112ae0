/*
 * Shared base of the contact rows: a subclass supplies the icon and calls bind with the text and
 * the uri to open. The row tints the icon with the branding color and hides itself when the text
 * is empty.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.branding.BrandingStore;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * Row with an icon and a text (phone number, e-mail, address) that opens the matching app when
 * tapped. Hidden when there is no text.
 */
abstract class AbstractUIBContactRow<P extends AbstractUIBParams> extends AbstractUIB<P> {

	private ImageView iconView;
	private TextView textView;

	AbstractUIBContactRow(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_contact_row;
	}

	@Override
	protected void initView(@NonNull View view) {
		iconView = view.findViewById(R.id.component_ui_block_contact_row_icon);
		textView = view.findViewById(R.id.component_ui_block_contact_row_text);
	}

	@DrawableRes
	protected abstract int getIconResId();

	/** Shows the text; a tap opens the uri (none: not clickable). */
	protected void bind(@Nullable String text, @Nullable final Uri uri) {
		iconView.setImageResource(getIconResId());
		iconView.setImageTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(context)));
		textView.setText(text);
		setVisible(!GeneralUtils.isEmpty(text));
		// A click listener from the params, set earlier by setParams, takes precedence; the uri is
		// only used when the params have none.
		if (uri == null || params == null || params.getOnClickListener() != null) return;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The new-task flag lets the activity start from a context that is not an
					// activity.
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
