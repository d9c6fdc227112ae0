/*
 * Drives a single picture slot that lets the user pick a photo, uploads it and shows it, all
 * steered by one PictureState field. The add and change buttons move the state into a pending
 * value and open a picker. The page's activity listener then acts only while such a pending state
 * is set and this page is on top, and it hands the chosen bitmap to uploadPicture. uploadPicture
 * shows the bitmap at once, posts it to the web service, and on the UI-thread reply either stores
 * the UploadedImage or falls back to the empty state. The ResultCallback hears false when an
 * upload starts and true when it ends or the picture is cleared.
 */
package com.jalladex.view.edit;

import app.chat.AppController;
import app.imaging.ViewUtils;
import app.imaging.ImageLoader.ImageSource;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

public class PictureUploadComponent {
	
	/**
	 * applyStateToViews reads this to decide what is visible, and the activity listener reads it
	 * to decide whether a picker result belongs to this component.
	 */
	@NonNull
	private PictureState state;
	
	@NonNull
	private final PicturesUploadsView.ViewOptions config;
	
	private final AppController host;
	private final View rootView;
	private final View addButton;
	private final View changeButton;
	private final WebImageView imageView;
	private final View progressBar;
	
	/**
	 * Set by a successful upload or by showExistingImage, and reset to null whenever the picture
	 * is cleared or the upload reply is null.
	 */
	@Nullable
	private UploadedImage uploadedImage = null;
	
	@Nullable
	private ResultCallback<Boolean> resultCallback = null;
	
	

	public PictureUploadComponent(final AppController host, final BasePage page, View rootView, @NonNull PicturesUploadsView.ViewOptions config) {
		this.host = host;
		this.rootView = rootView;
		this.config = config;

		View container = rootView.findViewById(R.id.component_pictures_upload_view__sub_container);
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

		margin.topMargin =  this.config.getVerticalPadding();
		margin.leftMargin = this.config.getHorizontalPadding();
		margin.rightMargin = this.config.getHorizontalPadding();
		margin.bottomMargin = this.config.getHorizontalPadding();

		container.setLayoutParams(margin);

		addButton = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		imageView = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
		progressBar = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
		WebImageView deleteButton = rootView.findViewById(R.id.component_pictures_upload_view__close_imageview);

		changeButton = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);
		
		// Only rounded layouts show the delete icon; otherwise it is removed from the layout.
		if(this.config.isRounded()) {

			deleteButton.setImage(new ImageSource(R.drawable.ic_scanclose));
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		
		// When an upload is running, the guard shows a toast and this returns before
		// onsuccess.complete(), so the click is left uncompleted.
		addButton.setOnClickListener(new ClickListener(AnalyticsEvent2.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) { @Override public void onClickImpl(View v, @NonNull ClickCallback onsuccess) {
			if (guardUploadInProgress()) 
				return;
			onsuccess.complete();
		}});
		
		changeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) { @Override public void onClickImpl(View v, @NonNull ClickCallback onsuccess) {
			// Rounded layouts only offer removal, after a yes/no confirmation. Other layouts open
			// the photo picker with an extra delete item and set the re-selection state, so the
			// activity listener can tell a new pick from a picker that closed empty.
			if(config.isRounded()) {
				ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(host.getMainActivity());
				dialogBuilder.setMessageRes(R.string.delete_question);
				dialogBuilder.setYesText(R.string.yes);
				dialogBuilder.setYesRunnable(new Runnable() { @Override public void run() {
					uploadPicture(null);
				}});
				dialogBuilder.setNoText(R.string.cancel);
				ViewUtils.showDialogAsync(dialogBuilder);
			} else {
				ViewUtils.MultiChoiceBuilder multiChoiceBuilder = new ViewUtils.MultiChoiceBuilder(host.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
				ViewUtils.MultiChoiceItem multiChoiceItem2 = multiChoiceBuilder.addItem(AnalyticsEvent2.DIALOG_OPTION_DELETE);
				multiChoiceItem2.setText(R.string.delete_photo);
				multiChoiceItem2.setStyle(ViewUtils.ItemStyle.LIGHT_RED_ROUNDED);
				multiChoiceItem2.setAction(new Runnable() { @Override public void run() {uploadPicture(null);}});
				state = PictureState.PENDING_IMAGE_RE_SELECTION;
				host.showPhotoPickerItems(multiChoiceBuilder, 0, false);
			}

			onsuccess.complete();
		}});
		
		// The component starts disabled and empty, so the add button stays inert until
		// setState(ENABLED_EMPTY) is called.
		state = PictureState.DISABLED_EMPTY;
		refreshView();
				
		page.addActivityListener(new ActivityListener() { @Override public void onActivityResult(@NonNull PendingAction.ActivityResult pendingResult) {
			if (state != PictureState.PENDING_IMAGE_SELECTION && state != PictureState.PENDING_IMAGE_RE_SELECTION) 
				return;
			// Results are ignored unless this page is on top, so a page further down the stack
			// does not act on a result meant for the top page.
			if (host.getMainView().getPagesContainer().getTopPage() != page) return;
			// A null bitmap during re-selection means the picker closed without a new photo, so
			// the current picture is kept by returning to WITH_IMAGE. Any other result with
			// request code 0 is uploaded; with a null bitmap in PENDING_IMAGE_SELECTION, that call
			// clears the slot instead.
			final boolean immediateDeletion = pendingResult.bitmap == null && state == PictureState.PENDING_IMAGE_RE_SELECTION;
			
			if (immediateDeletion) {
				state = PictureState.WITH_IMAGE;
				refreshView();
			} else if (pendingResult.requestCode == 0) {
				uploadPicture(pendingResult.bitmap);
			}
		}});
	}
	
	private void notifyUploadResult(boolean uploadFinished) {
		ResultCallback.result(resultCallback, uploadFinished);
	}

	/**
	 * runOnUiThread runs the update directly when already on the main thread and posts it
	 * otherwise, so background callbacks can trigger it too.
	 */
	private void refreshView() {
		host.getMainActivity().runOnUiThread(new Runnable() { @Override public void run() {
			applyStateToViews();
		}});
	}
	
	private void applyStateToViews() {

		// The two empty states and UPLOADING break out to the setEnabled(false) on the change
		// button after the switch. WITH_IMAGE returns after enabling it. The pending states return
		// without touching any view, so the previous layout stays on screen while the picker is
		// open.
		switch(state) {
		case DISABLED_EMPTY:

			// With isShowEmptyFrame false, the whole slot is hidden while empty; with it true,
			// rootView visibility is never changed here.
			if(!config.isShowEmptyFrame())
				rootView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			addButton.setEnabled(false);
			ViewUtils.setViewAlpha(rootView, .4f);
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			changeButton.setVisibility(View.GONE);
			break;

		case ENABLED_EMPTY:

			if(!config.isShowEmptyFrame())
				rootView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			addButton.setEnabled(true);
			ViewUtils.setViewAlpha(rootView, 1f);
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			changeButton.setVisibility(View.GONE);
			break;


	case UPLOADING:
			
			if(!config.isShowEmptyFrame())
				rootView.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			addButton.setEnabled(false);
			ViewUtils.setViewAlpha(rootView, 1f);
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			changeButton.setVisibility(View.VISIBLE);
			break;
			
		case WITH_IMAGE:
			
			if(!config.isShowEmptyFrame())
				rootView.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			addButton.setEnabled(false);
			ViewUtils.setViewAlpha(rootView, 1f);
			imageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			changeButton.setVisibility(View.VISIBLE);
			changeButton.setEnabled(true);
			return;
			
		case PENDING_IMAGE_SELECTION:
			return;
		case PENDING_IMAGE_RE_SELECTION:
			return;
		default:
			return;
		}
		changeButton.setEnabled(false);
	}

	@NonNull
	public PictureState getState() {
		return state;
	}

	/**
	 * A null bitmap clears the picture: the stored image is dropped, the state goes to
	 * DISABLED_EMPTY and the callback reports true.
	 */
	public void uploadPicture(@Nullable final Bitmap bitmap) {
		if (bitmap == null) {
			uploadedImage = null;
			imageView.setImage(null);
			state = PictureState.DISABLED_EMPTY;
			refreshView();
			notifyUploadResult(true);
			return;
		}
		imageView.setImage(new ImageSource(bitmap));
		state = PictureState.UPLOADING;
		refreshView();
		// Reports false first, so the listener knows an upload has started; true follows from the
		// reply handler.
		notifyUploadResult(false);
		
		// The reply is moved to the UI thread before it touches fields and views. A null response
		// goes through uploadPicture(null), which empties the slot and reports true.
		host.getWebserviceAPISubController().postImage(1, bitmap, 0, new PostRequestCallBack<UploadedImage>() {

			@Override public void requestResult(final UploadedImage response, int status, String message) {host.getMainActivity().runOnUiThread(new Runnable() {	@Override public void run() {
				if (response == null) {
					uploadPicture(null);
				} else {

					uploadedImage = response;

					state = PictureState.WITH_IMAGE;
					refreshView();
					notifyUploadResult(true);

				}
			}});}
		});

	}
	
	public void setResultCallback(@Nullable ResultCallback<Boolean> resultCallback) {
		this.resultCallback = resultCallback;
	}
	
	public void setState(@NonNull PictureState state) {
		this.state = state;	
		refreshView();
	}
	
	/**
	 * Both UploadedImage arguments are the same URL. The state is left unchanged, so the image
	 * view only becomes visible once setState(WITH_IMAGE) is called.
	 */
	public void showExistingImage(@NonNull String imageURL) {
		imageView.setImage(new ImageSource(imageURL));
		uploadedImage = new UploadedImage(imageURL, imageURL);
	}
	
	public UploadedImage getUploadedImage() {
		return uploadedImage;
	}
	
	/**
	 * Returns true, after showing a toast, while an upload is in progress; otherwise it marks the
	 * selection as pending and opens the picker, returning false.
	 */
	public boolean guardUploadInProgress() {
		// This checks the main view's shared progress indicator, so any task it tracks blocks a
		// new pick, not just this component's upload.
		if (host.getMainView().getProgressIndicator().hasTasks()) {
			ViewUtils.showShortToastResAsync(host.getMainActivity(), R.string.waiting_for_image_upload);
			return true;
		}
		state = PictureState.PENDING_IMAGE_SELECTION;
		host.showDefaultPhotoPicker(0);
		return false;
	}

	/**
	 * The two PENDING states are set just before a picker opens, and they are the only states in
	 * which picker results are accepted.
	 */
	public enum PictureState {
		
		DISABLED_EMPTY,
		ENABLED_EMPTY,
		PENDING_IMAGE_SELECTION,
		PENDING_IMAGE_RE_SELECTION,
		UPLOADING,
		WITH_IMAGE
	}
}
