/*
 * Base sub page that sets up a WebView, looked up by an id each subclass supplies, with zoom, wide
 * viewport, JavaScript and DOM storage enabled, plus a chrome client and a view client. A
 * geolocation request goes through a yes/no dialog and then the app's permissions manager; once
 * approved, its origin is remembered so later requests from it are granted without asking. A file
 * chooser request is kept as a pending callback and answered when the activity reports a selected
 * image with picture type 4. SSL errors are logged and need two confirmations before loading goes
 * on, mailto and tel links start system intents, and each finished page calls the urlLoaded hook
 * and hides the wait view. Back presses step through the WebView history first, and kill destroys
 * the WebView.
 */
package com.jalladex.view.page.campuslinks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.mainactivity.listener.MainActivityAdapter;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.logs.RELogsManager;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractSubPageWithWebView extends AbstractSubPage {

    /**
     * Assigned in initComponents and null before then, which is why interceptBackButtonAction and
     * kill check it.
     */
    protected WebView webView;
    /**
     * Created lazily by getBrowserNavControls; the WebViewClient callbacks forward page events
     * only after it exists.
     */
    @Nullable private UIBWebBrowserNavControls browserNavControls;

    /**
     * Set by onShowFileChooser and answered in the activity listener's imageSelected; it is reset
     * to null at the start of each chooser request.
     */
    @Nullable private ValueCallback<Uri[]> pendingFileSelectionRequestCallback = null;

    /**
     * Origins the user has already approved on this page instance, matched by exact string; the
     * set lives as long as the page object.
     */
    private final Set<String> alreadyAllowedLocationURLs = new TreeSet<>();

    protected AbstractSubPageWithWebView(MainView mainView) {
        super(mainView);
    }

    /**
     * Maps the primary error code to a label; an unmatched code leaves the label empty but still
     * adds the newline. Example: SSL_EXPIRED logs "Received an SSL error:\nSSL_EXPIRED - The
     * certificate has expired\n" followed by the error's string form, while a null error logs the
     * header followed by "null".
     */
    private void logSSLError(@Nullable SslError sslError) {
        String addtionalData = "";
        if (sslError != null) {
            if (sslError.getPrimaryError() == SslError.SSL_NOTYETVALID) {
                addtionalData = "SSL_NOTYETVALID - The certificate is not yet valid";
            } else if (sslError.getPrimaryError() == SslError.SSL_EXPIRED) {
                addtionalData = "SSL_EXPIRED - The certificate has expired";
            } else if (sslError.getPrimaryError() == SslError.SSL_IDMISMATCH) {
                addtionalData = "SSL_IDMISMATCH - Hostname mismatch";
            } else if (sslError.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                addtionalData = "SSL_UNTRUSTED - The certificate authority is not trusted";
            } else if (sslError.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                addtionalData = "SSL_DATE_INVALID - The date of the certificate is invalid";
            } else if (sslError.getPrimaryError() == SslError.SSL_INVALID) {
                addtionalData = "SSL_INVALID - A generic error occurred";
            }
            addtionalData += "\n";
        }
        RELogsManager.logPrintln(RELogsManager.LogCategory.WEBVIEW,"Received an SSL error:\n" + addtionalData + sslError);
    }

    /**
     * Callback.invoke takes origin, allow and retain; retain is always false here, so the decision
     * is kept only in alreadyAllowedLocationURLs and not by the WebView.
     */
    private void onGeolocationPermissionsShowPrompt(@NonNull final String _origin, @NonNull final GeolocationPermissions.Callback _callback) {

        if (alreadyAllowedLocationURLs.contains(_origin)) {
            _callback.invoke(_origin, true, false);
            return;
        }

        final String message = controller.getMainActivity().getString(R.string.x_webpage_location_permission_request, _origin);

        // Shared by the No button, dialog cancel and permission denial, so every way out of the
        // prompt answers the WebView with a denial.
        final Runnable noRunnable = new Runnable() {
            @Override
            public void run() {
                _callback.invoke(_origin, false, false);
            }
        };

        AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                .setMessage(message)
            .setYesOptionText(R.string.yes)
            .setNoOptionText(R.string.no)
            .setNoActionRunnable(noRunnable)
            .setCancelActionRunnable(noRunnable)
            .setYesActionRunnable(new Runnable() {
                @Override
                public void run() {
                    // The approval path runs only through the permissions manager's success
                    // runnable; otherwise noRunnable denies the origin.
                    controller.getMainActivity().getPermissionsManager().runActionWithPermission(1,true,new Runnable() {
                        @Override
                        public void run() {
                            onGeolocationPermissionsShowPromptApproved(_origin, _callback);
                        }
                    },noRunnable);
                }
            }));
    }

    /**
     * The grant happens even when system location services are off; the settings dialog is shown
     * alongside and the callback does not wait for it. The origin is added to the set only after
     * the callback is invoked.
     */
    private void onGeolocationPermissionsShowPromptApproved(@NonNull String origin, @NonNull GeolocationPermissions.Callback callback) {
        final String origin_ = origin;

        if (!AndroidUtils.isLocationServicesEnabled(controller.getMainActivity())) {
            AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                    .setMessage(R.string.system_location_settings_enable_prompt_message)
                .setYesOptionText(R.string.yes)
                .setNoOptionText(R.string.no)
                .setYesActionRunnable(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.openSystemLocationSettings(controller.getMainActivity());
                    }
                }));
        }

        callback.invoke(origin_, true, false);
        alreadyAllowedLocationURLs.add(origin_);
    }

    /**
     * Returns true only when an intent was started for a mailto: or tel: URL; false lets the
     * WebView load the URL itself. A null URL is logged and returns false. If startActivity
     * throws, for example when no app handles the intent, the exception message is toasted and
     * false is returned, so the WebView then tries to load the URL.
     */
    private boolean overrideUrlLoading(@Nullable String url) {
        RELogsManager.logPrintln(RELogsManager.LogCategory.WEBVIEW, "Starting to load URL: " + url);

        if (url == null) return false;

        try {
            if (url.startsWith("mailto:")) {
                controller.getMainActivity().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            } else if (url.startsWith("tel:")) {
                controller.getMainActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AndroidUtils.showShortToastMessage(controller.getMainActivity(), e.getMessage());
            return false;
        }
    }

    /**
     * Double-checked lazy creation under the page's monitor; the block hands webView to the
     * controls, so the first call must come after initComponents has set it.
     */
    protected UIBWebBrowserNavControls getBrowserNavControls() {
        if (browserNavControls != null) return browserNavControls;

        synchronized (this) {
            if (browserNavControls != null) return browserNavControls;

            UIBWebBrowserNavControls browserNavControls_ = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBWebBrowserNavControls.class);
            browserNavControls_.initWithWebView(webView);

            browserNavControls = browserNavControls_;
        }

        return browserNavControls;
    }

    /**
     * Resource id of the WebView inside the subclass's layout, used by initComponents to find it.
     */
    protected abstract int getWebViewResId();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initComponents(final View rootView) {
        // Subclasses call super.initComponents first so that webView is set before they use it.
        webView = rootView.findViewById(getWebViewResId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Software rendering on API 16-18
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Pauses and resumes the WebView with the activity's foreground state, and feeds selected
        // images back to a pending file chooser.
        addActivityListener(new MainActivityAdapter() {
            @Override
            public void activityForegroundStatusChanged(boolean _isInForeground) {
                if (_isInForeground) {
                    webView.onResume();
                } else {
                    webView.onPause();
                }
            }

            @Override
            public void imageSelected(@NonNull MainActivityListener.SelectedImageInfo imageInfo) {
                // Type 4 matches the code passed to choosePictureFromDisk in onShowFileChooser, so
                // picks made for other parts of the app are ignored.
                if (imageInfo.pictureType != 4) return;

                if (pendingFileSelectionRequestCallback == null) return;

                Uri result = imageInfo.getUri();
                // A null Uri is answered with an empty array, so the page gets a result with no
                // files.
                if (result == null) {
                    pendingFileSelectionRequestCallback.onReceiveValue(new Uri[0]);
                } else {
                    pendingFileSelectionRequestCallback.onReceiveValue(new Uri[]{result});
                }
            }
        });

        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // Any Throwable from this call is printed, and the rest of the setup still runs.
        try {
            webSettings.setSavePassword(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // With a null origin or callback the request is dropped without an answer.
                if (callback == null || origin == null) {
                    return;
                }
                AbstractSubPageWithWebView.this.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Dropping the old callback first means a request that falls through to the base
                // implementation leaves nothing pending.
                pendingFileSelectionRequestCallback = null;

                // Open and open-multiple requests go to the app's picture picker, and returning
                // true tells the WebView the callback will be answered later; imageSelected
                // delivers at most one Uri even in multiple mode. Any other mode falls through to
                // the base implementation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || fileChooserParams.getMode() == FileChooserParams.MODE_OPEN || fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {

                    pendingFileSelectionRequestCallback = filePathCallback;

                    controller.getMainActivity().choosePictureFromDisk(4, false);
                    return true;
                }

                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // Null until a subclass calls getBrowserNavControls, so pages without nav controls
                // skip this forwarding.
                if (browserNavControls != null) {
                    browserNavControls.onResourceLoaded();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (browserNavControls != null) {
                    browserNavControls.onPageFinished();
                }

                RELogsManager.logPrintln(RELogsManager.LogCategory.WEBVIEW, "Finished loading URL: " + url);

                // The hook runs before the wait view is hidden, on every finished page including
                // in-page navigations.
                urlLoaded(url);
                setWaitViewVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (browserNavControls != null) {
                    browserNavControls.onPageStarted();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                logSSLError(error);

                // Proceeding needs Yes in both dialogs; No in either calls cancel. Neither dialog
                // closes on an outside touch.
                AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                        .setTitle(R.string.website_security_error)
                        .setMessage(R.string.website_security_error_message)
                    .setYesOptionText(R.string.yes_continue)
                    .setNoOptionText(R.string.cancel)
                    .setCanceledOnTouchOutside(false)
                    .setYesActionRunnable(new Runnable() {
                        @Override
                        public void run() {

                            AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                                    .setMessage(R.string.website_security_error_message2)
                                .setYesOptionText(R.string.yes)
                                .setNoOptionText(R.string.no)
                                .setCanceledOnTouchOutside(false)
                                .setYesActionRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.proceed();
                                    }
                                }).setNoActionRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.cancel();
                                    }
                                }));

                        }
                    }).setNoActionRunnable(new Runnable() {
                        @Override
                        public void run() {
                            handler.cancel();
                        }
                    }));
            }

            @Override
            @TargetApi(android.os.Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url;
                if (request != null && (url = request.getUrl()) != null) {
                    if (overrideUrlLoading(url.toString())) return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Short-circuit: the base implementation is consulted only when overrideUrlLoading
                // did not handle the URL.
                return overrideUrlLoading(url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean interceptBackButtonAction() {
        // Back goes back through WebView history while possible; only at the first page does the
        // press reach the base page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.interceptBackButtonAction();
        }
    }

    @Override
    public synchronized void kill() {
        super.kill();

        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Hook called from onPageFinished with the finished URL; the default does nothing.
     */
    protected void urlLoaded(String _url) {

    }
}
