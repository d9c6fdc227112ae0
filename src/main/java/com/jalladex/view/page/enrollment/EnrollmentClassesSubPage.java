/*
 * Shows the user's classes for a term, either the current enrollment list or the shopping cart,
 * and lets the user pick one or several rows to enroll, drop or remove from the cart. Lists are
 * loaded through enrollmentData pull calls or MWAPIEnrollment futures run on the shared thread
 * pool. Each load has an IAsyncCallback whose onBegin clears the rows and shows progress, and
 * whose onComplete rebuilds the adapter rows. Row radio buttons fill classesSelected, and onClick
 * sends the header buttons either to single-class flows (confirmation, detail fetch, then the
 * inherited doEnroll or doDrop) or to one comma-joined multi-class request. mActionPopup holds the
 * one dialog being tracked, and each confirmation listener acts only while the clicked dialog is
 * still that one.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * Handles its own header and action buttons and the term spinner: every button press goes through
 * onClick and every term change through onItemSelected.
 */
class EnrollmentClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemSelectedListener
{

	// Layouts
	private LinearLayout courseDetailEmptyLayout;
	/**
	 * Bound to mClassesListAdapter, and also handed to the inherited unselect overload when a row
	 * is deselected.
	 */
	private REAListView mClassesListView;

	/**
	 * The dialog this page last put on screen. Each progress, prompt or warning replaces it, and
	 * it is set to null when a task completes or a confirmation is answered; the listeners compare
	 * the clicked dialog against it.
	 */
	private Dialog mActionPopup;
	/**
	 * Holds one UIBEnrollmentClassListItem.Params per row, filled by the two list completions and
	 * cleared by the two list begin methods.
	 */
	private UIBlocksAdapter mClassesListAdapter;
	/**
	 * Navigator view that setActionsVisibility animates in and out.
	 */
	private View mActionContainer;

	private SpinnerWithTextViewAttributes mTermSpinner;
	/**
	 * False until the spinner's first onItemSelected call, so that first callback only sets the
	 * flag and does not reload the cart.
	 */
	private boolean spinneractive;

	/**
	 * Classes backing the current rows, in adapter order. It is cleared together with the adapter
	 * and searched by getRelatedClass to find a co-requisite partner.
	 */
	private final List<EnrollmentClass> mEnrollmentClassList = new ArrayList<EnrollmentClass>();
	/**
	 * Checked rows keyed by classNo, so picking the same class twice keeps a single entry. The
	 * radio handlers keep it holding either one co-requisite class alone or any number of ordinary
	 * classes.
	 */
	private final Map<String, EnrollmentClass> classesSelected = new HashMap<String, EnrollmentClass>();

	/**
	 * Both flags come from the single enroll-mode string in initComponentsImpl, D for drop and SC
	 * for cart, so at most one of them is true.
	 */
	private boolean mDropAction;
	private boolean mShoppingCartAction;
	/**
	 * True only while acknowledge runs after a successful single cart removal.
	 */
	private boolean mDeleteSCAction;
	/**
	 * Whether the single-class enroll in progress targets a waitlist. doEnroll sets it, and
	 * enrollTaskBegin reads it to word the progress message.
	 */
	private boolean mWaitlist;

	EnrollmentClassesSubPage(MainViewController context, EnrollmentSubPageParams params)
	{
		super(context, params);
	}

	/**
	 * Opens the detail page to confirm a finished action on enrollmentData.selectedClass, and does
	 * nothing when no class is selected. The mode is SD on the drop screen, SDSC while
	 * mDeleteSCAction is set and SA otherwise. htmlText is passed on so the detail page knows how
	 * to show the server text.
	 */
	private void acknowledge(boolean htmlText)
	{
		if(enrollmentData.selectedClass != null)
		{
			String classEnrollMode = "SA";
			if(mDropAction ) classEnrollMode = "SD";
			else if(mDeleteSCAction) classEnrollMode = "SDSC";
			Intent paramIntent2detail = new Intent();
			paramIntent2detail.putExtra("com.readyeducation.class.enroll", classEnrollMode);
			paramIntent2detail.putExtra("com.readyeducation.html_text", htmlText);
			openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(paramIntent2detail)));
		}
	}

	/**
	 * Completes the detail fetch started by the enroll button. The first returned class replaces
	 * the selection so doEnroll works on fresh fields. When the list is null or empty the earlier
	 * selection is kept and the enroll still goes ahead.
	 */
	private void classDetailTaskComplete(@Nullable List<EnrollmentClass> enrollmentClassList)
	{
		enrollmentDialogs.progress(false);
		if (enrollmentClassList != null && !enrollmentClassList.isEmpty())
			enrollmentData.selectedClass = enrollmentClassList.get(0);
		doEnroll();
	}

	/**
	 * Runs after a successful single enroll and removes that class from the cart, but only when
	 * the configuration has a shopping cart. The career code falls back to the spinner term's code
	 * when the class has none. The completion passes silent=true, so only the progress dialog
	 * closes; no message or list refresh follows.
	 */
	private void deleteFromShoppingCart()
	{
		if (enrollmentData.selectedClass != null && enrollmentData.configData.shoppingCart)
		{
			String acadCareer = enrollmentData.selectedClass.acadCareer;
			if (GeneralUtils.isBlank(acadCareer))
			{
				Terms terms = (Terms) mTermSpinner.getSelectedItem();
				if (terms != null)
					acadCareer = terms.AcadCareer;
			}
			Future condsFuture = MWAPIEnrollment.callShoppingCartDrop(enrollmentData.url, enrollmentData.selectedClass.institution, enrollmentData.selectedClass.termNo, enrollmentData.selectedClass.classNo, acadCareer);

			new AbstractEnrollmentSubPage.HandleResourceAsync<EnrollStatus>(condsFuture, new IAsyncCallback<EnrollStatus>()
			{
				public void onBegin() { removeShoppingCartBegin(enrollmentData.selectedClass); }
				public void onComplete(EnrollStatus result) { removeShoppingCartComplete(enrollmentData.selectedClass, result, true); }

			}).executeOnExecutor(ThreadPool.getExecutor(), new Void[]{});
		}
	}

	/**
	 * Replaces any showing dialog with a one-button prompt. Pressing OK runs editPopupListener,
	 * which reloads the list for the current mode.
	 */
	private void displayResult(String msg)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = enrollmentDialogs.prompt(parentContext, msg, getString(R.string.ok), null, editPopupListener);
		mActionPopup.show();
	}

	/**
	 * Shows an information dialog and closes it 4500 ms later from a Timer task; the task cancels
	 * its timer after its single run.
	 */
	private void displayWarning(String statement)
	{
		mActionPopup = enrollmentDialogs.information(parentContext, statement);
		mActionPopup.show();

		Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			public void run()
			{
				if (mActionPopup != null) mActionPopup.dismiss();
				t.cancel();
			}
		}, 4500);
	}

	/**
	 * Asks the user to confirm dropping the single selected class. When the class has a related
	 * class number, both titles are listed and the co-requisite listener drops them together. If
	 * that partner is not in mEnrollmentClassList, the method returns and no dialog appears.
	 */
	private void doClassDrop()
	{
		Dialog dialogPopup;

		if (!GeneralUtils.isBlank(enrollmentData.selectedClass.relatedClassNo))
		{
			EnrollmentClass related = getRelatedClass(mEnrollmentClassList, enrollmentData.selectedClass);
			if (related == null) return;

			// Titles of more than three words are cut to the first three words plus the section,
			// or plus the fourth word when the section is null. For example, "AB 100 LEC 01 Intro"
			// with section "02" gives "AB 100 LEC 02". Titles of three words or fewer are used
			// whole.
			String[] selectedClass = enrollmentData.selectedClass.classTitle.split(" ");
			String classSection = enrollmentData.selectedClass.classSection;
			String selectedStr = (selectedClass.length > 3 ? (selectedClass[0] + " " + selectedClass[1] + " " + selectedClass[2] + " " + (classSection == null ? selectedClass[3] : classSection)) : enrollmentData.selectedClass.classTitle);

			String[] relatedClass = related.classTitle.split(" ");
			String relatedSection = related.classSection;
			String relatedStr = (relatedClass.length > 3 ? (relatedClass[0] + " " + relatedClass[1] + " " + relatedClass[2] + " " + (relatedSection == null ? relatedClass[3] : relatedSection)) : related.classTitle);

			String message = getString(R.string.coreq_drop_warning_msg) + "    " + selectedStr + "\n    " + relatedStr;
			dialogPopup = enrollmentDialogs.prompt(parentContext, message, getString(R.string.yes), getString(R.string.no), confirmationCoReqDropPopupListener);
		}
		else
		{
			String message = getString(R.string.drop_warning_msg) + " " + enrollmentData.selectedClass.classTitle;
			dialogPopup = enrollmentDialogs.prompt(parentContext, message+"?", getString(R.string.yes), getString(R.string.no), confirmationDropPopupListener);
		}

		mActionPopup = dialogPopup;
		mActionPopup.show();
	}

	/**
	 * Decides whether the selected class can be enrolled directly or needs the co-requisite page.
	 * Four flags record which kinds of linked records exist. If all are zero the class is enrolled
	 * through the inherited doEnroll with mWaitlist; if any is set, CoreqClassesSubPage opens
	 * instead. Exceptions are only printed and leave the page as it is.
	 */
	private void doClassEnroll()
	{
		try
		{
			if (enrollmentData.selectedClass != null)
			{
				int mCoreqClasses = 0;
				int mCoreqLabs = 0;
				int mLoopClass = 0;
				int mLoopAuto = 0;

				String mRelatedClass = enrollmentData.selectedClass.hasRelatedEnrollClasses;
				String mAutoEnroll = enrollmentData.selectedClass.autoEnrollEnabled;

				// The record list is scanned when there is no related class number, or when
				// auto-enroll is blank but the related flag is set. Otherwise the two Y flags
				// alone decide, and auto-enroll takes precedence.
				if (GeneralUtils.isBlank(enrollmentData.selectedClass.relatedClassNo) || 
						(GeneralUtils.isBlank(mAutoEnroll) && !GeneralUtils.isBlank(mRelatedClass)))
				{
					List<ClassAutoEnrollList> classAutoEnroll = enrollmentData.selectedClass.classAutoEnrollList;
					if (classAutoEnroll != null)
					{
						for (ClassAutoEnrollList classAuto : classAutoEnroll)
						{
							String rectype = classAuto.recordType;
							// Types match ignoring case. Blank and unknown types set nothing, and
							// a repeated type only sets the same flag again.
							if (GeneralUtils.isBlank(rectype)) continue;

							if (rectype.equalsIgnoreCase("AUTO")) mLoopAuto = 1;
							else if (rectype.equalsIgnoreCase("COURSE")) mCoreqClasses = 1;
							else if (rectype.equalsIgnoreCase("CLASS")) mLoopClass = 1;
							else if (rectype.equalsIgnoreCase("RELATED")) mCoreqLabs = 1;
						}
					}
				}
				else
				{
					if ("Y".equals(mAutoEnroll)) mLoopAuto = 1;
					else if ("Y".equals(mRelatedClass)) mCoreqLabs = 1;
				}

				if (mCoreqClasses == 0 && mLoopClass == 0 && mCoreqLabs == 0 && mLoopAuto == 0)
				{
					doEnroll(enrollmentData.selectedClass, mWaitlist, new IAsyncCallback<EnrollStatus>()
					{
						public void onBegin() { enrollTaskBegin(enrollmentData.selectedClass); }
						public void onComplete(EnrollStatus result) { enrollTaskComplete(enrollmentData.selectedClass, result); }
					});
				}
				else
				{
					Intent paramIntent2detail = new Intent();
					paramIntent2detail.putExtra("com.readyeducation.class.enroll", "A");

					String banner_thirdtitle; 
					// Lab or auto-enroll links get the multi-component banner texts; COURSE or
					// CLASS links alone get the co-requisite texts.
					if (mCoreqLabs == 1 || mLoopAuto == 1)
					{
						paramIntent2detail.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
						paramIntent2detail.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_course_mcomponents));
						banner_thirdtitle = getString(R.string.enroll_low_msg_course_mcomponents);
					}
					else
					{
						paramIntent2detail.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
						paramIntent2detail.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_all_corequisites));
						banner_thirdtitle = getString(R.string.coreq_search_result_statement);
					}
					paramIntent2detail.putExtra("com.readyeducation.banner_thirdtitle", banner_thirdtitle);
					openPage(new CoreqClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(paramIntent2detail)));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Single-enroll step that follows the detail fetch. A relatedCount above one blocks the
	 * request with a restriction message: "2" blocks, while "1" or an unparsable value such as "x"
	 * (read as 0) does not. A waitlist enroll that isWaitingListClassFull also reports asks for
	 * confirmation, and confirmationEnrollPopupListener then calls doClassEnroll with mWaitlist
	 * still true. In every other case mWaitlist is cleared before enrolling.
	 */
	private void doEnroll()
	{
		mWaitlist = isWaitListEnrollment(enrollmentData.selectedClass);
		// Check if more than 1 course related to this course
		int mMultipleCoursesRelated = 0;
		String relatedCount = enrollmentData.selectedClass.relatedCount;

		// Check if the class has more than one related class
		if (!GeneralUtils.isBlank(relatedCount))
		{
			int count = 0;
			try
			{
				count = Integer.parseInt(relatedCount);
			}catch(NumberFormatException nfe){}
			if (count > 1) mMultipleCoursesRelated = 1;
		}

		if (mMultipleCoursesRelated != 0) displayResult(getString(R.string.two_coreq_restriction_msg));
		else if(mWaitlist && isWaitingListClassFull(enrollmentData.selectedClass))
		{
			// Waitlist confirmation
			Dialog dialogPopup = enrollmentDialogs.prompt(parentContext, enrollmentData.selectedClass.classTitle + " "+getString(R.string.waiting_confirmation_msg) +"?", getString(R.string.yes), getString(R.string.no), confirmationEnrollPopupListener);
			mActionPopup = dialogPopup;
			mActionPopup.show();
		}
		else
		{
			mWaitlist = false;
			doClassEnroll();
		}
	}

	/**
	 * Sends one drop request for every selected class, with their numbers joined by commas. For
	 * example, keys 101 and 205 give "101,205" in the map's iteration order. The last entry
	 * iterated is the reference class and supplies the term that the completion resets. With an
	 * empty selection nothing is sent.
	 */
	private void doMultiClassDrop()
	{
		StringBuilder classNos = new StringBuilder();
		EnrollmentClass multiClass = null;
		try
		{
			for (Map.Entry<String, EnrollmentClass> entry:classesSelected.entrySet())
			{
				if (classNos.length()>0) classNos.append(",");
				classNos.append(entry.getKey());
				multiClass = entry.getValue();
			}
			if (multiClass != null)
			{
				// Copied to a final local so the anonymous callback can read it.
				final String termNo = multiClass.termNo;

				doDrop(multiClass, classNos.toString(), null, new IAsyncCallback<EnrollStatus>()
				{
					public void onBegin() { multiDropTaskBegin(); }
					public void onComplete(EnrollStatus result) { multiDropTaskComplete(termNo, result); }
				});
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Joins the selection the same way as doMultiClassDrop, but for an enroll. A local flag
	 * becomes true if any selected class is a waitlist enrollment, and that flag is sent for the
	 * whole batch. The field of the same name is left unchanged.
	 */
	private void doMultiEnroll()
	{
		StringBuilder classNos = new StringBuilder();
		EnrollmentClass multiClass = null;
		boolean mWaitlist = false;
		try
		{
			for (Map.Entry<String, EnrollmentClass> entry:classesSelected.entrySet())
			{
				if (classNos.length()>0) classNos.append(",");
				classNos.append(entry.getKey());
				multiClass = entry.getValue();

				if(isWaitListEnrollment(multiClass)) mWaitlist = true;
			}

			if (multiClass != null)
			{
				final String termNo = multiClass.termNo;

				doEnroll(multiClass, classNos.toString(), mWaitlist, null, new IAsyncCallback<EnrollStatus>()
				{
					public void onBegin() { multiEnrollTaskBegin(); }
					public void onComplete(EnrollStatus result){ multiEnrollTaskComplete(termNo, result); }
				});
			}
		}
		catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Removes all selected classes from the cart in one call using the comma-joined numbers.
	 * Institution, term and career come from the last entry iterated, and the career falls back to
	 * the spinner term's career when blank.
	 */
	private void doMultiShoppingCartDrop()
	{
		StringBuilder classNos = new StringBuilder();
		EnrollmentClass refClass = null;
		for (Map.Entry<String, EnrollmentClass> entry : classesSelected.entrySet())
		{
			if (classNos.length() > 0) classNos.append(",");
			classNos.append(entry.getKey());
			refClass = entry.getValue();
		}

		if (refClass != null)
		{
			String acadCareer = refClass.acadCareer;
			if (GeneralUtils.isBlank(acadCareer))
			{
				Terms terms = (Terms) mTermSpinner.getSelectedItem();
				if (terms != null) acadCareer = terms.AcadCareer;
			}
			Future condsFuture = MWAPIEnrollment.callShoppingCartDrop(enrollmentData.url, refClass.institution, refClass.termNo, classNos.toString(), acadCareer); 

			new AbstractEnrollmentSubPage.HandleResourceAsync<EnrollStatus>(condsFuture, new IAsyncCallback<EnrollStatus>()
			{
				public void onBegin() { multiRemoveShoppingCartBegin(); }
				public void onComplete(EnrollStatus result) { multiRemoveShoppingCartComplete(result); }

			}).executeOnExecutor(ThreadPool.getExecutor(), new Void[]{});
		}
	}   

	/**
	 * Progress dialog naming the class; dropTaskComplete dismisses it through mActionPopup.
	 */
	private void dropTaskBegin(@NonNull EnrollmentClass enrollmentClass)
	{
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), getString(R.string.enrollment_dropping_msg)+" "+enrollmentClass.classTitle);
		mActionPopup.show();
	}

	/**
	 * A null result means no status came back and shows the network toast. Code "0" discards the
	 * cached enrollments for the class's term, reloads the list and opens the confirmation page;
	 * any other code shows the server message. The selection is cleared in every case so the radio
	 * buttons reset when the rows are redrawn.
	 */
	private void dropTaskComplete(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = null;

		if (result == null) Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			String responseCode = result.responseCode;
			if ("0".equals(responseCode))
			{
				enrollmentData.resetEnrollments(enrollmentClass.termNo);
				refreshEnrollmentList(true);
				acknowledge(false);
			}
			else displayResult(getString(R.string.drop_error_msg) + " " + enrollmentClass.classTitle + " : " + result.responseMessage);
		}
		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();
	}

	/**
	 * The progress text names the class and is worded as a waitlist add when mWaitlist is set.
	 */
	private void enrollTaskBegin(@NonNull EnrollmentClass enrollmentClass)
	{
		// Creating a popup
		String message = getString(R.string.enrollment_adding_msg) + " " + enrollmentClass.classTitle; 
		if(mWaitlist) message = getString(R.string.waiting_adding_msg) + " " + enrollmentClass.classTitle + " waitlist"; 
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * Codes "0" and "201" both count as success, and "201" also tells the detail page the text is
	 * HTML. On success the term's cache is reset, the cart removal starts in the background and
	 * the confirmation page opens straight away without waiting for it. On failure the message is
	 * appended to the error text, and if it could not be read the text "null" appears.
	 */
	private void enrollTaskComplete(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = null;

		if (result == null) Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			String responseCode = result.responseCode;
			String responseMessage = null;
			try
			{
				responseMessage = result.responseMessage;
			} catch (Exception e) {}
			boolean htmlText = "201".equals(responseCode);

			if("0".equals(responseCode) || htmlText)
			{
				enrollmentData.resetEnrollments(enrollmentClass.termNo);
				deleteFromShoppingCart();
				acknowledge(htmlText);
			}
			else displayResult(getString(R.string.add_error_msg)+" "+enrollmentClass.classTitle+" : "+responseMessage);
		}
		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one row per returned class, in order, adding each class to both mEnrollmentClassList
	 * and the adapter so the two stay aligned. A null or empty list shows the empty layout
	 * instead. Dynamic fields come from the configuration's DefaultList when a configuration
	 * exists.
	 */
	private void enrollentListTaskComplete(@Nullable List<EnrollmentClass> enrollmentClassList)
	{
		enrollmentDialogs.progress(false);

		if (enrollmentClassList != null && !enrollmentClassList.isEmpty())
		{
			MainActivity mainActivity = controller.getMainActivity();

			List dynamicFields = enrollmentData.configData == null? null : enrollmentData.configData.DefaultList;

			for(final EnrollmentClass enrollmentClass : enrollmentClassList)
			{
				UIBEnrollmentClassListItem.Params paramsRow = new UIBEnrollmentClassListItem.Params(mainActivity).setEnrollment(enrollmentClass).setDynamicFields(dynamicFields).setRadioButtonVisible(true)
						.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							// Tapping a row opens the detail page. On the drop screen it passes
							// mode D, plus the related class's string form when one is found;
							// otherwise it passes mode A.
							public void onClickImpl(View v, ClickCallback listenerCallback)
							{
								enrollmentData.selectedClass = enrollmentClass;
								Intent paramIntent = new Intent();
								if(mDropAction)
								{
									paramIntent.putExtra("com.readyeducation.class.enroll", "D");
									EnrollmentClass relatedClass = getRelatedClass(mEnrollmentClassList, enrollmentData.selectedClass);
									if (relatedClass != null)
										paramIntent.putExtra("com.readyeducation.class.object", relatedClass.toString());
								}
								else paramIntent.putExtra("com.readyeducation.class.enroll", "A");
								openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(paramIntent)));
							}})
						.setRadioButtonOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							// Toggles the class in classesSelected and enforces that a
							// co-requisite class is only selected alone. With nothing selected,
							// any class is added. With {A} where A is co-requisite, adding B is
							// refused with a warning. With ordinary {B, C}, a co-requisite D is
							// refused but an ordinary E is added. The action bar is then shown or
							// hidden depending on whether anything remains selected.
							public void onClickImpl(View v, ClickCallback listenerCallback)
							{
								String statement = getString(R.string.multi_enroll_warning_statement);
								if(mDropAction) statement = getString(R.string.multi_drop_warning_statement);
								if (classesSelected.containsKey(enrollmentClass.classNo))
								{
									unselect(enrollmentClass.classNo);
								}
								else if(isCoreqClass(enrollmentClass))
								{
									if (classesSelected.isEmpty())
									{
										classesSelected.put(enrollmentClass.classNo, enrollmentClass);
									}
									else
									{
										// The refused class was never put in the map; unselect
										// still resets its row through the inherited overload.
										unselect(enrollmentClass.classNo);
										displayWarning(statement);
									}
								}
								else
								{
									// Under the selection rule, a size of 0 or of 2 and above can
									// only hold ordinary classes, so only a single earlier entry
									// needs checking.
									if (classesSelected.size() != 1)
									{
										classesSelected.put(enrollmentClass.classNo, enrollmentClass);
									}
									else
									{
										Map.Entry<String, EnrollmentClass> entry = classesSelected.entrySet().iterator().next();
										EnrollmentClass previousClass = entry.getValue();
										if (!isCoreqClass(previousClass))
										{
											classesSelected.put(enrollmentClass.classNo, enrollmentClass);
										}
										else
										{
											String msg = getString(R.string.multi_coreq_enroll_warning_statement);
											if(mDropAction) msg = getString(R.string.multi_coreq_drop_warning_statement);
											unselect(enrollmentClass.classNo);
											displayWarning(msg);
										}
									}
								}
								setActionsVisibility(!classesSelected.isEmpty());
							}});

				mEnrollmentClassList.add(enrollmentClass);
				mClassesListAdapter.add(paramsRow);
			}
			mClassesListAdapter.notifyDataSetChanged();
		}
		else courseDetailEmptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the rows and the backing list before a reload so the completion starts empty. Unlike
	 * shoppingCartListTaskBegin, it leaves the selection as it is.
	 */
	private void enrollmenListTaskBegin()
	{
		courseDetailEmptyLayout.setVisibility(View.GONE);
		enrollmentDialogs.progress(true);
		mEnrollmentClassList.clear();
		mClassesListAdapter.clear();
	}

	/**
	 * Example: prefix "Failed" with message "Closed" gives "Failed\nClosed\n", and a null message
	 * gives "Failed\n". Callers pass a result they have already checked for null.
	 */
	private String getErrorMessage(EnrollStatus result, String errorMsg)
	{
		StringBuilder msg = new StringBuilder(errorMsg);
		msg.append("\n");
		if (result.responseMessage != null)
		{
			msg.append(result.responseMessage);
			msg.append("\n");
		}
		return msg.toString();
	}

	/**
	 * Joins the selected titles with a comma and newline, in map order. The multi completions call
	 * it before clearing the selection, so it lists the classes just processed.
	 */
	private String getMultiClassesNames()
	{
		StringBuilder classNames = new StringBuilder();
		try
		{
			for (Map.Entry<String, EnrollmentClass> entry:classesSelected.entrySet())
			{
				if (classNames.length() > 0) classNames.append(",\n");
				EnrollmentClass enrollClass = entry.getValue();
				classNames.append(enrollClass.classTitle);
			}
		}
		catch(Exception e){ e.printStackTrace(); }
		return classNames.toString();
	}

	/**
	 * A class is co-requisite only when its auto-enroll list is non-empty and either flag contains
	 * a Y anywhere. So "Y" and "NY" both match, while a null or empty list always gives false.
	 */
	private boolean isCoreqClass(EnrollmentClass enrollClass)
	{
		boolean mIsCoreqClass = false;
		List<ClassAutoEnrollList> autoEnrollList = enrollClass.classAutoEnrollList; 
		if (autoEnrollList != null && !autoEnrollList.isEmpty())
		{
			String hasAutoEnroll = enrollClass.hasAutoEnroll;
			String hasRelatedClass = enrollClass.hasRelatedEnrollClasses;
			if ((!GeneralUtils.isBlank(hasAutoEnroll) && hasAutoEnroll.contains("Y")) || (!GeneralUtils.isBlank(hasRelatedClass) && hasRelatedClass.contains("Y")))
				mIsCoreqClass = true;
		}
		return mIsCoreqClass;
	}

	/**
	 * Progress dialog for the batch drop; multiDropTaskComplete dismisses it.
	 */
	private void multiDropTaskBegin()
	{
		String message = getString(R.string.multi_enrollment_drop_msg);
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * On "0", resets the captured term's cache and lists the dropped titles; otherwise it shows
	 * the server error. Pressing OK on the result dialog reloads the list through
	 * editPopupListener.
	 */
	private void multiDropTaskComplete(@NonNull String termNo, @Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = null;

		if (result == null) Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			String msg = "";
			String responseCode = result.responseCode;
			if("0".equals(responseCode))
			{
				enrollmentData.resetEnrollments(termNo);
				msg = getString(R.string.multi_drop_success_msg) + "\n" + getMultiClassesNames();
			}
			else msg = getErrorMessage(result, getString(R.string.multi_drop_error_msg));
			displayResult(msg);
		}
		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();
	}

	/**
	 * Progress dialog for the batch enroll; multiEnrollTaskComplete dismisses it.
	 */
	private void multiEnrollTaskBegin()
	{
		String message = getString(R.string.multi_enrollment_adding_msg);
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * Same as multiDropTaskComplete, except that "201" also counts as success; the HTML flag is
	 * not used further here.
	 */
	private void multiEnrollTaskComplete(@NonNull String termNo, @Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = null;

		if (result == null) Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			String responseCode = result.responseCode;
			String msg = "";
			boolean htmlText = "201".equals(responseCode);
			if("0".equals(responseCode) || htmlText)
			{
				enrollmentData.resetEnrollments(termNo);
				msg = getString(R.string.multi_add_success_msg) + "\n" + getMultiClassesNames();
			}
			else msg = getErrorMessage(result, getString(R.string.multi_add_error_msg));
			displayResult(msg);
		}
		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();
	}

	private void multiRemoveShoppingCartBegin()
	{
		String message = getString(R.string.multi_remove_shoppingcart_msg);
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * No cache is reset here; the cart reloads only when the result dialog's OK reaches
	 * refreshShoppingCart.
	 */
	private void multiRemoveShoppingCartComplete(@Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = null;

		if (result == null) Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			String msg = "";
			String responseCode = result.responseCode;
			if("0".equals(responseCode)) msg = getString(R.string.multi_drop_shoppingcart_success_msg) + "\n" + getMultiClassesNames();
			else msg = getErrorMessage(result, getString(R.string.multi_remove_error_msg));
			displayResult(msg);
		}
		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads enrollments for the spinner's term and does nothing when no term is selected. When
	 * forceRefresh is true it first calls resetEnrollments for that term.
	 */
	private void refreshEnrollmentList(boolean forceRefresh)
	{
		Terms term = (Terms) mTermSpinner.getSelectedItem();
		if(term == null) return;

		if(forceRefresh)
		{
			enrollmentData.resetEnrollments(term.TermNo);
		}

		enrollmentData.pullEnrollments(term.TermNo, new IAsyncCallback<List<EnrollmentClass>>()
		{
			public void onBegin() { enrollmenListTaskBegin(); }
			public void onComplete(List<EnrollmentClass> result) { enrollentListTaskComplete(result); }
		});
	}

	/**
	 * Loads the cart for the spinner's term through enrollmentData, with the same begin and
	 * complete handlers as a spinner change.
	 */
	private void refreshShoppingCart()
	{
		Terms terms = (Terms) mTermSpinner.getSelectedItem();
		if(terms != null)
		{
			enrollmentData.pullShoppingCart(terms.TermNo, new IAsyncCallback<List<EnrollmentClass>>()
			{
				public void onBegin() { shoppingCartListTaskBegin(); }
				public void onComplete(List<EnrollmentClass> result) { shoppingCartListTaskComplete(result); }
			});
		}
	}

	/**
	 * Progress dialog naming the class being removed from the cart.
	 */
	private void removeShoppingCartBegin(@NonNull EnrollmentClass selectedClass)
	{
		String message = getString(R.string.enrollment_remove_shoppingcart_msg)+" "+selectedClass.classTitle+" from Shopping Cart";
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * silent is true for the background removal after an enroll. In that case only the progress
	 * dialog closes, and enrollTaskComplete clears the selection. Otherwise "0" opens the
	 * confirmation page in SDSC mode, with the flag raised just for that call.
	 */
	private void removeShoppingCartComplete(@NonNull EnrollmentClass selectedClass, @Nullable EnrollStatus result, boolean silent)
	{
		if (mActionPopup != null && mActionPopup.isShowing()) mActionPopup.dismiss();
		mActionPopup = null;

		if (silent) return;

		if (result == null) Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		else
		{
			String responseCode = result.responseCode;
			String responseMessage = result.responseMessage;
			if("0".equals(responseCode))
			{
				mDeleteSCAction = true;
				acknowledge(false);
				mDeleteSCAction = false;
			}
			else displayResult(getString(R.string.drop_error_msg)+" "+selectedClass.classTitle+" : "+responseMessage);
		}

		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();
	}

	/**
	 * The drop screen uses the header drop button instead, so the navigator is never animated
	 * there.
	 */
	private void setActionsVisibility(boolean visible)
	{
		if(mDropAction)return;
		ViewUtils.animateVisibility(mActionContainer, visible? View.VISIBLE : View.GONE, null);
	}

	/**
	 * Also clears the selection and hides the actions, because choices made under the previous
	 * term no longer match the rows.
	 */
	private void shoppingCartListTaskBegin()
	{
		courseDetailEmptyLayout.setVisibility(View.GONE);
		enrollmentDialogs.progress(true);
		mEnrollmentClassList.clear();
		mClassesListAdapter.clear();
		classesSelected.clear();
		setActionsVisibility(false);
	}

	/**
	 * Builds cart rows the same way as the enrollment list and uses the same selection rule;
	 * tapping a row opens the detail page in SCA mode.
	 */
	private void shoppingCartListTaskComplete(@Nullable List<EnrollmentClass> enrollmentClassList)
	{
		enrollmentDialogs.progress(false);

		if (enrollmentClassList != null && !enrollmentClassList.isEmpty())
		{
			MainActivity mainActivity = controller.getMainActivity();

			List dynamicFields = enrollmentData.configData == null? null : enrollmentData.configData.DefaultList;

			for(final EnrollmentClass enrollmentClass : enrollmentClassList)
			{
				UIBEnrollmentClassListItem.Params paramsRow = new UIBEnrollmentClassListItem.Params(mainActivity).setEnrollment(enrollmentClass).setDynamicFields(dynamicFields).setRadioButtonVisible(true)
						.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							public void onClickImpl(View v, ClickCallback listenerCallback)
							{
								enrollmentData.selectedClass = enrollmentClass;
								Intent paramIntent = new Intent();
								paramIntent.putExtra("com.readyeducation.class.enroll", "SCA");
								openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(paramIntent)));
							}})
							.setRadioButtonOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
								public void onClickImpl(View v , ClickCallback listenerCallback)
								{
									String statement = getString(R.string.multi_enroll_warning_statement);
									if(mDropAction) statement = getString(R.string.multi_drop_warning_statement);
									if(classesSelected.containsKey(enrollmentClass.classNo))
									{
										unselect(enrollmentClass.classNo);
									}
									else if(isCoreqClass(enrollmentClass))
									{
										if(classesSelected.isEmpty())
										{
											classesSelected.put(enrollmentClass.classNo, enrollmentClass);
										}
										else
										{
											unselect(enrollmentClass.classNo);
											displayWarning(statement);
										}
									}
									else
									{
										if (classesSelected.size() != 1)
										{
											classesSelected.put(enrollmentClass.classNo, enrollmentClass);
										}
										else
										{
											Map.Entry<String, EnrollmentClass> entry = classesSelected.entrySet().iterator().next();
											EnrollmentClass previousClass = entry.getValue();
											if (!isCoreqClass(previousClass))
											{
												classesSelected.put(enrollmentClass.classNo, enrollmentClass);
											}
											else
											{
												String msg = getString(R.string.multi_coreq_enroll_warning_statement);
												if(mDropAction) msg = getString(R.string.multi_coreq_drop_warning_statement);
												unselect(enrollmentClass.classNo);
												displayWarning(msg);
											}
										}
									}
									setActionsVisibility(!classesSelected.isEmpty());
								}});
				mEnrollmentClassList.add(enrollmentClass);
				mClassesListAdapter.add(paramsRow);
			}
			mClassesListAdapter.notifyDataSetChanged();
		}
		else courseDetailEmptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the row in the list view and then drops the class from the selection map.
	 */
	private void unselect(@NonNull String classNo)
	{
		unselect(mClassesListView, classNo);
		classesSelected.remove(classNo);
	}

	/**
	 * Splits the action bar width among the containers shown in this mode. The count starts at 3,
	 * is 1 on the drop screen and loses one on the cart screen. A count of 3 gives weight 0.33, 2
	 * gives 0.5 and 1 keeps 1. Zero width with weight 0 collapses a container.
	 */
	private void updateActiveViews()
	{
		float mfactor = 1;
		LinearLayout.LayoutParams activeLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

		int mActionRequested = 3;
		if (mDropAction) mActionRequested = 1;
		if (mShoppingCartAction) mActionRequested--;

		// Share the width among the visible actions
		if (mActionRequested == 2) mfactor = 0.5F;
		else if (mActionRequested == 3) mfactor = 0.33F;

		LinearLayout.LayoutParams childLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, mfactor);
		// On the drop screen both containers collapse and the header drop button is shown.
		// Otherwise the enroll container always gets the shared weight, and the cart-delete
		// container gets it only in cart mode.
		if (mDropAction)
		{
			REButton mbtn = (REButton) findViewById(R.id.header_drop_button);
			mbtn.setVisibility(View.VISIBLE);
			mbtn.setOnClickListener(this);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(activeLayout);
			findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(activeLayout);
		}
		else
		{
			if (mShoppingCartAction)
			{
				findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(childLayout);
			}
			else
			{
				findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(activeLayout);
			}
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(childLayout);
		}
	}


	@Override protected int getLayoutID() { return R.layout.subpage_enrollment_classes; }
	/**
	 * Reads the mode and title from the intent, builds the adapter and list, and wires the buttons
	 * and spinner. updateActiveViews reads the mode flags, so it runs after they are set.
	 * spinneractive is false before the spinner listener is attached, so the first spinner
	 * callback is ignored.
	 */
	@Override protected void initComponentsImpl(View v)
	{
		super.initComponentsImpl(v);
		findViewById(R.id.top_main_layout).setOnClickListener(null);

		// Fetching the type of navigation
		String classEnrollMode = getIntent().getStringExtra("com.readyeducation.class.enroll");
		mDropAction = (classEnrollMode != null && classEnrollMode.equalsIgnoreCase("D"));
		mShoppingCartAction = (classEnrollMode != null && classEnrollMode.equalsIgnoreCase("SC"));

		String bannerTitle = getIntent().getStringExtra("com.readyeducation.banner_title");
		String title = (bannerTitle == null) ? getString(R.string.enrollment_title) : bannerTitle;
		doStandardHeader(title, this);

		// No more search menu
		findViewById(R.id.empty_search).setVisibility(View.GONE);
		findViewById(R.id.search_title_id).setOnClickListener(null);

		// The custom adapter (only for this view)
		mClassesListAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class)
		{
			// After the base adapter binds the row, the radio button is checked if the class
			// stored in its tag is in classesSelected. With nothing selected, the base binding is
			// returned untouched.
			public @NonNull View getItemView(int position, View convertView, ViewGroup parent)
			{
				convertView = super.getItemView(position, convertView, parent);
				if(classesSelected.isEmpty()) return convertView;

				RadioButton radioClass = (RadioButton) convertView.findViewById(R.id.enrollment_list_item_radio_button);
				if(radioClass != null)
				{
					EnrollmentClass enrollmentClass = (EnrollmentClass) radioClass.getTag(R.id.enrollment_list_item_radio_button);
					if(enrollmentClass != null)
						radioClass.setChecked(classesSelected.keySet().contains(enrollmentClass.classNo));
				}
				return convertView;
			}
		};

		// Setting the list view to adapter
		mClassesListView = (REAListView) findViewById(R.id.enrollment_classes_list);
		mClassesListView.setDivider(null); mClassesListView.setDividerHeight(0);
		mClassesListView.setAdapter(mClassesListAdapter);
		enrollmentDialogs.resetProgress();

		// Registering the listeners
		findViewById(R.id.classes_delete_shoppingcart_container_id).setOnClickListener(this);
		findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
		mActionContainer = findViewById(R.id.classes_navigator_id);

		updateActiveViews();

		// Empty layout
		courseDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		courseDetailEmptyLayout.setVisibility(View.GONE);

		spinneractive = false;

		mTermSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.shoppingcart_spinner_id);
		mTermSpinner.setPrompt(getString(R.string.select_enrollment_term));
		mTermSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
		mTermSpinner.setAdapter(enrollmentData.termAdapter);
		mTermSpinner.setOnItemSelectedListener(this);
		// Enabled explicitly only in cart mode; other modes keep the state the layout gives.
		if (mShoppingCartAction) mTermSpinner.setEnabled(true);
	}

	/**
	 * Handles the result dialog and ignores clicks from any dialog that is no longer mActionPopup.
	 * OK reloads the enrollments with a forced refresh on the drop screen, or the cart on the cart
	 * screen; in the plain mode it only closes the dialog.
	 */
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int buttonId)
		{
			if (!dialog.equals(mActionPopup)) return;
			mActionPopup.dismiss();
			mActionPopup = null;
			if(buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				if(mDropAction) refreshEnrollmentList(true);
				else if(mShoppingCartAction) refreshShoppingCart();
			}
		}
	};

	/**
	 * Yes drops the single selected class on its own, with no related class.
	 */
	private final DialogInterface.OnClickListener confirmationDropPopupListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int buttonId)
		{
			if (!dialog.equals(mActionPopup)) return;

			mActionPopup.dismiss();
			mActionPopup = null;
			if(buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				doDrop(enrollmentData.selectedClass, null, new IAsyncCallback<EnrollStatus>()
				{
					public void onBegin() { dropTaskBegin(enrollmentData.selectedClass); }
					public void onComplete(EnrollStatus result) { dropTaskComplete(enrollmentData.selectedClass, result); }
				});
			}
		}
	};

	/**
	 * Yes sends the batch drop for every selected class.
	 */
	private final DialogInterface.OnClickListener confirmationMultiDropPopupListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int buttonId)
		{
			if (!dialog.equals(mActionPopup)) return;

			mActionPopup.dismiss();
			mActionPopup = null;
			if(buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				doMultiClassDrop();
			}
		}
	};

	/**
	 * Yes continues the waitlist enroll that doEnroll paused for confirmation, with mWaitlist
	 * still true.
	 */
	private final DialogInterface.OnClickListener confirmationEnrollPopupListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int buttonId)
		{
			if (!dialog.equals(mActionPopup)) return;

			mActionPopup.dismiss();
			mActionPopup = null;
			if(buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				// DO ENROLL
				doClassEnroll();
			}
		}
	};

	/**
	 * Yes looks up the partner again and drops it together with the selected class.
	 */
	private final DialogInterface.OnClickListener confirmationCoReqDropPopupListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int buttonId)
		{
			if (!dialog.equals(mActionPopup)) return;

			mActionPopup.dismiss();
			mActionPopup = null;

			if(buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				EnrollmentClass coreqLab = getRelatedClass(mEnrollmentClassList, enrollmentData.selectedClass);
				doDrop(enrollmentData.selectedClass, coreqLab, new IAsyncCallback<EnrollStatus>()
				{
					public void onBegin() { dropTaskBegin(enrollmentData.selectedClass); }
					public void onComplete(EnrollStatus result) { dropTaskComplete(enrollmentData.selectedClass, result); }
				});
			}
		}
	};


	/**
	 * The navigation button always closes the page. The other buttons do nothing when the
	 * selection is empty or while the shared progress indicator is active, so a second request
	 * cannot start during a load. One selected class takes the single-class flow and several take
	 * the batch flow.
	 */
	@Override
	public void onClick(View v)
	{
		int vid = v.getId();

		if(vid == R.id.action_header_navigation_id)
		{
			closeSubPage();
			return;
		}

		// Nothing active
		if(classesSelected.isEmpty()) return;

		if (enrollmentDialogs.isInProgress())return;

		// Drop the selected classes
		if(vid == R.id.header_drop_button)
		{
			if (classesSelected.size() == 1)
			{
				// The only map entry becomes enrollmentData.selectedClass, which the confirmation
				// listeners and acknowledge read.
				enrollmentData.selectedClass = classesSelected.entrySet().iterator().next().getValue();
				doClassDrop();
			}
			else
			{
				String message = getString(R.string.multi_drop_warning_msg) + "\n" + getMultiClassesNames();
				Dialog dialogPopup = enrollmentDialogs.prompt(parentContext, message, getString(R.string.yes), getString(R.string.no), confirmationMultiDropPopupListener);
				mActionPopup = dialogPopup;
				mActionPopup.show();
			}
		}
		else if(vid == R.id.enrollment_action_container_id)
		{
			if (classesSelected.size() == 1)
			{
				enrollmentData.selectedClass = classesSelected.entrySet().iterator().next().getValue();
				// Retrieving Class Details
				enrollmentData.pullClassDetail(enrollmentData.selectedClass, new IAsyncCallback<List<EnrollmentClass>>()
				{
					public void onBegin()
					{
						enrollmentDialogs.progress(true);
					}
					public void onComplete(List<EnrollmentClass> result)
					{
						classDetailTaskComplete(result);
					}
				});
			}
			else doMultiEnroll();
		}
		else if(vid == R.id.classes_delete_shoppingcart_container_id)
		{
			// Delete from shopping cart
			if (classesSelected.size() == 1)
			{
				// Same single-class cart removal as deleteFromShoppingCart, but not silent, so the
				// user sees the result and the confirmation page.
				enrollmentData.selectedClass = classesSelected.entrySet().iterator().next().getValue();
				String acadCareer = enrollmentData.selectedClass.acadCareer;
				if (GeneralUtils.isBlank(acadCareer))
				{
					Terms terms = (Terms) mTermSpinner.getSelectedItem();
					if (terms != null) acadCareer = terms.AcadCareer;
				}
				Future condsFuture = MWAPIEnrollment.callShoppingCartDrop(enrollmentData.url, enrollmentData.selectedClass.institution, enrollmentData.selectedClass.termNo, enrollmentData.selectedClass.classNo, acadCareer);

				new AbstractEnrollmentSubPage.HandleResourceAsync<EnrollStatus>(condsFuture, new IAsyncCallback<EnrollStatus>()
				{
					public void onBegin() { removeShoppingCartBegin(enrollmentData.selectedClass); }
					public void onComplete(EnrollStatus result) { removeShoppingCartComplete(enrollmentData.selectedClass, result, false); }

				}).executeOnExecutor(ThreadPool.getExecutor(), new Void[]{});
			}
			else doMultiShoppingCartDrop();
		}
	}


	/**
	 * The first call after setup only sets spinneractive. Later calls reload the cart for the
	 * chosen term if it differs from enrollmentData.selectedTerm, which is updated first; choosing
	 * the same term again does nothing. It loads the cart whatever the mode flags say.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		if (spinneractive)
		{
			Terms terms = (Terms) parent.getItemAtPosition(position);
			if (terms != null && !terms.equals(enrollmentData.selectedTerm))
			{
				enrollmentData.selectedTerm = terms;
				Future condsFuture = MWAPIEnrollment.callShoppingCartList(enrollmentData.url,
						enrollmentData.selectedTerm.TermNo);

				new AbstractEnrollmentSubPage.HandleListAsync<EnrollmentClass>(condsFuture, new IAsyncCallback<List<EnrollmentClass>>()
				{
					public void onBegin() { shoppingCartListTaskBegin(); }
					public void onComplete(List<EnrollmentClass> result) { shoppingCartListTaskComplete(result); }

				}).executeOnExecutor(ThreadPool.getExecutor(), new Void[]{});
			}
		}
		spinneractive = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext()
	{
		return AnalyticsContext.ENROLLMENT_CLASSES;
	}

	/**
	 * Runs when the page is displayed, whether restored or not. It clears the selection, moves the
	 * spinner back to enrollmentData.selectedTerm if they differ, then loads either the cart or
	 * the enrollment list.
	 */
	@Override public void viewDisplayed(boolean restored)
	{
		super.viewDisplayed(restored);

		enrollmentData.selectedClass = null;
		classesSelected.clear();
		mClassesListAdapter.notifyDataSetChanged();

		Terms term = (Terms) mTermSpinner.getSelectedItem();
		if (term != null && !term.equals(enrollmentData.selectedTerm))
		{
			// If this selection fires onItemSelected, the spinner term then equals selectedTerm,
			// so no reload starts from that callback.
			int position = enrollmentData.termAdapter.getPosition(enrollmentData.selectedTerm);
			mTermSpinner.setSelection(position);
		}

		// Cart mode shows the term row and loads the cart. Other modes hide the separator and load
		// enrollments without forcing a refresh.
		if (mShoppingCartAction)
		{
			findViewById(R.id.shoppingcart_term_id).setVisibility(View.VISIBLE);
			findViewById(R.id.spinner_separator_id).setVisibility(View.VISIBLE);
			refreshShoppingCart();
		}
		else
		{
			findViewById(R.id.spinner_separator_id).setVisibility(View.GONE);
			refreshEnrollmentList(false);
		}
	}

}
