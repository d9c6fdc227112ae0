/*
 * Shows one campus link in one of three forms, chosen only once the link's final address is known.
 * refreshUI resolves redirects of the link's web URL on the controller's task executor and passes
 * the result to displayResolvedUrl on the UI thread. That method sends a ".pdf" address to a
 * download-and-open button, a Play Store address to a description with a store button, and any
 * other address to the inherited WebView with navigation controls. initComponents looks up the
 * views first and calls refreshUI last, since every display path uses them.
 */
package com.jalladex.view.bookstore;

import com.jalladex.utils.ResultCallback;
import java.io.File;
import android.content.ActivityNotFoundException;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;

@SuppressLint("SetJavaScriptEnabled")
public class CampusLinkSubPage extends WebSubPage {

    /**
     * Its id keys the page view event and the page's unique ID, and its name fills an empty title.
     */
    @NonNull
    private final CampusLink campusLink;
    
    private LinearLayout webContainer;
    private TextView descriptionView;
    private View openPlayStoreButton;
    private TextView openPdfButton;

    public CampusLinkSubPage(MainViewController controller, @NonNull CampusLink link) {
        super(controller);
        this.campusLink = link;
    }

    @UiThread
    private void displayResolvedUrl(@Nullable final String url) {
        // The page may be killed while the redirect is being resolved; its views are then left
        // alone.
        if (killed) {
            return;
        }

        // A null result returns before any view or the wait indicator is changed.
        if (url == null) {
            return;
        }
        
        if (url.endsWith(".pdf")) {
            showPdfLink(url);
            return;
        }

        if (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps/") || url.startsWith("https://play.google.com/store/apps/")) {
            showPlayStoreLink();
            return;
        }
        
        showWebPage();
    }
    
    /**
     * The store button keeps its layout visibility. When clicked, it opens the stored link URL
     * rather than the resolved one, and a throwable from that call is printed so the click
     * callback still completes.
     */
    private void showPlayStoreLink() {
        setMoreButtonVisible(false);
        
        descriptionView.setText(campusLink.description);
        webView.setVisibility(View.GONE);
        openPlayStoreButton.setOnClickListener(new ClickListener(AnalyticsEvent2.LINKS_DETAILS_OPEN_PLAY_STORE_BUTTON) {
            @Override
            public void onClickImpl(View button, @NonNull ClickCallback callback) {
                try {
                    controller.openLinkNoCallback(campusLink.getWebLinkUrl());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                callback.complete();
            }
        });
        
        openPdfButton.setVisibility(View.GONE);
        // No page loads here, so the wait view is hidden directly.
        setWaitViewVisible(false);
    }
    
    /**
     * The only path that keeps the WebView; the base page-finished handling hides the wait view
     * once the stored link URL loads.
     */
    private void showWebPage() {
        setMoreButtonVisible(true);
        
        descriptionView.setVisibility(View.GONE);
        openPlayStoreButton.setVisibility(View.GONE);
        openPdfButton.setVisibility(View.GONE);
        
        webContainer.addView(getNavControls().getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView.loadUrl(campusLink.getWebLinkUrl());
    }

    /**
     * The captured url is the resolved address, and it is what the click downloads. A throwable
     * thrown while starting the download is printed and reported with a cannot-open toast.
     */
    @UiThread
    private void showPdfLink(@NonNull final String url) {
        setMoreButtonVisible(false);
        
        descriptionView.setText(campusLink.description);
        webView.setVisibility(View.GONE);
        openPlayStoreButton.setVisibility(View.GONE);
        openPdfButton.setVisibility(View.VISIBLE);
        openPdfButton.setOnClickListener(new ClickListener(AnalyticsEvent2.LINKS_DETAILS_OPEN_PDF_BUTTON) {
            @Override
            public void onClickImpl(View button, @NonNull ClickCallback callback) {
                try {
                    downloadAndOpenPdf(url);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.cannot_open_file);
                }
                callback.complete();
            }
        });
        setWaitViewVisible(false);
    }

    /**
     * Opens the PDF from the local copy, downloading it first when there is none yet (the copy is
     * kept, so the next open needs no download). A failed download says so; a device without a
     * PDF viewer gets its own message.
     */
    private void downloadAndOpenPdf(@NonNull final String url) {
        openPdfButton.setText(R.string.downloading);
        controller.downloadOrGetCacheFileForUrl(url, ".pdf", new ResultCallback<String>() {
            @Override
            public void result(@Nullable final String localPath) {
                // The result changes the button text, so it is applied on the UI thread.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null path and a path whose file is gone both count as a failed
                        // download, and the button goes back to its download label.
                        if (localPath == null || !new File(localPath).exists()) {
                            openPdfButton.setText(R.string.download);
                            ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.download_failed);
                            return;
                        }
                        openPdfButton.setText(R.string.open_pdf_file);
                        try {
                            controller.openPDFFileWithSystemDefault(localPath);
                        } catch (ActivityNotFoundException e) {
                            ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.no_applications_found_for_pdf_files);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getWebViewId() {
        return R.id.subpage_campus_link_details_webview;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.CAMPUS_LINK_OPEN;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_link_details;
    }
    
    @Override
    @Nullable
    protected Integer getLogEventPageViewedExtraId() {
        return campusLink.id;
    }
    
    @Override
    public String getPageUniqueID() {
        // Appending the link id keeps pages for different links apart: with id 7 the result is the
        // base ID followed by "7".
        return super.getPageUniqueID() + campusLink.id;
    }

    @Override
    public void initComponents(View view) {
        super.initComponents(view);

        if (GeneralUtils.isEmpty(getTitleString())) {
            setTitleComponentText(campusLink.name);
        }
        
        webContainer = (LinearLayout)view.findViewById(R.id.subpage_campus_link_details_webview_container);
        descriptionView = (TextView)view.findViewById(R.id.subpage_campus_link_details_description_textview);
        openPlayStoreButton = view.findViewById(R.id.subpage_campus_link_details_open_play_store_button);
        openPdfButton = (TextView)view.findViewById(R.id.subpage_campus_link_details_open_pdf_button);
        
        // Hidden until the link type is known; only the web page path shows it.
        setMoreButtonVisible(false);
        
        
        refreshUI();
    }

    @Override
    public void refreshUI() {
        // Redirect resolution runs on the task executor, off the UI thread; only the display step
        // returns to the UI thread.
        controller.runOnTaskExecutor(new Runnable() {
            @Override
            public void run() {
                final String url = GeneralUtils.resolveRedirect(campusLink.getWebLinkUrl());
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {displayResolvedUrl(url);}
                });
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

}
