/*
 * Enrollment home page. It loads the student's terms into a spinner, selects the term that
 * contains today or else the first one, and lists that term's enrolled classes. When the term's
 * registration appointment has not started, it shows the appointment date instead. Loading runs as
 * two chained stages, terms and then enrollments; each has a begin step that shows progress and a
 * complete step that hides it and fills the view. refreshingMode and mEnrollmentProgressDialog are
 * shared between these steps. Taps on the header, search button and action drawer rows open
 * further enrollment sub-pages, and kill clears the middleware credentials.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.UserService;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIBridge;
import com.jalladex.middlewareapi.MWAPICredentials;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.resource.subresource.Appointment;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.DynamicFields;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Acts as the click listener for its own views and drawer rows, and as the item listener of the
 * term spinner.
 */
public class EnrollmentPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemSelectedListener  {
	
    /**
     * Term picker backed by enrollmentData.termAdapter; its selected item is the term that each
     * load and each action uses.
     */
    private SpinnerWithTextViewAttributes mTermSpinner;
    /**
     * Started in initComponentsImpl; it is read only when the scheduler row is tapped, and only
     * once the future is done.
     */
    private Future<String> mFutureCollegeSchedulerUrl;
    
    /**
     * Container of empty_section_details_id. It is shown when there are no terms or no classes to
     * list, and hidden when a load begins.
     */
    private LinearLayout courseDetailEmptyLayout;
    
    /** The adapter of the class list. */
    private UIBlocksAdapter mClassesListAdapter;
    
    /** The empty text view. */
    private TextView mEmptyTextView;
    
    /** The text description. */
    private TextView empty_section_details_id;
    
    private PullToRefreshListViewContainer mPullToRefreshContainer;
    
	/**
	 * True while a pull-to-refresh or a term change reloads the data. It keeps the begin steps
	 * from opening a modal progress dialog over that reload. Both complete steps clear it.
	 */
	private boolean refreshingMode;
	
	/**
	 * False until the spinner's first selection callback, which onItemSelected swallows.
	 */
	private boolean spinneractive;
	
	/**
	 * Null while no dialog is up. The paths that end a load dismiss it and set it back to null, so
	 * the next begin step builds a new one.
	 */
	private Dialog mEnrollmentProgressDialog;
	
	private EnrollmentActionsDrawer actionsView;
	
	private int getCurrentTermPosition() {
		
		// Returns the index of the first term whose begin and end times strictly enclose the
		// current time in milliseconds, or -1 if none does. Example: with term 0 already ended and
		// term 1 running from a past start to a future end, it returns 1. A term starting exactly
		// now is skipped, and null entries are skipped.
		for(int i = 0; i < enrollmentData.termAdapter.getCount(); i++) {
			Terms currentTerm = enrollmentData.termAdapter.getItem(i);
			if(currentTerm != null) {
				long now = System.currentTimeMillis();
				long start = currentTerm.TermBeginDate;
				long last = currentTerm.TermEndDate;
				if(start < now && last > now) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	@Nullable
	private String getCollegeSchedulerUrl() {
		
		// Null when the request was never started.
		if (mFutureCollegeSchedulerUrl == null)
			return null;
		
		try {
			// get() waits if the request is still running. onClick calls this only after isDone,
			// so there it returns at once. Any failure, including an interrupted or failed
			// request, yields null.
			return mFutureCollegeSchedulerUrl.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Opens the classes sub-page in drop mode ("D") for the selected term, but only when that term
	 * has enrollments; otherwise the tap does nothing. The banner title is the drop title, " - ",
	 * and the term description, or the title with a bare " - " when no term is selected.
	 */
	private void Drop () {
		Terms selectedTerm = (Terms) mTermSpinner.getSelectedItem();
		if (!enrollmentData.getEnrollments(selectedTerm).isEmpty()) {
        	
            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "D");
            String title = getString(R.string.drop_enrollment_title) + " - " +  ((selectedTerm == null) ? "" : selectedTerm.TermDescr);
            intent.putExtra("com.readyeducation.banner_title", title);
            openPage(new EnrollmentClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
	}
	
	private void handleAppointment(@NonNull String termNo, @NonNull Appointment appointment) {
		
		// If the appointment has started, loads the term's enrollments the same way fetchData
		// does. Otherwise it ends the load and shows when the appointment opens instead of a list.
		long now = System.currentTimeMillis();
		long since = appointment.start;
		
		// A start time equal to now counts as not started yet.
		if (now > since) {
			// Appointment has started: fetch enrollments
			enrollmentData.pullEnrollments(termNo, new IAsyncCallback<List<EnrollmentClass>>() {
            	
				@Override
                public void onBegin() {
                    
					enrollmenListTaskBegin();
                }
				
                @Override
                public void onComplete(@Nullable List<EnrollmentClass> result) {
                	
                	enrollentListTaskComplete(result);
                }
            });
		}
		else {
			// Appointment not started yet: show its date and time
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			// The date and the time are both formatted from the same start instant, in the default
			// locale and time zone.
			String date = dateFormat.format(new Date(since));
			dateFormat.applyPattern("HH:mm a");
			
			boolean mode24hrs = RETimeFormatter.is24HourFormat(parentContext);
			// 12-hour time with an AM/PM marker is the default, so a start of 14:05 shows as 02:05
			// PM. The 24-hour pattern replaces it when the device uses 24-hour time.
			dateFormat.applyPattern("hh:mm a");
			if (mode24hrs)
				dateFormat.applyPattern("HH:mm a");
			String time = dateFormat.format(new Date(since));
			
			// The appointment message takes the place of the list, and the progress state is then
			// wound down as in a completed load.
			mEmptyTextView.setText(controller.getMainActivity().getString(R.string.msg_enrollment_date, date, time));
			if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
				mEnrollmentProgressDialog.dismiss();
			
			mEnrollmentProgressDialog = null;
			refreshingMode = false;
			// Also stops a pull-to-refresh indicator, because no enrollment load runs on this path
			// to do it.
			mPullToRefreshContainer.onRefreshComplete();
		}
		
	}
	
	/**
	 * Loads the selected term. A term with an appointment goes through handleAppointment; one
	 * without goes straight to pullEnrollments. With no term selected, it ends the load and shows
	 * the no-classes message with the no-term text.
	 */
	private void fetchData() {
		// Get current term
		Terms term = (Terms) mTermSpinner.getSelectedItem();
		if (term != null) {
			
			String termNo = term.TermNo;
			Appointment appointment = term.appointment;
			
			if (appointment != null)
				handleAppointment(termNo, appointment);
			else {
				enrollmentData.pullEnrollments(termNo, new IAsyncCallback<List<EnrollmentClass>>() {
	            	
					@Override
	                public void onBegin() {
	                    
	                    enrollmenListTaskBegin();
	                }
					
	                @Override
	                public void onComplete(@Nullable List<EnrollmentClass> result) {
	                	
	                	enrollentListTaskComplete(result);
	                }
	            });
			}
		}
		else { // Show empty message
			
			if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
				mEnrollmentProgressDialog.dismiss();
			
			mEnrollmentProgressDialog = null;
			refreshingMode = false;
			
			mEmptyTextView.setVisibility(View.GONE);
			if(empty_section_details_id != null){
				String msg0 = getString(R.string.msg_no_enrollment_term);
				// The message is the no-classes text, a space, then the no-term text.
				String msg1 = getString(R.string.msg_no_enrollment_classes) + " " + msg0;
				empty_section_details_id.setText(msg1);
			}
			courseDetailEmptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reloads from the top. With resetEnrollments the cached enrollments are dropped first:
	 * pull-to-refresh passes true, while term changes and returns to the page pass false. If no
	 * terms are cached yet, the load starts at the terms stage; otherwise it goes straight to the
	 * selected term's classes.
	 */
	private void refresh(boolean resetEnrollments) {
		
		if (resetEnrollments)
			enrollmentData.resetEnrollments();
		
		// Set before any load starts, so the begin steps skip the modal dialog.
		refreshingMode = true;
		
		// Re-enables the spinner, which a terms load with no result disables.
		mTermSpinner.setEnabled(true);
		courseDetailEmptyLayout.setVisibility(View.GONE);
		
		if (enrollmentData.getTerms().isEmpty()) {
			
			enrollmentData.pullTerms(new IAsyncCallback<List<Terms>>() {
				
				@Override
		        public void onBegin() {
		            
					termsTaskBegin();
				}
				
				@Override
		        public void onComplete(@Nullable List<Terms> result) {
		        	
		        	termsTaskComnplete(result);
		        }
			}, false);
			
		} else {
			
			Terms term = (Terms) mTermSpinner.getSelectedItem();
        	
        	if (term != null) { // This happens when spinner selection set to null
        		String termNo = term.TermNo;
        		Appointment appointment = term.appointment;
        		
        		if (appointment != null)
					handleAppointment(termNo, appointment);
				else {
					enrollmentData.pullEnrollments(termNo, new IAsyncCallback<List<EnrollmentClass>>() {
		            	
						@Override
		                public void onBegin() {
		                    
							enrollmenListTaskBegin();
		                }
						
		                @Override
		                public void onComplete(@Nullable List<EnrollmentClass> result) {
		                	
		                	enrollentListTaskComplete(result);
		                }
		            });
				}
        	}
		}
	}
	
	/**
	 * Begin step of a terms load. It hides the empty text and marks progress on. It shows the
	 * modal dialog only when no refresh is running. It empties the term adapter so that the result
	 * replaces the old list.
	 */
	private void termsTaskBegin() {
		
		mEmptyTextView.setVisibility(View.GONE);
		
		enrollmentDialogs.progress(true);
		// The dialog is built once and reused until a complete step sets it back to null; a dialog
		// that is already showing is left alone.
		if (!refreshingMode && (mEnrollmentProgressDialog == null || !mEnrollmentProgressDialog.isShowing())) {
			if (mEnrollmentProgressDialog == null)
				mEnrollmentProgressDialog = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), getString(R.string.loading));
			if (!mEnrollmentProgressDialog.isShowing())
				mEnrollmentProgressDialog.show();
		}
        
        enrollmentData.termAdapter.clear();
	}
	
	private void termsTaskComnplete(@Nullable List<Terms> result) {
		
		// Complete step of a terms load. It turns progress off and drops the dialog before looking
		// at the result.
		enrollmentDialogs.progress(false);
		if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
			mEnrollmentProgressDialog.dismiss();
    	
    	mEnrollmentProgressDialog = null;
    	refreshingMode = false;
    	
    	// A null (failed) result and an empty one are handled alike: the spinner is disabled, the
    	// no-term message is shown, and no enrollment load follows.
    	if (result == null || result.isEmpty()) {
    		
    		mTermSpinner.setEnabled(false);
    		mEmptyTextView.setVisibility(View.GONE);
			if(empty_section_details_id != null){
				empty_section_details_id.setText(getString(R.string.enrollment_no_term_msg));
			}
			courseDetailEmptyLayout.setVisibility(View.VISIBLE);
			
    	} else {
		
    		enrollmentData.termAdapter.addAll(result);
    		
    		// Selects the term running now, or else index 0; for example, when every term has
    		// already ended, the first term is selected.
    		int scrollingTo = getCurrentTermPosition();
    		if (scrollingTo >= 0)
    			mTermSpinner.setSelection(scrollingTo);
        	else
        		mTermSpinner.setSelection(0);
    		
    		// Stored in enrollmentData so that viewDisplayed can later tell whether a sub-page
    		// changed the term.
    		enrollmentData.selectedTerm = (Terms) mTermSpinner.getSelectedItem();
    		
    		// The selection above does not start a load by itself, because the spinner's first
    		// item callback is swallowed in onItemSelected. This call starts the enrollment load.
    		fetchData();
    	}
    		
		
	}
	
	/**
	 * Begin step of an enrollment load. It hides both empty views and clears the list at once, so
	 * the old classes do not stay visible. It shows the modal dialog unless a refresh is running.
	 */
	private void enrollmenListTaskBegin() {
		
		mEmptyTextView.setVisibility(View.GONE);
		courseDetailEmptyLayout.setVisibility(View.GONE);
		
		enrollmentDialogs.progress(true);
		
		mClassesListAdapter.clear();
        mClassesListAdapter.notifyDataSetChanged();
        
        // Show a spinner.
        if (!refreshingMode && (mEnrollmentProgressDialog == null || !mEnrollmentProgressDialog.isShowing())) {
        	if (mEnrollmentProgressDialog == null)
        		mEnrollmentProgressDialog = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), getString(R.string.loading));
        	if (!mEnrollmentProgressDialog.isShowing())
        		mEnrollmentProgressDialog.show();
        }
	}
	
	/**
	 * Complete step of an enrollment load. It stops the refresh indicator and dialog, then fills
	 * the list or shows the empty message.
	 */
	private void enrollentListTaskComplete(@Nullable final List<EnrollmentClass> result) {
		
		// Hide our refresh and progress dialog and show the list.
 		mPullToRefreshContainer.onRefreshComplete();
 		
 		enrollmentDialogs.progress(false);
 		if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
 			mEnrollmentProgressDialog.dismiss();
 		
 		mEnrollmentProgressDialog = null;
 		refreshingMode = false;
 		
		// A null result is treated like an empty one. The message is the no-classes text followed
		// by the selected term's description, or by the no-term text when no term is selected.
		if (result == null || result.isEmpty()) {
			
			mEmptyTextView.setVisibility(View.GONE);
			if(empty_section_details_id != null){
				String msg0 = getString(R.string.msg_no_enrollment_term);
				Terms selectedTerm = (Terms) mTermSpinner.getSelectedItem();
				if (selectedTerm != null)
					msg0 = selectedTerm.TermDescr;
				
				String msg1 = getString(R.string.msg_no_enrollment_classes) + " " + msg0;
				empty_section_details_id.setText(msg1);
			}
			courseDetailEmptyLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			MainActivity ma = controller.getMainActivity();
			
			// Extra display fields from the config, or null when no config data is loaded.
			List<DynamicFields> syncfieldslist = null;
        	if (enrollmentData.configData != null)
        		syncfieldslist = enrollmentData.configData.DefaultList;
			
        	// Read once, so that every row's click uses the term that was selected when the list
        	// was built.
        	final Terms term = (Terms) mTermSpinner.getSelectedItem();
        	
			mClassesListAdapter.clear();
			for (final EnrollmentClass enrollment : result) {
				
				UIBEnrollmentClassListItem.Params params = new UIBEnrollmentClassListItem.Params(ma)
						.setEnrollment(enrollment)
						.setDynamicFields(syncfieldslist)
						.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {

							@Override
							public void onClickImpl(View v, ClickCallback callback) {
								
								// A tapped row becomes selectedClass. The detail page then opens
								// in drop mode, carrying the related class as text when
								// getRelatedEnrollmentClass finds one.
								enrollmentData.selectedClass = enrollment;
								
								Intent intent = new Intent();
					            intent.putExtra("com.readyeducation.class.enroll", "D");
					            EnrollmentClass mFocusClass = getRelatedEnrollmentClass(term, enrollmentData.selectedClass);
					            if (mFocusClass != null)
					            	intent.putExtra("com.readyeducation.class.object", mFocusClass.toString());
					            
					            openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
							}
							
						});
				
				mClassesListAdapter.add(params);
			}
			mClassesListAdapter.notifyDataSetChanged();
			
			// Pull-to-refresh becomes available only after a non-empty class list arrives; an
			// empty or failed result leaves it as it was.
			mPullToRefreshContainer.setPullToRefreshMotionEnabled(true);
		}
	}
	
	@Override
    protected void initComponentsImpl(View rootView) {
		
        super.initComponentsImpl(rootView);
        
        EnrollmentDataCache.setConfig(controller.getAcademicAccountManager().getIntegrationConfigDataForExtraDataType(1));
        
        UserService sm = controller.getSessionManager();
		User currentUser = sm.getCurrentUser();
		Session currentSession = sm.getCurrentSession();
        
		
		// Without a signed-in user and a session the page closes at once, before any view is set
		// up.
		if (currentUser == null || currentSession == null) {
			
			closeSubPage();
			return;
		}
		
		// Set up credentials to call MW API
        MWAPICredentials MWAPIInstance = MWAPICredentials.getInstance();
        // The shared credentials get the user's email and session id before the middleware calls
        // below; kill clears them again.
        MWAPIInstance.setUser(currentUser.email);
        MWAPIInstance.setSessionId(currentSession.id);
        
        // Without the middleware URL nothing can load, so the page shows a server error toast and
        // closes.
        if (enrollmentData.url == null) {
        	
        	ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.integration_error_message_server);
        	closeSubPage();
        	return;
        }
        
        // Started here, so the address can already be there when the scheduler row is tapped;
        // onClick never waits for it.
        mFutureCollegeSchedulerUrl = MWAPIEnrollment.callCollegeSchedulerUrl(enrollmentData.url);
        
        doStandardHeader(getTitleString(), this);
        
        // Hide the empty text view.
        mEmptyTextView = (TextView) findViewById(android.R.id.empty);
		mEmptyTextView.setVisibility(View.GONE);
		
		// Set the spinner adapter.
		mTermSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.enrollment_spinner_id);
		mTermSpinner.setPrompt(getString(R.string.select_enrollment_term));
		mTermSpinner.setSelectorDrawable( R.drawable.spinner_holo_light);
		mTermSpinner.setAdapter(enrollmentData.termAdapter);
		mTermSpinner.setOnItemSelectedListener(this);
		
		courseDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		courseDetailEmptyLayout .setVisibility(View.GONE);
		empty_section_details_id = (TextView) findViewById(R.id.empty_section_details_id);
		empty_section_details_id.setOnClickListener(null);
        
        // Set the list adapter.
        mClassesListAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);
        
        // Setup refresh listener which triggers new data loading
        mPullToRefreshContainer = (PullToRefreshListViewContainer) findViewById(R.id.enrollment_list);
        mPullToRefreshContainer.setOnRefreshListener(new PullToRefreshListViewContainer.OnRefreshListener() {
          @Override
          public void onRefresh() {
        	  // Pull-to-refresh drops cached enrollments, whereas a term change reloads without
        	  // clearing them.
        	  refresh(true);
          }
        });
        mPullToRefreshContainer.setPullToRefreshMotionEnabled(false); // Initially set to false to avoid pull to refresh before we get first response from server
        
        mPullToRefreshContainer.setAdapter(mClassesListAdapter);
        
        // Disable divider
		REAListView listView = mPullToRefreshContainer.getListView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		// Search Button
		View searchButton = findViewById(R.id.enrollment_search_fab_button);
		View searchIcon = searchButton.findViewById(R.id.enrollment_search_fab_button_icon);
		
		Drawable drawable = searchIcon.getBackground();
		DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
		DrawableCompat.setTint(drawable, BrandingStore.getBrandingColor(parentContext));
		// Gives the button the id that onClick tests for search, and this page as its click
		// listener.
		searchButton.setId(R.id.enrollment_search_container_id);
        searchButton.setOnClickListener(this);
        
        // Actions View
        actionsView = (EnrollmentActionsDrawer) findViewById(R.id.actionsView);
        // Each drawer row reports to onClick. The rows are told apart there by id, or by tag for
        // drop and swap.
        actionsView.setDelegate(this);
        View actionIconView = findViewById(R.id.actions_icon_button);
        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionsView.show();
			}
		});
        
        // Reset before the first terms load, so that the spinner's setup selection is ignored.
        spinneractive = false;
        enrollmentDialogs.resetProgress();
        // First load. refreshingMode is still false here, so the begin step shows the modal
        // dialog.
        enrollmentData.pullTerms(new IAsyncCallback<List<Terms>>() {
			
			@Override
	        public void onBegin() {
	            
				termsTaskBegin();
			}
			
			@Override
	        public void onComplete(@Nullable List<Terms> result) {
	        	
	        	termsTaskComnplete(result);
	        }
		}, false);
    }
	
	/* SPINNER CALLBACKS */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
		
		// The first selection comes from setting up the spinner and is ignored
		if (!spinneractive) {
			spinneractive = true;
			return;
		}
		
		// Later selections store the term and reload it without clearing cached enrollments; a
		// null item is ignored.
		Terms value = (Terms) parent.getItemAtPosition(position);
		
		if (value != null) {
			enrollmentData.selectedTerm = value;
			refresh(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {
		
	}
	
	/* LIFE CYCLE */
	
	@Override
    public void viewDisplayed(boolean restored) {
		
		super.viewDisplayed(restored);
		
		// On return from a sub-page: if enrollmentData.selectedTerm differs from the spinner's
		// term, the spinner moves to it and the page reloads. Otherwise the page reloads only when
		// enrollmentData.dirty is set, and the flag is cleared before the reload.
		Terms selectedTerm = (Terms) mTermSpinner.getSelectedItem();
		// A null spinner selection counts as a match, so it never moves the spinner.
		boolean increaseIt = selectedTerm == null || selectedTerm.equals(enrollmentData.selectedTerm);
		if (!increaseIt) {
			mTermSpinner.setSelection(enrollmentData.termAdapter.getPosition(enrollmentData.selectedTerm));
			refresh(false);
			return;
		}
		
		if (!enrollmentData.dirty)
			return;
		
		enrollmentData.dirty = false;
		refresh(false);
	}

	@Override
    public synchronized void kill() {
		
		// Dismisses any showing dialog, then drops the cached enrollment data, the middleware
		// credentials and the bridge state before the base teardown runs.
		if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
			mEnrollmentProgressDialog.dismiss();
		
		enrollmentData.reset();
		
		MWAPICredentials.getInstance().clear();
		MWAPIBridge.clear();
		
        super.kill();
    }
	
	//	OnClickListener
	@Override
	public void onClick(View v) {

		// One handler serves the header, the search button and the drawer rows; the branches match
		// on the view id.
		int id = v.getId();
        if (id == R.id.action_header_navigation_id) {
        	closeSubPage();
        } else if (id == R.id.enrollment_search_container_id) {
        	Intent intent = new Intent();
        	String title = getString(R.string.enrollment_search_title);
            intent.putExtra("com.readyeducation.banner_title", title);
            openPage(new EnrollmentSearchSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
        } else if (id == R.id.enrollment_planner_container_id) {
        	Intent intent = new Intent();
        	Terms selectedTerm = (Terms) mTermSpinner.getSelectedItem();
            // Nothing opens while no term is selected.
            if (selectedTerm == null)
            	return;
            // The planner receives the selected term's academic career.
            intent.putExtra("com.readyeducation.class.acadCareer", selectedTerm.AcadCareer);
            openPage(new EnrollmentPlannerSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
        } else if (id == R.id.enrollment_cscheduler_container_id) {
        	
        	// The URL is read only once the request has finished, so the UI thread never waits
        	// for it.
        	if (mFutureCollegeSchedulerUrl == null || !mFutureCollegeSchedulerUrl.isDone())
        		return;
        	// A finished request that failed gives null, and the tap is then ignored.
        	String collegeSchedulerUrl = getCollegeSchedulerUrl();
        	if (collegeSchedulerUrl == null)
        		return;
        	
        	Intent intent = new Intent();
        	String title = getString(R.string.enrollment_college_scheduler);
            intent.putExtra("com.readyeducation.banner_title", title);
            intent.putExtra("com.readyeducation.web_url", collegeSchedulerUrl /* Value from MW API */); // Set webview url to load in this intent
            openPage(new CollegeSchedulerSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
        } else if (id == R.id.enrollment_drop_container_id) {
        	
        	Drop();

        } else if (id == R.id.enrollment_shoppingcart_container_id) {
        	
        	// Ignored while enrollmentDialogs marks a load as in progress.
        	if (enrollmentDialogs.isInProgress())
        		return;
        	
        	Intent intent = new Intent();
            // Classes page in shopping cart mode ("SC"), beside "D" for drop and "S" for swap.
            intent.putExtra("com.readyeducation.class.enroll", "SC");
            String title = getString(R.string.shopping_car_enrollment_title);
            intent.putExtra("com.readyeducation.banner_title", title);
            openPage(new EnrollmentClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
        
        }  else if (id == R.id.popup_list_item_id) {
        	
        	// Drawer rows close the drawer first and then act on their tag. The tag holds the
        	// row's localized label, so it is compared with the same resource strings.
        	if (actionsView.isShowing())
        		actionsView.hide();
        	
        	String whatAction = (String) v.getTag();
        	
        	if (getString(R.string.drop_class_enrollment).equals(whatAction)) {
        		
        		Drop();
        		
        	} else if (getString(R.string.swap_class_enrollment).equals(whatAction)) {
        		
        		Intent intent = new Intent();
                intent.putExtra("com.readyeducation.class.enroll", "S");
                String title = getString(R.string.swap_enrollment_title);
                intent.putExtra("com.readyeducation.banner_title", title);
                openPage(new SwapClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
        	}
        }
	}

	@Override
	public boolean interceptBackButtonAction() {
		
		// Back closes an open drawer and is consumed; otherwise the base class decides.
		if (actionsView.isShowing()) {
			actionsView.hide();
			return true;
		}
		
		return super.interceptBackButtonAction();
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		
		return AnalyticsContext.ENROLLMENT_HOME;
	}
	
	
	public EnrollmentPage(MainViewController mainView) {
		// Opened with an empty parameter set.
		super(mainView,  new EnrollmentSubPageParams());
	}
	
	@Override
    protected int getLayoutID() {
		
        return R.layout.subpage_enrollment_home;
    }
	
}
