/*
 * Provides the shared base for pages shown in the main view's page container. getView inflates the
 * layout once. initCommonComponents then finds the shared header widgets and wires each button to
 * an overridable action hook, and initComponents lets the subclass bind the rest. findViewById
 * searches every registered root view. Public hooks such as viewAdded, viewDisplayed and
 * viewRemoved react to the page being added, shown and removed. Most widget changes are posted to
 * the activity's UI thread. Listener registration is synchronized on the page, so kill() can undo
 * every recorded registration, and registrations arriving after kill are ignored or killed at
 * once. Refresh requests are merged through a mutex-guarded pair of flags.
 */
package com.jalladex.view.page;

import app.chat.AppController;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;
import app.imaging.ViewUtils;
import app.ui.LayoutUtils;
import app.core.model.listener.ModelListener2;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.REIconButton;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.location.LocationListener;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener2;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.controller.service.events.ServiceListener;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.KillableResource;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePage {
    
    public final static long PAGE_ANIMATION_DURATION = 300;
    
    /**
     * Codes returned by getInAnimation and getOutAnimation. This class only returns the slide-up,
     * slide-down and fade codes; the slide-left, slide-right and ANIMATION_NONE codes are left to
     * subclasses and other callers.
     */
    public final static int ANIMATION_BOTH_PAGES_SLIDE_LEFT  = 0;
    public final static int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
    public final static int ANIMATION_TOP_PAGE_SLIDES_UP     = 2;
    public final static int ANIMATION_TOP_PAGE_SLIDES_DOWN   = 3;
    public final static int ANIMATION_TOP_PAGE_FADE          = 4;
    protected final static int ANIMATION_NONE = -1;
    
    /**
     * Header widgets filled by initCommonComponents and initHeaderButtons. Each stays null when
     * the inflated layout has no view with the matching id, and the setters and queries below
     * check for null before touching one.
     */
    @Nullable private TextView titleView;
    @Nullable private View unreadDotLeftView;
    @Nullable private View validateButton;
    @Nullable private View closeButton;
    @Nullable private View backButton;
    @Nullable private View settingsButton;
    @Nullable private View editButton;
    @Nullable private View moreButton;
    @Nullable private View addButton;
    @Nullable private View searchButton;
    @Nullable private View infoButton;
    @Nullable private View helpButton;
    @Nullable private REIconButton refreshButton;
    @Nullable private View qrButton;
    @Nullable private View securityButton;
    @Nullable private View filtersButton;
    /**
     * The image and badge inside the avatar container are looked up only when that container has
     * at least one child; otherwise both stay null.
     */
    @Nullable private ViewGroup headerAvatarButton;
    @Nullable private WebRoundImageView headerAvatarButtonImage;
    @Nullable private View headerAvatarButtonBadge;
    
    /**
     * Consulted only by interceptBackButtonAction; while it is null, back presses are never
     * intercepted.
     */
    private SearchHeaderComponent titleSearchInfo = null;
    
    @Nullable private View titleViewContainer;
    /**
     * The optional wait indicator, toggled through setWaitViewVisible.
     */
    @Nullable private View waitView;
    
    /**
     * Explicit full-screen request. isFullScreen also reports true whenever the layout has a close
     * button, whatever this flag holds.
     */
    private boolean fullscreen;
    
    /**
     * Explicit title that takes precedence over getTitleStringResId. It is read into the title
     * view only once, during getView.
     */
    private String titleString;
    
    /**
     * Refresh state, always read and written under refreshUIMutex. refreshUIInProgress is true
     * while a pass runs. refreshUIQueued records that at least one more request arrived during
     * that pass.
     */
    private final Object refreshUIMutex = new Object();
    private boolean refreshUIInProgress;
    private boolean refreshUIQueued;
    
    /**
     * Set by kill() and never cleared in this class; the add methods read it while holding the
     * page's monitor.
     */
    protected boolean killed = false;
    
    /**
     * Root views searched by findViewById, in insertion order. The inflated view comes first, and
     * more are added through addViewToFindViewsById.
     */
    @NonNull private final List<View> usedViewsToFindViewsById;
    
    /**
     * Each list records the registrations made through the matching add method, so kill() removes
     * exactly those and no others.
     */
    private final List<PendingAction>        activityListenerList;
    private final List<SessionManagerListener> sessionManagerListenerList;
    private final List<ModelListener2>         modelListenerList;
    private final List<ScheduleListener2>    scheduleListenerList;
    private final List<ServiceListener>     settingsListenerList;
    private final List<KillableResource>                  killableResourceList;
    
    /**
     * Stays null until getView first runs. viewDisplayed, viewRemoved, applyAccTravOrderRun and
     * getTitleString with a resource id all use this field, so they need the page to have been
     * inflated.
     */
    protected View view      = null;
    protected final MainViewController      mainView;
    protected final AppController           controller;
    protected final MainViewPagesContainer parent;
    
    /**
     * Package-private, so only classes in this package can subclass directly. It reads the
     * controller and the pages container from the main view once and does no view work; inflation
     * waits for getView.
     */
    BasePage(@NonNull MainViewController mainView) {
        fullscreen = false;
        
        titleString = null;
        
        refreshUIInProgress = false;
        refreshUIQueued = false;
        
        usedViewsToFindViewsById = new ArrayList<>();
        
        this.mainView = mainView;
        controller = this.mainView.getController();
        parent = this.mainView.getPagesContainer();
        
        activityListenerList = new ArrayList<>();
        sessionManagerListenerList = new ArrayList<>();
        modelListenerList = new ArrayList<>();
        scheduleListenerList = new ArrayList<>();
        settingsListenerList = new ArrayList<>();
        killableResourceList = new ArrayList<>();
    }
    
    /**
     * Supplies the context used both for the page-viewed event in viewDisplayed and for the
     * automatic-close event in closeSubPageAsAutomaticAction.
     */
    @NonNull public abstract AnalyticsContext getAnalyticsCurrentContext();
    
    /**
     * Layout inflated by getView. getPageUniqueID also uses it as the default page ID.
     */
    protected abstract int getLayoutID();
    
    /**
     * Inflates and initializes on the first call only; later calls return the same view.
     */
    @NonNull
    public final View getView() {
        if (view == null) {
            view = controller.getMainActivity().getLayoutInflater().inflate(getLayoutID(), null);
            // The root is registered before the init methods run, so findViewById already works
            // inside initComponents.
            usedViewsToFindViewsById.add(view);
            // The flag covers both init calls, so closeSubPage can warn when a subclass closes the
            // page during initialization.
            isCallingInitComponents = true;
            // Common components go first, so the header fields and the title are already set when
            // the subclass's initComponents runs.
            initCommonComponents(view);
            initComponents(view);
            isCallingInitComponents = false;
            ViewUtils.setNoOpClick(view);
        }
        return view;
    }
    
    /**
     * Looks up widgets in the given view, but getTitleString resolves a title resource through the
     * view field, which getView has already assigned by this point.
     */
    protected final void initCommonComponents(View view) {
        titleViewContainer = view.findViewById(R.id.component_header_container);
        if (titleViewContainer != null) {
            // This branding colour is the starting background; setTitleComponentBackgroundColor
            // can replace it later.
            titleViewContainer.setBackgroundColor(BrandingStore.getTitleBarBackgroundColor(controller.getMainActivity()));
        }
        
        titleView = view.findViewById(R.id.header_title_textview);
        if (titleView != null) {
            String s = getTitleString();
            
            // With no explicit title and no resource id, the layout's own text is left in place.
            if (s != null) {
                titleView.setText(s);
            }
        }
        
        View s = view.findViewById(R.id.page_wait_component);
        // The field changes only when the wait component is found; otherwise it keeps its previous
        // value.
        if (s != null) {
            waitView = s;
        }
        
        initHeaderButtons(view);
    }
    
    protected abstract void initComponents(View view);
    
    /**
     * Skips null views, views without an id and views that are not VISIBLE (INVISIBLE or GONE).
     * For example, a back button hidden with GONE drops out of the traversal order.
     */
    protected static void addViewToInitAccTravOrder(@NonNull List<Integer> ids, @Nullable View view) {
        if (view == null) {
            return;
        }
        final int viewID = view.getId();
        if (viewID == View.NO_ID) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        ids.add(viewID);
    }
    
    /**
     * Builds the order: navigation buttons first, then the title, then the action buttons, the
     * avatar, and finally an optional body anchor. Subclasses may override this to add their own
     * ids. When accessibility is off, the list is left untouched.
     */
    protected void getAccTravOrderViewIds(@NonNull List<Integer> ids) {
        if (!AccessibilityHelper.isAccessibilityEnabled()) {
            return;
        }
        
        addViewToInitAccTravOrder(ids, closeButton);
        addViewToInitAccTravOrder(ids, backButton);
        addViewToInitAccTravOrder(ids, qrButton);
        addViewToInitAccTravOrder(ids, securityButton);
        
        addViewToInitAccTravOrder(ids, titleView);
        addViewToInitAccTravOrder(ids, searchButton);
        addViewToInitAccTravOrder(ids, validateButton);
        addViewToInitAccTravOrder(ids, editButton);
        addViewToInitAccTravOrder(ids, settingsButton);
        addViewToInitAccTravOrder(ids, moreButton);
        addViewToInitAccTravOrder(ids, addButton);
        addViewToInitAccTravOrder(ids, infoButton);
        addViewToInitAccTravOrder(ids, helpButton);
        addViewToInitAccTravOrder(ids, refreshButton);
        addViewToInitAccTravOrder(ids, filtersButton);
        
        addViewToInitAccTravOrder(ids, headerAvatarButton);
        addViewToInitAccTravOrder(ids, headerAvatarButtonImage);
        
        // The body anchor is appended without the visibility and id checks that the header views
        // go through.
        final Integer id = getAccTravFirstBodyViewId();
        if (id != null) {
            ids.add(id);
        }
    }
    
    /**
     * Collects the ids and hands them to AccessibilityHelper as an int array, relative to the
     * inflated root view.
     */
    protected void applyAccTravOrderRun() {
        if (!AccessibilityHelper.isAccessibilityEnabled()) {
            return;
        }
        
        final List<Integer> ids = new ArrayList<>();
        getAccTravOrderViewIds(ids);
        AccessibilityHelper.setTraversalOrderByIds(view, GeneralUtils.toIntArray(ids));
    }
    
    /**
     * Posting to the UI thread lets any thread call this. The id list is built when the runnable
     * executes, so it reflects button visibility at that moment rather than at call time.
     */
    public final void applyAccTravOrder() {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BasePage.this.applyAccTravOrderRun();
            }
        });
    }
    
    /**
     * Defaults to the header title. focusAccessibilityOnFirstView resolves the id through
     * findViewById, so it can point into any registered root.
     */
    @IdRes
    protected int getAccFirstViewId() {
        return R.id.header_title_textview;
    }
    
    @IdRes
    @Nullable
    public Integer getAccTravFirstBodyViewId() {
        return null;
    }
    
    public void focusAccessibilityOnFirstView() {
        AccessibilityHelper.focusViewRepeated(findViewById(getAccFirstViewId()), true);
    }
    
    /**
     * Hook for subclasses to add notification (type, id) pairs that should be cancelled once the
     * page is displayed. The default adds none.
     */
    protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> list) {
    }
    
    /**
     * Each notification type is passed by its enum constant name, together with its id, to
     * NotificationHelper on the activity's service.
     */
    private void hideViewedNotification() {
        List<Pair<NotificationHelper.NotificationType, Integer>> list = new ArrayList<>();
        getViewedNotification(list);
        for (Pair<NotificationHelper.NotificationType, Integer> pair : list) {
            NotificationHelper.NotificationType notificationType = pair.getFirst();
            Integer notificationId = pair.getSecond();
            NotificationHelper.cancelNotifications(controller.getMainActivity().getService(), notificationType.name(), notificationId);
        }
    }
    
    /**
     * Each header button found by its fixed id gets a ClickListener tagged with its own analytics
     * event, and the listener forwards the ClickCallback to the matching action hook. A button
     * missing from the layout stays null and gets no listener.
     */
    private void initHeaderButtons(View startView) {
        backButton = startView.findViewById(R.id.header_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionBackButton(callback);
                }
            });
        }
        
        closeButton = startView.findViewById(R.id.header_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionCloseButton(callback);
                }
            });
        }
        
        editButton = startView.findViewById(R.id.header_edit_button);
        if (editButton != null) {
            editButton.setOnClickListener(new ClickListener(AnalyticsEvent2.EDIT_HEADER_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionEditButton(callback);
                }
            });
        }
        
        settingsButton = startView.findViewById(R.id.header_settings_button);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SETTINGS_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionSettingsButton(callback);
                }
            });
        }
        
        validateButton = startView.findViewById(R.id.header_validate_button);
        if (validateButton != null) {
            validateButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SAVE_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionValidateButton(callback);
                }
            });
        }
        
        // The more button's hook is actionContextButton, not a hook named after the button.
        moreButton = startView.findViewById(R.id.header_more_button);
        if (moreButton != null) {
            moreButton.setOnClickListener(new ClickListener(AnalyticsEvent2.MORE_OPTIONS_TOP) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionContextButton(callback);
                }
            });
        }
        
        searchButton = startView.findViewById(R.id.header_search_button);
        if (searchButton != null) {
            searchButton.setOnClickListener(new ClickListener(AnalyticsEvent2.OPEN_SEARCH_CLICK) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionSearchButton(callback);
                }
            });
        }
        
        addButton = startView.findViewById(R.id.header_add_button);
        if (addButton != null) {
            addButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionAddButton(callback);
                }
            });
        }
        
        infoButton = startView.findViewById(R.id.header_info_button);
        if (infoButton != null) {
            infoButton.setOnClickListener(new ClickListener(AnalyticsEvent2.INFO_BUTTON) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionInfoButton(callback);
                }
            });
        }
        
        helpButton = startView.findViewById(R.id.header_help_button);
        if (helpButton != null) {
            helpButton.setOnClickListener(new ClickListener(AnalyticsEvent2.HELP) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionHelpButton(callback);
                }
            });
        }
        
        // The unread dot gets no listener; it is only shown or hidden through
        // setUnreadDotLeftVisible.
        unreadDotLeftView = startView.findViewById(R.id.header_unread_dot_left);
        
        qrButton = startView.findViewById(R.id.header_qr_button);
        if (qrButton != null) {
            qrButton.setOnClickListener(new ClickListener(AnalyticsEvent2.HEADER_QR) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionQRButton(callback);
                }
            });
        }
        
        securityButton = startView.findViewById(R.id.header_security_button);
        if (securityButton != null) {
            securityButton.setOnClickListener(new ClickListener(AnalyticsEvent2.HEADER_SECURITY) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionSecurityButton(callback);
                }
            });
        }
        
        headerAvatarButton = startView.findViewById(R.id.header_avatar_button);
        // An empty avatar container stays assigned, so it still enters the traversal order, but it
        // gets no click listener and no image or badge.
        if (headerAvatarButton != null && headerAvatarButton.getChildCount() > 0) {
            headerAvatarButton.setOnClickListener(new ClickListener(AnalyticsEvent2.HEADER_AVATAR) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionAvatarButton(callback);
                }
            });
            headerAvatarButtonImage = headerAvatarButton.findViewById(R.id.header_avatar_button_image);
            headerAvatarButtonBadge = headerAvatarButton.findViewById(R.id.header_avatar_button_badge);
        }
        
        refreshButton = startView.findViewById(R.id.header_refresh_button);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new ClickListener(AnalyticsEvent2.HEADER_REFRESH) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionRefreshButton(callback);
                }
            });
        }
        
        filtersButton = startView.findViewById(R.id.header_filters_button);
        if (filtersButton != null) {
            filtersButton.setOnClickListener(new ClickListener(AnalyticsEvent2.HEADER_FILTER) {
                
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionFiltersButton(callback);
                }
            });
        }
    }
    
    /**
     * True only between the two init calls inside getView.
     */
    private boolean isCallingInitComponents;
    
    /**
     * Returns the first match found in the registered roots, searched in order, or null when no
     * root has the id. The cast is unchecked, so asking for the wrong view type fails with a
     * ClassCastException where the result is assigned.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        for (View sub : usedViewsToFindViewsById) {
            final View found = sub.findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
    
    /**
     * Adds another root for findViewById. Null is ignored, and duplicates are not filtered, so
     * adding the same view twice just searches it twice.
     */
    protected void addViewToFindViewsById(@Nullable View newView) {
        if (newView == null) {
            return;
        }
        usedViewsToFindViewsById.add(newView);
    }
    
    /**
     * Recomputes the accessibility traversal order once the page has been added.
     */
    public void viewAdded() {
        applyAccTravOrder();
    }
    
    /**
     * First cancels the notifications the page declares as viewed. Then, on API 23 and later, it
     * configures the system bars, moves accessibility focus, and logs the page view unless the
     * page is being restored.
     */
    public void viewDisplayed(boolean restored) {
        hideViewedNotification();
        
        if (Build.VERSION.SDK_INT >= 23) {
            final Activity activity = controller.getMainActivity();
            final Window   window   = activity.getWindow();
            if (isImmersiveLandscapeFullScreen()) {
                switchSystemUiToImmersiveLandscapeFullScreen(activity);
            }
            else {
                // Non-immersive pages reset the orientation, because an immersive page may have
                // locked it to landscape.
                controller.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                window.setStatusBarColor(getSystemBarColor());
                // Setting the flags to 0 when the bar is not light replaces the whole flag set,
                // which also clears any immersive flags left by a previous page.
                window.getDecorView().setSystemUiVisibility(isSystemBarColorLight() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            }
        }
        
        focusAccessibilityOnFirstView();
        
        if (!restored) {
            // Posting to the view's message queue defers the event until after the work already
            // queued on the UI thread. The page context is passed twice, along with the optional
            // extra id.
            view.post(new Runnable() {
                @Override
                public void run() {
                    controller.getSessionService().enqueueEvent(new AnalyticsEvent(getAnalyticsCurrentContext(), AnalyticsEvent2.LOG_EVENT_PAGE_VIEWED, getAnalyticsCurrentContext(), getLogEventPageViewedExtraId()));
                }
            });
        }
    }
    
    /**
     * Optional id attached to the page-viewed event; the default null attaches none.
     */
    @Nullable
    protected Integer getLogEventPageViewedExtraId() {
        return null;
    }
    
    protected boolean isImmersiveLandscapeFullScreen() {
        return false;
    }
    
    /**
     * Hides the status and navigation bars with sticky immersive flags and locks the orientation
     * to sensor-driven landscape. Below API 23 it does nothing, matching the guard in
     * viewDisplayed.
     */
    public static void switchSystemUiToImmersiveLandscapeFullScreen(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    
    /**
     * Default status bar colour taken from the app colour resource, applied in viewDisplayed for
     * non-immersive pages.
     */
    @ColorInt
    protected int getSystemBarColor() {
        return ViewUtils.getColor(controller.getMainActivity(), R.color.app_system_status_bar_background_color);
    }
    
    /**
     * When true, viewDisplayed sets the light-status-bar flag; when false, it clears all system UI
     * flags.
     */
    protected boolean isSystemBarColorLight() {
        return true;
    }
    
    /**
     * Chosen by whether the layout has a back button: without one the page slides up, with one it
     * fades. getOutAnimation mirrors this with slide-down or fade.
     */
    public int getInAnimation() {
        if (backButton == null) {
            return ANIMATION_TOP_PAGE_SLIDES_UP;
        }
        return ANIMATION_TOP_PAGE_FADE;
    }
    
    public int getOutAnimation() {
        if (backButton == null) {
            return ANIMATION_TOP_PAGE_SLIDES_DOWN;
        }
        return ANIMATION_TOP_PAGE_FADE;
    }
    
    /**
     * Built from the layout resource id; for example, a layout id of 2131 gives "2131". Two page
     * classes sharing one layout therefore share an ID unless one of them overrides this.
     */
    public String getPageUniqueID() {
        return Integer.toString(getLayoutID());
    }
    
    /**
     * Hides the soft keyboard for this page's view as it leaves.
     */
    public void viewRemoved() {
        ViewUtils.hideKeyboard(controller.getMainActivity(), view);
    }
    
    public void viewAnimationRemovalOver() {
    }
    
    /**
     * Action hooks called by the header buttons wired in initHeaderButtons. All of them do nothing
     * by default. The back and close hooks are package-private, so only subclasses in this package
     * can override them.
     */
    protected void actionAddButton(@NonNull ClickCallback callback) {
    }
    
    void actionBackButton(@NonNull ClickCallback callback) {
    }
    
    void actionCloseButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionContextButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionEditButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionInfoButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionValidateButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionSettingsButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionSearchButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionHelpButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionQRButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionSecurityButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionFiltersButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionAvatarButton(@NonNull ClickCallback callback) {
    }
    
    protected void actionRefreshButton(@NonNull ClickCallback callback) {
    }
    
    public void refreshUI() {
        // Only a caller that finds no pass running starts one. For example, if A starts a pass and
        // B and C arrive while it runs, both set the same queued flag, so exactly one extra pass
        // follows A.
        synchronized (refreshUIMutex) {
            if (refreshUIInProgress) {
                refreshUIQueued = true;
                return;
            }
            refreshUIInProgress = true;
        }
        // The completion Runnable clears the in-progress flag or, if a refresh was queued
        // meanwhile, keeps it set and reruns refreshUIImpl with itself as the callback. Repeated requests therefore
        // keep chaining until none arrive during a pass. Subclasses overriding refreshUIImpl must
        // invoke onDone exactly once. If they never call it, refreshUIInProgress stays true and
        // every later refreshUI call is only queued and never runs.
        refreshUIImpl(new Runnable() {
            @Override
            public void run() {
                // a refresh requested while this one was running is run once more
                boolean runAgain = false;
                synchronized (refreshUIMutex) {
                    if (refreshUIQueued) {
                        refreshUIQueued = false;
                        runAgain = true;
                    }
                    else {
                        refreshUIInProgress = false;
                    }
                }
                if (runAgain) {
                    refreshUIImpl(this);
                }
            }
        });
    }
    
    /**
     * The default posts refreshUIRun to the UI thread and signals completion in the same runnable,
     * so refreshUIRun must finish its work synchronously. An asynchronous override has to call
     * onDone itself when it is done.
     */
    protected void refreshUIImpl(@NonNull final Runnable onDone) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                refreshUIRun();
                onDone.run();
            }
        });
    }
    
    /**
     * Hook where subclasses update their widgets; it runs on the UI thread when reached through
     * the default refreshUIImpl.
     */
    protected void refreshUIRun() {
    }
    
    /**
     * Returns true only when a search header is attached and its closeSearchIfVisible returns
     * true; every other case returns false.
     */
    public boolean interceptBackButtonAction() {
        if (titleSearchInfo != null && titleSearchInfo.closeSearchIfVisible()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * A layout with a close button counts as full screen even if setFullScreen(false) was called.
     */
    public boolean isFullScreen() {
        return fullscreen || closeButton != null;
    }
    
    public void setFullScreen(boolean fullscreen) {
        // Returns early when the value is unchanged, so repeated calls do not touch the layout.
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        
        // Before the view is inflated and attached, only the flag is stored; the margin is
        // adjusted only on an attached view that already has layout params. The cast assumes the
        // parent supplies FrameLayout.LayoutParams.
        if (view != null && view.getParent() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (params == null) return;
            
            // For example, full screen sets the bottom margin to 0, and non full screen sets it to
            // the tabs container height converted to pixels, which keeps the page above the tabs.
            // The params are changed directly, not through runOnUiThread.
            params.bottomMargin =
                    fullscreen ? 0 : controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
            view.setLayoutParams(params);
        }
    }
    
    public boolean isTransparent() {
        return false;
    }
    
    public boolean isApplyClosingToSubPages() {
        return true;
    }
    
    public boolean isKilled() {
        return killed;
    }
    
    /**
     * An explicit title wins. Otherwise the resource id is resolved, with -1 meaning no title and
     * a null result. Resolving a resource uses the inflated view's context, so it needs getView to
     * have run.
     */
    protected String getTitleString() {
        String s = titleString;
        if (s == null) {
            int strId = getTitleStringResId();
            if (strId == -1) {
                s = null;
            }
            else {
                s = view.getContext().getString(strId);
            }
        }
        return s;
    }
    
    /**
     * Return -1 for no title resource, or a string resource id to use as the title.
     */
    protected int getTitleStringResId() {
        return -1;
    }
    
    /**
     * Only stores the value for the next getTitleString call; a title already shown is not
     * changed. Use setTitleComponentText for that.
     */
    public void setTitleString(String title) {
        this.titleString = title;
    }
    
    @Nullable
    public TextView getTitleView() {
        return titleView;
    }
    
    /**
     * Resolves the text on the UI thread, then calls the string overload, whose runOnUiThread runs
     * immediately because it is already on that thread.
     */
    protected final void setTitleComponentText(final int textId) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                setTitleComponentText(controller.getMainActivity().getResources().getText(textId).toString());
            }
        });
    }
    
    /**
     * Returns early when the layout has no title view; otherwise the text is set on the UI thread.
     */
    public final void setTitleComponentText(final String text) {
        if (titleView == null) {
            return;
        }
        controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                titleView.setText(text);
            }
        });
    }
    
    public void setTitleSearchInfo(SearchHeaderComponent titleSearchInfo) {
        this.titleSearchInfo = titleSearchInfo;
    }
    
    /**
     * The boolean setters below map true to VISIBLE and false to GONE through setViewVisible. A
     * button missing from the layout is silently ignored, and the change is posted to the UI
     * thread.
     */
    protected void setInfoButtonVisible(boolean visible) {
        setViewVisible(controller, infoButton, visible);
    }
    
    protected void setRefreshButtonVisible(boolean visible) {
        setViewVisible(controller, refreshButton, visible);
    }
    
    public void setSecurityButtonVisible(boolean visible) {
        setViewVisible(controller, securityButton, visible);
    }
    
    public void setQRButtonVisible(boolean visible) {
        setViewVisible(controller, qrButton, visible);
    }
    
    public void setUnreadDotLeftVisible(boolean visible) {
        setViewVisible(controller, unreadDotLeftView, visible);
    }
    
    protected void setValidateButtonVisible(boolean visible) {
        setViewVisible(controller, validateButton, visible);
    }
    
    protected void setValidateButtonEnabled(boolean enabled) {
        setViewEnabled(controller, validateButton, enabled);
    }
    
    /**
     * Takes a raw visibility value, so callers can also pass INVISIBLE, which keeps the button's
     * space in the layout.
     */
    protected void setBackButtonVisibility(int visibility) {
        setViewVisible(controller, backButton, visibility);
    }
    
    protected void setEditButtonVisible(boolean visible) {
        setViewVisible(controller, editButton, visible);
    }
    
    protected void setMoreButtonVisible(boolean visible) {
        setViewVisible(controller, moreButton, visible);
    }
    
    protected void setAddButtonVisible(boolean visible) {
        setViewVisible(controller, addButton, visible);
    }
    
    protected void setSettingsButtonVisible(boolean visible) {
        setViewVisible(controller, settingsButton, visible);
    }
    
    protected void setSearchButtonVisible(boolean visible) {
        setViewVisible(controller, searchButton, visible);
    }
    
    /**
     * Posted to the UI thread; it replaces the branding colour applied in initCommonComponents.
     */
    protected final void setTitleComponentBackgroundColor(final int color) {
        if (titleViewContainer == null) {
            return;
        }
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleViewContainer.setBackgroundColor(color);
            }
        });
    }
    
    /**
     * Posts to the UI thread. While the button spins it is disabled, and stopping the animation
     * enables it again.
     */
    protected void setRefreshButtonAnimating(final boolean animating) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRefreshButtonAnimatingRun(animating);
            }
        });
    }
    
    @UiThread
    private void setRefreshButtonAnimatingRun(boolean animating) {
        if (refreshButton == null) {
            return;
        }
        refreshButton.setEnabled(!animating);
        refreshButton.setRotateAnimationOn(animating);
    }
    
    /**
     * The dip value goes through ViewUtils.dpToPx and is truncated by the int cast; for example, a
     * result of 40.5 becomes 40 px. The other three paddings are kept.
     */
    @UiThread
    protected void setTitleViewPaddingRightDipRun(int dip) {
        if (titleView == null) {
            return;
        }
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), (int) ViewUtils.dpToPx(controller.getMainActivity(), dip),
                titleView.getPaddingBottom());
    }
    
    /**
     * Null views are dropped before posting, so an absent widget never reaches the UI thread.
     */
    private static void setViewEnabled(@NonNull final AppController controller, @Nullable final View view, final boolean enabled) {
        if (view == null) {
            return;
        }
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(enabled);
            }
        });
    }
    
    /**
     * Applies any raw visibility value on the UI thread; null views are ignored.
     */
    private static void setViewVisible(@NonNull final AppController controller, @Nullable final View view, final int visibility) {
        if (view == null) {
            return;
        }
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }
    
    /**
     * Maps true to VISIBLE and false to GONE, never INVISIBLE.
     */
    private static void setViewVisible(@NonNull final AppController controller, @Nullable final View view, final boolean visible) {
        setViewVisible(controller, view, visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Visible selects Importance.NO and hidden selects NO_HIDE_DESCENDANTS. Calling getView here
     * inflates and initializes the page if that has not happened yet.
     */
    public static void setVisibleToAccessibility(@Nullable BasePage page, boolean visible) {
        if (page == null) {
            return;
        }
        final AccessibilityHelper.Importance importance = visible ? AccessibilityHelper.Importance.NO : AccessibilityHelper.Importance.NO_HIDE_DESCENDANTS;
        AccessibilityHelper.setImportance(page.getView(), importance);
    }
    
    /**
     * Default soft input mode; applySoftInputMode writes it straight to the activity window
     * without posting to the UI thread.
     */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }
    
    public final void applySoftInputMode() {
        controller.getMainActivity().getWindow().setSoftInputMode(getSoftInputMode());
    }
    
    /**
     * True only when the close button or the back button exists and is currently VISIBLE. Because
     * the visibility setters post their changes, the result right after a setter call may still
     * reflect the old state.
     */
    public boolean canBeClosedWithBackButton() {
        return (closeButton != null && closeButton.getVisibility() == View.VISIBLE) || (backButton != null && backButton.getVisibility() == View.VISIBLE);
    }
    
    public void setWaitViewVisible(boolean visible) {
        setViewVisible(controller, waitView, visible);
    }
    
    /**
     * Changes the badge directly rather than through runOnUiThread, unlike most setters here, so
     * callers need to be on the UI thread. The same applies to setHeaderAvatarButtonImage.
     */
    public void setHeaderAvatarButtonBadgeVisible(boolean visible) {
        if (headerAvatarButtonBadge == null) return;
        
        headerAvatarButtonBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setHeaderAvatarButtonImage(@Nullable String url) {
        if (headerAvatarButtonImage == null) return;
        
        headerAvatarButtonImage.setBitmapUrl(url);
    }
    
    /**
     * Hands the new page to the container on the UI thread.
     */
    public final void openPage(final BasePage page) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.openPage(page);
            }
        });
    }
    
    /**
     * Closing during initComponents only prints a stack trace as a warning; the close is still
     * posted.
     */
    public void closeSubPage() {
        if (isCallingInitComponents) {
            new RuntimeException(
                    "Attempting to close the page during initComponents! This will lead to buggy page behavior and you will not be able to close the page anymore!")
                            .printStackTrace();
        }
        
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.closePage(BasePage.this);
            }
        });
    }
    
    /**
     * When this page is on top, it captures its analytics context before closing, closes, then
     * logs an automatic close against the default context. When it is not on top, it just closes,
     * with no event.
     */
    protected void closeSubPageAsAutomaticAction() {
        if (mainView.getPagesContainer().getTopPage() == this) {
            controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsContext closedPageCtx = getAnalyticsCurrentContext();
                    closeSubPage();
                    AnalyticsPageContext evtPageCtx = controller.getDefaultAnalyticsContext();
                    controller.logAnalytics(controller.getMainActivity(), closedPageCtx, AnalyticsEvent2.AUTOMATIC_PAGE_CLOSE, evtPageCtx, null);
                }
            });
        }
        else {
            closeSubPage();
        }
    }
    
    /**
     * Closes first, then shows the error for a non-null code; a null code only closes.
     */
    protected void closeSubPageWithHttpErrorCode(@Nullable Integer errorCode) {
        closeSubPageAsAutomaticAction();
        
        if (errorCode == null) {
            return;
        }
        
        controller.showError(errorCode);
    }
    
    /**
     * Same as closeSubPage, but asks the container to close the page without animation.
     */
    public void closeSubPageWithoutAnimation() {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parent.closePageWithoutAnimation(BasePage.this);
            }
        });
    }
    
    /**
     * The listener is attached only after the permission request completes, which may be well
     * after this call returns. The callback synchronizes on the page and rechecks killed, so a
     * page killed while the request was pending never registers a listener that kill() would no
     * longer remove. Any failure while registering is printed and swallowed, so the page keeps
     * working without location updates. The map, when given, is updated before the listener is
     * added. The listener is removed again when the page is killed.
     */
    protected void addLocationListener(final LocationListener listener, @Nullable final com.google.android.gms.maps.GoogleMap map) {
        controller.getMainActivity().getPermissionHelper().requestWithRationale(1, false, controller.shouldShowPrivacyPrompt(), new Runnable() {
            @Override
            public void run() {
                synchronized (BasePage.this) {
                    if (killed) {
                        return;
                    }
                    if (map != null) {
                        LayoutUtils.enableMyLocation(controller.getMainActivity(), map);
                    }
                    try {
                        controller.getMainActivity().getService().getMapManager().addLocationListener(2, listener);
                        addKillableResource(new KillableResource() {
                            @Override
                            public void kill() {
                                controller.getMainActivity().getService().getMapManager().removeUpdates(listener);
                            }
                        });
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }, null);
    }
    
    /**
     * The add methods share the page's monitor with kill(). After kill they silently drop the
     * listener. A listener added twice is recorded twice and registered twice.
     */
    public synchronized void addActivityListener(PendingAction listener) {
        if (killed) {
            return;
        }
        activityListenerList.add(listener);
        controller.getMainActivity().addPendingAction(listener);
    }
    
    public synchronized void addSessionManagerListener(SessionManagerListener listener) {
        if (killed) {
            return;
        }
        sessionManagerListenerList.add(listener);
        controller.getSessionManager().addListener(listener);
    }
    
    public synchronized void addModelListener(ModelListener2 listener) {
        if (killed) {
            return;
        }
        modelListenerList.add(listener);
        controller.getModel().addListener(listener);
    }
    
    public synchronized void addScheduleListener(ScheduleListener2 listener) {
        if (killed) {
            return;
        }
        scheduleListenerList.add(listener);
        controller.getScheduleManager().addScheduleListener(listener);
    }
    
    public synchronized void addSettingsListener(ServiceListener listener) {
        if (killed) {
            return;
        }
        settingsListenerList.add(listener);
        controller.getSettingsManager().addListener(listener);
    }
    
    /**
     * Sets killed first, so an add call waiting on the monitor sees it and backs off. It then
     * undoes each recorded registration and kills each resource in insertion order. The lists are
     * not cleared, so a second call repeats every removal and kills each resource again.
     */
    public synchronized void kill() {
        killed = true;
        for (PendingAction listener : activityListenerList) {
            controller.getMainActivity().removePendingAction(listener);
        }
        for (SessionManagerListener listener : sessionManagerListenerList) {
            controller.getSessionManager().removeListener(listener);
        }
        for (ModelListener2 listener : modelListenerList) {
            controller.getModel().removeListener(listener);
        }
        for (ScheduleListener2 listener : scheduleListenerList) {
            controller.getScheduleManager().removeScheduleListener(listener);
        }
        for (ServiceListener listener : settingsListenerList) {
            controller.getSettingsManager().removeListener(listener);
        }
        for (KillableResource resource : killableResourceList) {
            resource.kill();
        }
    }
    
    /**
     * Null is ignored. A resource added after kill is killed at once instead of being stored, so
     * it is still released.
     */
    public synchronized void addKillableResource(@Nullable KillableResource resource) {
        if (resource == null) {
            return;
        }
        if (killed) {
            resource.kill();
            return;
        }
        killableResourceList.add(resource);
    }
}
