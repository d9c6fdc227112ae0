package com.jalladex.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.drawables.CameraCursorDrawable;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

import java.util.regex.Pattern;

/**
 * Camera page that reads a QR code and sends it as an attendance check-in. Codes carrying "sp$" go
 * to service providers, "oe$" to orientation events, and anything else to campus events, with an
 * optional "ea$" prefix removed.
 */
public class QRScanningSubPage extends AbstractSubPage{
	
	private static final String QR_CODE_CAMPUS_EVENT_PREFIX         = "ea$";
	private static final String QR_CODE_SERVICE_PROVIDER_PREFIX     = "sp$";
	private static final String QR_CODE_ORIENTATION_EVENT_PREFIX    = "oe$";
	
	private QRCodeReaderViewWrapper qrCodeReaderViewWrapper;
	
	/**
	 * Set once a non-empty code is accepted, so repeated camera reads of the same code don't send
	 * duplicate requests. It is cleared only when a failure overlay closes; on success the page
	 * itself closes.
	 */
	private boolean ignoringQRCodeRead = false;
	
	public QRScanningSubPage(@NonNull MainView mainView) {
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
	
	@Override
	public synchronized void kill() {
		super.kill();
		qrCodeReaderViewWrapper.stopCamera();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		controller.runTaskInBackground(new Runnable() {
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
				return null;
			}
			
			@Override
			protected void performCameraAction(@NonNull Runnable runnable) {
				// The same runnable is passed twice, so the camera action runs on both branches of
				// the permission call.
				controller.getMainActivity().getPermissionsManager().runActionWithPermission(5, true, runnable, runnable );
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

		if (GeneralUtils.isEmpty(content)) {
			return;
		}

		// Flag and wait view are set before the request goes out. An early return below leaves
		// both set, so scanning stays blocked until the page is reopened.
		setWaitViewVisible(true);
		ignoringQRCodeRead = true;

		// Order matters: "sp$" and "oe$" are tested before the campus event case, so a code
		// containing both markers is treated by whichever comes first here.
		if (content.contains(QR_CODE_SERVICE_PROVIDER_PREFIX)) {
			String[] splitQrContent = content.split(Pattern.quote(QR_CODE_SERVICE_PROVIDER_PREFIX));
			if (splitQrContent.length < 1) {
				return;
			}
			// The last split piece is the part after the final prefix. For "x sp$abc" the pieces
			// are ["x ", "abc"], so "abc" is sent. If the code ends with the prefix, trailing
			// empty pieces are dropped and an earlier piece is sent.
			String qrCodeContent = splitQrContent[splitQrContent.length - 1];
			
			controller.getWebserviceAPISubController().putCampusServiceProviderQRContent(qrCodeContent, new PutRequestCallBack<CampusServiceProvider>() {
				@Override
				protected void requestResult(@Nullable CampusServiceProvider resultObj, int errorCode, String errorMessage) {
					checkinResult(resultObj, errorCode, errorMessage);
				}
			});

		} else if (content.contains(QR_CODE_ORIENTATION_EVENT_PREFIX)){
			
			String[] splitQrContent = content.split(Pattern.quote(QR_CODE_ORIENTATION_EVENT_PREFIX));
			if (splitQrContent.length < 1) {
				return;
			}
			String qrCodeContent = splitQrContent[splitQrContent.length - 1];
			
			controller.getWebserviceAPISubController().putUserEventQRAttendance(qrCodeContent, new PutRequestCallBack<UserEvent>() {
				@Override
				protected void requestResult(@Nullable UserEvent resultObj, int errorCode, String errorMessage) {
					checkinResult(resultObj, errorCode, errorMessage);
				}
			});
		} else {
			// Campus event codes are accepted with or without "ea$"; without it the whole content
			// is sent unchanged.
			if (content.contains(QR_CODE_CAMPUS_EVENT_PREFIX)) {
				String[] splitQrContent = content.split(Pattern.quote(QR_CODE_CAMPUS_EVENT_PREFIX));
				if (splitQrContent.length < 1) {
					return;
				}
				content = splitQrContent[splitQrContent.length - 1];
			}

			controller.getWebserviceAPISubController().putEventQRAttendance(content, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event event, int errorCode, String errorMessage) {
					checkinResult(event, errorCode, errorMessage);
				}
			});
		}
	}


    /** 0 for Event, 1 for ServiceProvider and 2 for OrientationEvent */
	private void checkinResult(@Nullable Object result, int errorCode, String errorMessage){
		Integer  messageRstringResId         = null;
		Pair<Integer,String> messageParams = null;
		Integer analyticsType = null;
		
		if(errorCode == 403){ //we need to handle the QR code check in errors here. When the error is not "attend verification - qr disabled" or "attend verification - checked out" or "attend verification - checked in" then we assume that the entered QR code could not be processed
			if("attend verification - qr disabled".equals(errorMessage)){
                messageRstringResId = R.string.qr_scan_error_message_qr_disabled;
            } else if("attend verification - checked in".equals(errorMessage)){
                messageRstringResId = R.string.qr_scan_error_message_already_checked_in;
            }else if("attend verification - checked out".equals(errorMessage)){
                messageRstringResId = R.string.qr_scan_error_message_already_checked_out;
            }else{
                messageRstringResId = R.string.could_not_process_qr_code_please_try_again;
            }
		}else if (result instanceof CampusServiceProvider) {
			CampusServiceProvider provider = (CampusServiceProvider)result;
			UserVerifiedCheckin checkin = provider.getMostRecentCheckin();
			if (checkin == null) {
				//not normal... the server said everything was fine.
				messageRstringResId = R.string.could_not_process_qr_code_please_try_again;
				
			} else {
				analyticsType = 1;
				// A check-out time of -1 means no check-out has been recorded, so this scan counts
				// as a check-in; any other value means it was a check-out.
				if (checkin.check_out_time_epoch == -1) {
					messageParams = new Pair<Integer,String>(R.string.checked_in_successfully, provider.provider_name);
					
				} else {
					messageParams = new Pair<Integer,String>(R.string.checked_out_successfully, provider.provider_name);
					
				}
			}
			
		} else if (result instanceof UserEvent){
			UserEvent event = (UserEvent)result;
			analyticsType = 2;
			if (event.check_out_time_epoch == -1) {
				messageParams = new Pair<Integer,String>(R.string.checked_in_successfully, event.title);
			}else{
				messageParams = new Pair<Integer,String>(R.string.checked_out_successfully, event.title);
			}
			
		} else if (result instanceof Event){
			Event event = (Event)result;
			analyticsType = 0;
			if (event.check_out_time_epoch == -1) {
				messageParams = new Pair<Integer,String>(R.string.checked_in_successfully, event.title);
				
			} else {
				messageParams = new Pair<Integer,String>(R.string.checked_out_successfully, event.title);
			}
			
		} else {
			//missing or unexpected result
			messageRstringResId = R.string.could_not_process_qr_code_please_try_again;
		}

		// A failure keeps this page open and lets the overlay's close action clear the ignore flag
		// so the user can scan again.
		if (messageRstringResId != null){
			setWaitViewVisible(false);
			
			Runnable onPageClose = new Runnable() {
				@Override
				public void run() {
					ignoringQRCodeRead = false;
				}
			};
			openPage(new QRScanningResultSubPage(mainView, R.drawable.ic_scanfail, controller.getMainActivity().getString(messageRstringResId), onPageClose));
			
		} else {
			// On success messageParams is always set, because every branch that leaves
			// messageRstringResId null assigns it. The scan is logged with analyticsType 0, 1 or
			// 2, the result is opened, and then this scanner page closes.
			AnalyticsPageContext invokingContext = controller.getCurrentAnalyticsContext();
			controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(invokingContext, AnalyticsEvent2.ATTENDANCE_SCAN, invokingContext, analyticsType));
			openPage(new QRScanningResultSubPage(mainView, R.drawable.ic_scansuccess, controller.getMainActivity().getString(messageParams.getFirst(), messageParams.getSecond())));
			closeSubPage();
		}
	}
}
