package com.jalladex.view.page.enrollment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.enrollment.widgets.EnrollmentIDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * An abstract enrollment page.
 */
abstract class AbstractEnrollmentSubPage<T extends AbstractEnrollmentSubPage.EnrollmentSubPageParams> extends SubPage {
	
	private final T mParams;

	AbstractEnrollmentSubPage(MainViewController mainView, T params) {
		super(mainView);
		mParams = params;
	}
	
	// Extras
	static final String EXTRA_BANNER_TITLE = "com.readyeducation.banner_title";
	static final String EXTRA_BANNER_SECOND_TITLE = "com.readyeducation.banner_secondtitle";
	static final String EXTRA_BANNER_THIRD_TITLE = "com.readyeducation.banner_thirdtitle";
	static final String EXTRA_URL = "com.readyeducation.web_url";
	static final String EXTRA_HTML_TEXT = "com.readyeducation.html_text";
	static final String EXTRA_SEARCHABLE_LIST = "com.readyeducation.searchablelist";
	static final String EXTRA_SELECTED_VALUE = "com.readyeducation.selectedvalue";
	
	/**
	 * Intent extra keys shared between enrollment pages.
	 */
	static final String EXTRA_CLASS_ACADCAREER = "com.readyeducation.class.acadCareer";
	static final String EXTRA_CLASS_TERM = "com.readyeducation.class.termNo";
	static final String EXTRA_CLASS_OBJECT = "com.readyeducation.class.object";
	static final String EXTRA_CLASS_ENROLL = "com.readyeducation.class.enroll";
	/**
	 * Record type values used by enrollment pages.
	 */
	static final String RECORDTYPE_AUTO ="AUTO";
	static final String RECORDTYPE_RELATED ="RELATED";
	static final String RECORDTYPE_COURSE ="COURSE";
	static final String RECORDTYPE_CLASS ="CLASS";
	
	// Access to associated enrollment data.
	EnrollmentDataCache enrollmentData;
	
	// Access to associated dialogs.
	EnrollmentIDialogs enrollmentDialogs;
	
	private View mContentView;
	
	Context parentContext;

	/**
	 * May return null when the params were built with a null intent.
	 */
	final Intent getIntent() {
		return mParams.getIntent();
	}

	final LayoutInflater getLayoutInflater() {
		return controller.getMainActivity().getLayoutInflater();
	}

	final Resources getResources() {
		return controller.getMainActivity().getResources();
	}

	final String getString(@StringRes int id) {
		return controller.getMainActivity().getString(id);
	}
	
	/**
	 * Find the class whose class number matches the related class number of the given class.
	 * 
	 * @param classes The classes to search.
	 * @param ec The class whose related class is wanted.
	 * @return The related class, or null if none.
	 */
	@Nullable
	EnrollmentClass getRelatedClass(@NonNull List<EnrollmentClass> classes, @NonNull EnrollmentClass ec) {
		// Classes with no related class number have no related class.
		if (ec.relatedClassNo == null) {
			return null;
		}
		
		// The first class whose number matches wins; later duplicates are ignored.
		for (EnrollmentClass candidate : classes) {
			if (ec.relatedClassNo.equals(candidate.classNo)) {
				return candidate;
			}
		}
		return null;
	}
	
	/**
	 * Find the related class among the enrollments of the given term.
	 * 
	 * @param terms The term whose enrollments are searched.
	 * @param ec The class whose related class is wanted.
	 * @return The related class, or null if none.
	 */
	@Nullable
	EnrollmentClass getRelatedEnrollmentClass(@NonNull Terms terms, @NonNull EnrollmentClass ec) {
		if (ec.relatedClassNo == null) {
			return null;
		}
		return getRelatedClass(enrollmentData.getEnrollments(terms), ec);
	}
	
	/**
	 * Hide the keyboard.
	 */
	void hideKeyboard() {
		// Valid only after initComponentsImpl has set parentContext and mContentView.
		ViewUtils.hideKeyboard(parentContext, mContentView);
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	/**
	 * Final so every page goes through initComponentsImpl; subclasses override that method instead
	 * and should call super first, since it sets the shared fields.
	 */
	@Override
	protected final void initComponents(View contentView) {
		initComponentsImpl(contentView);
	}
	
	// Initialize the components.
	void initComponentsImpl(View contentView) {
		parentContext = controller.getMainActivity();
		mContentView = contentView; // Save the content view.
		enrollmentDialogs = new EnrollmentIDialogs(contentView);
		
		// Enrollment data is a single shared instance, so the term adapter built here is reused by
		// every enrollment page.
		enrollmentData = EnrollmentDataCache.getInstance();
		
		// The term adapter is built only once; later pages keep the existing one and its items.
		if (enrollmentData.termAdapter != null) {
			return;
		}
		
		//setup the term spinner. Put term adapter into data.
		enrollmentData.termAdapter = new ItemListAdapter<Terms>(parentContext, R.layout.component_enrollment_spinner_item) {
			/* (non-Javadoc)
			 * @see android.widget.BaseAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
			 */
			@Override
			public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				// Both the dropdown and the closed spinner show the term description in place of
				// the default item text.
				TextView tv = (TextView)super.getDropDownView(position, convertView, parent);
				
				Terms us = getItem(position);
				if (us != null) {
					tv.setText(us.TermDescr);
				}
				return tv;
			}
			
			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView)super.getItemView(position, convertView, parent);
				
				Terms us = getItem(position);
				if (us != null) {
					tv.setText(us.TermDescr);
				}
				
				return tv;
			}
	
		};
		
		enrollmentData.termAdapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);
	}
	
	/**
	 * An enrollment page closes alone: a page that opens the next one and then closes itself (the
	 * class details opening the co-requisites) leaves the new page open.
	 */
	@Override
	public boolean isApplyClosingToSubPages() {
		return false;
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// Back always closes this sub page and is reported as handled.
		closeSubPage();
		
		return true;
	}
	
	void unselect(@Nullable REAListView listview) {
		if (listview == null) {
			return;
		}
		
		// getChildAt only returns views that are currently on screen. Positions past the visible
		// rows give null and are skipped, so checks on off-screen rows are not cleared here.
		int num = listview.getCount();
		for (int i = 0; i < num; i++) {
			View view = listview.getChildAt(i);
			if (view == null) {
				continue;
			}
			
			// Remove check.
			RadioButton rb = (RadioButton) view.findViewById(R.id.enrollment_list_item_radio_button);
			if (rb == null || !rb.isChecked()) {
				continue;
			}
			
			// Only buttons tagged with a class are unchecked.
			EnrollmentClass ec = (EnrollmentClass)rb.getTag(R.id.enrollment_list_item_radio_button);
			if (ec == null) {
				continue;
			}
			
			rb.setChecked(false);
		}
	}
	
	/**
	 * Clears only the checked button whose tagged class number matches classNo, and stops at the
	 * first match.
	 */
	void unselect(@Nullable REAListView listview, @Nullable String classNo) {
		if (listview == null || classNo == null) {
			return;
		}
		
		int num = listview.getCount();
		for (int i = 0; i < num; i++) {
			View view = listview.getChildAt(i);
			if (view == null) {
				continue;
			}
			
			// Remove check.
			RadioButton rb = (RadioButton) view.findViewById(R.id.enrollment_list_item_radio_button);
			if (rb == null || !rb.isChecked()) {
				continue;
			}
			
			EnrollmentClass ec = (EnrollmentClass)rb.getTag(R.id.enrollment_list_item_radio_button);
			if (ec == null) {
				continue;
			}
			
			if (!classNo.equals(ec.classNo)) {
				continue;
			}
			
			rb.setChecked(false);
			break;
		}
	}
	
	/**
	 * Close the open enrollment sub pages until the sub page of the specified class is reached.
	 * 
	 * @param clazz class of the desired sub page.
	 */
	void viewParentSubPage(@NonNull Class<? extends AbstractEnrollmentSubPage> clazz) {
		List<BasePage> pagesList = new ArrayList<>(controller.getMainView().getPagesContainer().getPagesList());
		// The container lists its pages from the root up; they are walked from the top page down.
		Collections.reverse(pagesList);
		
		// The pages are walked from a copied array because closing pages changes the live list.
		// Closing stops at the first page of the wanted class, or at the first page that is not an
		// enrollment page. If neither is met, all pages in the list are closed.
		for (BasePage page : pagesList.toArray(new BasePage[]{})) {
			if (clazz.equals(page.getClass())) {
				// Class found.
				break;
			}
			
			if (!AbstractEnrollmentSubPage.class.isAssignableFrom(page.getClass())) {
				break;
			}
			
			page.closeSubPageWithoutAnimation();
		}
	}
	
	/**
	 * Determine if the class should be enrolled on the wait list. This is the case when
	 * wait-list seats are available, no enrollment seats are available and the class
	 * is not already enrolled.
	 * 
	 * @param ec The class to check. May be null.
	 * @return True for a wait-list enrollment, else false.
	 */
	static boolean isWaitListEnrollment(@Nullable EnrollmentClass ec) {
		if (ec == null) {
			return false;
		}
		
		String waitListAvail = ec.waitListAvail;
		String enrollmentAvail = ec.enrollmentAvail;
		String enrollmentStatus = ec.enrollmentStatus;
		// The status "E" counts as enrolled. Blank numeric fields count as 0, and non-numeric text
		// throws NumberFormatException. Example: waitListAvail "3", enrollmentAvail "0", status
		// "W" gives true.
		boolean isEnrolled = GeneralUtils.isBlank(enrollmentStatus) ? false:enrollmentStatus.equals("E");
		int waitListAvailInt = GeneralUtils.isBlank(waitListAvail) ? 0:Integer.parseInt(waitListAvail);
		int enrollmentAvailInt = GeneralUtils.isBlank(enrollmentAvail)? 0:Integer.parseInt(enrollmentAvail);
		if (waitListAvailInt > 0 && enrollmentAvailInt <= 0 && !isEnrolled) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Determine if the class is full while its wait list still has room. This is
	 * the case when the enrollment total is at least the enrollment cap and the
	 * wait-list total is below the wait-list cap.
	 * 
	 * @param ec The class to check.
	 * @return True when the class is full and the wait list is not, else false.
	 */
	static boolean isWaitingListClassFull(EnrollmentClass ec) {
		// Unlike the other checks, ec must not be null here.
		String enrollmentTotal = ec.enrollmentTotal;
		String enrollmentCap = ec.enrollmentCap;
		String waitListTotal = ec.waitListTotal;
		String waitListCap = ec.waitListCap;
		int enrollmentTotalInt = GeneralUtils.isBlank(enrollmentTotal)? 0:Integer.parseInt(enrollmentTotal);
		int enrollmentCapInt = GeneralUtils.isBlank(enrollmentCap)? 0:Integer.parseInt(enrollmentCap);
		int waitListTotalInt = GeneralUtils.isBlank(waitListTotal)? 0:Integer.parseInt(waitListTotal);
		int waitListCapInt = GeneralUtils.isBlank(waitListCap)? 0:Integer.parseInt(waitListCap);
		// Blank caps count as 0. So a class with no enrollment cap counts as full, and a blank
		// wait-list cap never has room. Example: total 30, cap 30, wait 2, wait cap 10 gives true.
		if (enrollmentTotalInt >= enrollmentCapInt && waitListTotalInt < waitListCapInt) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determine whether the class has room on its wait list. False when both the
	 * enrollment and the wait list are full.
	 * 
	 * @param ec The class to check. May be null.
	 * @return True whenever the wait-list total is below the wait-list cap, else false.
	 */
	static boolean isWaitlistClass(@Nullable EnrollmentClass ec) {
		if (ec == null) {
			return false;
		} 
		String enrollmentTotal = ec.enrollmentTotal;
		String enrollmentCap = ec.enrollmentCap;
		String waitListTotal = ec.waitListTotal;
		String waitListCap = ec.waitListCap;
		int enrollmentTotalInt = GeneralUtils.isBlank(enrollmentTotal)? 0:Integer.parseInt(enrollmentTotal);
		int enrollmentCapInt = GeneralUtils.isBlank(enrollmentCap)? 0:Integer.parseInt(enrollmentCap);
		int waitListTotalInt = GeneralUtils.isBlank(waitListTotal)? 0:Integer.parseInt(waitListTotal);
		int waitListCapInt = GeneralUtils.isBlank(waitListCap)? 0:Integer.parseInt(waitListCap);
		// Both enrollment and wait list are full.
		if (enrollmentTotalInt >= enrollmentCapInt && waitListTotalInt >= waitListCapInt) {
			return false;
		}
		// The class is full and its wait list has room.
		if (enrollmentTotalInt >= enrollmentCapInt && waitListTotalInt < waitListCapInt) {
			return true;
		}
		return false;
	}
	
	/**
	 * Do the drop activity. This operation drops the specified class from the student 
	 * enrollment list.
	 * 
	 * @param dropClass The class to drop. May not be null.
	 * @param searchClass Optional class whose class number is passed along with the drop. May be null.
	 * @param callback Callback for the drop result.
	 */
	void doDrop(	@NonNull EnrollmentClass dropClass, 
					@Nullable EnrollmentClass searchClass,
					@Nullable IAsyncCallback<EnrollStatus> callback) {
		// Drops the class under its own class number.
		doDrop(dropClass, dropClass.classNo, searchClass, callback);
	}
	
	/**
	 * Do the drop activity. This operation drops the specified class from the student 
	 * enrollment list.
	 * 
	 * @param dropClass The class to drop. May not be null.
	 * @param dropClassNo Class number to drop. May not be null.
	 * @param searchClass Optional class whose class number is passed along with the drop. May be null.
	 * @param callback Callback for the drop result.
	 */
	void doDrop(	@NonNull EnrollmentClass dropClass,  
				@NonNull String dropClassNo, 
				@Nullable EnrollmentClass searchClass,
				@Nullable IAsyncCallback<EnrollStatus> callback) {

		// Call the drop, and then retrieve the results.
		Future<EnrollStatus> statusHandle = MWAPIEnrollment.callDrop(
				enrollmentData.url, 
				dropClass.institution, 
				dropClass.termNo,
				dropClassNo,
				(searchClass == null) ? null:searchClass.classNo);

		// The callback gets onBegin first, then onComplete on the UI thread with the status. The
		// status is null if the future failed.
		new HandleResourceAsync<EnrollStatus>(statusHandle, callback).executeOnExecutor(ThreadPool.getExecutor());				
	}

	
	/**
	 * Do the enroll activity. This operation enrolls the specified class on the student 
	 * enrollment list.
	 * 
	 * @param enrollClass The class to enroll. May not be null.
	 * @param classNo The class number to enroll. May not be null.
	 * @param waitlisted Will enroll this class as waitlist. Else will enroll this actual class.
	 * @param searchClass Optional class whose class number is passed along with the enroll. May be null.
	 * @param callback Callback for the enroll result.
	 */
	void doEnroll(	@NonNull EnrollmentClass enrollClass, 
					@NonNull String classNo, 
					boolean waitlisted, 
					@Nullable EnrollmentClass searchClass,
					@Nullable IAsyncCallback<EnrollStatus> callback) {
		
		String url = enrollmentData.url;
		// Without an enroll url the callback is completed with null at once, with no onBegin and
		// no request.
		if (url == null) {
			// No enroll url.
			if (callback != null) {
				callback.onComplete(null);
			}
			return; 
		}
		
		// Call the enroll, and then retrieve the results.
		Future<EnrollStatus> statusHandle = MWAPIEnrollment.callEnroll(
				url, 
				enrollClass.institution, 
				enrollClass.termNo,
				classNo,
				waitlisted,
				(searchClass == null) ? null:searchClass.classNo);
	
		new HandleResourceAsync<EnrollStatus>(statusHandle, callback).executeOnExecutor(ThreadPool.getExecutor());
	}
	
	/**
	 * Do the enroll activity. This operation enrolls the specified class on the student 
	 * enrollment list.
	 * 
	 * @param enrollClass The class to enroll. May not be null.
	 * @param waitlist Will enroll this class as waitlist. Else will enroll this actual class.
	 * @param searchClass Optional class whose class number is passed along with the enroll. May be null.
	 * @param callback Callback for the enroll result.
	 */
	void doEnroll(	@NonNull EnrollmentClass enrollClass, 
					boolean waitlist, 
					@Nullable EnrollmentClass searchClass,
					@Nullable IAsyncCallback<EnrollStatus> callback) {
		
		doEnroll(enrollClass, enrollClass.classNo, waitlist, searchClass, callback);
	}
	
	/**
	 * Do the enroll activity. This operation enrolls the specified class on the student 
	 * enrollment list.
	 * 
	 * @param searchClass The class to enroll. May not be null.
	 * @param waitlist Will enroll this class as waitlist. Else will enroll this actual class.
	 * @param callback Callback for the enroll result.
	 */
	void doEnroll(	@NonNull EnrollmentClass searchClass, 
					boolean waitlist,
					@Nullable IAsyncCallback<EnrollStatus> callback) {
		
		// Enrolls with no search class.
		doEnroll(searchClass, waitlist, null, callback);
	}
	
	/**
	 * Do a search activity using the stored search criteria. This operation
	 * retrieves the class list from the search results.
	 * 
	 * @param callback Callback for the search results.
	 */
	void doSearch(@Nullable IAsyncCallback<List<EnrollmentClass>> callback) {
		doSearch(enrollmentData.searchCriteria, callback);
	}
	
	/**
	 * Do a search activity. This operation retrieves the class list 
	 * from the first page of the search results.
	 * 
	 * @param searchCriteria The search criteria to use.
	 * @param callback Callback for the search results.
	 */
	void doSearch(	@NonNull JSONObject searchCriteria,
					@Nullable final IAsyncCallback<List<EnrollmentClass>> callback) {
		
		// Only the first page of search results is requested, and only the class list of the
		// result tuple is kept.
		final Future<Pair<List<EnrollmentClass>, EnrollmentClass.MetaData>> future = 
				MWAPIEnrollment.callSearch(enrollmentData.url, searchCriteria, 1);	
				
		ThreadPool<List<EnrollmentClass>> threadPool = new ThreadPool<>();
		Future<List<EnrollmentClass>> criteriaFuture = 
				threadPool.schedule(new Callable<List<EnrollmentClass>>() {
			@Override
			public List<EnrollmentClass> call() {
				// Any failure, or a null tuple, gives a null list, so callers must handle null as
				// well as empty.
				try {
					Pair<List<EnrollmentClass>, EnrollmentClass.MetaData> result = future.get();

					if (result != null) {
						return result.getFirst();
					}
				} catch (Exception e) {
					e.printStackTrace();	
				}
				return null;
			}
		});
		
		new HandleListAsync<EnrollmentClass>(criteriaFuture, callback).executeOnExecutor(ThreadPool.getExecutor());
	}
	
	/**
	 * Update the standard header. This function updates the generic header 
	 * with the appropriate string for the title. It also sets the click 
	 * listener on the navigation bar to the specified click listener. Set 
	 * to null if not wanted.
	 * 
	 * @param title The string to use for the title.
	 * @param clickListener  The click listener. May be null.
	 */
	void doStandardHeader(String title, View.OnClickListener clickListener) {
		// Throws if the layout has no header title or navigation view. A null listener clears the
		// click handler.
		TextView headerTitle = (TextView) findViewById(R.id.header_title_id);
		headerTitle.setText(title);
		View button = findViewById(R.id.action_header_navigation_id);
		button.setOnClickListener(clickListener);
	}

	/**
	 * Waits on the future off the UI thread, then reports the list to the optional callback on the
	 * UI thread. Exceptions give a null result.
	 */
	static class HandleListAsync<T extends AbstractMWResource> extends AsyncTask<Void, Void, List<T>> {
		private final IAsyncCallback<List<T>> mCallback;
		private final Future<List<T>> mFuture;
		
		HandleListAsync(@NonNull Future<List<T>> future, @Nullable IAsyncCallback<List<T>> callback) {
			mFuture = future;
			mCallback = callback;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected List<T> doInBackground(Void... arg0) {
			try {
				return mFuture.get();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(List<T> result) {			
			if (mCallback != null) {
				mCallback.onComplete(result);
			}
		}		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if (mCallback != null) {
				mCallback.onBegin();
			}
		}
	}

	/**
	 * Same as HandleListAsync for a single resource: a failure from the future is reported as
	 * null.
	 */
	static class HandleResourceAsync<T extends AbstractMWResource> extends AsyncTask<Void, Void, T> {
		private final IAsyncCallback<T> mCallback;
		private final Future<T> mFuture;
		
		HandleResourceAsync(@NonNull Future<T> future, @Nullable IAsyncCallback<T> callback) {
			mFuture = future;
			mCallback = callback;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected T doInBackground(Void... arg0) {
			try {
				return mFuture.get();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(T result) {			
			if (mCallback != null) {
				mCallback.onComplete(result);
			}
		}		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if (mCallback != null) {
				mCallback.onBegin();
			}
		}
	}
	
	/**
	 * The default enrollment subpage params.
	 */
	public static class EnrollmentSubPageParams {
		@Nullable
		final Intent mIntent;
		
		/**
		 * The default params carry an empty intent, so getIntent is not null in that case.
		 */
		EnrollmentSubPageParams() {
			this(new Intent());
		}
		
		EnrollmentSubPageParams(@Nullable Intent intent) {
			mIntent = intent;
		}
		
		@Nullable 
		Intent getIntent() {
			return mIntent;
		}
	}
}
