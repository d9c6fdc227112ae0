/*
 * Detail page for one campus link that chooses its display mode from the link's first redirect,
 * resolved on a background task and applied on the UI thread. A URL ending in ".pdf" is downloaded
 * or taken from cache after a permission request, and a button then opens the file or retries the
 * download. A Play Store URL shows the description and a button that opens the link outside the
 * app. Any other URL loads in the inherited WebView with nav controls. initComponents finds the
 * views and then calls refreshUI, so the mode methods always run after the views are set.
 */
package com.jalladex.view.page.campuslinks;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class CampusLinkDetailsSubPage extends AbstractSubPageWithWebView {

    @NonNull private final CampusLink campusLink;

    public CampusLinkDetailsSubPage(MainView mainView, @NonNull CampusLink campusLink) {
        super(mainView);
        this.campusLink = campusLink;
    }

    /**
     * Set in initComponents; the mode methods depend on refreshUI being called after these
     * lookups.
     */
    private LinearLayout webViewContainer;
    private TextView descriptionTextView;
    private View openPlayStoreButton;
    private TextView openPdfButton;

    /**
     * Hops to the UI thread before the button and wait view are changed.
     */
    private void downloadPdfResult(String _result) {
        final String result = _result;
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadPdfResultRun(result);
            }
        });
    }

    private void downloadPdfResultRun(String result) {
        // Failure covers a null or empty path and a path with no file; the button then becomes a
        // Download retry that restarts startDownloadForPdf.
        if (Utils.isStringNullOrEmpty(result) || !new File(result).exists()) {
            AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.download_failed);

            openPdfButton.setText(R.string.download);
            openPdfButton.setOnClickListener(new REAOnClickListener(AppAction.LINKS_DETAILS_OPEN_PDF_BUTTON) {
                @Override
                public void onClickImpl(@Nullable View view, @NonNull REAUIActionListenerCallback reaUIActionListenerCallback) {
                    // Completion is reported before the new download starts, so the retry doesn't
                    // hold the action open.
                    reaUIActionListenerCallback.onUIActionCompleted();

                    startDownloadForPdf();
                }
            });
        } else {

            openPdfButton.setText(R.string.open_pdf_file);
            openPdfButton.setOnClickListener(new REAOnClickListener(AppAction.LINKS_DETAILS_OPEN_PDF_BUTTON) {
                @Override
                public void onClickImpl(@Nullable View view, @NonNull REAUIActionListenerCallback reaUIActionListenerCallback) {
                    reaUIActionListenerCallback.onUIActionCompleted();

                    // A missing PDF viewer gets its own toast; any other failure shows the generic
                    // cannot-open message.
                    try {
                        controller.openPDFFileWithSystemDefault(result);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.no_applications_found_for_pdf_files);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.cannot_open_file);
                    }
                }
            });
        }
        openPdfButton.setVisibility(View.VISIBLE);
        setWaitViewVisible(false);
    }

    /**
     * The WebView is hidden; the button opens the link with the system default handler, and
     * completion is reported even when that throws.
     */
    private void initComponentsForAppLink() {
        setContextButtonVisible(false);

        descriptionTextView.setText(campusLink.description);
        webView.setVisibility(View.GONE);

        openPlayStoreButton.setOnClickListener(new REAOnClickListener(AppAction.LINKS_DETAILS_OPEN_PLAY_STORE_BUTTON) {
            @Override
            public void onClickImpl(@Nullable View view, @NonNull REAUIActionListenerCallback reaUIActionListenerCallback) {
                try {
                    controller.openUrlWithSystemDefault(campusLink.getWebLinkUrl());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                reaUIActionListenerCallback.onUIActionCompleted();
            }
        });

        openPdfButton.setVisibility(View.GONE);
        setWaitViewVisible(false);
    }

    /**
     * Both buttons stay hidden until downloadPdfResultRun shows the PDF button with its outcome.
     */
    private void initComponentsForPdf() {
        setContextButtonVisible(false);

        descriptionTextView.setText(campusLink.description);
        webView.setVisibility(View.GONE);

        openPlayStoreButton.setVisibility(View.GONE);
        openPdfButton.setVisibility(View.GONE);

        startDownloadForPdf();
    }

    /**
     * The WebView loads the link's own URL, not the redirect target; the redirect only chooses the
     * mode.
     */
    private void initComponentsForPlainWebPage() {
        setContextButtonVisible(true);

        descriptionTextView.setVisibility(View.GONE);
        openPlayStoreButton.setVisibility(View.GONE);
        openPdfButton.setVisibility(View.GONE);

        webViewContainer.addView(getBrowserNavControls().getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webView.loadUrl(campusLink.getWebLinkUrl());
    }

    /**
     * The background lookup can finish after the page is killed, so that case does nothing; a null
     * redirect leaves the page as it is.
     */
    private void refreshUIRun(@Nullable final String url) {
        if (killed) {
            return;
        }

        if (url == null) return;

        if (url.endsWith(".pdf")) {
            initComponentsForPdf();
        } else {
            if (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps/") || url.startsWith("https://play.google.com/store/apps/")) {
                initComponentsForAppLink();
            } else {
                initComponentsForPlainWebPage();
            }
        }
    }

    /**
     * The wait view stays up until downloadPdfResult runs; denial passes null, which falls into
     * the failure branch and offers a retry.
     */
    private void startDownloadForPdf() {
        setWaitViewVisible(true);
        controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {
            @Override
            public void run() {
                controller.downloadOrGetCacheFileForUrl(campusLink.getWebLinkUrl(), ".pdf", new Callback<String>() {
                    @Override
                    public void result(@Nullable String _result) {
                        downloadPdfResult(_result);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                downloadPdfResult(null); //fallback in case permission is denied, etc.
            }
        });
    }

    @NonNull
    @Override
    public AppContext getAnalyticsCurrentContext() {
        return AppContext.CAMPUS_LINK_OPEN;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_link_details;
    }

    @Override
    public String getPageUniqueID() {
        // Adding the link id gives pages for different links different ids.
        return super.getPageUniqueID() + campusLink.id;
    }

    @Override
    protected int getWebViewResId() {
        return R.id.subpage_campus_link_details_webview;
    }

    @Override
    public void initComponents(View rootView) {
        super.initComponents(rootView);

        // A title that is already set is kept; the link name is used only when it is null or
        // empty.
        if (Utils.isStringNullOrEmpty(getTitleString())) {
            setTitleComponentText(campusLink.name);
        }

        webViewContainer = rootView.findViewById(R.id.subpage_campus_link_details_webview_container);
        descriptionTextView = rootView.findViewById(R.id.subpage_campus_link_details_description_textview);
        openPlayStoreButton = rootView.findViewById(R.id.subpage_campus_link_details_open_play_store_button);
        openPdfButton = rootView.findViewById(R.id.subpage_campus_link_details_open_pdf_button);

        // Hidden by default; only the plain web page mode turns it on.
        setContextButtonVisible(false); //default

        refreshUI();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    public void refreshUI() {
        //Run this in the background
        controller.runTaskInBackground(new Runnable() {
            @Override
            public void run() {
                // Resolving the redirect may use the network, so it runs on a background task and
                // the result is posted back to the UI thread.
                final String redirectedURL = Utils.getFirstRedirectedURL(campusLink.getWebLinkUrl());

                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUIRun(redirectedURL);
                    }
                });
            }
        });
    }
}
