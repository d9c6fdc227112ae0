/*
 * Binds one campus announcement to a three-line row: initView keeps the title, time and message
 * text views, and setParams fills them from the params' announcement, which may be null. The send
 * time is turned into a phrase relative to the current clock.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.StoreAnnouncement;

/**
 * Row of a campus announcement: its title, how long ago it was sent and its message.
 */
public class UIBStoreAnnouncement extends AbstractUIB<UIBStoreAnnouncement.Params> {

	private TextView titleTextView;
	private TextView timeTextView;
	private TextView messageTextView;

	public UIBStoreAnnouncement(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_store_announcement;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_store_announcement_title);
		timeTextView = view.findViewById(R.id.component_ui_block_store_announcement_time);
		messageTextView = view.findViewById(R.id.component_ui_block_store_announcement_message);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// A null announcement passes null for all three texts.
		final StoreAnnouncement announcement = params.storeAnnouncement;
		setTextViewText(titleTextView, null, announcement == null ? null : announcement.title);
		// A send time of 0 or less, including the null-announcement case, counts as unknown and
		// gives no time text.
		final long sent = announcement == null ? 0 : announcement.sent_time;
		// sent_time is taken as seconds and multiplied into milliseconds; for example 1700 seconds
		// becomes 1,700,000 ms. The minute resolution keeps spans shorter than a minute from being
		// phrased in seconds.
		setTextViewText(timeTextView, null, sent > 0
				? DateUtils.getRelativeTimeSpanString(sent * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) : null);
		setTextViewText(messageTextView, null, announcement == null ? null : announcement.message);
	}

	public static final class Params extends AbstractUIBParams<UIBStoreAnnouncement> {
		/** The announcement shown; the list reads its id. */
		@Nullable public StoreAnnouncement storeAnnouncement;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setStoreAnnouncement(@Nullable StoreAnnouncement storeAnnouncement) {
			this.storeAnnouncement = storeAnnouncement;
			setAssociatedObject(storeAnnouncement);
			return this;
		}
	}
}
