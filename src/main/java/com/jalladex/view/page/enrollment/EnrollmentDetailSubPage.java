/*
 * Shows the details of one selected enrollment class and lets the user enroll in it, drop it, or
 * move on to class search or the schedule. initComponentsImpl reads the selected class and an
 * action code from the intent, sets the header and bottom-bar layout for that mode, then requests
 * fresh details; the callback replaces the class and builds the detail block. Button clicks open
 * confirmation prompts held in mActionPopup, and each dialog listener acts only while the clicked
 * dialog is still that field. Drop and enroll requests report through begin/complete callbacks
 * that swap a progress dialog for the outcome, and a success calls resetEnrollments for the term,
 * sets a summary flag and lays the bottom buttons out again through updateActiveViews. Enrolling
 * in a class that has co-requisites opens CoreqClassesSubPage instead and closes this page.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassDetails;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

class EnrollmentDetailSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener {

	/**
	 * Class being shown; taken from enrollmentData.selectedClass, then replaced by the first class
	 * the detail request returns.
	 */
	private EnrollmentClass mEnrollmentClass;
	/**
	 * Co-requisite partner parsed from the intent's JSON extra; stays null if the extra is blank
	 * or fails to parse, which sends doClassDrop to the plain single-class prompt.
	 */
	private EnrollmentClass mRelatedObject;
	
	/**
	 * Bottom navigation bar; kept invisible until the detail request finishes, then shown, or
	 * removed in drop mode.
	 */
	private View bottomLayout;
	
	/**
	 * The one dialog currently tracked; the popup listeners compare the clicked dialog with it, so
	 * replacing it makes any older dialog's clicks do nothing.
	 */
	private Dialog mActionPopup;
	/**
	 * At most one of the action and summary flags comes from the intent code, since each compares
	 * against a different exact string; SCA is the exception and also sets mAddAction.
	 */
	private boolean mDropSummaryAction;
	private boolean mEnabledShoppingCart;
	private boolean mDropSCSummaryAction;
	private boolean mAddAction;
	private boolean mSCAddAction;
	private boolean mAddSummaryAction;
	private boolean mAddSCSummaryAction;
	private boolean mDropAction;
	/**
	 * Computed once at init and reused for the enroll prompt, progress text and the enroll
	 * request.
	 */
	private boolean mIsWaitListed;
	private TextView detailTitle;
	
	
	EnrollmentDetailSubPage(MainViewController container, EnrollmentSubPageParams params) {
		super(container, params);
	}

	/**
	 * Returns true when the status is "W" (any case), or when both counts are positive and the
	 * total is under the cap: total 3, cap 10 gives true; total 10, cap 10 gives false; a blank
	 * count counts as 0 and gives false.
	 */
	private static boolean isAWaitingListClass(@NonNull EnrollmentClass enrollmentClass) {
		
		final String status = enrollmentClass.enrollmentStatus;
		if(!GeneralUtils.isBlank(status) && status.equalsIgnoreCase("W")) { return true; }
		
		final String total = enrollmentClass.waitListTotal;
 		final String cap   = enrollmentClass.waitListCap  ;
 		
		final int total_int = GeneralUtils.isBlank(total)? 0 : Integer.parseInt(total);
		final int cap_int   = GeneralUtils.isBlank(cap  )? 0 : Integer.parseInt(cap);
		
		return total_int > 0 && cap_int  > 0 && total_int < cap_int;
		
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_DETAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_detail;
	}
	
	@Override
	protected void initComponentsImpl(View rootView) {
		super.initComponentsImpl(rootView);
		
		// With no selected class there is nothing to show, so the page closes before any view is
		// touched.
		mEnrollmentClass = enrollmentData.selectedClass;
		
		if(mEnrollmentClass == null) { 
			closeSubPage();
			return;
		}
	
		// Optional JSON of the related class, used only to offer a combined co-requisite drop.
		String obj = getIntent().getStringExtra("com.readyeducation.class.object");

		if(!GeneralUtils.isBlank(obj)) {
			try {
				mRelatedObject = new EnrollmentClass(new JSONObject(obj));
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		// Action code: D drop, A add, SCA shopping-cart add, SA/SD add/drop summary, SASC/SDSC
		// shopping-cart add/drop summary; any other value or a missing extra leaves every flag
		// false.
		String enrollAction = getIntent().getStringExtra("com.readyeducation.class.enroll");
		
		mDropAction = enrollAction != null && enrollAction.equalsIgnoreCase("D");
		mAddAction  = enrollAction != null && enrollAction.equalsIgnoreCase("A");
		mSCAddAction= enrollAction != null && enrollAction.equalsIgnoreCase("SCA");
		
		// A shopping-cart add behaves as an add for layout and enrolling; mSCAddAction is kept so
		// a successful enroll also removes the class from the cart.
		if(mSCAddAction) { mAddAction = true; }
		
		mAddSummaryAction= enrollAction != null && enrollAction.equalsIgnoreCase("SA");
		mDropSummaryAction  = enrollAction != null && enrollAction.equalsIgnoreCase("SD");
		mAddSCSummaryAction = enrollAction != null && enrollAction.equalsIgnoreCase("SASC");
		mDropSCSummaryAction= enrollAction != null && enrollAction.equalsIgnoreCase("SDSC");

		//Shopping Cart service enabled by the configuration
		mEnabledShoppingCart = enrollmentData.configData.shoppingCart ;
		
		mIsWaitListed = isWaitListEnrollment(mEnrollmentClass);
		
		doStandardHeader(getString(R.string.course_details), this);
		
		boolean isHTMLText = getIntent().getBooleanExtra("com.readyeducation.html_text", false);
		
		
		//Set bottom buttons
		bottomLayout = findViewById(R.id.enrollment_class_detail_navigator_container);
		// Hidden instead of gone so it keeps its space while the detail request runs;
		// classDetailTaskComplete decides its final visibility.
		bottomLayout.setVisibility(View.INVISIBLE);
		
		//Configure Bottom Nav Buttons
		((View)findViewById(R.id.add_another_class_container_id)).setOnClickListener(this);
		((View)findViewById(R.id.view_schedule_container_id  )).setOnClickListener(this);
		((View)findViewById(R.id.enrollment_action_container_id)).setOnClickListener(this);
		
		detailTitle = (TextView) findViewById(R.id.detail_header_text_id);
		detailTitle.setText(mEnrollmentClass.classTitle);
		
		//Load waiting list HUD if applies
		if(mIsWaitListed){
			((View)findViewById(R.id.waitlist_indicator_container_id)).setVisibility(View.VISIBLE);
			((View)findViewById(R.id.waitlist_separator_id          )).setVisibility(View.VISIBLE);
			((View)findViewById(R.id.waitlist_class_indicator_id    )).setVisibility(View.VISIBLE);		
		}
		
		// Chooses the header in order: SD gives the drop message, SASC the cart-add message, SA
		// the add message, and SDSC the cart-drop message.
		if(mAddSummaryAction || mDropSummaryAction || mDropSCSummaryAction || mAddSCSummaryAction) {
			
			String header_title = mDropSummaryAction? getString(R.string.drop_success_msg) :
								mAddSCSummaryAction?  getString(R.string.add_shoppingcart_success_msg) : 
								!mDropSCSummaryAction?getString(R.string.add_success_msg ) : getString(R.string.drop_shoppingcart_success_msg);
			
			// True only for SA, because this block runs only when one of the four summary flags is
			// set.
			boolean isAddSummary = !mDropSummaryAction && !mAddSCSummaryAction && !mDropSCSummaryAction;
			
			if(isAddSummary && isHTMLText) { header_title += ". " + getString(R.string.added_with_warning_msg); }
			
			// For a wait-listed class this replaces the whole title, dropping any warning text
			// appended just above.
			if(isAddSummary && isAWaitingListClass(mEnrollmentClass)) { 
				header_title = getString(R.string.add_success_wailist_msg); 
			}
		
			detailTitle.setText(header_title);
		}
		
		// Called before the detail request so the buttons are already sized for the mode when the
		// bar appears.
		updateActiveViews();
		
		// The progress indicator turned on in onBegin is turned off first thing in
		// classDetailTaskComplete.
		enrollmentData.pullClassDetail(mEnrollmentClass, new IAsyncCallback<List<EnrollmentClass>>() {
			@Override
			public void onBegin() {
				enrollmentDialogs.progress(true);
			}
			
			@Override
			public void onComplete(List<EnrollmentClass> result) {
				classDetailTaskComplete(result);
			}
		});
		
	}

	/**
	 * Runs when details arrive: on success it rebuilds the class data and detail block, and in
	 * every case it settles the bottom bar and drop button for the mode.
	 */
	private void classDetailTaskComplete(@Nullable List<EnrollmentClass> pulledClasses) {
		
		enrollmentDialogs.progress(false);


		// Read before the class is replaced, so the drop button's visibility follows the class the
		// page opened with.
		String isParent = mEnrollmentClass.isParent;
		
		
		// A null or empty result keeps the original class and shows only a network toast; the
		// bottom bar is still set up below.
		if (pulledClasses == null || pulledClasses.isEmpty()) {
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
			// Stored back into the shared data so other sub-pages see the refreshed class.
			mEnrollmentClass = pulledClasses.get(0);	//Use the API provided details
			enrollmentData.selectedClass = mEnrollmentClass;

			//Load detail view DF
			List items = enrollmentData.configData == null ? null : enrollmentData.configData.DetailsView;
			UIBEnrollmentClassDetails.Params params = new UIBEnrollmentClassDetails.Params(controller.getMainActivity())
					.setDynamicFields(items)
					.setEnrollment(mEnrollmentClass);
			
			View grouping_container = findViewById(R.id.enrollment_class_detail_container);
			
			UIBlocksContainer container = (UIBlocksContainer) grouping_container;
			container.addUIBlockItem(controller.getMainActivity(), params);
		}
		
		
		// In drop mode the bottom bar is removed and the header drop button is shown unless
		// isParent is exactly "N"; a null isParent still shows it.
		if(mDropAction) {
			bottomLayout.setVisibility(View.GONE);
			
			REButton actionDropButton = (REButton)findViewById(R.id.header_drop_button);
			actionDropButton.setVisibility("N".equals(isParent) ? View.GONE : View.VISIBLE);
			actionDropButton.setOnClickListener(this);
		}
		else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		

		
	}
	
	/**
	 * Sends a shopping-cart drop for the current class; does nothing unless the cart service is
	 * enabled in configuration.
	 */
	private void deleteFromShoppingCart() {

		if(mEnrollmentClass == null || !mEnabledShoppingCart) { return; }

		String acadCareer = mEnrollmentClass.acadCareer;

		if(GeneralUtils.isBlank(acadCareer)) { 
			// A blank career falls back to the selected term's career; with no selected term it
			// stays blank and is sent as is.
			acadCareer = enrollmentData.selectedTerm == null ? acadCareer : enrollmentData.selectedTerm.AcadCareer;
		}
		
		Future dropResponseFuture = MWAPIEnrollment.callShoppingCartDrop(enrollmentData.url, mEnrollmentClass.institution, mEnrollmentClass.termNo, mEnrollmentClass.classNo, acadCareer);			
		
		// Runs on the shared ThreadPool executor with a null second argument; nothing on this page
		// reads the request's result.
		new HandleResourceAsync<>(dropResponseFuture, null).executeOnExecutor(ThreadPool.getExecutor());
	}


	/**
	 * Closes the result prompt opened by displayResult and clears the tracked dialog.
	 */
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog.equals(mActionPopup)) {
				mActionPopup.dismiss();
				mActionPopup = null;
			}
		}
	};

	/**
	 * Replaces mActionPopup with a one-button prompt, so any earlier dialog no longer matches in
	 * the listeners.
	 */
	private void displayResult(String msg) {
		mActionPopup = 
			enrollmentDialogs.prompt(parentContext, msg, getString(R.string.ok), null, editPopupListener);
		mActionPopup.show();
	}

	@Override
	public void onClick(View originView) {
		int viewID  = originView.getId();
		
		// Back navigation runs before the progress check, so the page can be left even while a
		// request is running.
		if(viewID == R.id.action_header_navigation_id) {
			closeSubPage();
			return;
		}
		
		// Every other button is ignored while enrollmentDialogs reports work in progress, which
		// blocks repeated enroll or drop taps.
		if(enrollmentDialogs.isInProgress()) { return; }
		
		Class<? extends AbstractEnrollmentSubPage> targetPage = null;
		
		// Drop and enroll stay on this page; only the two navigation buttons set a target page.
		if(viewID == R.id.header_drop_button) 
			doClassDrop(mEnrollmentClass.relatedClassNo);
		else if(viewID == R.id.enrollment_action_container_id) 
			doEnroll();
		else if(viewID == R.id.add_another_class_container_id) 
			targetPage = EnrollmentSearchSubPage.class;
		else if(viewID == R.id.view_schedule_container_id)
			targetPage = EnrollmentPage.class;
			
		if(targetPage != null) { viewParentSubPage(targetPage); }
	}
	
	/**
	 * Shows a yes/no drop prompt; a blank related number or missing related object falls back to
	 * the single-class prompt.
	 */
	private void doClassDrop(String relatedNo) {
		
		mActionPopup = null;
		String popup;
		
		if(!GeneralUtils.isBlank(relatedNo) && mRelatedObject != null) {
			
			String[] aTitle = mEnrollmentClass.classTitle.split(" ");
			String aSection = mEnrollmentClass.classSection;
			// A title of more than three words is cut to its first three plus the section, or the
			// fourth word if the section is null: "MATH 101 LEC Calculus" with section "002" gives
			// "MATH 101 LEC 002"; shorter titles are used whole.
			String aWarning =  aTitle.length > 3 ?
				(aTitle[0] + " " + aTitle[1] + " " + aTitle[2] + " " + (aSection == null ? aTitle[3] : aSection)) : mEnrollmentClass.classTitle;
				
			String[] bTitle = mRelatedObject.classTitle.split(" ");
			String bSection = mRelatedObject.classSection;
			String bWarning =  bTitle.length > 3 ?
				(bTitle[0] + " " + bTitle[1] + " " + bTitle[2] + " " + (bSection == null ? bTitle[3] : bSection)) : mRelatedObject.classTitle;
				
			popup = getString(R.string.coreq_drop_warning_msg);
			popup += "    " + aWarning + "\n" +
					 "    " +  bWarning;
			
			mActionPopup = 
				enrollmentDialogs.prompt(parentContext, popup, getString(R.string.yes), getString(R.string.no), confirmationCoReqDropPopupListener);

		} else {
		
	
			
			// Single-class prompt; a yes goes to confirmationDropPopupListener, which drops only
			// this class.
			popup = getString(R.string.drop_warning_msg) + " " + mEnrollmentClass.classTitle;
			
			mActionPopup = 
				enrollmentDialogs.prompt(parentContext, popup+"?", getString(R.string.yes), getString(R.string.no), confirmationDropPopupListener);
		
		}
		
		mActionPopup.show();
	}
	
	/**
	 * Checks restrictions before enrolling: more than one related class shows a restriction
	 * message, a full wait list needs confirmation, and every other case enrolls at once.
	 */
	private void doEnroll() {
		
		boolean tooManyRestrictions = false;

		
		String relatedCount = mEnrollmentClass.relatedCount;
		
		// A blank or non-numeric count leaves the flag false: "2" blocks enrolling, "1" or "x"
		// does not.
		if(!GeneralUtils.isBlank(relatedCount)) {
			try {
			int _int = Integer.parseInt(relatedCount);
			tooManyRestrictions = _int > 1;
			} catch (NumberFormatException e1) { /* not a number: no restriction */ }
		}

						
		if(tooManyRestrictions) {
			displayResult(getString(R.string.two_coreq_restriction_msg));
		}
		else if(!mIsWaitListed || !isWaitingListClassFull(mEnrollmentClass)) {
			doClassEnroll();
		} else {
			mActionPopup = 
				enrollmentDialogs.prompt(parentContext, mEnrollmentClass.classTitle + " " + getString(R.string.waiting_confirmation_msg) + "?"  , getString(R.string.yes), getString(R.string.no), confirmationEnrollPopupListener);
		
			mActionPopup.show();
		}
	
	}
	
	/**
	 * Decides whether the class has co-requisites; with none it sends the enroll request,
	 * otherwise it hands over to the co-requisite page.
	 */
	private void doClassEnroll() {
		boolean hasCourseCoReq  = false;
		boolean hasClassCoReq   = false;
		boolean hasRelatedCoReq = false;
		boolean hasAutoCoReq	= false;
		

		String hasRelatedEnrollClasses = mEnrollmentClass.hasRelatedEnrollClasses;
		
		String autoEnrollEnabled = mEnrollmentClass.autoEnrollEnabled;
		
		// With no related class number, or auto-enroll blank while related classes are set, the
		// record types of the auto-enroll list decide; blank record types are skipped.
		if(GeneralUtils.isBlank(mEnrollmentClass.relatedClassNo)
			|| (GeneralUtils.isBlank(autoEnrollEnabled) && !GeneralUtils.isBlank(hasRelatedEnrollClasses))) {

			List<ClassAutoEnrollList> autoEnrollList = mEnrollmentClass.classAutoEnrollList;
		
			if(autoEnrollList != null) {
				
				for(ClassAutoEnrollList cEA : autoEnrollList) {
					String record = cEA.recordType;
					if(GeneralUtils.isBlank(record)) { continue; }
					
					//The record type tells which kind of co-requisite the class has
					if(record.equalsIgnoreCase("AUTO")) {
						hasAutoCoReq = true;
					} else if(record.equalsIgnoreCase("COURSE")) { hasCourseCoReq = true; }
						else if(record.equalsIgnoreCase("CLASS"))    { hasClassCoReq  = true; }
						else if(record.equalsIgnoreCase("RELATED"))  { hasRelatedCoReq = true;}
				}
			}

		} else {
			// Otherwise only "Y" flags count: auto-enroll "Y" wins, else related classes "Y"; any
			// other value means no co-requisite.
			if("Y".equals(autoEnrollEnabled)) {
				hasAutoCoReq = true;
			} else {
				if("Y".equals(hasRelatedEnrollClasses))
					hasRelatedCoReq = true;
			}
		}

		// doEnroll is given the wait-list flag; its callbacks keep mEnrollmentClass as the class
		// shown in the progress and result texts.
		if(!(hasCourseCoReq || hasClassCoReq || hasRelatedCoReq || hasAutoCoReq)) {
			doEnroll(mEnrollmentClass, mIsWaitListed, new IAsyncCallback<EnrollStatus>() {
				@Override
				public void onBegin() {
					enrollTaskBegin(mEnrollmentClass);
				}

				@Override
				public void onComplete(EnrollStatus result) {
					enrollTaskComplete(mEnrollmentClass, result);
				}
			});
		} else {
			
			Intent intent = new Intent();
			// Marks the co-requisite page as an add flow, the same code this page reads as "A".
			intent.putExtra("com.readyeducation.class.enroll", "A");//It is an Add Action
			
			int header_res_type 		  = R.string.coreq_search_result_statement;
			String header_title			= null;
			String header_second_title	= null;
			
			// Related or auto co-requisites use the multi-component messages; course or class
			// co-requisites only use the all-co-requisites line and the search-result statement as
			// third line.
			if(hasRelatedCoReq || hasAutoCoReq) {
				header_title			= getString(R.string.enrollment_add_course);
				header_second_title		= getString(R.string.enroll_top_msg_course_mcomponents);

				header_res_type			    = R.string.enroll_low_msg_course_mcomponents;

			} else {
				header_title			= getString(R.string.enrollment_add_course);
				header_second_title		= getString(R.string.enroll_top_msg_all_corequisites);
			}
			
			intent.putExtra("com.readyeducation.banner_title", header_title);
			intent.putExtra("com.readyeducation.banner_secondtitle", header_second_title);
			intent.putExtra("com.readyeducation.banner_thirdtitle", getString(header_res_type));
			
			if(!GeneralUtils.isBlank(mEnrollmentClass.termNo)) {
				intent.putExtra("com.readyeducation.class.termNo", mEnrollmentClass.termNo);
			}
			
			
			// The new page is opened before this one closes, so the flow continues in
			// CoreqClassesSubPage.
			openPage(
				new CoreqClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent))
			);
			
			closeSubPage();
				
		}
	}
	
	/**
	 * On yes, drops only the current class; a no or a stale dialog only dismisses or does nothing.
	 */
	private final DialogInterface.OnClickListener confirmationDropPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog.equals(mActionPopup)) {
				mActionPopup.dismiss();
				mActionPopup = null;
				
				// Both callbacks use the field as it is when they run, not a copy taken at click
				// time.
				if(which == DialogInterface.BUTTON_POSITIVE)
					doDrop(mEnrollmentClass, null, new IAsyncCallback<EnrollStatus>() {
					
					@Override
					public void onBegin() {
						dropTaskBegin(mEnrollmentClass);
					}
					
					@Override
					public void onComplete(EnrollStatus result) {
						dropTaskComplete(mEnrollmentClass, result);
					}
				});
					
			}
		}
	};
	
	/**
	 * Confirms enrolling in a full wait list; a yes runs the same co-requisite check as a direct
	 * enroll.
	 */
	private final DialogInterface.OnClickListener confirmationEnrollPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog.equals(mActionPopup)) {
				mActionPopup.dismiss();
				mActionPopup = null;
				
				if(which == DialogInterface.BUTTON_POSITIVE)
					doClassEnroll();
					
			}
		}
	};
	
	/**
	 * Same as the single drop listener but passes the related class so both are dropped together.
	 */
	private final DialogInterface.OnClickListener confirmationCoReqDropPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog.equals(mActionPopup)) {
				mActionPopup.dismiss();
				mActionPopup = null;
				
				if(which == DialogInterface.BUTTON_POSITIVE)
					doDrop(mEnrollmentClass, mRelatedObject, new IAsyncCallback<EnrollStatus>() {
					
					@Override
					public void onBegin() {
						dropTaskBegin(mEnrollmentClass);
					}
					
					@Override
					public void onComplete(EnrollStatus result) {
						dropTaskComplete(mEnrollmentClass, result);
					}
				});
					
			}
		}
	};

	/**
	 * Keeps the progress dialog in mActionPopup so dropTaskComplete can dismiss it.
	 */
	private void dropTaskBegin(@NonNull  EnrollmentClass enrollmentClass) {
		String adding_status_msg  = getString(R.string.enrollment_dropping_msg) + " " + enrollmentClass.classTitle;
		
		mActionPopup =  enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), adding_status_msg);
		mActionPopup.show();
	}
	
	/**
	 * Closes the progress dialog, then either switches to the drop summary or reports the failure.
	 */
	private void dropTaskComplete(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus enrollStatus) {

		if(mActionPopup != null && mActionPopup.isShowing()) {
			mActionPopup.dismiss();
		}
		
		mActionPopup = null;
		boolean dropFail = false;

		// A null status shows only the toast; the failure dialog check sits in the non-null
		// branch, so no error prompt appears.
		if(enrollStatus == null) {
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
			dropFail = true;
		} else {
				
			String code = enrollStatus.responseCode;
			String msg  = enrollStatus.responseMessage;
			
			
			// Code "0" is the only success; the summary leaves just the schedule button and shows
			// the bar again, which drop mode had removed.
			if("0".equals(code)) {
				//Clear Enrollments
				enrollmentData.resetEnrollments(enrollmentClass.termNo);
				mDropSummaryAction = true;
				updateActiveViews();
				
				findViewById(R.id.header_drop_button).setVisibility(View.GONE);
				detailTitle.setText(getString(R.string.drop_success_msg));
				findViewById(R.id.add_another_class_container_id).setVisibility(View.GONE);
				findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
				findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
				
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				dropFail = true;
			}
				
			// Any other code shows an error prompt with the server message appended after the
			// class title.
			if(dropFail) {
				String dropErrorMsg = getString(R.string.drop_error_msg);
				displayResult(dropErrorMsg + " " + enrollmentClass.classTitle + " : " + msg);
			}
		}        		
		
	}
	
	
	/**
	 * A wait-listed class gets the wait-list wording and a trailing "waitlist" in the progress
	 * text.
	 */
	private void enrollTaskBegin(@NonNull  EnrollmentClass enrollmentClass) {
		String adding_status_msg  = getString(R.string.enrollment_adding_msg) + " " + enrollmentClass.classTitle;
		if(mIsWaitListed) {
			adding_status_msg = getString(R.string.waiting_adding_msg) + " " + enrollmentClass.classTitle + " waitlist";
		}
		
		mActionPopup =  enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), adding_status_msg);
		mActionPopup.show();
	}

	/**
	 * The parameter hides the field of the same name; callers pass the field itself.
	 */
	private void enrollTaskComplete(@NonNull EnrollmentClass mEnrollmentClass, @Nullable EnrollStatus enrollStatus) {
		if(mActionPopup != null && mActionPopup.isShowing()) {
			mActionPopup.dismiss();
		}
		
		mActionPopup = null;
		
		if(enrollStatus == null) {
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {

			String code = enrollStatus.responseCode;
			String msg  = enrollStatus.responseMessage;
			
			// Both "0" and "201" count as enrolled; "201" also appends the warning text to the
			// success header.
			boolean added_with_warning = "201".equals(code);
			boolean enrolled = "0".equals(code);
			
			if(enrolled || added_with_warning) {
				//Clear Enrollments
				enrollmentData.resetEnrollments(mEnrollmentClass.termNo);
				mAddSummaryAction = true;
				updateActiveViews();
				String header_title = getString(R.string.add_success_msg);
				
				if(added_with_warning)
					header_title += ". " + getString(R.string.added_with_warning_msg); 
				
				detailTitle.setText(header_title);
				findViewById(R.id.header_drop_button).setVisibility(View.GONE);
				findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
				findViewById(R.id.add_another_class_container_id).setVisibility(View.VISIBLE);
				findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
				
				bottomLayout.setVisibility(View.VISIBLE);
				
				//Delete from Shopping Cart if present from that service
				if(mSCAddAction) {
					deleteFromShoppingCart();
				}
				
			} else {
				String enrolledErrorMsg = getString(R.string.add_error_msg);
				displayResult(enrolledErrorMsg + " " + mEnrollmentClass.classTitle  + " : " + msg);
			}
		}
	}
	
	/**
	 * Sizes the three bottom buttons by the mode flags; params has zero width and zero weight, so
	 * a button given it takes no spare space.
	 */
	private void updateActiveViews() {
	
		
		
		int itemLCount = 4; 
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		
		// Starts at 4 and subtracts per flag: drop summary 4-3=1, add summary 4-2=2, drop or add
		// action 4-3=1, no flags 4.
		if(mDropSummaryAction || mDropSCSummaryAction) { itemLCount -= 3; } 
		
		if(mAddSummaryAction || mAddSCSummaryAction) {	itemLCount -= 2; }
		
		if(mDropAction || mAddAction) {	itemLCount -= 3; }
		
		
		float weight = 1.0f;
		
		// Combined flags fall to default and keep weight 1.0: a drop in D mode gives 4-3-3=-2, an
		// add in A mode 4-2-3=-1.
		switch(itemLCount) {
			case 4: weight = 0.25f; break;
			case 2: weight =  0.5f; break;
			case 1: weight =  1.0f; break;
			default:break;
		}
		
		LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		
		
		// Drop summary: only the schedule button is weighted; the add-another button here and the
		// action button below get zero weight.
		if(mDropSummaryAction || mDropSCSummaryAction) {
			findViewById(R.id.view_schedule_container_id).setLayoutParams(weightedParams);
			findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
		}
		else if(mAddSummaryAction || mAddSCSummaryAction) {
			findViewById(R.id.add_another_class_container_id).setLayoutParams(weightedParams);
			findViewById(R.id.view_schedule_container_id).setLayoutParams(weightedParams);
		}
		else {
			
			// Add mode weights only the action button; the return skips the last line, which would
			// reset its weight to zero.
			if(!mDropAction && mAddAction) {
				findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
				findViewById(R.id.view_schedule_container_id).setLayoutParams(params);
				//If the user is going to add a Class, make the add button the biggest
				findViewById(R.id.enrollment_action_container_id).setLayoutParams(weightedParams);
				return;
			}
			
			findViewById(R.id.add_another_class_container_id).setLayoutParams(params);
			findViewById(R.id.view_schedule_container_id).setLayoutParams(params);
		}
		
		// Reached by every path but add mode, so the action button gets zero weight in all other
		// modes.
		findViewById(R.id.enrollment_action_container_id).setLayoutParams(params);
	}

}
