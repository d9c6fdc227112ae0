package com.jalladex.controller.mainactivity.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listener fed by PendingActionQueue, which delivers results only while resumed.
 */
public interface PendingAction {
	
	public void onResumeStateChanged(boolean isResumed);
	public void onActivityResult(@NonNull ActivityResult result);
	
	
	/**
	 * Result of an image pick; intent and bitmap may each be null depending on how the image was
	 * obtained. requestCode is the picture type passed to pickImage/captureImage.
	 */
	public static final class ActivityResult {
		@Nullable
		private final Intent intent;
		@Nullable
		public final Bitmap bitmap;
		/**
		 * The picture type the pick was started with.
		 */
		public final int requestCode;
		
		public ActivityResult(@Nullable Intent intent, @Nullable Bitmap bitmap, int requestCode) {
			this.intent = intent;
			this.bitmap = bitmap;
			this.requestCode = requestCode;
		}
		
		/**
		 * Returns null when no intent was supplied, else the intent's data URI, which may itself
		 * be null.
		 */
		public Uri getData() {
			if (intent == null)
				return null;
			
			return intent.getData();
		}
	}

}
