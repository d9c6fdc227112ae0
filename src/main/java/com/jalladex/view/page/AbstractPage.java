/*
 * Base class for the app's pages. It lazily inflates a page layout, wires the optional shared
 * header controls to overridable action hooks, and sends view changes through the activity's UI
 * thread. It also records every listener and Killable it registers with the controller's services,
 * so that kill() can detach them all in one synchronized step; after that, new registrations are
 * dropped or killed at once. Subclasses supply the layout, their own component setup and analytics
 * context, and override the hooks and flags that drive animations, full-screen layout, multi-pane
 * behaviour and status-bar styling. refreshUI folds overlapping refresh requests into at most one
 * extra pass.
 */
package com.jalladex.view.page;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.c;
import com.jalladex.R;
import com.jalladex.REAndroidUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.REIconButton;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.listener.MainActivityListener;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.map.LocationFinderListener;
import com.jalladex.controller.service.schedule.listener.REScheduleListener;
import com.jalladex.controller.service.session.listener.RESessionManagerListener;
import com.jalladex.controller.service.settings.RESettingsListener;
import com.jalladex.model.listener.REModelListener;
import com.jalladex.utils.Killable;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.PageFactory;
import com.jalladex.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Page methods may be called off the UI thread, so every change to a view is posted with
 * runOnUiThread. Registration and kill() synchronize on the page instance itself, while refresh
 * bookkeeping uses its own mutex.
 */
public abstract class AbstractPage{
	
	public static final long PAGE_ANIMATION_DURATION = 300l;
	
	private UITitleSearchInfo titleSearchInfo = null;
	
	protected final REController controller;
	protected final MainView mainView;
	
	/**
	 * Returned unchanged by getPageParams; null when the single-argument constructor is used.
	 */
	private final PageFactory.AbstractPageParams pageInitialParams;
	
	//====================
	//Resources to be killed
	//====================
	
	protected final MainViewPagesContainer parent;
	
	/**
	 * Each list below records what this page added to a controller service, so that kill() can
	 * later remove exactly those entries.
	 */
	private final List<MainActivityListener> activityListenerList;
	private final List<RESessionManagerListener> sessionManagerListenerList;
	private final List<REModelListener> modelListenerList;
	private final List<REScheduleListener> scheduleListenerList;
	private final List<RESettingsListener> settingsListenerList;
	private final List<Killable> killableResourceList;
	
	/**
	 * A separate lock from the page monitor, so that refresh bookkeeping never waits on the
	 * synchronized registration or kill methods.
	 */
	private final Object refreshUIMutex = new Object();
	/**
	 * Once true it is never reset in this class: later add* calls are ignored, and
	 * addKillableResource kills its argument at once.
	 */
	protected boolean killed = false;
	
	//====================
	//Key components to this page
	//====================
	
	@NonNull private final List<View> usedViewsToFindViewsById = new ArrayList<>();
	
	/**
	 * Stays null until the first getView call inflates the layout; header fields and the title
	 * view are filled in at that same moment.
	 */
	protected View view = null;
	
	private boolean fullscreen = false;
	
	/**
	 * null means children class does not have this button
	 */
	private View closeButton = null;
	
	/**
	 * null means children class does not have this button
	 */
	private View backButton = null;
	
	private View     addButton      	= null;
	private View     contextButton	    = null;
	private View     settingsButton 	= null;
	private View     searchButton     	= null;
	private View     editButton      	= null;
	private View     validateButton	    = null;
	
	private View qrButton, securityButton;
	private REIconButton refreshButton;
	
	private RETextView unreadDotLeft;
	private RETextView unreadDotRight;
	
	private WebRoundImageView headerAvatarButtonImage;

	private String titleString = null; //this will take precedence over getTitleStringResId()
	
	private View titleViewContainer;
	private TextView titleView;
	
	private View waitView;
	
	//====================
	//Other various members
	//====================
	
	private boolean refreshUIInProgress = false;
	/**
	 * Guarded by refreshUIMutex. It is set when refreshUI is called during a run that is already
	 * in progress. It is a flag, not a counter, so any number of such calls cause only one more
	 * run.
	 */
	private boolean refreshUIQueued = false;
	
	/**
	 * Animation codes returned by getInAnimation and getOutAnimation; ANIMATION_NONE is visible
	 * only to subclasses and this package.
	 */
	public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT = 0;
	public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
	public static final int ANIMATION_TOP_PAGE_SLIDES_UP = 2;
	public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN = 3;
	public static final int ANIMATION_TOP_PAGE_FADE = 4;
	protected static final int ANIMATION_NONE = -1;
	
	/**
	 * Returned by getMultiPaneMode; the base class always answers NONE.
	 */
	public enum MultiPaneMode {
		NONE,
		ALWAYS,
		ON_SUBPAGE_OPEN
	}
	
	/**
	 * Set only while initCommonComponents and initComponents run inside getView, so closeSubPage
	 * can detect a close requested during initialization.
	 */
	private boolean isCallingInitComponents = false;

	AbstractPage(@NonNull MainView _mainView){
		this(_mainView, null);
	}
	
	/**
	 * The controller and pages container are read from the main view once here and kept for the
	 * life of the page.
	 */
	AbstractPage(@NonNull MainView _mainView, PageFactory.AbstractPageParams _pageInitialParams){
		pageInitialParams		 = _pageInitialParams;
		mainView                 = _mainView;
		controller 				 = mainView.getController();
		parent 					 = mainView.getPagesContainer();
		
		activityListenerList = new ArrayList<>();
		sessionManagerListenerList = new ArrayList<>();
		modelListenerList = new ArrayList<>();
		scheduleListenerList = new ArrayList<>();
		settingsListenerList = new ArrayList<>();
		killableResourceList = new ArrayList<>();
	}
	
	/**
	 * Each add* method both records the listener and registers it with the service. Because it
	 * shares the page monitor with kill(), a call that races kill() either registers before kill()
	 * runs, and is then removed by it, or sees killed and registers nothing.
	 */
	public synchronized void addActivityListener(MainActivityListener _listener){
		if(!killed){
			activityListenerList.add(_listener);
			controller.getMainActivity().addMainActivityListener(_listener);
		}
	}
	
	public synchronized void addSessionManagerListener(RESessionManagerListener _listener){
		if(!killed){
			sessionManagerListenerList.add(_listener);
			controller.getSessionManager().addSessionManagerListener(_listener);
		}
	}
	
	public synchronized void addModelListener(REModelListener _listener){
		if(!killed){
			modelListenerList.add(_listener);
			controller.getModel().addREModelListener(_listener);
		}
	}
	
	public synchronized void addScheduleListener(REScheduleListener _listener){
		if(!killed){
			scheduleListenerList.add(_listener);
			controller.getScheduleManager().addScheduleListener(_listener);
		}
	}
	
	public synchronized void addSettingsListener(RESettingsListener _listener){
		if(!killed){
			settingsListenerList.add(_listener);
			controller.getSettingsManager().addRESettingsListener(_listener);
		}
	}
	
	/**
	 * Null is ignored. After kill() the resource is killed at once and never stored, so a late
	 * resource is not leaked.
	 */
	public synchronized void addKillableResource(@Nullable Killable _killableResource){
		if(_killableResource == null) {
			return;
		}
		
		if(killed){
			_killableResource.kill();
		}else{
			killableResourceList.add(_killableResource);
		}
	}
	
	/**
	 * Extra roots searched by findViewById after those already registered, for views that live
	 * outside the inflated layout. Null is ignored.
	 */
	protected void addViewToFindViewsById(@Nullable View _view){
		if(_view == null) {
			return;
		}
		usedViewsToFindViewsById.add(_view);
	}
	
	/**
	 * only through this method can children components be initialized
	 * Note this is called the first time components are accessed
	 */
	public final View getView(){
		// Inflation happens only on the first call; later calls return the cached root. The root
		// is registered first so findViewById searches it before any roots added later.
		if(view == null){
			view = (View) controller.getMainActivity().getLayoutInflater().inflate(getLayoutID(), null);
			usedViewsToFindViewsById.add(view);
			
			// initCommonComponents runs before initComponents, so subclasses can already rely on
			// the header fields, title view and wait view.
			isCallingInitComponents = true;
			initCommonComponents(view);
			initComponents(view);
			isCallingInitComponents = false;
			
			AndroidUtils.createDummyInterceptingClickListener(view);
		}
		return view;
	}
	
	/**
	 * Searches the registered roots in insertion order and returns the first match. It returns
	 * null when nothing matches, and also before getView, when no root has been registered. The
	 * cast is unchecked, so a wrong target type fails only at the caller's assignment.
	 */
	public <T extends View>  T findViewById(@IdRes int _id) {
		for(View viewToFindViewsById : usedViewsToFindViewsById) {
			View foundView = viewToFindViewsById.findViewById(_id);
			if(foundView != null) {
				@SuppressWarnings("unchecked")
				T returnView = (T) foundView;
				return returnView;
			}
		}
		
		return null;
	}

	
	public int getInAnimation(){
		// A page whose layout has a back button fades in; any other page slides up. Before
		// getView, backButton is still null, so the answer would be slide up.
		return (backButton == null) ? ANIMATION_TOP_PAGE_SLIDES_UP : ANIMATION_TOP_PAGE_FADE;
	}
	
	public int getOutAnimation(){
		return (backButton == null) ? ANIMATION_TOP_PAGE_SLIDES_DOWN : ANIMATION_TOP_PAGE_FADE;
	}
	
	public String getPageUniqueID() {
		// The layout resource id written as a decimal string; two pages that inflate the same
		// layout get the same ID.
		return Integer.toString(getLayoutID());
	}
	
	public final void applySoftInputMode(){
		controller.getMainActivity().getWindow().setSoftInputMode(getSoftInputMode());
	}
	
	protected boolean isSystemBarColorLight(){
		return true;
	}
	
	/*
	On versions >= Android 6.0, the status bar will be this color.
	*/
	@ColorInt
	protected int getSystemBarColor(){
		// Uses the shared status-bar colour resource. Subclasses may override this, together with
		// isSystemBarColorLight, which viewDisplayed reads on the same API levels.
		return AndroidUtils.getColor(controller.getMainActivity(), R.color.app_system_status_bar_background_color);
	}
	
	protected int getSoftInputMode(){
		return 16; //SOFT_INPUT_ADJUST_RESIZE
	}
	
	/**
	 * Hook that does the actual refresh work; it is called on the UI thread from refreshUIImpl,
	 * and the default does nothing.
	 */
	protected void refreshUIRun(){}
	
	/**
	 * Posted to the UI thread because opening a page changes the pages container's view hierarchy.
	 */
	public final void openPage(final AbstractPage _page){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				parent.openPage(_page);
			}
		});
	}
	
	/**
	 * Example: three calls arrive while a run is active. The first of them sets refreshUIQueued
	 * and the other two find it already set. When the run ends, the flag is cleared and exactly
	 * one more run starts. refreshUIInProgress stays true in between, so no parallel run can
	 * begin.
	 */
	public void refreshUI(){
		synchronized(refreshUIMutex){
			if(refreshUIInProgress){
				refreshUIQueued = true;
				return;
			}
			refreshUIInProgress = true;
		}
		
		refreshUIImpl(new Runnable() {
			
			@Override
			public void run() {
				// Clears the in-progress flag or takes the queued flag in one locked step, so a
				// refreshUI call racing with this end either sees the run still in progress and
				// queues, or sees it finished and starts its own run; no request is lost.
				boolean immediatelyRestart = false;
				synchronized(refreshUIMutex){
					if(refreshUIQueued){
						immediatelyRestart = true;
						refreshUIQueued = false;
					}
					else refreshUIInProgress = false;
				}
				if(immediatelyRestart){ //a refresh was requested while this one was running
					// Passing the same end runnable keeps this bookkeeping for the rerun, so runs
					// repeat until one ends with nothing queued.
					refreshUIImpl(this);
				}
			}
		});
	}
	
	/**
	 * An override must call _refreshEndRunnable exactly once when its work is finished. If it
	 * never does, refreshUIInProgress stays true and every later refreshUI call only queues.
	 */
	protected void refreshUIImpl(final Runnable _refreshEndRunnable){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				refreshUIRun();
				_refreshEndRunnable.run();
			}
		});
	}
	
	public boolean isKilled(){
		return killed;
	}
	
	/**
	 * Marks the page dead first, then removes each recorded listener from the service it was added
	 * to, and finally kills each recorded resource. Holding the page monitor keeps add* calls and
	 * the location callback from interleaving with this teardown.
	 */
	public synchronized void kill(){
		killed = true;
		for(MainActivityListener listener : activityListenerList){
			controller.getMainActivity().removeMainActivityListener(listener);
		}
		for(RESessionManagerListener listener : sessionManagerListenerList){
			controller.getSessionManager().removeSessionManagerListener(listener);
		}
		for(REModelListener listener : modelListenerList){
			controller.getModel().removeREModelListener(listener);
		}
		for(REScheduleListener listener : scheduleListenerList){
			controller.getScheduleManager().removeScheduleListener(listener);
		}
		for(RESettingsListener listener : settingsListenerList){
			controller.getSettingsManager().removeRESettingsListener(listener);
		}
		for(Killable killableResource : killableResourceList) {
			killableResource.kill();
		}
	}
	
	/**
	 * Back and close hooks are package-private no-ops, so only pages in this package can override
	 * them; the other hooks below are protected no-ops.
	 */
	void actionBackButton(REAUIActionListenerCallback _listenerCallback){}
	void actionCloseButton(REAUIActionListenerCallback _listenerCallback){}
	
	protected void actionEditButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionSettingsButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionValidateButton(REAUIActionListenerCallback _listenerCallback){}
	
	protected void actionContextButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionSearchButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionAddButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionHelpButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionSkipTextButton(REAUIActionListenerCallback _listenerCallback){}
	
	protected void actionQRButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionSecurityButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionRefreshButton(REAUIActionListenerCallback _listenerCallback){}
	protected void actionAvatarButton(REAUIActionListenerCallback _listenerCallback){}
	
	/**
	 * Every header element is optional. A missing id leaves its field null, and each setter and
	 * query in this class then skips or answers as if the element were absent.
	 */
	protected final void initCommonComponents(View _view) {
		
		titleViewContainer = _view.findViewById(R.id.component_header_container);
		if(titleViewContainer != null){
			// The header container takes its background colour from AppBranding rather than from
			// the layout.
			titleViewContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(controller.getMainActivity()));
		}
		
		titleView = (TextView) _view.findViewById(R.id.header_title_textview);
		
		if(titleView != null){
			// The title is set only when getTitleString returns text, so a layout's own default
			// title text stays when there is none.
			String titleStr = getTitleString();
			if(titleStr != null){
				titleView.setText(titleStr);
			}
		}
		
		View waitViewTmp = _view.findViewById(R.id.page_wait_component);
		// waitView is assigned only when the layout contains the component, so setWaitViewVisible
		// then has nothing to change.
		if(waitViewTmp != null){
			waitView = waitViewTmp;
		}
		
		initHeaderButtonListeners(_view);
	}
	
	protected abstract void initComponents(View _view);
	
	/**
	 * common logic to initialize all buttons except title text view and wait view
	 */
	private void initHeaderButtonListeners(View _view) {
		// Each button is looked up, stored, and given a listener only when present. The AppAction
		// passed to each REAOnClickListener differs per button, and the click is forwarded to the
		// matching action hook.
		backButton = _view.findViewById(R.id.header_back_button);
		if(backButton != null){
			backButton.setOnClickListener(new REAOnClickListener(AppAction.BACK_CLOSE_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionBackButton(listenerCallback);
				}
			});
		}
		
		closeButton = _view.findViewById(R.id.header_close_button);
		if(closeButton != null){
			closeButton.setOnClickListener(new REAOnClickListener(AppAction.BACK_CLOSE_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionCloseButton(listenerCallback);
				}
			});
		}
		
		editButton = _view.findViewById(R.id.header_edit_button);
		if(editButton != null){
			editButton.setOnClickListener(new REAOnClickListener(AppAction.EDIT_HEADER_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionEditButton(listenerCallback);
				}
			});
		}
		
		settingsButton = _view.findViewById(R.id.header_settings_button);
		if(settingsButton != null){
			settingsButton.setOnClickListener(new REAOnClickListener(AppAction.SETTINGS_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionSettingsButton(listenerCallback);
				}
			});
		}
		
		validateButton = _view.findViewById(R.id.header_validate_button);
		if(validateButton != null){
			validateButton.setOnClickListener(new REAOnClickListener(AppAction.SAVE_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionValidateButton(listenerCallback);
				}
			});
		}
		
		contextButton = _view.findViewById(R.id.header_context_button);
		if(contextButton != null){
			contextButton.setOnClickListener(new REAOnClickListener(AppAction.MORE_OPTIONS_TOP){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionContextButton(listenerCallback);
				}
			});
		}

		searchButton = _view.findViewById(R.id.header_search_button);
		if(searchButton != null){
			searchButton.setOnClickListener(new REAOnClickListener(AppAction.SEARCH_HEADER_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionSearchButton(listenerCallback);
				}
			});
		}
		
		addButton = _view.findViewById(R.id.header_add_button);
		if(addButton != null){
			addButton.setOnClickListener(new REAOnClickListener(AppAction.ADD_BUTTON){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionAddButton(listenerCallback);
				}
			});
		}
		
		// Help and skip buttons are kept only as locals, so this class offers no setter to change
		// their visibility later.
		View helpButton = _view.findViewById(R.id.header_help_button);
		if(helpButton != null){
			helpButton.setOnClickListener(new REAOnClickListener(AppAction.HELP){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionHelpButton(listenerCallback);
				}
			});
		}
		
		View skipTextButton = _view.findViewById(R.id.header_skip_text_button);
		if(skipTextButton != null){
			skipTextButton.setOnClickListener(new REAOnClickListener(AppAction.SKIP){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionSkipTextButton(listenerCallback);
				}
			});
		}
		
		unreadDotLeft = (RETextView) _view.findViewById(R.id.header_unread_dot_left);
		unreadDotRight = (RETextView) _view.findViewById(R.id.header_unread_dot_right);
		
		qrButton = _view.findViewById(R.id.header_qr_button);
		if(qrButton != null){
			qrButton.setOnClickListener(new REAOnClickListener(AppAction.HEADER_QR){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionQRButton(listenerCallback);
				}
			});
		}
		
		securityButton = _view.findViewById(R.id.header_security_button);
		if(securityButton != null){
			securityButton.setOnClickListener(new REAOnClickListener(AppAction.HEADER_SECURITY){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionSecurityButton(listenerCallback);
				}
			});
		}
		
		ViewGroup headerAvatarButtonContainer = (ViewGroup) _view.findViewById(R.id.header_avatar_button);
		// The avatar container gets a listener only when it has at least one child, and its first
		// child is taken as the image view that setHeaderAvatarButtonImage updates.
		if(headerAvatarButtonContainer != null && headerAvatarButtonContainer.getChildCount() > 0){
			headerAvatarButtonContainer.setOnClickListener(new REAOnClickListener(AppAction.HEADER_AVATAR) {
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback) {
					actionAvatarButton(listenerCallback);
				}
			});
			
			headerAvatarButtonImage = (WebRoundImageView) headerAvatarButtonContainer.getChildAt(0);
		}
		
		refreshButton = (REIconButton) _view.findViewById(R.id.header_refresh_button);
		if(refreshButton != null){
			refreshButton.setOnClickListener(new REAOnClickListener(AppAction.HEADER_REFRESH){
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback){
					actionRefreshButton(listenerCallback);
				}
			});
		}
	}
	
	/**
	 * Has no effect when the layout has no wait component.
	 */
	public void setWaitViewVisible(boolean _visible){
		setViewVisible(controller, waitView, _visible);
	}
	
	protected void getViewedNotification(List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> _viewedNotifications){}
	
	/**
	 * Subclasses fill the list through getViewedNotification; each entry passes its tag's enum
	 * name and its integer id to RENotificationsManager.hideNotification. With an empty list
	 * nothing is hidden.
	 */
	private void hideViewedNotification(){
		List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> viewedNotifications = new ArrayList<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>>();
		getViewedNotification(viewedNotifications);
		for(Tuple2NN<RENotificationsManager.NotificationsTag, Integer> viewedNotification : viewedNotifications){
			RENotificationsManager.NotificationsTag tag = viewedNotification.get1();
			Integer notificationTypeId = viewedNotification.get2();
			RENotificationsManager.hideNotification(controller.getMainActivity().getService(), tag.name(), notificationTypeId);
		}
	}
	
	public boolean canBeClosedWithBackButton(){
		// True only when a close or back button exists and is currently VISIBLE; before getView
		// both are null, so the answer is false.
		return (closeButton != null && closeButton.getVisibility() == View.VISIBLE) ||
			   (backButton  != null && backButton .getVisibility() == View.VISIBLE);
	}
	
	public boolean isTransparent(){
		return false;
	}
	
	
	/**
	 * the page is closed through a runnable posted to the UI thread
	 */
	public void closeSubPage(){
		// Closing while initialization is running is reported by printing a stack trace, not by
		// throwing. The close is still posted afterwards.
		if(isCallingInitComponents) {
			(new RuntimeException("Attempting to close the page during initComponents! This will lead to buggy page behavior and you will not be able to close the page anymore!")).printStackTrace();
		}
		
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				parent.closeSubPage(AbstractPage.this);
			}
		});
	}
	
	protected void closeSubPageAsAutomaticAction() {
		// The AUTOMATIC_PAGE_CLOSE event is recorded only when this page is the container's top
		// page. Its context is read before closeSubPage is called, and any other page is closed
		// with no event.
		if(mainView.getPagesContainer().getTopPage() == this) { //closing the top page: record the automatic close
			AppContext appContext = getAnalyticsCurrentContext();
			closeSubPage();
			IAnalyticsAppScreen context = controller.getCurrentAnalyticsContext();
			controller.recordNewAppEvent(controller.getMainActivity(), appContext, AppAction.AUTOMATIC_PAGE_CLOSE, context, null);
		}else {
			closeSubPage();
		}
	}
	
	protected void closeSubPageWithHttpErrorCode(@Nullable Integer _returnError) {
		closeSubPageAsAutomaticAction();
		
		// The page is always closed. Only the 404 code also shows a toast; null and all other
		// codes close silently.
		if(_returnError == null) {
			return;
		}
		
		if(_returnError == 404) {
			AndroidUtils.showShortToastMessage(controller.getMainActivity(),  R.string.error_message_content_no_longer_available);
		}
	}
	
	public void closeSubPageWithoutAnimation(){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				parent.closeSubPageWithoutAnimation(AbstractPage.this);
			}
		});
	}
	
	
	/**
	 * Resolves the string resource on the UI thread, then hands it to the String overload.
	 */
	protected final void setTitleComponentText(final int _title){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				setTitleComponentText(controller.getMainActivity().getResources().getText(_title).toString());
			}
		});
	}
	
	public final void setTitleComponentText(final String _titleText){
		// Checked before posting: with no title view in the layout, the text is dropped.
		if(titleView == null) {
			return;
		}
		
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				titleView.setText(_titleText);
			}
		});
	}
	
	protected final void setTitleComponentBackgroundColor(final int _backgroundColor){
		if(titleViewContainer == null) {
			return;
		}
		
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				titleViewContainer.setBackgroundColor(_backgroundColor);
			}
		});
	}
	
	protected abstract int getLayoutID();
	protected int getTitleStringResId(){ return -1;}
	
	/**
	 * With no explicit title string and a resource id other than -1, this reads view's context, so
	 * it must only run after getView has inflated the view. In this class it is read only during
	 * initCommonComponents.
	 */
	protected String getTitleString(){ 
		if(titleString == null) {
			int titleStringResId = getTitleStringResId();
			if(titleStringResId == -1) {
				return null;
			}else {
				return view.getContext().getString(titleStringResId);
			}
		}else {
			return titleString;
		}
	}
	
	/**
	 * The stored value is read when the title view is first filled in. Once the view exists, use
	 * setTitleComponentText to change the text shown.
	 */
	public void setTitleString(String _titleString){
		titleString = _titleString;
	}
	
	public MultiPaneMode getMultiPaneMode() {
		return MultiPaneMode.NONE;
	}
	
	public boolean isFullScreen(){ //isFullScreen is true when fullscreen is true OR the page has a close button
		return fullscreen || closeButton != null;
	}
	
	/**
	 * Both conditions must hold: the page counts as full-screen, and a subclass has opted in to
	 * overriding multi-pane mode.
	 */
	public final boolean isFullScreenAndOverridesMultiPane() {
		return isFullScreen() && isFullScreenOverridesMultiPane();
	}
	
	protected boolean isFullScreenOverridesMultiPane() {
		return false;
	}
	
	/**
	 * Repeating the current value does nothing. The bottom margin is changed only when the view is
	 * attached and has layout params, and those params are assumed to be FrameLayout.LayoutParams.
	 * Otherwise only the flag changes. Clearing it does not make isFullScreen false while a close
	 * button exists.
	 */
	public void setFullScreen(boolean _on){
		if(fullscreen == _on) {
			return;
		}
		
		fullscreen = _on;
		
		if(view != null && view.getParent() != null){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			if(params != null){
				// Full-screen removes the bottom margin; otherwise the margin equals the tabs
				// container height, so the page ends above the tabs.
				params.bottomMargin = _on ? 0 : 
					controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
				view.setLayoutParams(params);
			}
		}
	}
	
	
	protected void setEditButtonVisible(boolean _visible){
		setViewVisible(controller, editButton, _visible);
	}
	
	protected void setValidateButtonVisible(boolean _visible){
		setViewVisible(controller, validateButton, _visible);
	}
	
	protected void setSettingsButtonVisible(boolean _visible){
		setViewVisible(controller, settingsButton, _visible);
	}
	
	protected void setAddButtonVisible(boolean _visible){
		setViewVisible(controller, addButton, _visible);
	}

	protected void setContextButtonVisible(boolean _visible){
		setViewVisible(controller, contextButton, _visible);
	}
	
	protected void setSearchButtonVisible(boolean _visible){
		setViewVisible(controller, searchButton, _visible);
	}

	public void setQRButtonVisible(boolean _visible){
		setViewVisible(controller, qrButton, _visible);
	}

	public void setSecurityButtonVisible(boolean _visible){
		setViewVisible(controller, securityButton, _visible);
	}

	/**
	 * Posts to the UI thread; while animating, the refresh button is also disabled, so it can't be
	 * tapped again.
	 */
	protected void setRefreshButtonAnimating(final boolean _animating){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				setRefreshButtonAnimatingRun(_animating);
			}
		});
	}
	
	@UiThread
	private void setRefreshButtonAnimatingRun(boolean _animating){
		if(refreshButton == null) {
			return;
		}
		
		refreshButton.setEnabled(!_animating);
		refreshButton.setRotateAnimationOn(_animating);
	}

	protected void setRefreshButtonVisible(boolean _visible){
		setViewVisible(controller, refreshButton, _visible);
	}
	
	/**
	 * Does nothing when the header has no avatar image; otherwise the URL, which may be null, goes
	 * straight to the image view.
	 */
	public void setHeaderAvatarButtonImage(@Nullable String _imageURL){
		if(headerAvatarButtonImage == null) {
			return;
		}
		headerAvatarButtonImage.setBitmapUrl(_imageURL);
	}
	
	/**
	 * Takes a raw visibility constant, so unlike the boolean setters, which map false to GONE, it
	 * can also set INVISIBLE.
	 */
	protected void setBackButtonVisibility(int _visibility){
		setViewVisible(controller, backButton, _visibility);
	}
	
	protected void setUnreadDotLeftCounter(int _count){
		setCounterViewValue(unreadDotLeft, _count);
	}
	
	protected void setUnreadDotRightCounter(int _count){
		setCounterViewValue(unreadDotRight, _count);
	}
	
	private void setCounterViewValue(@Nullable final RETextView _counterView, final int _value){
		if(_counterView == null) {
			return;
		}
		
		// Example: 5 posts the counter text and shows the dot. 0 or a negative value hides it and
		// leaves its old text. Both updates go through runOnUiThread, text first.
		boolean visible = _value > 0;
		if(visible){
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_counterView.setText(AndroidUtils.getUnreadCounter2DigitStrings(_value));
				}
			});
		}
		setViewVisible(controller, _counterView, visible);
	}
	
	public void setTitleSearchInfo(UITitleSearchInfo titleSearchInfo){
		this.titleSearchInfo = titleSearchInfo;
	}
	
	public boolean interceptBackButtonAction(){
		return titleSearchInfo != null && titleSearchInfo.interceptBackButtonAction();
	}
	
	private static void setViewVisible(@NonNull REController controller, @Nullable final View view, boolean _visible){
		setViewVisible(controller, view, _visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Null views are skipped, so setters for elements missing from the layout do nothing.
	 */
	private static void setViewVisible(@NonNull REController controller, @Nullable final View _view, final int _visibilty){
		if(_view == null) {
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				_view.setVisibility(_visibilty);
			}
		});
	}
	
	protected void setValidateButtonEnabled(boolean _enabled) {
		setViewEnabled(controller, validateButton, _enabled);
	}
	
	private static void setViewEnabled(@NonNull REController controller, @Nullable final View _view, final boolean _enabled){
		if(_view == null) {
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				_view.setEnabled(_enabled);
			}
		});
	}
	
	/**
	 * The action runs only after the permissions manager's runActionWithPermission accepts request
	 * 1. It then locks the page, so it cannot overlap kill(). If the page was killed while
	 * waiting, nothing is registered.
	 */
	protected void addLocationListener(LocationFinderListener _locationGetter, @Nullable final c _googleMap){
		final AbstractPage page = this;
		controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, false, new Runnable() {
			@Override
			public void run() {
				synchronized(page){
					if(killed) {
						return;
					}
					
					// The map argument is optional; without it only the location updates are
					// requested.
					if(_googleMap != null) {
						REAndroidUtils.enableGoogleMapLocation(controller.getMainActivity(), _googleMap);
					}
					
					// Any failure while registering for updates is printed and swallowed, so the
					// page keeps running without location.
					try{
						//noinspection MissingPermission
						controller.getMainActivity().getService().getMapManager().requestLocationUpdates(2, _locationGetter);
					}catch(Throwable t){
						t.printStackTrace();
					}
				}
			}
		}, null);
	}
	
	public void viewAdded(){}
	
	/**
	 * Hides the notifications the page reports as seen. On API 23 and above it also applies the
	 * page's status-bar colour, and either sets the light-status-bar flag or passes 0, which
	 * clears all system UI visibility flags.
	 */
	public void viewDisplayed(){
		hideViewedNotification();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Window window = controller.getMainActivity().getWindow();
			window.setStatusBarColor(getSystemBarColor());
			window.getDecorView().setSystemUiVisibility(isSystemBarColorLight() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0x00000000);
		}
	}
	
	public void viewAnimationRemovalOver(){}
	
	/**
	 * Hides the soft keyboard for the page's root view as the page leaves the screen.
	 */
	public void viewRemoved(){
		AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), view);
	}
	
	@NonNull
	public abstract AppContext getAnalyticsCurrentContext();
	
	/**
	 * A null page is ignored; otherwise getView is called, which inflates and initializes the page
	 * if this has not happened yet.
	 */
	public static void setVisibleToAccessibility(@Nullable AbstractPage _page, boolean _visible) {
		if(_page == null) {
			return;
		}
		AndroidUtils.setViewVisibleToAccessibility(_page.getView(), _visible);
	}
	
	public PageFactory.AbstractPageParams getPageParams(){
		return pageInitialParams;
	}
}
