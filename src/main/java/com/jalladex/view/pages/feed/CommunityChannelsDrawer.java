/*
 * Fills the feed page's channel drawer with a mixed list of rows each time it opens: a sentinel
 * row, the school's post categories, the user's social groups, then the user's channels. One
 * ArrayAdapter of Object draws every row and picks the text by the row's type. Tapping a channel
 * closes the drawer and opens that channel's page. Any other row becomes the feed page's selected
 * wall object, with the sentinel mapped to null, and the page refreshes before the drawer closes.
 */
package com.jalladex.view.pages.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.view.MainViewController;
import com.jalladex.view.pages.community.channels.CommunityChannelPage;

import app.school.cache.ServiceHub;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels drawer of the feed page: "All channels", the campus post categories, the social
 * groups and the community channels of the user. Picking a category or a group shows its wall in
 * the page; picking a channel opens the channel's page.
 */
final class CommunityChannelsDrawer extends CommunityDrawer {

	/**
	 * Held separately from the base's page because channel taps open a new page through it.
	 */
	private final MainViewController mainView;
	private final ArrayAdapter<Object> adapter;

	CommunityChannelsDrawer(@NonNull MainViewController mainView, @NonNull FeedPage page, @NonNull View topContainer) {
		super(page, topContainer, R.id.page_community_channels_drawer, R.id.page_community_channels_button, AnalyticsEvent2.HEADER_DRAWER);
		this.mainView = mainView;
		final ListView listView = (ListView) drawerView.findViewById(R.id.page_community_channels_list);
		// The base adapter inflates the row and fills the name with the item's toString; getView
		// then overwrites that text according to the item's type.
		adapter = new ArrayAdapter<Object>(mainView.getController().getMainActivity(), R.layout.component_community_channel_row, R.id.component_community_channel_row_name) {
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				final Object item = getItem(position);
				final TextView name = (TextView) row.findViewById(R.id.component_community_channel_row_name);
				if (item instanceof SocialGroup) {
					name.setText(((SocialGroup) item).name);
				} else if (item instanceof Channel) {
					name.setText(((Channel) item).name);
				} else if (item instanceof SocialPostCategory) {
					name.setText(((SocialPostCategory) item).name);
				} else {
					// Any row that is not a group, channel or category, such as the ALL_CHANNELS
					// sentinel, shows the all-channels text.
					name.setText(R.string.all_channels);
				}
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parentView, View clickedView, int position, long id, ClickCallback callback) {
				final Object item = adapter.getItem(position);
				// Channels return early, so the feed page's selection and refresh are left
				// untouched.
				if (item instanceof Channel) {
					closeDrawer();
					CommunityChannelsDrawer.this.mainView.showPage(new CommunityChannelPage(CommunityChannelsDrawer.this.mainView, ((Channel) item).id));
					callback.complete();
					return;
				}
				// The sentinel is matched by identity and becomes null, meaning no filter;
				// categories and groups are passed on as they are.
				CommunityChannelsDrawer.this.page.setCurrentlySelectedWallObject(item == ALL_CHANNELS ? null : item);
				CommunityChannelsDrawer.this.page.refreshUI();
				closeDrawer();
				callback.complete();
			}
		});
	}

	/** The first row: no filter. */
	private static final Object ALL_CHANNELS = new Object();

	@Override
	void openDrawer() {
		final ServiceHub model = mainView.getController().getModel();
		// Rows are rebuilt from the model on every open, so changes since the last open appear;
		// clearing first avoids duplicate rows.
		final List<Object> rows = new ArrayList<>();
		rows.add(ALL_CHANNELS);
		rows.addAll(model.getSchoolInfo().getSocialPostCategories());
		rows.addAll(model.getUserContent().getSocialGroups());
		rows.addAll(model.getUserContent().getChannels());
		adapter.clear();
		adapter.addAll(rows);
		// Rows are refilled even when the base then returns early because the drawer is locked or
		// already open.
		super.openDrawer();
	}
}
