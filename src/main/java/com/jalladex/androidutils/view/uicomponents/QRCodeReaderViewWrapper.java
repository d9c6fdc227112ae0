package com.jalladex.androidutils.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview that reads QR codes: the back camera's preview frames (NV21) are decoded with
 * zxing on a worker thread, and each decoded text is handed to the handler on the UI thread. While
 * the camera starts, or when it cannot start, a message (and a retry action) is shown instead.
 */
public class QRCodeReaderViewWrapper extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * What the page supplies: the texts to show, how to run the camera start (behind the camera
	 * permission), and what to do with a read code.
	 */
	public abstract static class QRCodeReaderViewWrapperHandler {
		/** Text shown while the camera starts, or null for none. */
		@Nullable
		protected abstract String getStartingCameraText();

		/** Runs the camera start once the camera may be used. */
		protected abstract void performCameraAction(@NonNull Runnable runnable);

		protected abstract String getCameraStartErrorText();

		protected abstract String getRetryActionText();

		protected abstract AnalyticsAction getRetryAnalyticsAction();

		/** Called on the UI thread with the text of every code read. */
		protected abstract void qrCodeRead(String content);
	}

	private final SurfaceView surfaceView;
	private final LinearLayout messageContainer;
	private final TextView messageTextView;
	private final TextView retryButton;

	@Nullable private Camera camera;
	@Nullable private QRCodeReaderViewWrapperHandler handler;
	@Nullable private SurfaceHolder surfaceHolder;
	@Nullable private HandlerThread decodeThread;
	@Nullable private Handler decodeHandler;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final MultiFormatReader reader = new MultiFormatReader();
	/** True while a frame is being decoded; frames arriving meanwhile are skipped. */
	private volatile boolean decoding = false;

	public QRCodeReaderViewWrapper(Context context) {
		this(context, null);
	}

	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// Restricts decoding to QR codes only.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);

		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Surface callbacks tell when the preview display can be attached.
		surfaceView.getHolder().addCallback(this);

		messageContainer = new LinearLayout(context);
		messageContainer.setOrientation(LinearLayout.VERTICAL);
		messageContainer.setGravity(Gravity.CENTER);
		messageTextView = new TextView(context);
		messageTextView.setGravity(Gravity.CENTER);
		retryButton = new TextView(context);
		retryButton.setGravity(Gravity.CENTER);
		messageContainer.addView(messageTextView);
		messageContainer.addView(retryButton);
		addView(messageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Hidden until showMessage gives it text.
		messageContainer.setVisibility(View.GONE);
	}

	/**
	 * Asks the handler to run the camera start (it checks the permission first), then opens the
	 * camera and starts reading frames.
	 */
	public void startCamera(@NonNull final Activity activity, @NonNull final QRCodeReaderViewWrapperHandler handler) {
		this.handler = handler;
		showMessage(handler.getStartingCameraText(), false);
		handler.performCameraAction(new Runnable() {
			@Override
			public void run() {
				// The handler may run the start off the UI thread, so the camera is opened on the
				// UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openCamera();
					}
				});
			}
		});
	}

	private synchronized void openCamera() {
		// Repeated starts never open a second camera.
		if (camera != null || handler == null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open() returns null when there is no back-facing camera.
			if (camera == null) {
				throw new IOException("no back camera");
			}
			// Each open gets its own decode thread; stopCamera quits it.
			decodeThread = new HandlerThread("qr-decode");
			decodeThread.start();
			decodeHandler = new Handler(decodeThread.getLooper());
			camera.setPreviewCallback(this);
			// Without a surface yet, surfaceCreated attaches the display later.
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
			showMessage(null, false);
		}
		catch (IOException | RuntimeException e) {
			// Releases whatever was opened before the failure.
			stopCamera();
			showMessage(handler.getCameraStartErrorText(), true);
		}
	}

	/** Stops reading and releases the camera; startCamera may be called again afterwards. */
	public synchronized void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (decodeThread != null) {
			// Decodes still queued are dropped; one already running finishes.
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
	}

	private void showMessage(@Nullable String text, boolean withRetry) {
		// Null text hides the whole overlay, including the retry action.
		if (text == null) {
			messageContainer.setVisibility(View.GONE);
			return;
		}
		messageTextView.setText(text);
		retryButton.setVisibility(withRetry ? View.VISIBLE : View.GONE);
		if (withRetry && handler != null) {
			retryButton.setText(handler.getRetryActionText());
			retryButton.setOnClickListener(new ClickListener(handler.getRetryAnalyticsAction()) {
				@Override
				public void onClickImpl(View v, ClickCallback callback) {
					// Reads the handler at click time, since startCamera may have replaced it.
					if (handler != null) {
						startCamera((Activity) getContext(), handler);
					}
					callback.complete();
				}
			});
		}
		messageContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
		// A local copy, because stopCamera may clear the field meanwhile.
		final Handler decoder = decodeHandler;
		// At most one frame is decoded at a time; frames arriving meanwhile are dropped.
		if (data == null || decoder == null || decoding) {
			return;
		}
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		if (size == null) {
			return;
		}
		final int width = size.width;
		final int height = size.height;
		decoding = true;
		decoder.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				// Cleared before the result is posted, so the next frame can already be taken.
				decoding = false;
				if (text != null) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// A code read after stopCamera is dropped.
							if (handler != null && camera != null) {
								handler.qrCodeRead(text);
							}
						}
					});
				}
			}
		});
	}

	/** Decodes one NV21 frame (its luminance plane), or returns null when it holds no QR code. */
	@Nullable
	private String decode(@NonNull byte[] nv21, int width, int height) {
		try {
			// Only the luminance plane (the first width * height bytes) is read, over the whole
			// frame and unmirrored.
			final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
			final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		}
		catch (ReaderException | IllegalArgumentException e) {
			return null;
		}
		finally {
			// Runs after every frame, whether it decoded or failed.
			reader.reset();
		}
	}

	@Override
	public synchronized void surfaceCreated(@NonNull SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			try {
				// The preview is restarted to move it onto the new surface.
				camera.stopPreview();
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
			catch (IOException e) {
				stopCamera();
				if (handler != null) {
					showMessage(handler.getCameraStartErrorText(), true);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public synchronized void surfaceDestroyed(@NonNull SurfaceHolder holder) {
		surfaceHolder = null;
	}
}
