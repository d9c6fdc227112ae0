/*
 * Builds one tappable row per usable link into a container. setParams clears the container,
 * inflates a row for each link that has a URL, fills its title, URL and favicon, and shows the
 * block only if at least one row was added. Tapping a row reports an analytics event with the link
 * and the click action from the params, then asks the system to open the URL.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformationDataListEntry;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

import java.util.List;

/**
 * Previews of the links of a post or event: one row per link with its favicon, title and URL;
 * tapping a row opens the link. Hidden when there are no links.
 */
public class UIBLinkPreviewsGroup extends AbstractUIB<UIBLinkPreviewsGroup.Params> {

	private LinearLayout rowsContainer;

	public UIBLinkPreviewsGroup(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_link_previews_group;
	}

	@Override
	protected void initView(@NonNull View view) {
		rowsContainer = view.findViewById(R.id.component_ui_block_link_previews_group_container);
	}

	@Override
	public void setParams(@NonNull final Params params) {
		super.setParams(params);
		// Clearing first keeps rows from piling up when params are applied again.
		rowsContainer.removeAllViews();
		final List<MetadataInformation> links = params.linksMetadataList;
		// Counts only rows actually added; skipped links do not count.
		int shown = 0;
		if (links != null) {
			for (final MetadataInformation link : links) {
				// Null links and links without a URL get no row; e.g. three links of which one is
				// null and one has an empty URL give one row.
				if (link == null || GeneralUtils.isEmpty(link.link_url)) continue;
				final View row = ViewUtils.getLayoutInflater(context).inflate(R.layout.component_ui_block_link_preview_row, rowsContainer, false);
				// With no usable title entry, the URL is shown in the title slot too.
				final String title = firstSource(link.title_data_list);
				((TextView) row.findViewById(R.id.component_ui_block_link_preview_row_title)).setText(GeneralUtils.isEmpty(title) ? link.link_url : title);
				((TextView) row.findViewById(R.id.component_ui_block_link_preview_row_url)).setText(link.link_url);
				// A missing favicon source clears the icon instead of loading anything.
				final String favicon = firstSource(link.favicon_url_data_list);
				((WebImageView) row.findViewById(R.id.component_ui_block_link_preview_row_icon)).setImage(favicon == null ? null : new ImageLoader.ImageSource(favicon));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.dispatchViewText(v, null, link.link_url, params.linkClickAction);
						try {
							// The new-task flag lets this context start an activity even when it
							// is not an Activity; if no app handles the URL, the exception is only
							// printed and the tap does nothing else.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.link_url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				rowsContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				shown++;
			}
		}
		// Zero rows, including the case of a null list, hides the whole block.
		setVisible(shown > 0);
	}

	/**
	 * Returns the source of the first entry whose source is non-empty, skipping null entries; e.g.
	 * entries with sources null, "" and "a.png" give "a.png". A null list or no such entry gives
	 * null.
	 */
	@Nullable
	private static String firstSource(@Nullable List<MetadataInformationDataListEntry> entries) {
		if (entries == null) return null;
		for (MetadataInformationDataListEntry e : entries)
			if (e != null && !GeneralUtils.isEmpty(e.source)) return e.source;
		return null;
	}

	public static final class Params extends AbstractUIBParams<UIBLinkPreviewsGroup> {
		@Nullable List<MetadataInformation> linksMetadataList;
		@Nullable DialogAction linkClickAction;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setLinksMetadataList(@Nullable List<MetadataInformation> linksMetadataList) {
			this.linksMetadataList = linksMetadataList;
			return this;
		}

		/** Action and code reported with a link click. */
		public Params setLinkClickAnalyticsActionParams(@Nullable DialogAction action) {
			this.linkClickAction = action;
			return this;
		}
	}
}
