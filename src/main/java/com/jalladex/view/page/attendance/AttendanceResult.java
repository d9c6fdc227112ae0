package com.jalladex.view.page.attendance;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;

/**
 * What an attendance check-in answer means for the user: success or not, the icon and message to
 * show, and the analytics action and value (0 for Event, 1 for ServiceProvider and 2 for
 * OrientationEvent) to log on success.
 */
public class AttendanceResult {

	public final boolean success;
	@DrawableRes
	public final int iconResId;
	@NonNull
	public final String message;
	@Nullable
	public final String details;
	@NonNull
	public final AnalyticsAction analyticsAction = AnalyticsEvent2.ATTENDANCE_SCAN;
	@Nullable
	public final Integer analyticsValue;

	/**
	 * errorCode is inspected only for 403. Any other failing code falls through to the result
	 * type, and with a null result gives the generic error.
	 */
	public AttendanceResult(@NonNull MainViewController mainView, @NonNull AttendanceEntryInterface.AttendanceMethod method,
			@Nullable AbstractResource result, int errorCode, @Nullable String errorMessage) {
		// The branches below set exactly one of these two: the error string id on failure, or the
		// format string and name on success.
		Integer  messageRstringResId         = null;
		Pair<Integer,String> messageParams = null;
		Integer analyticsType = null;
		
		// 403 is tested before the result type, so that code is a failure even with a non-null
		// result. The text must match exactly; any other text, null included, gets the generic
		// message.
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
		}else if (result instanceof CampusServiceProviderScan) {
			CampusServiceProviderScan checkin = (CampusServiceProviderScan)result;
				analyticsType = 1;
				// A check-out time of -1 means no check-out has been recorded, so this scan counts
				// as a check-in; any other value means it was a check-out.
				if (checkin.check_out_time_epoch == -1) {
					messageParams = new Pair<Integer,String>(R.string.checked_in_successfully, checkin.provider_name);
					
				} else {
					messageParams = new Pair<Integer,String>(R.string.checked_out_successfully, checkin.provider_name);
					
				}
			
		} else if (result instanceof UserEvent){
			// UserEvent is tested before Event, so a result that is both takes this branch and
			// value 2.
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

		// On success messageParams is always set, because every branch that leaves
		// messageRstringResId null assigns it.
		success = messageRstringResId == null;
		// Null on failure, since only success branches set analyticsType.
		analyticsValue = analyticsType;
		details = null;
		if (!success) {
			iconResId = R.drawable.ic_scanfail;
			// messageRstringResId is non-null here; unboxing it relies on that.
			message = mainView.getController().getMainActivity().getString(messageRstringResId);
		} else {
			iconResId = R.drawable.ic_scansuccess;
			// The name fills the format string, e.g. the provider name or event title in the
			// checked-in text.
			message = mainView.getController().getMainActivity().getString(messageParams.getFirst(), messageParams.getSecond());
		}
	}
}
