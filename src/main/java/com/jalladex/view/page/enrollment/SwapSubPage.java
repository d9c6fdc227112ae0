/*
 * Shows a confirmation screen for swapping one enrolled class for another. The class being
 * dropped, plus its related class if it has one, is listed in red rows. The class being added,
 * plus an optional co-requisite read as JSON from an intent extra, is listed in green rows.
 * initComponentsImpl builds every row through getView, which formats a class's first meeting, its
 * dates and its instructors into an inflated layout. The yes button opens a confirmation dialog
 * whose positive button runs the swap call on the ThreadPool executor, with a progress dialog from
 * onBegin and the result handled in swapTaskComplete. mActionPopup holds whichever dialog is
 * current, and the dialog listeners act only when the clicked dialog is that one.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

class SwapSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Optional co-requisite set in initComponentsImpl; it stays null when the extra is absent or
	 * fails to parse, and when set it is shown as an added row and its classNo is sent with the
	 * swap.
	 */
	private EnrollmentClass mNewCoReqClass;
	/**
	 * The one dialog being tracked; it is replaced by each prompt or progress dialog and set back
	 * to null once dismissed, so a stale dialog's clicks are ignored.
	 */
	private Dialog          mActionPopup;
	
	SwapSubPage(MainViewController parentActivity, EnrollmentSubPageParams params) {
		super(parentActivity, params);
	}
	
	private void DisplayResult(String message) {
		
		// A single OK button (second label null); editPopupListener drops the reference when it is
		// clicked.
		mActionPopup=enrollmentDialogs.prompt(parentContext, message, getString(R.string.ok),
				null, editPopupListener);
		mActionPopup.show();
	}
	
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clicks from a dialog that is no longer the tracked one do nothing.
			if(dialog.equals(mActionPopup)){
				mActionPopup.dismiss();
				mActionPopup=null;
			}
		}
	};
	
	/**
	 * Adds a comma only after an earlier entry, so the first day listed never gets a leading
	 * separator.
	 */
	private static void appendDelimiter(@NonNull StringBuilder sb){
		if(sb.length() > 0)
			sb.append(", ");
	}
	
	@Nullable
	private String getDays(@NonNull ClassMeeting classMeeting){
		StringBuilder sb = new StringBuilder();
		
		if ("Y".equals(classMeeting.monday)) {
			sb.append(getString(R.string.monday_short));
		}
		if ("Y".equals(classMeeting.tuesday)) {
			appendDelimiter(sb);
			sb.append(getString(R.string.tuesday_short));
		}
		if ("Y".equals(classMeeting.wednesday)) {
			appendDelimiter(sb);
			sb.append(getString(R.string.wednesday_short));
		}
		if ("Y".equals(classMeeting.thursday)) {
			appendDelimiter(sb);
			sb.append(getString(R.string.thursday_short));
		}
		if ("Y".equals(classMeeting.friday)) {
			appendDelimiter(sb);
			sb.append(getString(R.string.friday_short));
		}
		if ("Y".equals(classMeeting.saturday)) {
			appendDelimiter(sb);
			sb.append(getString(R.string.saturday_short));
		}
		if ("Y".equals(classMeeting.sunday)) {
			appendDelimiter(sb);
			sb.append(getString(R.string.sunday_short));
		}
		
		return sb.length() == 0 ? null : sb.toString();
	}
	
	// Builds a class row; added classes are shown in green, removed ones in red
	private View getView(EnrollmentClass toggledClass,boolean added){	
		String classTitle=toggledClass.classTitle;
		
		List<ClassMeeting> classMeetings = toggledClass.classMeetings;
		
		String days=null;
		String times=null;
		String building=null;
		String room=null;
		
		// Only the first meeting is shown; any later meetings of the class are ignored.
		if(classMeetings != null && !classMeetings.isEmpty()) {
			
			ClassMeeting classMeeting=classMeetings.get(0);
			
			days=getDays(classMeeting);
			
			// With no start time only the end time is used; spaces are then stripped, so "10:00
			// AM" and "11:15 AM" become "10:00AM-11:15AM".
			times= classMeeting.startTime==null?classMeeting.endTime:classMeeting.startTime+"-"+classMeeting.endTime;
			times=times==null?null:times.replace(" ","");
			
			building=classMeeting.buildingName;
			// A blank room gives null, which later hides both the building and room labels.
			room=GeneralUtils.isBlank(classMeeting.room)?null:getString(R.string.room_string)+": "+classMeeting.room;
		}
		
		String startDate=null;
		if(!GeneralUtils.isBlank(toggledClass.classStartDate)){
			// A zero result leaves an empty string instead of a formatted date.
			long epochTime=EnrollmentClass.toEpochMillis(toggledClass.classStartDate);
			if (epochTime==0)
				startDate="";
			else {
				String date = RETimeFormatter.dateToString(parentContext, RETimeFormatter.Timestamp.fromMillis(epochTime));
				startDate = getString(R.string.enroll_startdate) + " " + date;
			}
		}
		
		String endDate=null;
		if(!GeneralUtils.isBlank(toggledClass.classEndDate)){
			long epochTime=EnrollmentClass.toEpochMillis(toggledClass.classEndDate);
			if (epochTime==0)
				endDate="";
			else {
				String date = RETimeFormatter.dateToString(parentContext, RETimeFormatter.Timestamp.fromMillis(epochTime));
				endDate = getString(R.string.enroll_enddate) + " " + date;
			}
		}
		
		// Blank instructor names are skipped and the rest joined with "; ", so names first, blank,
		// second give "first; second".
		StringBuilder instructorsName=new StringBuilder();
		
		List<ClassInstructor> classInstructors=toggledClass.classInstructors;
		if(classInstructors!=null){
			for(ClassInstructor classInstructor:classInstructors){
				String instructorName=classInstructor.instructorName;
				if(GeneralUtils.isBlank(instructorName))continue;
				if(instructorsName.length()>0){
					instructorsName.append("; ");
				}
				instructorsName.append(instructorName);
			}
		}
		
		String instructors=instructorsName.toString();
		
		SpannableStringBuilder title=new SpannableStringBuilder();
		// The single space is the character the ImageSpan draws over with the add or remove icon;
		// the next space separates the icon from the title.
		title.append(" ");
		title.setSpan(new ImageSpan(parentContext, added?R.drawable.swap_add:R.drawable.swap_remove), title.length() - 1, title.length(), 0);
		title.append(" ").append(classTitle);								
		
		
		// Inflated without a parent; initComponentsImpl adds the row to its container.
		View classView=getLayoutInflater().inflate(R.layout.component_enrollment_swap_item, null);
		View listView = classView.findViewById(R.id.classes_list_item_id);
		View selectedSwapRadioButton = classView.findViewById(R.id.radio_selected_id);
		// Rows on this page are read-only, so the selection radio is hidden.
		selectedSwapRadioButton.setVisibility(View.GONE);
		TextView title2=(TextView)listView.findViewById(R.id.courses_list_item_text1_id);
		
		TextView dateLabel=(TextView)listView.findViewById(R.id.courses_list_item_text2a_id);
		TextView fromToLabel=(TextView)listView.findViewById(R.id.courses_list_item_text2b_id);
		TextView buildingLabel=(TextView)listView.findViewById(R.id.courses_list_item_text3a_id);
		TextView roomLabel=(TextView)listView.findViewById(R.id.courses_list_item_text3b_id);
		TextView startDateLabel=(TextView)listView.findViewById(R.id.courses_list_item_text4a_id);		
		TextView endDateLabel=(TextView)listView.findViewById(R.id.courses_list_item_text4b_id);
		TextView instructorLabel=(TextView)listView.findViewById(R.id.courses_list_item_text5a_id);	
		
		
		title2.setTextColor(Color.parseColor(added?"#05da00" : "#de1212"));
		title2.setText(title);
		
		int visible = View.VISIBLE;
		// Days and times are shown together only when both are present; otherwise both labels are
		// GONE.
		if(GeneralUtils.isBlank(days) || GeneralUtils.isBlank(times))
			visible = View.GONE;
		else {
			dateLabel.setText(days);
			fromToLabel.setText(times);
		}
		dateLabel.setVisibility(visible);
		fromToLabel.setVisibility(visible);
		
	
		// Building and room are likewise paired: both shown or both hidden.
		if(GeneralUtils.isBlank(building) || GeneralUtils.isBlank(room)){
			buildingLabel.setVisibility(View.GONE);
			roomLabel.setVisibility(View.GONE);
		}
		else{
			buildingLabel.setText(building);
			roomLabel.setText(room);
			buildingLabel.setVisibility(View.VISIBLE);
			roomLabel.setVisibility(View.VISIBLE);
		}
		
		if(!GeneralUtils.isBlank(startDate))
			startDateLabel.setText(startDate);
		// Dates use INVISIBLE rather than GONE, so a blank date keeps its space in the row.
		startDateLabel.setVisibility(GeneralUtils.isBlank(startDate)?View.INVISIBLE:View.VISIBLE);
		
		
		if(!GeneralUtils.isBlank(endDate))
			endDateLabel.setText(endDate);
		endDateLabel.setVisibility(GeneralUtils.isBlank(endDate)?View.INVISIBLE:View.VISIBLE);
		
		if(!GeneralUtils.isBlank(instructors)){
			visible = View.VISIBLE;
			instructorLabel.setText(getString(R.string.enroll_instructors)+" "+instructors);
		}
		else
			visible = View.GONE;
		
		instructorLabel.setVisibility(visible);
		
		ImageView imageViewWaiting=(ImageView)classView.findViewById(R.id.waiting_image_id);
		imageViewWaiting.setVisibility(isWaitListEnrollment(toggledClass)?View.VISIBLE:View.GONE);
		
		return classView;	
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_SWAP;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_swap_detail;
	}

	@Override
	protected void initComponentsImpl(View v) {
		super.initComponentsImpl(v);
		
        // The banner title comes from the intent when supplied, else the default summary title.
        String bannerTitle = getIntent().getStringExtra("com.readyeducation.banner_title");
        if(bannerTitle == null)
        	bannerTitle=getString(R.string.swap_summary_title);
        
        // This page is the header's click listener, which is why onClick handles the header
        // navigation id.
        doStandardHeader(bannerTitle, this);
        
        LinearLayout viewCurrent = (LinearLayout) findViewById(R.id.swap_current_container_id);
        LinearLayout currentLayoutVertical = (LinearLayout) viewCurrent.findViewById(R.id.current_container_id);
      
        findViewById(R.id.swap_yes_button_id).setOnClickListener(this);
		findViewById(R.id.swap_no_button_id).setOnClickListener(this);
        
        String coReqClassJSON = getIntent().getStringExtra("com.readyeducation.class.object");
        if(coReqClassJSON != null){
        	// A parse failure is only logged; mNewCoReqClass stays null and the swap goes ahead
        	// without a co-requisite.
        	try {
        		mNewCoReqClass = new EnrollmentClass(new JSONObject(coReqClassJSON));
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
            
        // Both the removed and the added rows are built only when this container is found.
        if(currentLayoutVertical!=null){
        	currentLayoutVertical.removeAllViews();
		
			// selectedSwapFromClass must be set before this page opens, since it is dereferenced
			// here and below.
			View currentSwapClassView= getView(enrollmentData.selectedSwapFromClass, false);
			if(currentSwapClassView!=null){			
				currentLayoutVertical.addView(currentSwapClassView, currentLayoutVertical.getChildCount());
			}			
			
			
			// The related class is looked up in the selected term only when the class names one; a
			// failed lookup adds no row.
			if(!GeneralUtils.isBlank(enrollmentData.selectedSwapFromClass.relatedClassNo)){
				EnrollmentClass relatedClass= getRelatedEnrollmentClass(enrollmentData.selectedTerm, enrollmentData.selectedSwapFromClass);
				
				if(relatedClass!=null){					
					View relatedClassView=getView(relatedClass, false);
					if(relatedClassView!=null){
						currentLayoutVertical.addView(relatedClassView, currentLayoutVertical.getChildCount());
					}
				}
				
			}
			
			LinearLayout viewNew = (LinearLayout) findViewById(R.id.swap_new_container_id);
	        LinearLayout currentLayoutVertical2 = (LinearLayout) viewNew.findViewById(R.id.new_container_id);
	      
	        View swappedInClassView= getView(enrollmentData.selectedSwapToClass, true);
			if(swappedInClassView!=null){
				currentLayoutVertical2.addView(swappedInClassView, currentLayoutVertical2.getChildCount());
			}
			
			// The co-requisite joins the added rows, under the class being swapped in.
			if(mNewCoReqClass != null){
				View coReqClassView = getView(mNewCoReqClass, true);
				if(coReqClassView != null){
					currentLayoutVertical2.addView(coReqClassView, currentLayoutVertical2.getChildCount());
				}
			}
        }
        
        final TextView mSwapRemoveHeader=(TextView)findViewById(R.id.swap_remove_header_text_id);
        mSwapRemoveHeader.setText(R.string.swap_confirm_remove_text);
   
        final TextView mSwapAddHeader=(TextView)findViewById(R.id.swap_add_header_text_id);
        mSwapAddHeader.setText(R.string.swap_confirm_add_text);
        
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

	}
	
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		// The header's navigation and the No button both leave the page without swapping.
		case R.id.action_header_navigation_id:
		case R.id.swap_no_button_id:
			closeSubPage();
			break;
		case R.id.swap_yes_button_id:
			// A confirmation prompt with accept and cancel buttons and a title;
			// confirmationSwapPopupListener handles the choice.
			mActionPopup=enrollmentDialogs.prompt(parentContext, getString(R.string.swap_confirm_dialog_text)+"?", getString(R.string.swap_accept_text),
					getString(R.string.cancel), confirmationSwapPopupListener,getString(R.string.swapping_class_title));
			mActionPopup.show();
			break;
		default:
			break;
		}
	}
	
	private final DialogInterface.OnClickListener confirmationSwapPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog.equals(mActionPopup)){
				// Dismiss popup upon any button click 
				mActionPopup.dismiss();
				mActionPopup=null;
				// Only the positive button starts the swap; cancel just closes the prompt.
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					EnrollmentClass selectedSwapFromClass = enrollmentData.selectedSwapFromClass;
					EnrollmentClass selectedSwapToClass = enrollmentData.selectedSwapToClass;
					
					// Sends the dropped class's institution, term and classNo, a false flag, the
					// added classNo and the co-requisite classNo, or null when there is none.
					Future<EnrollStatus> futureResource = MWAPIEnrollment.callSwapEnroll(enrollmentData.url,
							selectedSwapFromClass.institution, selectedSwapFromClass.termNo, 
							selectedSwapFromClass.classNo,
							false, selectedSwapToClass.classNo, mNewCoReqClass != null ? mNewCoReqClass.classNo : null);
					// The future is wrapped so onBegin shows progress and onComplete passes the
					// result on.
					HandleResourceAsync<EnrollStatus> ca = new AbstractEnrollmentSubPage.HandleResourceAsync<EnrollStatus>(futureResource, 
							new IAsyncCallback<EnrollStatus>() {
						@Override
						public void onBegin() {
							swapTaskBegin();
						}
						@Override
						public void onComplete(EnrollStatus enrollStatus) {
							// The dropped class is read from enrollmentData again when the call
							// completes.
							swapTaskComplete(enrollmentData.selectedSwapFromClass, enrollStatus);
						}
					});
					// Runs on the shared ThreadPool executor with no arguments.
					ca.executeOnExecutor(ThreadPool.getExecutor(), new Void[] {});
					break;
				case DialogInterface.BUTTON_NEGATIVE:	
				default:	
					break;
				}
			}
		}
	};
	
	
	private void swapTaskBegin(){
		final String message = getString(R.string.enrollment_swapping_msg);
		// The progress dialog becomes the tracked popup, so swapTaskComplete can dismiss it.
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), message);
		mActionPopup.show();
	}
	
	private void swapTaskComplete(@NonNull EnrollmentClass swapClass, @Nullable EnrollStatus enrollStatus){
		// The popup may already be null or closed, hence the check before dismissing.
		if(mActionPopup != null && mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		mActionPopup = null;
		  
		// A null status is reported as a network problem with a short toast.
		if (enrollStatus==null) {
			Toast.makeText(parentContext,getResources().getString(R.string.msg_network),Toast.LENGTH_SHORT).show();
		} else {
			String responseCode= enrollStatus.responseCode;
			String responseMessage= enrollStatus.responseMessage;
			// Only response codes "0" and "201" count as success; any other code, null included,
			// falls through to the error prompt.
			if("0".equals(responseCode) || "201".equals(responseCode)){
				// The term's enrollments changed: the enrollment home reloads them when shown again.
				enrollmentData.resetEnrollments(swapClass.termNo);
				viewParentSubPage(EnrollmentPage.class);
			}
			else{
				// The prompt shows the add error text, the dropped class's title and the server
				// message, e.g. add_error_msg + " " + title + " : " + message.
				DisplayResult(getString(R.string.add_error_msg)+" "+swapClass.classTitle+" : "+responseMessage);
			}
		}
	}
}
