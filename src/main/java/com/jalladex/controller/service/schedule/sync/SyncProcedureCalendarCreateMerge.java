/*
 * Performs the web service step of syncing one local calendar. When the server copy seems to exist
 * it is updated by its web service id, which the base procedure fills in before this runs;
 * otherwise the user's calendars are searched for one with the same name and type, the first match
 * is reused, and only when none exists is a new calendar posted. The resulting calendar, or null,
 * goes to the callback, and null is what the base procedure treats as a failed sync.
 */
package com.jalladex.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.jalladex.controller.service.schedule.ScheduleDatabase;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;

import java.util.List;

public class SyncProcedureCalendarCreateMerge extends SyncProcedureCalendarCreateModify {

	public SyncProcedureCalendarCreateMerge(final SLMAPIBridge wsApiBridge, final ScheduleDatabase dataBase, final int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}

	@Override
	protected void performSyncOnWS(final UserCalendar _resource, final boolean wsResourceSeemsToExist, final ResultCallback<UserCalendar> _callback) {
		if (wsResourceSeemsToExist) {

			wsApiBridge.putUserCalendar(wsResourceId, _resource.name, _resource.active_from, _resource.active_until, _resource.color, new PutRequestCallBack<UserCalendar>() {
				@Override
				public void requestResult(UserCalendar putCalendarResult, int errorCode, String errorMsg) {
					// Only the returned calendar is forwarded; the error code and message are not
					// inspected, so a null body alone signals failure.
					_callback.result(putCalendarResult);
				}
			});
		}
		else {

			getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter() {
				@Override
				protected boolean isMatching(UserCalendar t) {
					// A calendar matches only when both name and type agree, so a same-named
					// calendar of another type leads to a new one being posted.
					return _resource.name.equals(t.name) && _resource.type == t.type;
				}
			}, new ResultCallback<List<UserCalendar>>() {
				@Override
				public void result(@Nullable List<UserCalendar> result) {

					if (result == null) {
						_callback.result(null);
					}
					else if (result.isEmpty()) {

						wsApiBridge.postUserCalendar(_resource.type,
													 _resource.name,
													 _resource.active_from,
													 _resource.active_until,
													 _resource.color,
													 new PostRequestCallBack<UserCalendar>() {

														 @Override
														 public void requestResult(final UserCalendar postUserCalendarResp, final int statusCode, final String errorMsg) {
															 _callback.result(postUserCalendarResp);
														 }
													 });
					}
					else {
						// When several calendars match, the first in page order is adopted and the
						// rest are left untouched.
						_callback.result(result.get(0));
					}
				}
			});
		}
	}
}
