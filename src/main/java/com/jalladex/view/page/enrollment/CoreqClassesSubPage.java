/*
 * Shows the corequisite step of adding a class: the class being enrolled appears alone in a top
 * list, and classes found by a search built from its auto-enroll entries fill a second list with
 * radio buttons. initComponentsImpl reads the intent extras and the shared enrollmentData, builds
 * both lists and starts the search, which searchTaskBegin and searchTaskComplete bracket. The
 * choice lives in mCoreqClassSelected, set by taps and by the list's own redraw. The bottom action
 * button then either confirms and enrolls through doEnroll, reported by enrollTaskBegin and
 * enrollTaskComplete, or, for a swap, opens the swap page. mActionPopup holds whichever dialog is
 * current across these steps.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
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
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.studentlifemobileapi.resource.subresource.DynamicFields;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub page listing corequisite choices; it is also the click listener for its header navigation
 * and bottom buttons, and onClick tells them apart by view id.
 */
class CoreqClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener {

    /**
     * The dialog now on screen, whether confirmation prompt, progress, information or result; each
     * new dialog replaces it, and dialog callbacks compare against it so that a dialog which is no
     * longer current does nothing.
     */
    private Dialog mActionPopup;
    /**
     * mClassSelected is the class being enrolled, copied from enrollmentData at setup;
     * mCoreqClassSelected is the chosen corequisite, null until a row or radio button is tapped or
     * a lone result row is drawn.
     */
    private EnrollmentClass mClassSelected, mCoreqClassSelected;

    /**
     * Fixed at setup from the intent's enroll action (A for add, SW for swap) and from whether
     * mClassSelected is a waitlist class; they choose the button layout, the swap path and the
     * dialog texts.
     */
    private boolean mAddAction, mSwapAction, mWaitlist;
    /**
     * Adapter of the search results; it is cleared when a search begins and filled when it
     * completes.
     */
    private UIBlocksAdapter mClassesListAdapter;
    /**
     * Shown only when a search returns null or no classes, and hidden again when the next search
     * begins.
     */
    private TextView mEmptyTextView;

    CoreqClassesSubPage(MainViewController mainView, EnrollmentSubPageParams startVars) {
        super(mainView, startVars);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_corequisites;
    }

    /**
     * Builds the page in order: reads extras and flags, sets the headers, creates the result
     * adapter, wires and sizes the bottom buttons, shows the selected class alone, sets the result
     * title, then starts a search only when search criteria exist.
     */
    @Override
    protected void initComponentsImpl(final View rootView) {
        super.initComponentsImpl(rootView);

        final String enrollAction = getIntent().getStringExtra("com.readyeducation.class.enroll");
        mClassSelected = enrollmentData.selectedClass;
        // The comparison ignores case, so a or sw also match; any other value or a missing extra
        // leaves both flags false.
        mAddAction = (enrollAction != null) && (enrollAction.equalsIgnoreCase("A"));
        mSwapAction = (enrollAction != null) && (enrollAction.equalsIgnoreCase("SW"));

        mWaitlist = isWaitlistClass(mClassSelected);
        final String enrollMessage = getIntent().getStringExtra("com.readyeducation.banner_secondtitle");
        // The toast text and the search title each fall back to the same coreq_title string when
        // their extra is absent.
        final String messageTitle = enrollMessage != null? enrollMessage : getString(R.string.coreq_title);

        final String moreMessage = getIntent().getStringExtra("com.readyeducation.banner_thirdtitle");
        String searchTitle;
        if (moreMessage != null) searchTitle = moreMessage;
        else searchTitle = getString(R.string.coreq_title);

        //set standard header
        doStandardHeader(getString(R.string.add_course), this);

        mEmptyTextView = (TextView) findViewById(R.id.empty_search);
        mEmptyTextView.setVisibility(View.GONE);


        //set coreq title
        TextView cTitleTextView = (TextView) findViewById(R.id.coreq_title_id).findViewById(R.id.coreq_detail_header_text_id);
        cTitleTextView.setVisibility(View.VISIBLE);

        cTitleTextView.setText(getString(R.string.coreq_main_statement));

        //get search results title
        View searchTitleView = findViewById(R.id.search_title_id);
        searchTitleView.setBackgroundColor(Color.RED);
        TextView defaultTitleText = (TextView)searchTitleView.findViewById(R.id.detail_header_text_id);
        defaultTitleText.setVisibility(View.VISIBLE);

        // Result adapter whose item view also keeps the radio buttons in step with
        // mCoreqClassSelected on every redraw, so a change of choice only needs
        // mCoreqClassSelected set and notifyDataSetChanged called.
        mClassesListAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class) {
            @Override
            @NonNull
            public View getItemView(int position, View convertView, ViewGroup parent) {
                convertView = super.getItemView(position, convertView, parent);

                RadioButton rb = (RadioButton)convertView.findViewById(R.id.enrollment_list_item_radio_button);
                // The class for this row is read back from a tag on the radio button, keyed by the
                // button's own id.
                EnrollmentClass ec = (EnrollmentClass) rb.getTag(R.id.enrollment_list_item_radio_button);

                // With a single result the row is always checked, and the line below then makes it
                // the choice, so a lone corequisite is picked without a tap; with several rows,
                // one is checked when its classNo equals the chosen class's classNo.
                if (mClassesListAdapter.getCount() == 1) {
                    rb.setChecked(true);
                } else
                    rb.setChecked(mCoreqClassSelected != null && mCoreqClassSelected.classNo.equals(ec.classNo));

                // Drawing a checked row writes the choice, so mCoreqClassSelected can change
                // during layout, not only on taps.
                if (rb.isChecked()) mCoreqClassSelected = ec;

                return convertView;
            }
        };

        REAListView listView = (REAListView) findViewById(R.id.enrollment_coreq_list);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(mClassesListAdapter);

        //Bottom Sticky buttons
        findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
        // The drop container gets this listener too, but onClick has no case for its id, so
        // tapping it does nothing.
        findViewById(R.id.classes_drop_action_container_id).setOnClickListener(this);

        // Sets the bottom button weights from mAddAction, which has to be read before this call.
        updateActiveViews();



        // A second, separate list shows only mClassSelected as one item, with the same dynamic
        // fields as the results.
        final UIBlocksAdapter listAdapter =  new UIBlocksAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);
        final REAListView classesList = (REAListView) findViewById(R.id.coreq_classes_item);
        classesList.setDivider(null);
        classesList.setDividerHeight(0);
        classesList.setAdapter(listAdapter);

        final List<DynamicFields> dynamicList;
        // Dynamic fields come from the configuration's DefaultList, or are null when no
        // configuration is loaded.
        if (enrollmentData.configData != null) {
            dynamicList = enrollmentData.configData.DefaultList;
        } else {
            dynamicList = null;
        }

        UIBEnrollmentClassListItem.Params listItem;

        listItem = new UIBEnrollmentClassListItem.Params(controller.getMainActivity())
                .setEnrollment(mClassSelected)
                .setDynamicFields(dynamicList);

        listAdapter.add(listItem);
        listAdapter.notifyDataSetChanged();


        //set title according to search results
        if (hasAutoRecordType(mClassSelected) ){
                // A class with an AUTO entry gets the auto-enroll statement; otherwise the extra
                // or fallback search title is used, and the search result statement only when that
                // title is blank.
                defaultTitleText.setText(getString(R.string.coreq_autoenroll_result_statement));
        } else {
            if (!GeneralUtils.isBlank(searchTitle)) {
                defaultTitleText.setText(searchTitle);
            }else
                defaultTitleText.setText(getString(R.string.coreq_search_result_statement));
        }


        // Null when mClassSelected is null or has no auto-enroll entries; then no search runs, the
        // result list stays empty and no toast is shown.
        final JSONObject controls = getSearchCriteria(mClassSelected);
        if (controls != null) {

            // When the criteria hold a classNo, possibly several joined by |, classes are loaded
            // by class number; otherwise a general search runs on the other fields. Both paths
            // report through searchTaskBegin and searchTaskComplete.
            if ( controls.has("classNo") || controls.optString("classNo").contains("|")) {
                enrollmentData.loadClassDetailsForSection(mClassSelected, controls.optString("classNo"),
                        new IAsyncCallback<List<EnrollmentClass>>() {

                            @Override
                            public void onBegin() {
                                searchTaskBegin();
                            }

                            @Override
                            public void onComplete(List<EnrollmentClass> result) {
                                searchTaskComplete(result);
                            }
                        }
                );
            }else {
                doSearch(controls, new IAsyncCallback<List<EnrollmentClass>>() {

                    @Override
                    public void onBegin() {
                        searchTaskBegin();
                    }

                    @Override
                    public void onComplete(List<EnrollmentClass> result) {
                        searchTaskComplete(result);
                    }
                });
            }

            // The toast shows the second title extra, or coreq_title, and appears only together
            // with a search.
            final Toast toast = Toast.makeText(parentContext, messageTitle, Toast.LENGTH_LONG);
            final View v = toast.getView();
            // A text toast has no view from Android 11 on: then it is shown as it is.
            if (v != null) {
                v.setBackgroundColor(Color.RED );
                final TextView tv = (TextView)toast.getView().findViewById(android.R.id.message);
                if (tv != null)  tv.setGravity(Gravity.CENTER);
            }
            toast.show();
        }
    }

    /**
     * True when any auto-enroll entry has record type exactly AUTO, with case mattering; false for
     * a null or empty list.
     */
    private boolean hasAutoRecordType(@NonNull final EnrollmentClass enrollClass){
        final List<ClassAutoEnrollList> autoList = enrollClass.classAutoEnrollList;

        if(autoList !=null && !autoList.isEmpty()) {
            for (ClassAutoEnrollList list : autoList) {
                if ("AUTO".equals(list.recordType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds search criteria from the class's auto-enroll entries: institution, selected term, the
     * class's campus and subject, and fill set to 1, then fields from each entry with a non-blank
     * record type. Entries are read in list order, so later ones overwrite catalogNo and courseId.
     */
    @Nullable
    private JSONObject getSearchCriteria(@Nullable final EnrollmentClass enrollClass){

        if (enrollClass == null) return null;

        final List<ClassAutoEnrollList> autoList = enrollClass.classAutoEnrollList;

        if (autoList == null || autoList.isEmpty()) return null;

        final JSONObject controls = new JSONObject();

        try {
            controls.put("institution", enrollmentData.getInstitution());
            controls.put("termNo", enrollmentData.selectedTerm.TermNo);
            controls.put("campus", enrollClass.campus);
            controls.put("subject", enrollClass.subject);
            controls.put("fill", 1);
        } catch (JSONException e) {
            // A failing put is only logged, and the criteria are still returned with whatever
            // fields were set.
            e.printStackTrace();
        }


        for (ClassAutoEnrollList list : autoList) {
            final String recordType = list.recordType;

            // Entries with a blank record type are skipped entirely and add not even a catalogNo.
            if (GeneralUtils.isBlank(recordType)) continue;

            try {

                // catalogNo is set for every entry with a record type, even an unknown one, so the
                // last such entry's catalogNo is the one sent.
                controls.put("catalogNo", list.catalogNo);

                // AUTO, CLASS and RELATED all append the entry's classNo to any existing value
                // with a | separator; for example entries AUTO 1001 then CLASS 1002 give classNo
                // 1001|1002. COURSE only sets courseId.
                if (recordType.equals("AUTO")){

                    // optString with a null fallback returns null while no classNo is present,
                    // which marks the first value.
                    String classNo = controls.optString("classNo",null);
                    if (classNo == null) classNo = list.classNo;
                    else classNo += "|" + list.classNo;
                    controls.put("classNo", classNo);

                }else if(recordType.equals("COURSE")){
                    controls.put("courseId", list.courseId);
                }else if(recordType.equals("CLASS")){

                    String classNo = controls.optString("classNo",null);
                    if (classNo == null) classNo = list.classNo;
                    else classNo += "|" + list.classNo;
                    controls.put("classNo", classNo);

                }else if(recordType.equals("RELATED")) {

                    String classNo = controls.optString("classNo",null);
                    if (classNo == null) classNo = list.classNo;
                    else classNo += "|" + list.classNo;
                    controls.put("classNo", classNo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Never null here, even when no entry added more than the base fields, so the caller still
        // runs a search.
        return controls;
    }

    /**
     * Runs before the search: hides the empty message, shows progress and clears earlier results
     * so the new results start from an empty list.
     */
    private void searchTaskBegin() {
        mEmptyTextView.setVisibility(View.GONE);

        enrollmentDialogs.progress(true);
        mClassesListAdapter.clear();
    }

    /**
     * Runs with the search result: hides progress, drops the current dialog, then shows the empty
     * message for a null or empty list, or adds one radio row per class.
     */
    private void searchTaskComplete(@Nullable final List<EnrollmentClass> classList) {
        enrollmentDialogs.progress(false);

        if (mActionPopup != null && mActionPopup.isShowing()) {
            mActionPopup.dismiss();
        }
        mActionPopup = null;

        if (classList == null || classList.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {

            final MainActivity activity = controller.getMainActivity();

            final List<DynamicFields> dynamicList;
            if (enrollmentData.configData != null) {
                dynamicList = enrollmentData.configData.DefaultList;
            } else {
                dynamicList = null;
            }

            // Each row captures its own class ec, so both click actions pick the class of the
            // tapped row.
            for (final EnrollmentClass ec : classList) {
                final UIBEnrollmentClassListItem.Params listItem = new UIBEnrollmentClassListItem.Params(activity)
                        .setEnrollment(ec)
                        .setDynamicFields(dynamicList)
                        .setRadioButtonVisible(true)
                        .setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
                                // A row tap picks the class, redraws the radio buttons, then opens
                                // the detail page with the COREQ action; the intent carries a
                                // title and that action but no class.
                                mCoreqClassSelected = ec;
                                mClassesListAdapter.notifyDataSetChanged();

                                final Intent intent = new Intent();
                                intent.putExtra("com.readyeducation.banner_title", getString(R.string.coreq_detail_title));
                                intent.putExtra("com.readyeducation.class.enroll", "COREQ");

                                openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
                            }
                        })
                        .setRadioButtonOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
                                // The tap records the selection, then a redraw applies the checked
                                // state from mCoreqClassSelected, as done in getItemView.
                                mCoreqClassSelected = ec;
                                mClassesListAdapter.notifyDataSetChanged();
                            }
                        });

                mClassesListAdapter.add(listItem);
            }
            mClassesListAdapter.notifyDataSetChanged();

        }
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ENROLLMENT_COREQ_CLASSES;
    }

    /**
     * The enroll action does nothing until a corequisite is chosen. Without swap it shows a
     * confirmation prompt and enrolls on Yes; with swap it opens the swap page instead.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.action_header_navigation_id:
                closeSubPage();
                break;

            case R.id.enrollment_action_container_id:
                if (mCoreqClassSelected != null) {
                    if (!mSwapAction) {

                        final String[] enrollTitle = mClassSelected.classTitle.split(" ");
                        final String[] corequisiteTitle = mCoreqClassSelected.classTitle.split(" ");
                        final StringBuilder enrollTitleBuffer = new StringBuilder();
                        final StringBuilder corequisiteTitleBuffer = new StringBuilder();
                        int count = 3;

                        for (int i = 0; i < enrollTitle.length; ++i) {
                            if (!GeneralUtils.isBlank(enrollTitle[i])) {
                                enrollTitleBuffer.append(enrollTitle[i]).append(" ");
                                --count;
                            }
                            if (count < 1) break;
                        }
                        // If the title had no non-blank words, the full title is appended instead
                        // of the section.
                        enrollTitleBuffer.append(enrollTitleBuffer.length() == 0
                                ? mClassSelected.classTitle
                                : mClassSelected.classSection);

                        // The counter is reset so the corequisite title gets its own three words.
                        count = 3;
                        for (int i = 0; i < corequisiteTitle.length; ++i) {
                            if (!GeneralUtils.isBlank(corequisiteTitle[i])) {
                                corequisiteTitleBuffer.append(corequisiteTitle[i]).append(" ");
                                --count;
                            }
                            if (count < 1) break;
                        }
                        corequisiteTitleBuffer.append(corequisiteTitleBuffer.length() == 0
                                ? mCoreqClassSelected.classTitle
                                : mCoreqClassSelected.classSection);

                        String warningMessage = getString(R.string.coreq_enroll_warning_msg);

                        String message;

                        // Both branches build the same message; they differ only in what doEnroll
                        // receives as the corequisite.
                        if (hasAutoRecordType(mClassSelected)) {

                            message = mWaitlist
                                    ? getString(R.string.coreq_enroll_wailist_warning_msg)
                                    : warningMessage;

                            // The warning, or the waitlist warning, is followed by each short
                            // title on its own indented line, main class first.
                            message += "    " + enrollTitleBuffer.toString()
                                    + "\n    " + corequisiteTitleBuffer.toString();

                            mActionPopup = enrollmentDialogs.prompt(parentContext, message, getString(R.string.yes), getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Acts only while this dialog is still current; it is
                                            // dismissed and cleared before enrolling so
                                            // enrollTaskBegin can put the progress dialog in its
                                            // place.
                                            if (dialog.equals(mActionPopup)) {
                                                mActionPopup.dismiss();
                                                mActionPopup = null;

                                                if (which == DialogInterface.BUTTON_POSITIVE) {

                                                    // hasAutoRecordType is checked again at tap time;
                                                    // while mClassSelected still has an AUTO entry this
                                                    // is null, so doEnroll gets no corequisite class.
                                                    final EnrollmentClass enrollClass = !hasAutoRecordType(mClassSelected) ? mCoreqClassSelected : null;

                                                    doEnroll(mClassSelected, mWaitlist, enrollClass, new IAsyncCallback<EnrollStatus>() {
                                                        @Override
                                                        public void onBegin() {
                                                            enrollTaskBegin();
                                                        }

                                                        @Override
                                                        public void onComplete(final EnrollStatus status) {
                                                            enrollTaskComplete(mClassSelected, status);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                        } else {

                            message = mWaitlist
                                    ? getString(R.string.coreq_enroll_wailist_warning_msg)
                                    : warningMessage;

                            message += "    " + enrollTitleBuffer.toString()
                                    + "\n    " + corequisiteTitleBuffer.toString();

                            mActionPopup = enrollmentDialogs.prompt(parentContext, message, getString(R.string.yes), getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            if (dialog.equals(mActionPopup)) {
                                                mActionPopup.dismiss();
                                                mActionPopup = null;

                                                if (which == DialogInterface.BUTTON_POSITIVE) {

                                                    // Without an AUTO entry the chosen corequisite goes
                                                    // to doEnroll together with the main class and the
                                                    // waitlist flag.
                                                    doEnroll(mClassSelected, mWaitlist, mCoreqClassSelected, new IAsyncCallback<EnrollStatus>() {

                                                        @Override
                                                        public void onBegin() {
                                                            enrollTaskBegin();
                                                        }

                                                        @Override
                                                        public void onComplete(final EnrollStatus status) {
                                                            enrollTaskComplete(mClassSelected, status);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                        }
                        // Both branches above assign mActionPopup, so the prompt is set before it
                        // is shown.
                        mActionPopup.show();
                    } else {
                        // For a swap no prompt is shown: the chosen corequisite is passed in its
                        // string form to the swap page.
                        Intent intent = new Intent();
                        intent.putExtra("com.readyeducation.class.object", mCoreqClassSelected.toString());
                        openPage(new SwapSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
                    }
                }
                break;
        }
    }

    /**
     * The progress dialog becomes mActionPopup so that enrollTaskComplete can dismiss it.
     */
    private void enrollTaskBegin() {
        mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), getString(R.string.enrollment_adding_msg));
        mActionPopup.show();
    }

    /**
     * Handles the enroll outcome after dismissing the current dialog: a null status shows a
     * network toast and keeps the page open, response code 0 or 201 counts as success, and any
     * other code shows the server message in a result dialog.
     */
    private void enrollTaskComplete(@NonNull final EnrollmentClass enrollmentClass, @Nullable final EnrollStatus enrollStatus) {
        if (mActionPopup != null && mActionPopup.isShowing()) {
            mActionPopup.dismiss();
        }
        mActionPopup = null;

        if (enrollStatus == null) {
            //display network problem
            Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        } else {

            final String iCode = enrollStatus.responseCode;
            final String description = enrollStatus.responseMessage;
            String message;

            if ("0".equals(iCode) || "201".equals(iCode)) {

                // On success the stored enrollments are reset, keyed by the enrolled class's term
                // number.
                enrollmentData.resetEnrollments(enrollmentClass.termNo);

                message = getString(R.string.add_success_coreq_msg);

                // The waitlist text is chosen by checking mClassSelected again, and the text names
                // mClassSelected, which is also the class both callers pass in.
                if (isWaitlistClass(mClassSelected)) {
                    message = getString(R.string.add_success_coreq_wailist_msg);
                }
                message += " " + mClassSelected.classTitle;

                displayWarning(message);

            } else {
                // The error text is the add error string, the class title, then a colon and the
                // response message.
                message = getString(R.string.add_error_msg) + " " + enrollmentClass.classTitle
                        + " : " + description;
                displayResult(message);
            }

        }
    }

    /**
     * Shows an information dialog, then after 4500 ms on the main thread dismisses mActionPopup
     * and closes the page. The close is skipped if mActionPopup is null by then, for example after
     * searchTaskComplete, and if another dialog has replaced it, that one is dismissed instead.
     */
    private void displayWarning(final String message) {

        mActionPopup = enrollmentDialogs.information(parentContext, message);
        mActionPopup.show();

        // Dismiss the message and close the page after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActionPopup != null) {
                    mActionPopup.dismiss();
                    closeSubPage();
                }
            }
        }, 4500);
    }

    /**
     * A single OK prompt with no negative button; OK dismisses it and closes the page, but only
     * while it is still mActionPopup.
     */
    private void displayResult(final String message) {

        mActionPopup = enrollmentDialogs.prompt(parentContext, message, getString(R.string.ok), null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog.equals(mActionPopup)) {
                            mActionPopup.dismiss();
                            mActionPopup = null;
                            closeSubPage();
                        }
                    }
                });
        mActionPopup.show();
    }

    /**
     * The drop container gets zero width and zero weight, so it takes no room; the enroll
     * container gets weight 1 for an add action and 1/2 otherwise.
     */
    private void updateActiveViews() {
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        LinearLayout.LayoutParams params2;
        float weight = 0;

        // mAddAction maps to case 1 and everything else to case 2, so weight is set in both cases
        // before use.
        switch (mAddAction ? 1 : 2) {

            case 1:
                weight = 1;
                break;

            case 2:
                weight = 1F / 2;
                break;
        }

        params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);


        findViewById(R.id.classes_drop_action_container_id).setLayoutParams(params1);
        findViewById(R.id.enrollment_action_container_id).setLayoutParams(params2);
    }
}
