package com.jalladex.view.pages.activities;

import app.chat.AttendanceScanner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.drawables.CameraCursorDrawable;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.attendance.QRScanningHelpSubPage;

/**
 * Camera page that reads a QR code and hands it to the attendance scanner, which sends it as a
 * check-in by its prefix and shows the result.
 */
public class QrScannerPage extends SubPage{
	
	private QRCodeReaderViewWrapper qrCodeReaderViewWrapper;
	
	/**
	 * Set once a non-empty code is accepted, so repeated camera reads of the same code don't send
	 * duplicate requests. It is cleared only when a failure overlay closes; on success the page
	 * itself closes.
	 */
	private boolean ignoringQRCodeRead = false;
	
	public QrScannerPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.scan;
	}

	@Override
	protected void initComponents(View layout) {
		qrCodeReaderViewWrapper = (QRCodeReaderViewWrapper)layout.findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		ViewUtils.setBackgroundCompat(layout.findViewById(R.id.subpage_scan_event_attendance_cursor), new CameraCursorDrawable(controller.getMainActivity().getResources()));
		setWaitViewVisible(false);
	}
	
	@Override
	protected void actionHelpButton(ClickCallback listener) {
		openPage(new QRScanningHelpSubPage(mainView));
		listener.complete();
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.QR_SCAN;
	}
	
	/**
	 * super.kill() runs first, so isKilled() is already true by the time the camera stops. The
	 * delayed start in viewAdded depends on that check.
	 */
	@Override
	public synchronized void kill() {
		super.kill();
		qrCodeReaderViewWrapper.stopCamera();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				// The camera starts on a background task after a short delay, then hops back to
				// the UI thread to start it.
				GeneralUtils.sleep(300); //short delay before starting the camera
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The page may have been killed during the delay; starting the camera then
						// would leave it running with nobody to stop it.
						if (isKilled()){
							return;
						}

						// A new handler is created each time the camera starts.
						qrCodeReaderViewWrapper.startCamera(controller.getMainActivity(), createHandler());
					}
				});
			}
		});
	}

	@NonNull
	private QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler createHandler() {
		return new QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler() {
			@Override
			protected String getStartingCameraText() {
				// Null is returned, so no starting text is supplied.
				return null;
			}
			
			@Override
			protected void performCameraAction(@NonNull Runnable runnable) {
				// The same runnable is passed twice, so the camera action runs on both branches of
				// the permission call.
				controller.getMainActivity().getPermissionHelper().requestWithRationale(5, true, controller.shouldShowPrivacyPrompt(), runnable, runnable);
			}

			@Override
			protected String getCameraStartErrorText() {
				return controller.getMainActivity().getString(R.string.could_not_start_camera);
			}

			@Override
			protected String getRetryActionText() {
				return controller.getMainActivity().getString(R.string.retry);
			}

			@Override
			protected AnalyticsAction getRetryAnalyticsAction() {
				return AnalyticsEvent2.RETRY_START_CAMERA;
			}

			@Override
			protected void qrCodeRead(final String content) {
				actionQRCodeRead(content);
			}
		};
	}

	private void actionQRCodeRead(final String content) {
		// Checked here before posting to avoid queuing work, and again on the UI thread, because
		// several reads can be posted before the flag is set.
		if (ignoringQRCodeRead) {
			return;
		}

		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionQRCodeReadRun(content);
			}
		});
	}

	private void actionQRCodeReadRun(String content) {
		if (ignoringQRCodeRead) {
			return;
		}

		// An empty read returns before the flag is set, so scanning carries on.
		if (GeneralUtils.isEmpty(content)) {
			return;
		}

		// Flag and wait view are set before the request goes out. A code the scanner cannot split
		// leaves both set, so scanning stays blocked until the page is reopened.
		setWaitViewVisible(true);
		ignoringQRCodeRead = true;

		// The scanner sends the code by its prefix and shows the result page; a failure lets the
		// user scan again once its page closes, a success closes this page.
		controller.getAttendanceScanner().scanText(content, new ResultCallback2<AttendanceScanner.ScanResult>() {
			@Override
			public void result(@NonNull AttendanceScanner.ScanResult result) {
				// A shown prompt hides the wait view but leaves the flag set, so further reads are
				// still ignored.
				if (result == AttendanceScanner.ScanResult.RESULT_PROMPT_DISPLAYED) {
					setWaitViewVisible(false);
				} else if (result == AttendanceScanner.ScanResult.ACKNOWNLEDGED_FAILURE) {
					// Only an acknowledged failure clears the flag, which lets the next camera
					// read through.
					ignoringQRCodeRead = false;
				} else {
					// Every other result closes the page.
					closeSubPage();
				}
			}
		});
	}

}
