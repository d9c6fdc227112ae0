/*
 * Loads the members of one channel from the web service and lists their names; tapping a row opens
 * that member through ChannelPermissions. The members list and the adapter are filled together on
 * the UI thread, so a row position indexes the same member in both. initComponents creates the
 * adapter before asking for the first refresh, because the refresh callback writes into it.
 */
package com.jalladex.view.page.channel.members;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.social.ChannelPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member of a community channel; tapping one opens that member.
 */
public final class ChannelMembersPage extends SubPage {

	private final int channelId;
	private final List<ChannelMember> members = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	public ChannelMembersPage(@NonNull MainViewController mainView, int channelId) {
		super(mainView);
		this.channelId = channelId;
	}

	/** Opens a member of a channel: a user's profile, or the organisation it stands for. */
	public static void showMember(@NonNull MainViewController mainView, @NonNull ChannelMember member) {
		// A member without member_info opens nothing.
		if (member.member_info != null) ChannelPermissions.show(mainView, member.member_info);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_channel_members;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.members;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SOCIAL_GROUP_MEMBERS_LIST;
	}

	@Override
	public void initComponents(View rootView) {
		final ListView listView = (ListView) rootView.findViewById(R.id.subpage_channel_members_list);
		adapter = new ArrayAdapter<>(controller.getMainActivity(), R.layout.component_community_channel_row, R.id.component_community_channel_row_name);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// Row positions match members because each refresh adds to both lists in the same
				// order.
				showMember(mainView, members.get(position));
				callback.complete();
			}
		});
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		controller.getWebserviceAPISubController().getChannelMembers(channelId, new ResultCallback<List<ChannelMember>>() {
			@Override
			public void result(@Nullable final List<ChannelMember> result) {
				// The adapter backs a ListView, so the lists are changed on the UI thread rather
				// than in the web service callback.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result keeps the list already shown; onDone still runs, so the
						// refresh ends either way.
						if (result != null) {
							members.clear();
							adapter.clear();
							for (ChannelMember member : result) {
								// Members without member_info are left out of both lists, so they
								// get no row and positions stay aligned.
								if (member.member_info == null) continue;
								members.add(member);
								adapter.add(member.member_info.name);
							}
						}
						onDone.run();
					}
				});
			}
		});
	}
}
