/*
 * Sub-page that loads a web address from its intent extras into a web view, under a standard
 * header whose title also comes from the intent. It listens to its own header, and the header's
 * navigation button closes the page. The enrollment home opens it with the scheduler address it
 * got from the middleware.
 */
package com.jalladex.view.page.enrollment;

import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;

/**
 * The College Scheduler add-on in a web view, at the address the middleware handed over.
 */
class CollegeSchedulerSubPage extends AbstractEnrollmentSubPage<AbstractEnrollmentSubPage.EnrollmentSubPageParams> implements View.OnClickListener {

	CollegeSchedulerSubPage(MainViewController mainView, EnrollmentSubPageParams params) {
		super(mainView, params);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_college_scheduler;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_HOME;
	}

	@Override
	void initComponentsImpl(View contentView) {
		super.initComponentsImpl(contentView);
		doStandardHeader(getIntent().getStringExtra(EXTRA_BANNER_TITLE), this);
		WebView webView = (WebView) findViewById(R.id.enrollment_college_scheduler_webview);
		// A plain WebViewClient keeps link navigation inside this web view instead of handing the
		// links to another app.
		webView.setWebViewClient(new WebViewClient());
		// JavaScript is off by default in a WebView, so it is switched on before the page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_header_navigation_id) {
			closeSubPage();
		}
	}
}
