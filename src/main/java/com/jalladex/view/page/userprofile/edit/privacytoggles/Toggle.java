package com.jalladex.view.page.userprofile.edit.privacytoggles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

/**
 * A settings row whose on/off state lives on the server: a click flips the switch, sends the new
 * value, and then shows the value the server answered (or the stored one again when the request
 * failed). The row is disabled while a request is pending, so clicks meanwhile are ignored.
 */
public final class Toggle {

	/** How the toggled object is identified, read and changed. */
	public interface Binding<T> {
		int getId(@NonNull T object);

		boolean isChecked(@NonNull T object);

		/** Sends the new value; the callback gets the updated object, or null on failure. */
		void requestChange(int id, boolean checked, ResultCallback<T> callback);
	}

	/**
	 * Only the static factory is used, so this class is never instantiated.
	 */
	private Toggle() {
	}

	/** The click listener to set on the row. */
	public static <T> ClickListener create(@NonNull final AppController controller, @NonNull AnalyticsAction action,
			@NonNull final OnOffOptionView view, @NonNull final T object, @NonNull final Binding<T> binding) {
		return new ClickListener(action) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				// A click that still reaches the listener while a request is pending starts no
				// second request.
				if (!view.isEnabled()) {
					return;
				}
				final boolean checked = !view.isChecked();
				// The switch flips before the request so the change shows at once; the answer then
				// overwrites it.
				view.setChecked(checked);
				view.setEnabled(false);
				binding.requestChange(binding.getId(object), checked, new ResultCallback<T>() {
					@Override
					public void result(@Nullable final T result) {
						// The answer may arrive off the main thread, and views must only be
						// changed on the UI thread.
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With a null result the untouched original object decides, so a
								// row that was on goes back to on.
								view.setChecked(binding.isChecked(result == null ? object : result));
								view.setEnabled(true);
							}
						});
					}
				});
				// The click completes right away; the request outcome is handled only in the
				// result callback.
				callback.complete();
			}
		};
	}
}
