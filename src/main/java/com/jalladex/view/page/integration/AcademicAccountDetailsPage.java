/*
 * Shows a linked academic account as a ListView of non-clickable rows. A header carries a prompt
 * naming the integration, the rows come from the account username and the session's current user,
 * and a footer holds an unbind button. The unbind button is hidden when the integration allows app
 * authentication. Otherwise it asks for confirmation, then has the IntegrationManager request the
 * account's deletion and closes the page. All rows are read once, in initComponents.
 */
package com.jalladex.view.page.integration;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.jalladex.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AcademicAccountDetailsPage extends SubPage {

	@NonNull
	private final IntegrationManager academicAccountInfo;
	@NonNull private final IntegrationData           integrationData;
	@NonNull private final AcademicAccount           academicAccount;
	
	public AcademicAccountDetailsPage(MainViewController mainView,
			@NonNull IntegrationManager academicAccountInfo,
			@NonNull IntegrationData integrationData, @NonNull AcademicAccount academicAccount) {
		super(mainView);
		
		this.academicAccountInfo  = academicAccountInfo;
		this.integrationData = integrationData;
		this.academicAccount = academicAccount;
	}

	/**
	 * Builds one row with a title and a long description; every row on this page is made here.
	 */
	private static ListElementData createSLLEDParam(String title, String description) {
		return new ListElementData().setTitle(title).setLongDescription(description);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ACADEMIC_ACCOUNT_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_academic_account_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.account;
	}

	@Override
	protected void initComponents(View rootView) {
		ListView listview = (ListView) rootView.findViewById(R.id.subpage_academic_account_details_listview);
		listview.setFooterDividersEnabled(false);
		
		View headerView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_header, listview, false);
		TextView textPromptTextView = (TextView) headerView.findViewById(R.id.subpage_academic_account_details_header_prompt_textview);
		// The prompt string resource is formatted with the integration's short name as its
		// argument.
		textPromptTextView.setText(controller.getMainActivity().getString(R.string.academic_profile_info_prompt_text, integrationData.integration_short_name));
		
		View footerView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_footer, listview, false);
		
		// Header and footer are added before setAdapter below, which is the order older ListView
		// versions require.
		listview.addHeaderView(headerView);
		listview.addFooterView(footerView);
		
		View unbindButton = footerView.findViewById(R.id.subpage_academic_account_details_unbind_button);
		// With allow_app_auth true, the button is hidden and never gets a click listener.
		if (integrationData.allow_app_auth) {
			unbindButton.setVisibility(View.GONE);
		} else {
			unbindButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNBIND_INTEGRATION) {
				@Override
				public void onClickImpl(View v, ClickCallback actionFinishCallback) {
					disconnectAccountAction();
					// complete is called as soon as disconnectAccountAction returns; the unlink
					// itself happens later, in the dialog's yes handler.
					actionFinishCallback.complete();
				}
			});
		}
		
		List<ListElementData> moreListParamsList = new ArrayList<>();
		
		// The account row always comes first. The rows after it need a current user from the
		// session manager, so a null user leaves this as the only row.
		moreListParamsList.add(createSLLEDParam(controller.getMainActivity().getString(R.string.account), academicAccount.username));
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			// All secondary emails share one row, one per line, so two emails give a two-line
			// description.
			if (!currentUser.secondary_emails.isEmpty()) {
				List<String> secondaryEmailStrs = new ArrayList<>();
				for (UserSecondaryEmail userSecondaryEmail : currentUser.secondary_emails) {
					secondaryEmailStrs.add(userSecondaryEmail.secondary_email);
				}
				moreListParamsList.add(createSLLEDParam(controller.getMainActivity().getString(R.string.secondary_emails), GeneralUtils.join(secondaryEmailStrs, "\n")));
			}
			moreListParamsList.add(createSLLEDParam(controller.getMainActivity().getString(R.string.name), currentUser.username));
			if (!GeneralUtils.isEmpty(currentUser.academic_year)) {
				moreListParamsList.add(createSLLEDParam(controller.getMainActivity().getString(R.string.academic_year), currentUser.academic_year));
			}
			if (!currentUser.addresses.isEmpty()) {
				for (UserPersonalAddress userPersonalAddress : currentUser.addresses) {
					int addressTypeTitleRes;
					// address_type 1 is titled as primary and 0 as secondary. Any other value gets
					// 0 as its resource id and the address is skipped, so every row that is kept
					// has a real title.
					if (userPersonalAddress.address_type == 1) {
						addressTypeTitleRes = R.string.primary_address;
					} else if (userPersonalAddress.address_type == 0) {
						addressTypeTitleRes = R.string.secondary_address;
					} else addressTypeTitleRes = 0;
					
					if(addressTypeTitleRes != 0) {
						String str = User.getAddressToString(userPersonalAddress);
						moreListParamsList.add(createSLLEDParam(controller.getMainActivity().getString(addressTypeTitleRes), str));
					}
				}
			}
		}
		
		ItemListAdapter<ListElementData> moreListAdapter = new ItemListAdapter<ListElementData>(
				controller.getMainActivity(), android.R.layout.simple_list_item_1, moreListParamsList) {
			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				
				// Rows reuse the shared list element view holder, then set its height to wrap
				// content so the row grows with its text.
				ListElementViews.ElementViewHolder vh = REListElementDisplay.getViewHolderForListAdapter(
						controller, convertView, parent, getItem(position));
				
				vh.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
				// left holds 8 converted from dp to pixels and cast to int. It is used as the
				// title's top margin and the description's bottom margin.
				int left = (int) ViewUtils.dpToPx(controller.getMainActivity(), 8);
				
				ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) vh.titleText.getLayoutParams();
				ViewGroup.MarginLayoutParams descriptionLayoutParams = (ViewGroup.MarginLayoutParams) vh.longDescriptionText.getLayoutParams();
				
				titleLayoutParams.topMargin = left;
				descriptionLayoutParams.bottomMargin = left;
				
				// Caps the description at 10 lines, so a row of eleven one-line emails shows only
				// the first ten.
				vh.longDescriptionText.setMaxLines(10);
				
				return vh.rootView;
			}
			@Override
			protected boolean isItemEnabled(int position) {
				// Disabling every item makes all rows display-only.
				return false;
			}
		};
		listview.setAdapter(moreListAdapter);
	}
	
	private void disconnectAccountAction() {
		ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity())
				.setTitleRes(R.string.unlink_account)
				.setMessageRes(R.string.unlink_account_confirmation_message)
				.setYesText(R.string.yes).setNoText(R.string.no)
				.setYesRunnable(new Runnable() {
					@Override
					public void run() {
						
						// Runs only when the confirmation is answered yes; closeSubPage follows as
						// soon as the request call returns.
						academicAccountInfo.requestDeleteAccount();
						
						closeSubPage();
					}
				}));
	}

}
