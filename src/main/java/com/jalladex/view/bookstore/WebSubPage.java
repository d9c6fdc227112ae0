/*
 * Base page that hosts a WebView and wires its behaviour for subclasses, which supply the view id
 * and layout. initComponents finds the WebView and applies zoom, viewport, JavaScript and DOM
 * storage settings. It attaches three collaborators: an activity listener that delivers file
 * chooser results and mirrors pause and resume, a chrome client for geolocation prompts and file
 * choosing, and a view client for SSL errors, link interception and navigation control progress.
 * Location grants are remembered per page in grantedLocations, and the chrome client and activity
 * listener share the pending file chooser callback. getNavControls binds to webView, so subclasses
 * call it only after super.initComponents.
 */
package com.jalladex.view.bookstore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.controller.mainactivity.listeners.PendingAction.ActivityResult;
import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import app.core.logging.Logger;
import app.core.logging.Logger.LogCategory;

import java.util.Set;
import java.util.TreeSet;

public abstract class WebSubPage extends SubPage {

    /**
     * Origins the user allowed during this page's life; a repeat prompt from one of them is
     * granted without a dialog. The set is never cleared, and the WebView is told not to retain
     * grants, so this set is the only record of them.
     */
    private final Set<String> grantedLocations = new TreeSet<String>();

    protected WebView webView;

    /**
     * Created on first use by getNavControls; the view client forwards load events only once it
     * exists.
     */
    @Nullable private UIBWebBrowserNavControls navControls;
    /**
     * Set by onShowFileChooser and answered by the activity listener when the chooser result
     * arrives.
     */
    @Nullable private ValueCallback<Uri[]> fileChooserCallback = null;

    protected WebSubPage(MainViewController controller) {
        super(controller);
    }

    /**
     * Hook run from onPageFinished before the wait view is hidden; empty by default.
     */
    protected void onPageLoaded(String webLinkUrl) {}

    /**
     * Logs a readable label for the primary error, then the error's own text. An unlisted code
     * adds only a newline, and a null error logs the header followed by "null".
     */
    private void logSslError(@Nullable SslError sslError) {
        String errorMessage = "";
        if (sslError != null) {
            if (sslError.getPrimaryError() == SslError.SSL_NOTYETVALID) {
                errorMessage = "SSL_NOTYETVALID - The certificate is not yet valid";
            } else if (sslError.getPrimaryError() == SslError.SSL_EXPIRED) {
                errorMessage = "SSL_EXPIRED - The certificate has expired";
            } else if (sslError.getPrimaryError() == SslError.SSL_IDMISMATCH) {
                errorMessage = "SSL_IDMISMATCH - Hostname mismatch";
            } else if (sslError.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                errorMessage = "SSL_UNTRUSTED - The certificate authority is not trusted";
            } else if (sslError.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                errorMessage = "SSL_DATE_INVALID - The date of the certificate is invalid";
            } else if (sslError.getPrimaryError() == SslError.SSL_INVALID) {
                errorMessage = "SSL_INVALID - A generic error occurred";
            }
            
            errorMessage = errorMessage + "\n";
        }
        
        Logger.log(LogCategory.WEBVIEW, "Received an SSL error:\n" + errorMessage + sslError);
    }
    
    /**
     * Answers a page's location request in one of three ways: at once for an origin already in
     * grantedLocations, with a denial when the controller says to deny all location requests, or
     * through a yes/no dialog naming the origin.
     */
    private void requestLocationPermission(final @NonNull String origin, final @NonNull GeolocationPermissions.Callback callback) {
        if (grantedLocations.contains(origin)) {
            //Previously granted on this page
            callback.invoke(origin, true, false);
            return;
        }
        String permissionRequestMessage = controller.getMainActivity().getString(R.string.x_webpage_location_permission_request, origin);
        final Runnable denyRunnable = new Runnable() {
            @Override
            public void run() {callback.invoke(origin, false, false);}
        };
        
        if(controller.shouldDenyLocationRequests()) {
            denyRunnable.run();
            return;
        }
        ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
        builder.setMessage(permissionRequestMessage);
        builder.setYesText(R.string.yes);
        builder.setNoText(R.string.no);
        // Declining and cancelling both run the same denial.
        builder.setNoRunnable(denyRunnable);
        builder.setCancelRunnable(denyRunnable);
        
        builder.setYesRunnable(new LocationPermissionGrantRunnable(this, origin, callback, denyRunnable));
        ViewUtils.showDialogAsync(builder);
    }

    /**
     * Grants the origin and records it. When system location is off, a dialog offering the
     * location settings is shown, but the grant is given at once without waiting for that dialog's
     * answer.
     */
    final void grantLocationPermission(final @NonNull String origin, final @NonNull GeolocationPermissions.Callback callback) {
        if (!ViewUtils.isLocationEnabled(controller.getMainActivity())) {
            ViewUtils.DialogBuilder locationServiceSettingsBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
            locationServiceSettingsBuilder.setMessageRes(R.string.system_location_settings_enable_prompt_message);
            locationServiceSettingsBuilder.setYesText(R.string.yes);
            locationServiceSettingsBuilder.setNoText(R.string.no);
            locationServiceSettingsBuilder.setYesRunnable(new Runnable() {
                @Override
                public void run() {ViewUtils.openLocationSettings(controller.getMainActivity());}
            });
            ViewUtils.showDialogAsync(locationServiceSettingsBuilder);
        }
        callback.invoke(origin, true, false);

        grantedLocations.add(origin);
    }

    private boolean handleIntentUrl(@NonNull String url) {
        Logger.log(LogCategory.WEBVIEW, "Attempting to override intent URL: " + url);
        String fallbackUrl = null;
        try {
            fallbackUrl = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getStringExtra("browser_fallback_url");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (fallbackUrl == null) {
            Logger.log(LogCategory.WEBVIEW, "Failed to parse intent URL");
            return false;
        }
        String fallbackScheme = Uri.parse(fallbackUrl).getScheme();
        if (!"http".equalsIgnoreCase(fallbackScheme) && !"https".equalsIgnoreCase(fallbackScheme)) {
            Logger.log(LogCategory.WEBVIEW, "Unsupported scheme in browser_fallback_url: " + fallbackUrl);
            return false;
        }
        Logger.log(LogCategory.WEBVIEW, "Successfully parsed intent for URL, requesting web view to load the browser_fallback_url: " + fallbackUrl);
        this.webView.loadUrl(fallbackUrl);
        return true;
    }
    
    /**
     * Hands a non-web URL to the controller; if opening it fails, the error is printed and a
     * dialog about opening third-party apps is shown.
     */
    private void openInThirdPartyApp(@NonNull String url) {
        controller.openLinkWithErrorCallback(url, new ResultCallback2<Throwable>() {
            @Override
            public void result(@NonNull Throwable ex) {
                ex.printStackTrace();

                ViewUtils.DialogBuilder web_view_error_dialog_builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
                web_view_error_dialog_builder.setMessageRes(R.string.web_view_opening_third_party_app_message);
                ViewUtils.showDialogAsync(web_view_error_dialog_builder);
            }
        });
    }

    private boolean handleUrlOverride(@Nullable String url) {
        Logger.log(LogCategory.WEBVIEW, "Starting to load URL: " + url);
        
        if (url == null) {
            return false;
        }
        
        try {
            if (url.startsWith("mailto:")) {
                Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                controller.getMainActivity().startActivity(sendEmailIntent);
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                controller.getMainActivity().startActivity(phoneCallIntent);
                return true;
            }

            if (url.startsWith("intent://")) {
                return handleIntentUrl(url);
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            
            openInThirdPartyApp(url);
            
            return true;

        } catch (Throwable ex) {
            // Any throwable from starting an activity is shown as a toast, and returning false
            // leaves the URL to the WebView.
            ex.printStackTrace();
            ViewUtils.showToastAsync(controller.getMainActivity(), ex.getMessage());
        }
        return false;
    }
    
    /**
     * Creates the navigation controls once, with a lock-free read first and a second check under
     * the lock so two callers cannot both create them. The controls are bound to webView as it
     * stands at the first call.
     */
    protected UIBWebBrowserNavControls getNavControls() {
        {
            UIBWebBrowserNavControls local = navControls;
            if (local != null) {
                return local;
            }
        }
        synchronized (this) {
            UIBWebBrowserNavControls local = navControls;
            if (local != null) {
                return local;
            }
            UIBWebBrowserNavControls controls = UIBlocksContainer.<UIBWebBrowserNavControls>createUIBlock(controller.getMainActivity(), UIBWebBrowserNavControls.class);
            controls.initWithWebView(webView);
            navControls = controls;
            return navControls;
        }
    }

    protected abstract int getWebViewId();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initComponents(View view) {
        // Every callback below reads this field, so it is assigned before anything else.
        webView = (WebView)view.findViewById(getWebViewId());
        // On API 18 and lower the WebView is drawn with a software layer.
        if (Build.VERSION.SDK_INT <= 18) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addActivityListener(new ActivityListener() {
            @Override
            public void onActivityResult(@NonNull ActivityResult result) {
                // 4 is the request code used to open the file chooser
                if (result.requestCode != 4) {
                    return;
                }
                
                // A result with no pending chooser is ignored.
                if (fileChooserCallback == null) {
                    return;
                }

                Uri data = result.getData();
                // A result without data, as from a cancelled chooser, still answers the callback,
                // with an empty array.
                if (data == null) {
                    fileChooserCallback.onReceiveValue(new Uri[0]);
                    return;
                }

                // Only one Uri is passed back, whatever the chooser mode.
                fileChooserCallback.onReceiveValue(new Uri[] {data});
            }

            @Override
            public void onResumeStateChanged(final boolean resume) {
                // The WebView is paused and resumed together with the activity.
                if (resume) {
                    webView.onResume();
                } else {
                    webView.onPause();
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        
        webSettings.setJavaScriptEnabled(true);

        // Enable DOM storage API of HTML5.
        webSettings.setDomStorageEnabled(true);

        try {
            // If this call fails, the error is printed and the rest of the setup continues.
            webSettings.setSavePassword(false);
        } catch (Throwable ex) {ex.printStackTrace();}

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // A null origin or callback leaves the prompt unanswered.
                if (callback != null && origin != null) {
                    requestLocationPermission(origin, callback);
                }
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A new chooser drops any earlier pending callback before deciding.
                fileChooserCallback = null;

                // On API 21 and above only open and open-multiple requests are handled here; other
                // modes go to the default handling and leave fileChooserCallback null.
                if (Build.VERSION.SDK_INT >= 21 && (fileChooserParams.getMode() != FileChooserParams.MODE_OPEN && fileChooserParams.getMode() != FileChooserParams.MODE_OPEN_MULTIPLE)) {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }

                fileChooserCallback = filePathCallback;
                // Returning true means this page now owns filePathCallback and must answer it; the
                // activity listener does so when request code 4 comes back.
                controller.getMainActivity().openFileChooser(4, false);
                return true;
            }
        });

        // Every SSL error is shown to the user, and the load proceeds only after two separate
        // confirmations. Neither dialog can be dismissed without a choice, so the handler is
        // only cancelled by a negative button.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webview, final SslErrorHandler handler, SslError sslError) {
                logSslError(sslError);

                ViewUtils.DialogBuilder web_view_error_dialog_builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
                web_view_error_dialog_builder.setTitleRes(R.string.website_security_error);
                web_view_error_dialog_builder.setMessageRes(R.string.website_security_error_message);
                web_view_error_dialog_builder.setYesText(R.string.yes_continue);
                web_view_error_dialog_builder.setNoText(R.string.cancel);
                web_view_error_dialog_builder.setCancelable(false);
                
                web_view_error_dialog_builder.setYesRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.DialogBuilder security_risk_dialog_builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
                        security_risk_dialog_builder.setMessageRes(R.string.website_security_error_message2);
                        security_risk_dialog_builder.setYesText(R.string.yes);
                        security_risk_dialog_builder.setNoText(R.string.no);
                        security_risk_dialog_builder.setCancelable(false);
                        security_risk_dialog_builder.setNoRunnable(new Runnable() {
                            @Override
                            public void run() {
                                handler.cancel();
                            }
                        });
                        
                        security_risk_dialog_builder.setYesRunnable(new Runnable() {
                            @Override
                            public void run() {
                                handler.proceed();
                            }
                        });
                        ViewUtils.showDialogAsync(security_risk_dialog_builder);
                    }
                });
                web_view_error_dialog_builder.setNoRunnable(new Runnable() {
                    @Override
                    public void run() {
                        handler.cancel();
                    }
                });
                ViewUtils.showDialogAsync(web_view_error_dialog_builder);
            }

            // The request's URL goes through handleUrlOverride; only a false result, or a null
            // request or URL, falls through to the default.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    Uri url = request.getUrl();
                    if (url != null) {
                        if (handleUrlOverride(url.toString())) {
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Older string overload with the same routing, for platforms that call it.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
                return handleUrlOverride(url) || super.shouldOverrideUrlLoading(webview, url);
            }

            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                super.onLoadResource(view, url);
                // Load events are forwarded only once the controls have been created.
                if (navControls != null) {
                    navControls.onResourceLoaded();
                }
            }
            
            @Override
            public void onPageStarted(android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (navControls != null) {
                    navControls.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Order matters to subclasses: the controls update, the load is logged,
                // onPageLoaded runs, and only after that is the wait view hidden.
                super.onPageFinished(view, url);
                if (navControls != null) {
                    navControls.onPageFinished();
                }
                Logger.log(LogCategory.WEBVIEW, "Finished loading URL: " + url);
                onPageLoaded(url);
                setWaitViewVisible(false);
            }
        });
    }

    @Override
    public boolean interceptBackButtonAction() {
        // Back steps through the WebView's history first and reaches the page's own back handling
        // only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.interceptBackButtonAction();
    }

    @Override
    public synchronized void kill() {
        // webView is null if initComponents never ran; otherwise it is destroyed after the base
        // kill.
        super.kill();

        if (webView != null) {
            webView.destroy();
        }
    }
}
