/*
 * Lists enrollment classes and lets the user pick one with a row radio button, then add it to the
 * shopping cart, enroll in it or swap to it. The intent's enroll extra fixes the mode in
 * initComponentsImpl: cart-swap mode loads the term's shopping cart, and every other mode runs a
 * search. Row taps open EnrollmentDetailSubPage, the action button fetches class details whose
 * completion routes to enrollment or swap, and the cart button calls the middleware cart-add. The
 * IAsyncCallback fields pair a begin step that shows progress with a complete step that opens
 * follow-up subpages. All flows share enrollmentData.selectedClass and the single dialog reference
 * mActionPopup.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the header and the two footer action containers, so
 * onClick dispatches on view id.
 */
class ClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener {

	/**
	 * Mode flags set once in initComponentsImpl. Each compares the enroll extra against a
	 * different value, so at most one of the first three is true.
	 */
	private boolean mAddAction;
	private boolean mSwapShoppingCartAction;
	private boolean mSwapSearchAction;
	/**
	 * True only during the acknowledge call after a successful cart add, so acknowledge opens the
	 * cart-add acknowledgement instead of the enrollment one.
	 */
	private boolean mAddSCAction;

	private LinearLayout  courseDetailEmptyLayout;
	private TextView	  mDetailHeaderText;
	private UIBlocksAdapter mClassesListAdapter;
	private REAListView   mClassesListView;
	private TextView      mEmptyTextView;
	/**
	 * Classes behind the adapter rows, in row order. It is always cleared and refilled together
	 * with mClassesListAdapter.
	 */
	private final List<EnrollmentClass> mEnrollmentClassList = new ArrayList<>();

	/**
	 * The one progress or prompt dialog this page owns at a time. The dialog listeners act only
	 * when the clicked dialog is this one, so clicks from an older dialog are ignored.
	 */
	private Dialog mActionPopup;

	ClassesSubPage(MainViewController parentView, EnrollmentSubPageParams params) {
		super(parentView, params);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_CLASSES_LISTING;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_list;
	}

	@Override
	protected void initComponentsImpl(View v) {
		super.initComponentsImpl(v);

		// Matching ignores case. "A" sets mAddAction, "SWSC" sets mSwapShoppingCartAction and
		// "SWS" sets mSwapSearchAction. A missing or different value leaves all three false, and
		// then loading class details through the action button leads to nothing further.
		String enrollmentAction = getIntent().getStringExtra("com.readyeducation.class.enroll");
		mAddAction 				= enrollmentAction != null && enrollmentAction.equalsIgnoreCase("A");
		mSwapShoppingCartAction = enrollmentAction != null && enrollmentAction.equalsIgnoreCase("SWSC");
		mSwapSearchAction 		= enrollmentAction != null && enrollmentAction.equalsIgnoreCase("SWS");

		// Falls back to the generic enrollment title when the intent carries no banner title.
		String title 			= getIntent().getStringExtra("com.readyeducation.banner_title");
		if(title == null)
			title 			= this.getString(R.string.enrollment_title);
		doStandardHeader(title, this);

		mEmptyTextView = (TextView) findViewById(R.id.empty_search);
		mEmptyTextView.setVisibility(View.GONE);


		// The header text is looked up inside the search title container, not across the whole
		// page. Its click listener is cleared so tapping it does nothing.
		mDetailHeaderText = (TextView) findViewById(R.id.search_title_id).findViewById(R.id.detail_header_text_id);
		mDetailHeaderText.setVisibility(View.VISIBLE);
		mDetailHeaderText.setOnClickListener(null);

		// Rows are recycled, so the radio state is set again on every bind. The button carries its
		// class in a view tag and is checked only when that class number equals the selected class
		// number. With no selection, the view comes back exactly as the superclass built it.
		mClassesListAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class) {
			@Override @NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				View view = super.getItemView(position, convertView, parent);
				if(enrollmentData.selectedClass==null)
					return view;
				else {
					RadioButton button = (RadioButton) view.findViewById(R.id.enrollment_list_item_radio_button);
					if(button != null) {
						EnrollmentClass sClass = (EnrollmentClass) button.getTag(R.id.enrollment_list_item_radio_button);
						if(sClass != null)
							button.setChecked(enrollmentData.selectedClass.classNo.equals(sClass.classNo));
					}
					return view;
				}
			}
		};

		mClassesListView = (REAListView) findViewById(R.id.enrollment_detail_list);
		mClassesListView.setDivider(null);
		mClassesListView.setDividerHeight(0);
		mClassesListView.setAdapter(mClassesListAdapter);

		// Both containers route to onClick, which ignores them while progress is showing or when
		// no class is selected.
		findViewById(R.id.classes_add_shoppingcart_container_id).setOnClickListener(this);
		findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);

		findViewById(R.id.classes_navigator_id).setVisibility(View.VISIBLE);

		// Reads enrollmentData.configData.shoppingCart without a null check, so configData must be
		// loaded before this page initializes.
		updateActiveViews();

		// Both swap modes hide the class navigator that was just shown.
		if(mSwapShoppingCartAction || mSwapSearchAction) {
			findViewById(R.id.classes_navigator_id).setVisibility(View.GONE);
		}

		courseDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		courseDetailEmptyLayout.setVisibility(View.GONE);

		// Cart-swap mode lists the shopping cart of enrollmentData.selectedTerm, which therefore
		// must be non-null here.
		if(mSwapShoppingCartAction) {
			mDetailHeaderText.setText(getString(R.string.add_shoppingcart_statement));

			enrollmentData.pullShoppingCart(enrollmentData.selectedTerm.TermNo, new IAsyncCallback<List<EnrollmentClass>>() {
				@Override
				public void onBegin() {
					// Clearing both lists before the load keeps a reload from duplicating rows.
					enrollmentDialogs.progress(true);
					mEnrollmentClassList.clear();
					mClassesListAdapter.clear();
				}

				@Override
				public void onComplete(List<EnrollmentClass> enrollmentClasses) {
					enrollmentDialogs.progress(false);

					// A null or empty cart hides the header and shows the empty-section layout
					// instead of a list.
					if(enrollmentClasses==null || enrollmentClasses.isEmpty()) {
						mDetailHeaderText.setVisibility(View.GONE);
						mDetailHeaderText.setText(getString(R.string.empty_msg));
						courseDetailEmptyLayout.setVisibility(View.VISIBLE);
					} else {
						MainActivity mainActivity = controller.getMainActivity();
						// The same dynamic field list, or null when no config is loaded, is handed
						// to every row.
						List dynamicFieldList = enrollmentData.configData==null?null:enrollmentData.configData.DefaultList;

						for (final EnrollmentClass clazz : enrollmentClasses) {

							final UIBEnrollmentClassListItem.Params params = new UIBEnrollmentClassListItem.Params(mainActivity)
									.setEnrollment(clazz)
									.setDynamicFields(dynamicFieldList)
									.setRadioButtonVisible(true)
									.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
										@Override
										public void onClickImpl(View view, ClickCallback actionListenerCallback) {
											// In cart-swap mode a row tap does nothing, so the
											// radio button is the only way to select a class
											// there.
											if(mSwapShoppingCartAction)
												return;
											// A row tap clears the previous selection, selects
											// this class and opens the detail page. The intent
											// carries the add action "A" except in search-swap
											// mode, where it has no enroll extra.
											if(enrollmentData.selectedClass!=null) {
												unselect(mClassesListView, enrollmentData.selectedClass.classNo);
											}

											enrollmentData.selectedClass = clazz;

											Intent intent = new Intent();
											if(!mSwapSearchAction)
												intent.putExtra("com.readyeducation.class.enroll", "A");
											openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
										}
									})
									.setRadioButtonOnClickAction(new ClickListener(AnalyticsEvent2.SELECT_CLASS) {
										@Override
										public void onClickImpl(View view, ClickCallback actionListenerCallback) {
											// Tapping the radio of the class already selected
											// clears the selection and stops. Otherwise this class
											// becomes the selection. In both swap modes its
											// details are fetched at once, and
											// classDetailTaskComplete then runs doSwap.
											if(enrollmentData.selectedClass != null) {
												unselect(mClassesListView, clazz.classNo);
												if(enrollmentData.selectedClass.classNo.equals(clazz.classNo)) {
													enrollmentData.selectedClass = null; return; // Unselect action
												}
											}

											enrollmentData.selectedClass = clazz;

											if(mSwapShoppingCartAction || mSwapSearchAction) {
												enrollmentData.pullClassDetail(enrollmentData.selectedClass, classDetailAC);
											}
										}
									});

							// Classes and row params are appended in step, and the adapter is
							// notified once after the loop.
							mEnrollmentClassList.add(clazz);
							mClassesListAdapter.add(params);
						}

						mClassesListAdapter.notifyDataSetChanged();
						mDetailHeaderText.setText(getString(R.string.add_shoppingcart_statement));
					}
				}

			});

			// Sets the header and empty layout from mEnrollmentClassList as it stands when
			// pullShoppingCart returns. onComplete sets them again from the loaded classes.
			if(mEnrollmentClassList.isEmpty()) {
				mDetailHeaderText.setVisibility(View.GONE);
				mDetailHeaderText.setText(getString(R.string.empty_msg));
				courseDetailEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				mDetailHeaderText.setText(getString(R.string.add_shoppingcart_statement));
			}
		} else {
			// Every mode except cart-swap shows search results, which are delivered through
			// searchAC.
			mDetailHeaderText.setText(getString(R.string.add_search_result_statement));
			doSearch(searchAC);
		}

	}

	/**
	 * Back navigation comes before the progress and selection guards, so it works even while a
	 * task runs. Both action buttons need an idle page and a selected class.
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if(id == R.id.action_header_navigation_id) {
			closeSubPage();

		} else if(enrollmentDialogs.isInProgress()) {
			return;

		} else if(enrollmentData.selectedClass == null) {
			return;

		} else if(id == R.id.enrollment_action_container_id) {
			// Fetches full details for the selection. classDetailTaskComplete then enrolls or
			// swaps according to the mode flags.
			enrollmentData.pullClassDetail(enrollmentData.selectedClass, classDetailAC);

		} else if(id == R.id.classes_add_shoppingcart_container_id) {

			// A blank class career falls back to the term's career. It stays blank when no term is
			// selected.
			String acadCareer = enrollmentData.selectedClass.acadCareer;
			if(GeneralUtils.isBlank(acadCareer)) {
				if(enrollmentData.selectedTerm != null) {
					acadCareer = enrollmentData.selectedTerm.AcadCareer;
				}
			}

			// A related count above one blocks the add with the corequisite restriction message.
			// For example, "2" blocks the add, while "1", blank or unparseable text such as "x"
			// lets it through.
			final String relatedCount = enrollmentData.selectedClass.relatedCount;
			boolean tooManyRelated = false;
			if(!GeneralUtils.isBlank(relatedCount)) {
				try {
					if(Integer.parseInt(relatedCount) > 1)
						tooManyRelated = true;
				} catch (NumberFormatException e) { }
			}

			if(tooManyRelated) {
				displayResult(getString(R.string.two_coreq_restriction_msg));
			} else {
				// The cart add runs on the shared ThreadPool executor. shoppingCartAddAC reads
				// selectedClass again at begin and at completion.
				new HandleResourceAsync<>(MWAPIEnrollment.callShoppingCartAdd(enrollmentData.url,
						enrollmentData.selectedClass.institution, enrollmentData.selectedClass.termNo,
						enrollmentData.selectedClass.classNo,
						acadCareer),
						shoppingCartAddAC).executeOnExecutor(ThreadPool.getExecutor());
			}
		}
	}

	/**
	 * Hides the empty-result text, shows progress and clears both lists before search results
	 * arrive.
	 */
	private void searchTaskBegin() {
		mEmptyTextView.setVisibility(View.GONE);
		enrollmentDialogs.progress(true);
		mEnrollmentClassList.clear();
		mClassesListAdapter.clear();
	}

	/**
	 * Builds rows the same way as the cart listing in initComponentsImpl. A null or empty result
	 * shows the empty-result text instead.
	 */
	private void searchTaskComplete(@Nullable List<EnrollmentClass> enrollmentClasses) {
		enrollmentDialogs.progress(false);
		if(enrollmentClasses!=null && !enrollmentClasses.isEmpty()) {
			MainActivity mainActivity               = controller.getMainActivity();
			List dynamicFieldList = enrollmentData.configData==null?null:enrollmentData.configData.DefaultList;

			for (final EnrollmentClass clazz : enrollmentClasses) {

				final UIBEnrollmentClassListItem.Params params = new UIBEnrollmentClassListItem.Params(mainActivity)
						.setEnrollment(clazz)
						.setDynamicFields(dynamicFieldList)
						.setRadioButtonVisible(true)
						.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							@Override
							public void onClickImpl(View view, ClickCallback actionListenerCallback) {
								// Row taps are ignored in cart-swap mode. In every other mode a
								// tap selects this class and opens the detail page, adding "A"
								// unless in search-swap mode.
								if (mSwapShoppingCartAction)
									return;
								if (enrollmentData.selectedClass != null) {
									unselect(mClassesListView, enrollmentData.selectedClass.classNo);
								}

								enrollmentData.selectedClass = clazz;

								Intent intent = new Intent();
								if (!mSwapSearchAction)
									intent.putExtra("com.readyeducation.class.enroll", "A");
								openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
							}
						})
						.setRadioButtonOnClickAction(new ClickListener(AnalyticsEvent2.SELECT_CLASS) {
							@Override
							public void onClickImpl(View view, ClickCallback actionListenerCallback) {
								// Unselects the currently selected class's row first. Tapping the
								// class that is already selected ends with no selection.
								if (enrollmentData.selectedClass != null) {
									unselect(mClassesListView, enrollmentData.selectedClass.classNo);
									if (enrollmentData.selectedClass.classNo.equals(clazz.classNo)) {
										enrollmentData.selectedClass = null; return; // Unselect action
									}
								}

								enrollmentData.selectedClass = clazz;

								// Only the swap modes fetch details on radio selection. Add mode
								// waits for the action button.
								if (mSwapShoppingCartAction || mSwapSearchAction) {
									enrollmentData.pullClassDetail(enrollmentData.selectedClass, classDetailAC);
								}
							}
						});

				mEnrollmentClassList.add(clazz);
				mClassesListAdapter.add(params);
			}

			mClassesListAdapter.notifyDataSetChanged();

		} else {
			mEmptyTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The first detailed class replaces the selection, and a null or empty result keeps the old
	 * one. Add mode then runs doEnroll and the swap modes run doSwap. Otherwise only the progress
	 * is turned off.
	 */
	private void classDetailTaskComplete(@Nullable List<EnrollmentClass> enrollmentClasses) {
		enrollmentDialogs.progress(false);
		if(enrollmentClasses!=null && !enrollmentClasses.isEmpty()) {
			enrollmentData.selectedClass = enrollmentClasses.get(0);
		}

		if (mAddAction) {
			doEnroll();

		} else if (mSwapShoppingCartAction || mSwapSearchAction) {
			doSwap();
		}
	}

	/**
	 * The dialog is kept in mActionPopup so addShoppingCartComplete can dismiss it.
	 */
	private void addShoppingCartBegin(@NonNull EnrollmentClass enrollClass) {
		String message = this.getString(R.string.enrollment_adding_shoppingcart_msg) +" "+ enrollClass.classTitle + " to Shopping Cart";
		mActionPopup = enrollmentDialogs.progress(parentContext, this.getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * The dialog is dismissed only if it is still showing, but the reference is always cleared. A
	 * null status means no response and shows the network toast.
	 */
	private void addShoppingCartComplete(@NonNull EnrollmentClass enrollClass, @Nullable EnrollStatus enrollStatus) {
		if(mActionPopup != null)
			if(mActionPopup.isShowing())
				mActionPopup.dismiss();
		mActionPopup = null;

		if(enrollStatus == null) {
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
			String responseCode = enrollStatus.responseCode;
			String msg			= enrollStatus.responseMessage;

			// "0" is the only success code here. It opens the acknowledgement as a plain-text
			// cart-add confirmation.
			if ("0".equals(responseCode)) {
				mAddSCAction = true;
				acknowledge(false);
				mAddSCAction = false;
			} else {
				// A failure message that names RELATE_CLASS_NBR or CLASS_NBR2 maps to the
				// corequisite restriction text. Any other failure shows the generic error with the
				// class title and the raw server message.
				if(msg != null && (msg.contains("RELATE_CLASS_NBR") ||msg.contains("CLASS_NBR2"))) {
					displayResult(getString(R.string.two_coreq_restriction_msg));
				} else {
					displayResult(getString(R.string.add_error_msg) +" "+ enrollClass.classTitle +" : "+ msg);
				}
			}
		}
	}

	/**
	 * Dismissing a result prompt also clears the selection and rebinds the rows.
	 */
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int buttonID) {
			if(dialogInterface.equals(mActionPopup)) {
				mActionPopup.dismiss();
				mActionPopup = null;
				enrollmentData.selectedClass = null;
				mClassesListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * A single OK button, with editPopupListener closing it.
	 */
	private void displayResult(String msg) {
		mActionPopup = enrollmentDialogs.prompt(parentContext, msg, getString(R.string.ok), null, editPopupListener);
		mActionPopup.show();
	}

	/**
	 * Yes continues with the enrollment or swap that the mode selects. Any other button only
	 * closes the prompt and keeps the selection.
	 */
	private final DialogInterface.OnClickListener confirmationEnrollPopupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int buttonID) {
			if(dialogInterface.equals(mActionPopup)) {
				mActionPopup.dismiss();
				mActionPopup = null;
				if(buttonID == DialogInterface.BUTTON_POSITIVE) {
					if(mAddAction) {
						doClassEnroll();
					} else if (mSwapShoppingCartAction || mSwapSearchAction) {
						doClassSwap();
					}
				}
			}
		}
	};

	/**
	 * Needs a non-null selection. Too many related classes shows the restriction message. When
	 * isWaitListEnrollment and isWaitingListClassFull both hold, a yes/no prompt comes first.
	 * Otherwise the swap proceeds at once.
	 */
	private void doSwap() {
		boolean isWaitList = isWaitListEnrollment(enrollmentData.selectedClass);
		final String relatedCount = enrollmentData.selectedClass.relatedCount;
		boolean tooManyRelated = false;
		if(!GeneralUtils.isBlank(relatedCount)) {
			try {
				if(Integer.parseInt(relatedCount) > 1)
					tooManyRelated = true;
			} catch (NumberFormatException e) { }
		}

		if(tooManyRelated) {
			displayResult(getString(R.string.two_coreq_restriction_msg));

		} else if(isWaitList && isWaitingListClassFull(enrollmentData.selectedClass)) {
			mActionPopup = enrollmentDialogs.prompt(parentContext,
					enrollmentData.selectedClass.classTitle + " " + this.getString(R.string.waiting_confirmation_msg) + "?",
					getString(R.string.yes),
					getString(R.string.no),
					confirmationEnrollPopupListener);
			mActionPopup.show();

		} else {
			doClassSwap();
		}

	}

	/**
	 * The swap target is stored before the row is unselected, so later pages can read it from
	 * enrollmentData.selectedSwapToClass.
	 */
	private void doClassSwap() {
		if(enrollmentData.selectedClass == null)
			return;

		unselect(mClassesListView, enrollmentData.selectedClass.classNo);

		enrollmentData.selectedSwapToClass = enrollmentData.selectedClass;

		boolean hasLab			= false;
		boolean hasRecit		= false;
		boolean hasRelates		= false;
		boolean referAdviser	= false;

		String hasRelatedEnrollClasses = enrollmentData.selectedClass.hasRelatedEnrollClasses;
		String  autoEnrollEnabled	   = enrollmentData.selectedClass.autoEnrollEnabled;

		// The condition is (relatedClassNo set) AND (autoEnrollEnabled set OR
		// hasRelatedEnrollClasses empty). Either flag may still be null inside the branch, so each
		// is checked before contains is called. Trace any change to these tests through both inner
		// calls.
		if(GeneralUtils.isBlank(enrollmentData.selectedClass.relatedClassNo) == false
				&& (GeneralUtils.isBlank(autoEnrollEnabled) == false
				|| GeneralUtils.isBlank(hasRelatedEnrollClasses))
				){
			if (autoEnrollEnabled != null && autoEnrollEnabled.contains("Y")) {
				hasLab		= true;
			} else if (hasRelatedEnrollClasses != null && hasRelatedEnrollClasses.contains("Y")) {
				hasRelates	= true;
			}
		}else {
			// Record types match ignoring case: AUTO sets hasLab, COURSE sets hasRecit, CLASS sets
			// referAdviser and RELATED sets hasRelates. Blank and unknown types are skipped, and
			// several flags can be set together.
			List<ClassAutoEnrollList> aList = enrollmentData.selectedClass.classAutoEnrollList;
			if(aList != null) {
				for (ClassAutoEnrollList al : aList) {
					String recordType = al.recordType;
					if(GeneralUtils.isBlank(recordType))
						continue;
					if(recordType.equalsIgnoreCase("AUTO"))
						hasLab = true;
					else if(recordType.equalsIgnoreCase("COURSE"))
						hasRecit = true;
					else if(recordType.equalsIgnoreCase("CLASS"))
						referAdviser = true;
					else if(recordType.equalsIgnoreCase("RELATED"))
						hasRelates = true;
				}
			}
		}

		// Any flag opens CoreqClassesSubPage with enroll action "SW". Lab or related flags pick
		// the multi-component banner texts, and otherwise the corequisite texts are used. For
		// example, a single COURSE record sets only hasRecit and gets the corequisite texts. With
		// no flags, SwapSubPage opens.
		if(hasRecit || referAdviser || hasRelates || hasLab) {
			Intent intent = new Intent();
			intent.putExtra("com.readyeducation.class.enroll", "SW");
			if(hasRelates || hasLab) {
				intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
				intent.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_course_mcomponents));
				intent.putExtra("com.readyeducation.banner_thirdtitle", getString(R.string.enroll_low_msg_course_mcomponents));
			} else {
				intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
				intent.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_all_corequisites));
				intent.putExtra("com.readyeducation.banner_thirdtitle", getString(R.string.coreq_search_result_statement));
			}

			openPage(new CoreqClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
		} else {
			openPage(new SwapSubPage(controller.getMainView(), new EnrollmentSubPageParams(new Intent())));
		}
	}

	/**
	 * Uses the same related-count and waitlist gates as doSwap but ends in doClassEnroll. It also
	 * needs a non-null selection.
	 */
	private void doEnroll() {
		boolean isWaitList = isWaitListEnrollment(enrollmentData.selectedClass);

		final String relatedCount = enrollmentData.selectedClass.relatedCount;
		boolean tooManyRelated = false;
		if(!GeneralUtils.isBlank(relatedCount)) {
			try {
				if(Integer.parseInt(relatedCount) > 1)
					tooManyRelated = true;
			} catch (NumberFormatException e) { }
		}

		if(tooManyRelated) {
			displayResult(getString(R.string.two_coreq_restriction_msg));

		} else if(isWaitList && isWaitingListClassFull(enrollmentData.selectedClass)) {
			mActionPopup = enrollmentDialogs.prompt(parentContext,
					enrollmentData.selectedClass.classTitle + " " + this.getString(R.string.waiting_confirmation_msg) + "?",
					getString(R.string.yes),
					getString(R.string.no),
					confirmationEnrollPopupListener);
			mActionPopup.show();

		} else {
			doClassEnroll();
		}

	}

	/**
	 * Classifies the class exactly as doClassSwap does, but marks follow-up pages with "A". When
	 * no flag is set it enrolls directly.
	 */
	private void doClassEnroll() {
		if(enrollmentData.selectedClass == null)
			return;

		unselect(mClassesListView, enrollmentData.selectedClass.classNo);

		// Computed after unselecting and passed to the enrollment call so the request matches the
		// waitlist state.
		boolean isWaitList = isWaitListEnrollment(enrollmentData.selectedClass);

		boolean hasLab			= false;
		boolean hasRecit		= false;
		boolean hasRelates		= false;
		boolean referAdviser	= false;

		String hasRelatedEnrollClasses = enrollmentData.selectedClass.hasRelatedEnrollClasses;
		String  autoEnrollEnabled	   = enrollmentData.selectedClass.autoEnrollEnabled;

		if(GeneralUtils.isBlank(enrollmentData.selectedClass.relatedClassNo) == false
				&& (GeneralUtils.isBlank(autoEnrollEnabled) == false
				|| GeneralUtils.isBlank(hasRelatedEnrollClasses))
				){
			if (autoEnrollEnabled != null && autoEnrollEnabled.contains("Y")) {
				hasLab		= true;
			} else if (hasRelatedEnrollClasses != null && hasRelatedEnrollClasses.contains("Y")) {
				hasRelates	= true;
			}
		}else {
			List<ClassAutoEnrollList> aList = enrollmentData.selectedClass.classAutoEnrollList;
			if(aList != null) {
				for (ClassAutoEnrollList al : aList) {
					String recordType = al.recordType;
					if(GeneralUtils.isBlank(recordType))
						continue;
					if(recordType.equalsIgnoreCase("AUTO"))
						hasLab = true;
					else if(recordType.equalsIgnoreCase("COURSE"))
						hasRecit = true;
					else if(recordType.equalsIgnoreCase("CLASS"))
						referAdviser = true;
					else if(recordType.equalsIgnoreCase("RELATED"))
						hasRelates = true;
				}
			}
		}

		if(hasRecit || referAdviser || hasRelates || hasLab) {
			Intent intent = new Intent();
			intent.putExtra("com.readyeducation.class.enroll", "A");
			if(hasRelates || hasLab) {
				intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
				intent.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_course_mcomponents));
				intent.putExtra("com.readyeducation.banner_thirdtitle", getString(R.string.enroll_low_msg_course_mcomponents));
			} else {
				intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
				intent.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_all_corequisites));
				intent.putExtra("com.readyeducation.banner_thirdtitle", getString(R.string.coreq_search_result_statement));
			}

			openPage(new CoreqClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
		} else {

			// This three-argument doEnroll is a separate overload from the no-argument method
			// above. It reports through enrollTaskAC.
			doEnroll(enrollmentData.selectedClass, isWaitList, enrollTaskAC);

		}
	}

	/**
	 * Waitlisted classes get the waitlist wording instead of the plain adding message.
	 */
	private void enrollTaskBegin(@NonNull EnrollmentClass enrollClass) {
		String message = this.getString(R.string.enrollment_adding_msg) +" "+ enrollClass.classTitle;
		if(isWaitListEnrollment(enrollClass)) {
			message = this.getString(R.string.waiting_adding_msg) +" "+ enrollClass.classTitle + " waitlist";
		}
		mActionPopup = enrollmentDialogs.progress(parentContext, this.getString(R.string.please_wait), message);
		mActionPopup.show();
	}

	/**
	 * "0" and "201" both count as success. For "201", isCreated is true and is passed to
	 * acknowledge as the HTML-text flag. On success the term's enrollments are reset and the class
	 * is dropped from the cart before the acknowledgement opens. Both steps read selectedClass at
	 * call time.
	 */
	private void enrollTaskComplete(@NonNull EnrollmentClass enrollClass, @Nullable EnrollStatus enrollStatus) {
		if(mActionPopup != null)
			if(mActionPopup.isShowing())
				mActionPopup.dismiss();
		mActionPopup = null;

		if(enrollStatus == null) {
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
			String responseCode = enrollStatus.responseCode;
			String msg			= enrollStatus.responseMessage;

			boolean isCreated = "201".equals(responseCode);
			if ("0".equals(responseCode) ||
					isCreated) {
				enrollmentData.resetEnrollments(enrollClass.termNo);
				deleteFromShoppingCart();
				acknowledge(isCreated);
			} else {
				displayResult(getString(R.string.add_error_msg) +" "+ enrollClass.classTitle +" : "+ msg);
			}
		}
	}


	/**
	 * Does nothing without a selection. Otherwise it opens the detail page with the action code
	 * and the HTML flag.
	 */
	private void acknowledge(boolean isHtmlText) {
		if(enrollmentData.selectedClass != null) {
			Intent intent = new Intent();
			// "SASC" follows a shopping-cart add and "SA" follows an enrollment. mAddSCAction is
			// cleared once the cart-add acknowledgement has opened.
			String enrollment = mAddSCAction ? "SASC" : "SA";
			intent.putExtra("com.readyeducation.class.enroll", enrollment);
			intent.putExtra("com.readyeducation.html_text", isHtmlText);
			openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
		}
	}

	/**
	 * Runs only when the shopping cart is enabled in config, using the same career fallback as the
	 * cart add. Both callback methods are empty, so the drop's outcome is not used.
	 */
	private void deleteFromShoppingCart() {
		if(enrollmentData.selectedClass != null) {
			if (enrollmentData.configData.shoppingCart) {
				String acadCareer = enrollmentData.selectedClass.acadCareer;

				if(GeneralUtils.isBlank(acadCareer)) {
					if(enrollmentData.selectedTerm != null) {
						acadCareer = enrollmentData.selectedTerm.AcadCareer;
					}
				}

				new HandleResourceAsync<>(MWAPIEnrollment.callShoppingCartDrop(enrollmentData.url,
						enrollmentData.selectedClass.institution, enrollmentData.selectedClass.termNo, enrollmentData.selectedClass.classNo,
						acadCareer),
						new IAsyncCallback<EnrollStatus>() {
							@Override
							public void onBegin() { }

							@Override
							public void onComplete(EnrollStatus enrollStatus) { }
						}).executeOnExecutor(ThreadPool.getExecutor());
			}
		}
	}

	/**
	 * Delegates to searchTaskBegin and searchTaskComplete.
	 */
	private final IAsyncCallback<List<EnrollmentClass>> searchAC = new IAsyncCallback<List<EnrollmentClass>>() {
		@Override
		public void onBegin() {
			searchTaskBegin();
		}

		@Override
		public void onComplete(List<EnrollmentClass> enrollmentClasses) {
			searchTaskComplete(enrollmentClasses);
		}
	};

	/**
	 * Turns progress on at begin. classDetailTaskComplete turns it off and routes by mode.
	 */
	private final IAsyncCallback<List<EnrollmentClass>> classDetailAC = new IAsyncCallback<List<EnrollmentClass>>() {
		@Override
		public void onBegin() {
			enrollmentDialogs.progress(true);
		}

		@Override
		public void onComplete(List<EnrollmentClass> enrollmentClasses) {
			classDetailTaskComplete(enrollmentClasses);
		}
	};

	/**
	 * Reads selectedClass at each callback instead of capturing it, so begin and complete use
	 * whatever is selected at that moment.
	 */
	private final IAsyncCallback<EnrollStatus> shoppingCartAddAC = new IAsyncCallback<EnrollStatus>() {
		@Override
		public void onBegin() {
			addShoppingCartBegin(enrollmentData.selectedClass);
		}

		@Override
		public void onComplete(EnrollStatus enrollStatus) {
			addShoppingCartComplete(enrollmentData.selectedClass, enrollStatus);
		}
	};

	/**
	 * Reads selectedClass at each callback, like shoppingCartAddAC.
	 */
	private final IAsyncCallback<EnrollStatus> enrollTaskAC = new IAsyncCallback<EnrollStatus>() {
		@Override
		public void onBegin() {
			enrollTaskBegin(enrollmentData.selectedClass);
		}

		@Override
		public void onComplete(EnrollStatus enrollStatus) {
			enrollTaskComplete(enrollmentData.selectedClass, enrollStatus);
		}
	};

	/**
	 * Sets the footer button weights. Add mode with a cart gives both buttons 0.5. Add mode
	 * without a cart gives the action button 1 and collapses the cart button to zero width and
	 * zero weight. Other modes use 0.25, with the cart button collapsed when the cart is disabled.
	 */
	private void updateActiveViews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0);
		int sectionViews = 4;

		if(mAddAction) {
			if (enrollmentData.configData.shoppingCart) {
				sectionViews = 2;
			} else {
				sectionViews = 1;
			}
		} else {
			sectionViews = 4;
		}

		LinearLayout.LayoutParams params2;
		switch (sectionViews) {
			case 2:
				params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.5);
				break;
			case 4:
				params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.25);
				break;
			default:
				params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 1);
				break;
		}
		findViewById(R.id.enrollment_action_container_id).setLayoutParams(params2);

		if (enrollmentData.configData.shoppingCart) {
			findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(params2);
		} else {
			findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(params);
		}


	}

	/**
	 * Runs on every display, including a return from a pushed subpage. It hides the empty layout,
	 * shows the header, clears the selection and unselects all rows.
	 */
	@Override
	public void viewDisplayed(boolean restored) {
		super.viewDisplayed(restored);
		courseDetailEmptyLayout.setVisibility(View.GONE);
		mDetailHeaderText.setVisibility(View.VISIBLE);
		enrollmentData.selectedClass = null;
		unselect(mClassesListView);
	}

}
