package com.jalladex.controller.mainactivity.listener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface MainActivityListener {
	
	public void activityForegroundStatusChanged(boolean isInForeground);
	public void imageSelected(@NonNull SelectedImageInfo selectionInfo);
	
	
	/**
	 * Result of an image pick; intent and bitmap may each be null depending on how the image was
	 * obtained.
	 */
	public static final class SelectedImageInfo {
		@Nullable
		private final Intent intent;
		@Nullable
		public final Bitmap selectedBitmap;
		public final int pictureType;
		
		public SelectedImageInfo(@Nullable Intent intent, @Nullable Bitmap selectedBitmap, int pictureType) {
			this.intent = intent;
			this.selectedBitmap = selectedBitmap;
			this.pictureType = pictureType;
		}
		
		/**
		 * Returns null when no intent was supplied, else the intent's data URI, which may itself
		 * be null.
		 */
		public Uri getUri() {
			if (intent == null)
				return null;
			
			return intent.getData();
		}
	}

}
