/*
 * Drives a navigation bar for a WebView: initWithWebView keeps the web view and binds each
 * button's click to it, and the host then reports page events through onPageStarted,
 * onPageFinished and onResourceLoaded. Each event re-runs updateButtons, which enables back and
 * forward from the web view's history and swaps the reload button for the progress view while a
 * page loads. The progress view's visibility doubles as the stored loading state. initWithWebView
 * runs getInflatedView before its first updateButtons, so it comes before the event methods, which
 * read the views initView sets.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;

/**
 * Navigation bar under an in-app web view: back, forward, reload (a spinner while a page
 * loads) and "open in browser".
 */
public class UIBWebBrowserNavControls extends AbstractUIB<UIBWebBrowserNavControls.Params> {

	private View backButton;
	private View forwardButton;
	private View refreshButton;
	private View progressView;
	private View browserButton;
	/**
	 * Null until initWithWebView runs, and it may stay null; every use checks it, so the buttons
	 * stay disabled and clicks do nothing.
	 */
	@Nullable private WebView webView;

	public UIBWebBrowserNavControls(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_web_browser_nav_controls;
	}

	@Override
	protected void initView(@NonNull View view) {
		backButton = view.findViewById(R.id.component_ui_block_web_nav_back_button);
		forwardButton = view.findViewById(R.id.component_ui_block_web_nav_forward_button);
		refreshButton = view.findViewById(R.id.component_ui_block_web_nav_refresh_button);
		progressView = view.findViewById(R.id.component_ui_block_web_nav_progressbar);
		browserButton = view.findViewById(R.id.component_ui_block_web_nav_browser_button);
	}

	/** Binds the buttons to the web view. */
	public void initWithWebView(@Nullable final WebView webView) {
		getInflatedView();
		this.webView = webView;
		backButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				// canGoBack is checked again at tap time, since the history can change between
				// updateButtons and the tap.
				if (webView != null && webView.canGoBack()) webView.goBack();
				callback.complete();
			}
		});
		forwardButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				if (webView != null && webView.canGoForward()) webView.goForward();
				callback.complete();
			}
		});
		refreshButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				if (webView != null) webView.reload();
				callback.complete();
			}
		});
		browserButton.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				final String url = webView == null ? null : webView.getUrl();
				if (url != null) {
					try {
						// FLAG_ACTIVITY_NEW_TASK lets the view intent start from a context that is
						// not an Activity; if no app handles the URL, the exception is printed and
						// the tap still completes.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				callback.complete();
			}
		});
		// Starts in the idle state, with reload shown and the spinner hidden.
		updateButtons(false);
	}

	/** Shows or hides the "open in browser" button. */
	public void setBrowserButtonVisibleRun(boolean visible) {
		getInflatedView();
		browserButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onPageStarted() {
		updateButtons(true);
	}

	public void onPageFinished() {
		updateButtons(false);
	}

	/** A resource of the page loaded: back/forward may have changed. */
	public void onResourceLoaded() {
		// Reads the loading state back from the spinner, so a resource that loads mid-page keeps
		// the spinner showing and only refreshes back and forward.
		updateButtons(progressView.getVisibility() == View.VISIBLE);
	}

	private void updateButtons(boolean loading) {
		backButton.setEnabled(webView != null && webView.canGoBack());
		forwardButton.setEnabled(webView != null && webView.canGoForward());
		backButton.setAlpha(backButton.isEnabled() ? 1f : 0.3f);
		forwardButton.setAlpha(forwardButton.isEnabled() ? 1f : 0.3f);
		// INVISIBLE keeps both views' space, so the bar doesn't shift as reload and the spinner
		// swap.
		refreshButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		progressView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	public static final class Params extends AbstractUIBParams<UIBWebBrowserNavControls> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
