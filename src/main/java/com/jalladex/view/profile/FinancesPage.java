/*
 * Shows the user's finances: the account balance, a named secondary balance and whether an account
 * hold is in effect. viewAdded triggers refreshUI, and refreshUIImpl fetches a UserFinance. On the
 * UI thread, refreshUIRun either fills the text views or replaces the container with an
 * empty-state footer, and the refresh-end runnable runs afterwards.
 */
package com.jalladex.view.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.REListSectionHeader;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserFinance;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public class FinancesPage extends SubPage {
	
	private TextView _accountBalanceTextView;
	private REListSectionHeader _secondaryBalanceTitle;
	private TextView _secondaryBalanceTextView;
	private TextView _accountHoldTextView;
	
	private LinearLayout _mainContainer;
	
	public FinancesPage(@NonNull final MainViewController _mainView) {
		super(_mainView);
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_FINANCES;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_finances;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_finances;
	}
	
	@Override
	protected void initComponents(final View rootView) {
		_mainContainer = (LinearLayout) findViewById(R.id.subpage_my_finances_account_main_container);
		_accountBalanceTextView = (TextView) findViewById(R.id.subpage_my_finances_account_balance_textview);
		_secondaryBalanceTitle = (REListSectionHeader) findViewById(R.id.subpage_my_finances_secondary_balance_title);
		_secondaryBalanceTextView = (TextView) findViewById(R.id.subpage_my_finances_secondary_balance_textview);
		_accountHoldTextView = (TextView) findViewById(R.id.subpage_my_finances_account_hold_textview);
	}
	

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		controller.getWebserviceAPISubController().getUserFinance(new GetRequestCallBack<UserFinance>() {
			@Override
			protected void requestResult(@Nullable final UserFinance _resource, final int statusCode, final String _message) {
				// A missing resource with any status other than 404 closes the page. With a 404,
				// the page stays open, and the null resource below produces the empty state.
				if(_resource == null && statusCode != 404) {
					closeSubPage();
				}

				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_resource);
						
						// Runs after the views are updated, on the UI thread.
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	private void refreshUIRun(@Nullable final UserFinance _resource) {
		// With no data, everything in the main container is replaced by a full-width footer that
		// shows the empty-finance icon and message, with its background cleared.
		if(_resource == null) {
			_mainContainer.removeAllViews();
			
			final View footerView = AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), R.drawable.ic_finance_empty, controller.getMainActivity().getString(com.jalladex.R.string.financial_information_not_available), null, null);
			ViewUtils.setBackgroundCompat(footerView, null);
			
			_mainContainer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			// Each amount is shown as currency, a space, then the value; for example, currency
			// "USD" and balance 12.5 give "USD 12.5".
			_accountBalanceTextView.setText(_resource.balance_currency + " " + _resource.balance);
			_secondaryBalanceTitle.setText(_resource.secondary_balance_name);
			_secondaryBalanceTextView.setText(_resource.secondary_balance_currency + " " + _resource.secondary_balance);
			// The hold flag chooses between two fixed strings.
			_accountHoldTextView.setText(_resource.hold ? com.jalladex.R.string.account_hold_effective : com.jalladex.R.string.no_account_hold);
		}
		// The wait view is hidden in both branches.
		setWaitViewVisible(false);
	}

	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		refreshUI();
	}
}
