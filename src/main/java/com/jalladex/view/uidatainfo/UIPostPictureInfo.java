/*
 * Drives one picture slot of a post editor through a small state machine: add, choose from camera
 * or gallery, upload, then show, replace or delete the image. Clicks and the page's imageSelected
 * callback move currentState, and setMessageImage starts the upload whose result sets the final
 * state. Every state change goes through updateUI, which posts updateUIRun to the UI thread, so
 * views follow the state one frame later. The optional Callback is told false while an upload runs
 * and true once the slot settles, either filled or empty.
 */
package com.jalladex.view.uidatainfo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.listener.MainActivityAdapter;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

/**
 * Holds the slot's views, its current state and the uploaded image, all bound to one rootView
 * inflated from the pictures-upload layout.
 */
public class UIPostPictureInfo {
	/**
	 * PENDING_IMAGE_SELECTION and PENDING_IMAGE_RE_SELECTION only mark that a picker is open;
	 * updateUIRun leaves the views as they were for them.
	 */
	public static enum UIPostPictureInfoState {
		DISABLED_EMPTY,
		ENABLED_EMPTY,
		PENDING_IMAGE_SELECTION,
		PENDING_IMAGE_RE_SELECTION,
		UPLOADING,
		WITH_IMAGE
	}

	/**
	 * Applied to the whole rootView, so the disabled look also dims the add button.
	 */
	private static final float VIEW_ENABLED_ALPHA = 1.0f;
	private static final float VIEW_DISABLED_ALPHA = 0.4f;

	private final REController controller;

	private final View rootView;
	private final View addPictureButton;
	private final WebImageView imageView;
	private final View progressBar;
	private final View changePictureButton;

	private UIPostPictureInfoState currentState;
	/**
	 * Stays null until an upload succeeds or setSelectedImage is called, and is cleared again when
	 * the image is removed.
	 */
	@Nullable private UploadedImage currentImage = null;

	@Nullable private Callback<Boolean> onStateChangedRunnable = null;

	@NonNull private final PicturesUploadsView.PicturesUploadsViewParams viewParams; 

	public UIPostPictureInfo(REController controller, AbstractPage page, View rootView, @NonNull PicturesUploadsView.PicturesUploadsViewParams viewParams) {
		this.controller = controller;
		this.rootView = rootView;
		this.viewParams = viewParams;

		// Margins come from viewParams so every slot in a row shares the same spacing; the
		// container's layout params must be MarginLayoutParams or the cast throws.
		View container = rootView.findViewById(R.id.component_pictures_upload_view__sub_container);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		layoutParams.topMargin = this.viewParams.getTopMargin();
		layoutParams.leftMargin = this.viewParams.getBaseMargin();
		layoutParams.rightMargin = this.viewParams.getBaseMargin();
		layoutParams.bottomMargin = this.viewParams.getBaseMargin();
		container.setLayoutParams(layoutParams);

		addPictureButton = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		imageView = (WebImageView) rootView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
		progressBar = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
		WebImageView closeIconIv = (WebImageView) rootView.findViewById(R.id.component_pictures_upload_view__close_imageview);
		changePictureButton =  rootView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);

		// With the top-right X style the change button acts as delete, so the close icon is drawn
		// only in that mode.
		if (this.viewParams.isUsesTopRightXButton()) {
			closeIconIv.setImage(new AndroidImageLoaderUtils.RELoadableImage(R.drawable.ic_scanclose));//TODO, maybe draw with android?
		}else {
			closeIconIv.setVisibility(View.GONE);
		}

		addPictureButton.setOnClickListener(new REAOnClickListener(AppAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callbacks) {
				// The UI action is reported complete only when performAddImageAction actually
				// opened the picker.
				if (!performAddImageAction()) {
					callbacks.onUIActionCompleted();
				}
			}
		});

		changePictureButton.setOnClickListener(new REAOnClickListener(AppAction.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback callbacks) {
				// X mode only asks for confirmation and clears the image on yes.
				if (UIPostPictureInfo.this.viewParams.isUsesTopRightXButton()) {
					AndroidUtils.REDialogParams params = new AndroidUtils.REDialogParams(UIPostPictureInfo.this.controller.getMainActivity());
					params.setMessage(R.string.delete_question);
					params.setYesOptionText(R.string.yes);
					params.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							setMessageImage(null);
						}
					});
					params.setCancelOptionText(R.string.cancel);

					AndroidUtils.showREDialog(params);
				}else {
					AndroidUtils.REMultiChoiceDialogParams params = new AndroidUtils.REMultiChoiceDialogParams(UIPostPictureInfo.this.controller.getMainActivity(), 2);

					params.addChoice(AppAction.NEW_FEED_MESSAGE_DELETE_PHOTO_BUTTON).setName(R.string.delete_photo).setRunnable(new Runnable() {
						@Override
						public void run() {
							setMessageImage(null);
						}
					});

					// Set before opening the picker so that the page listener below accepts the
					// picked result as a replacement.
					currentState = UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION;

					// The delete choice built above is handed to the picker dialog alongside the
					// camera and gallery options.
					UIPostPictureInfo.this.controller.selectPictureFromCameraOrGalery(
							params, 0, false);
				}

				callbacks.onUIActionCompleted();
			}
		});
		
		// Every slot starts disabled; a caller must set ENABLED_EMPTY before the add button can be
		// pressed.
		currentState = UIPostPictureInfoState.DISABLED_EMPTY;
		updateUI();

		page.addActivityListener(new MainActivityAdapter() {
			@Override
			public void imageSelected(@NonNull MainActivityListener.SelectedImageInfo selectedImageInfo) {
				// Results arriving in any other state belong to another picker request and are
				// ignored.
				if (currentState == UIPostPictureInfoState.PENDING_IMAGE_SELECTION
						|| currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION) {

					// A null bitmap during re-selection keeps the old image: the state goes back
					// to WITH_IMAGE and no upload starts.
					if (selectedImageInfo.selectedBitmap == null && currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION) {
						currentState = UIPostPictureInfoState.WITH_IMAGE;
						
						updateUI();
						
					} else if (selectedImageInfo.pictureType == 0) {
						setMessageImage(selectedImageInfo.selectedBitmap);
					}
				}
			}
		});
	}

	/**
	 * The flag is true when the slot is settled (empty or uploaded) and false while an upload is
	 * in flight.
	 */
	private void fireOnStateChanged(boolean isCompleted) {
		if (onStateChangedRunnable != null) {
			onStateChangedRunnable.result(isCompleted);
		}
	}

	/**
	 * Posting to the UI thread lets the upload callback and other threads change state without
	 * touching views directly.
	 */
	private void updateUI() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUIRun();
			}
		});
	}

	/**
	 * When viewParams says empty slots are visible, rootView visibility is never changed here;
	 * otherwise empty states hide it and image states show it.
	 */
	private void updateUIRun() {
		if (this.currentState == UIPostPictureInfoState.DISABLED_EMPTY) {			
			if (! viewParams.isEmptyImagesVisible())rootView.setVisibility(View.GONE);
			addPictureButton.setVisibility(View.VISIBLE);
			addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(rootView, VIEW_DISABLED_ALPHA);
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			changePictureButton.setVisibility(View.GONE);

		}else if (this.currentState == UIPostPictureInfoState.ENABLED_EMPTY) {
				if (! viewParams.isEmptyImagesVisible())rootView.setVisibility(View.GONE);
				addPictureButton.setVisibility(View.VISIBLE);
				addPictureButton.setEnabled(true);
				AndroidUtils.setViewAlpha(rootView, VIEW_ENABLED_ALPHA);
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				changePictureButton.setVisibility(View.GONE);
				
		}else if (this.currentState == UIPostPictureInfoState.WITH_IMAGE) {
			if (! viewParams.isEmptyImagesVisible())rootView.setVisibility(View.VISIBLE);
			addPictureButton.setVisibility(View.GONE);
			addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(rootView, VIEW_ENABLED_ALPHA);
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			changePictureButton.setVisibility(View.VISIBLE);
			changePictureButton.setEnabled(true);
			// Returns early so the change button stays enabled; the UPLOADING branch falls through
			// to the final line and leaves it visible but disabled.
			return;
		
		}else if (this.currentState == UIPostPictureInfoState.UPLOADING) {
			if (! viewParams.isEmptyImagesVisible())rootView.setVisibility(View.VISIBLE);
			addPictureButton.setVisibility(View.GONE);
			addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(rootView, VIEW_ENABLED_ALPHA);
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			changePictureButton.setVisibility(View.VISIBLE);
		}else {
			// pending selection states leave the views untouched
			return;
		}

		changePictureButton.setEnabled(false);
	}

	public @NonNull UIPostPictureInfoState getCurrentState(){
		return currentState;
	}

	public UploadedImage getSelectedImage(){
		return currentImage;
	}

	/**
	 * Returns true when it refused because the controller already has an upload running, after
	 * showing a waiting toast; returns false after opening the picker.
	 */
	public boolean performAddImageAction() {
		if (controller.hasUploadTaskProgress()) {
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.waiting_for_image_upload);
			return true;
		}else {
			this.currentState = UIPostPictureInfoState.PENDING_IMAGE_SELECTION;
			controller.selectPictureFromCameraOrGalery(0);
			return false;
		}
	}

	public void setCurrentState(@NonNull UIPostPictureInfoState state){
		this.currentState = state;
		updateUI();
	}

	/**
	 * A null image clears the slot. A bitmap is shown locally at once, the state goes to
	 * UPLOADING, and the upload result later sets WITH_IMAGE, or clears the slot again when the
	 * result is null.
	 */
	public void setMessageImage(@Nullable final Bitmap image) {
		if (image == null) {
			currentImage = null;
			imageView.setImage(null);
			currentState = UIPostPictureInfoState.DISABLED_EMPTY;
			updateUI();
			
			fireOnStateChanged(true);

		}else {
			imageView.setImage(new AndroidImageLoaderUtils.RELoadableImage(image));
			
			currentState = UIPostPictureInfoState.UPLOADING;
			updateUI();

			fireOnStateChanged(false);
			
			controller.getWebserviceAPISubController().postImage(1, image, 0, false,
					new PostRequestCallBack<UploadedImage>() {
				@Override
				public void requestResult(final UploadedImage sourceContent, final int responseCode, final String message) {
					// The request callback may arrive off the UI thread, so the result is applied
					// on it.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sourceContent == null) {
								setMessageImage(null);
							}else {
								currentImage = sourceContent;
								currentState = UIPostPictureInfoState.WITH_IMAGE;
								updateUI();
								fireOnStateChanged(true);
							}
						}
					});
				}
			});
		}
	}

	public void setOnStateChanged(@Nullable Callback<Boolean> onStateChangedRunnable) {
		this.onStateChangedRunnable = onStateChangedRunnable;
	}

	/**
	 * Shows an already-hosted image by its source and uses that source for both UploadedImage
	 * fields; the state is left as it is, so the caller sets it.
	 */
	public void setSelectedImage(@NonNull String source) {
		imageView.setImage(new AndroidImageLoaderUtils.RELoadableImage(source));
		currentImage = new UploadedImage(source, source);
	}
}
