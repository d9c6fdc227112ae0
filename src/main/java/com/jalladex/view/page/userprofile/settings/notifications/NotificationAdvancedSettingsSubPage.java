/*
 * Lets the user edit advanced notification settings: whether to follow system defaults, vibration,
 * sound, LED use, LED color and LED blink frequency. initComponents finds the views, loads each
 * control from the settings store, attaches listeners and sets the initial visibility. Edits live
 * only in the views and in the pending color field until actionValidateButton writes all six
 * values back and closes the page. The system-default and LED toggles show or hide their dependent
 * containers through updateViewsVisibility.
 */
package com.jalladex.view.page.userprofile.settings.notifications;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.REAOnSeekBarChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.SettingsStore;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdvancedSettingsSubPage extends SubPage {
	
	private OnOffOptionView useSystemSettingsToggle;
	private View 			soundAndVibrationContainer;
		private OnOffOptionView vibrationToggle;
		private OnOffOptionView soundToggle;
	private OnOffOptionView ledToggle;
	private View 			ledSettingsContainer;
		/**
		 * Pending LED color, where 0 means default. It is loaded from settings and changed by the
		 * color dialog, and it is saved only on validate.
		 */
		private int currentlySelectedColorLEDColor = 0;
		private SeekBar blinkFrequencySeekBar;
	
	
	public NotificationAdvancedSettingsSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	/**
	 * Maps a stored color to the color painted on the preview swatch, so Color.RED comes back
	 * unchanged. The value kept in the field and saved stays 0 for default.
	 */
	private int getSelectedColor(int colorValue) {
		if (colorValue == 0) // we replace "default" with the branding color of the title bar, to ensure that we don't show some color that is unrelated to the in-app color
			return BrandingStore.getTitleBarBackgroundColor(controller.getMainActivity());
		else
			return colorValue;
	}
	
	/**
	 * Sound and vibration are hidden while system defaults are on, and LED options appear only
	 * while the LED toggle is on. This runs after each of those two toggles changes and once at
	 * the end of initComponents.
	 */
	private void updateViewsVisibility() {
		soundAndVibrationContainer	.setVisibility(useSystemSettingsToggle	.isChecked() ? View.GONE : View.VISIBLE);
		ledSettingsContainer		.setVisibility(ledToggle				.isChecked() ? View.VISIBLE : View.GONE);
	}
	
	@Override protected int getTitleStringResId()			{ return R.string.advanced_settings; }
	@Override public int getLayoutID() 					{ return R.layout.subpage_user_profile_notification_advanced_settings; }
	/**
	 * Saves all six settings, then closes the page and completes the callback. Seek bar progress
	 * is shifted back to the stored 1 to 5 scale, so progress 2 is saved as 3. Vibration and sound
	 * are saved even while their container is hidden, so their values are kept.
	 */
	@Override protected void actionValidateButton(ClickCallback uiActionListenerCallBack) {
		SettingsStore settingsManager = controller.getSettingsManager();
		settingsManager.setNotificationSystemDefault(useSystemSettingsToggle	.isChecked());
		settingsManager.setNotificationVibrate		(vibrationToggle		.isChecked());
		settingsManager.setNotificationSound		(soundToggle			.isChecked());
		settingsManager.setNotificationUseLED		(ledToggle				.isChecked());
		settingsManager.setNotificationLEDColor		(currentlySelectedColorLEDColor);
		settingsManager.setNotificationLEDFrequency	(blinkFrequencySeekBar	.getProgress() + 1);
		
		closeSubPage();
		uiActionListenerCallBack.complete();
	}
	
	@Override @NonNull public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.NOTIFICATIONS_ADVANCED_SETTINGS; }
	@Override
	public void initComponents(View pageView) {
		useSystemSettingsToggle		= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_use_default_system_settings_toggle);
		soundAndVibrationContainer	= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_and_vibration_container);
			vibrationToggle				= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_vibration_toggle);
			soundToggle					= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_toggle);
		ledToggle					= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_use_led_toggle);
		ledSettingsContainer		= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_container);
			View colorTV		= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_textview);
			View colorView		= pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_view);
			blinkFrequencySeekBar = pageView.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_blink_frequency);
			// A max of 4 gives five positions, 0 to 4, matching the stored frequencies 1 to 5.
			blinkFrequencySeekBar.setMax(4);
		
		// setup from settings
		SettingsStore settingsManager = controller.getSettingsManager();
		// These controls are set before any listener is attached below, so loading the saved state
		// fires none of the change handlers.
		useSystemSettingsToggle	.setChecked(settingsManager.isNotificationSystemDefault());
		vibrationToggle			.setChecked(settingsManager.isNotificationVibrate());
		soundToggle				.setChecked(settingsManager.isNotificationSound());
		ledToggle				.setChecked(settingsManager.isNotificationUseLED());
		currentlySelectedColorLEDColor = settingsManager.getNotificationLEDColor();
		colorView               .setBackgroundColor(getSelectedColor(currentlySelectedColorLEDColor));
		final int currentFrequency = settingsManager.getNotificationLEDFrequency();
		blinkFrequencySeekBar.setProgress(currentFrequency - 1);// 0-4 instead of 1-5
		
		// events handling
		useSystemSettingsToggle.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.NOTIFICATION_ADVANCED_SETTINGS_USE_SYSTEM_TOGGLE) {
			// Switching system defaults only refreshes visibility. Like every handler here, it
			// finishes by completing the callback it receives.
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback uiActionListenerCallBack) {
				updateViewsVisibility();
				uiActionListenerCallBack.complete();
			}});
		// The vibration and sound handlers do no work beyond completing the callback. They differ
		// only in the analytics event passed to the constructor, and their state is read on
		// validate.
		vibrationToggle.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.NOTIFICATION_ADVANCED_SETTINGS_VIBRATION_TOGGLE) {
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback uiActionListenerCallBack) {
				uiActionListenerCallBack.complete();
			}});
		soundToggle.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.NOTIFICATION_ADVANCED_SETTINGS_SOUND_TOGGLE) {
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback uiActionListenerCallBack) {
				uiActionListenerCallBack.complete();
			}});
		ledToggle.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.NOTIFICATION_ADVANCED_SETTINGS_LED_TOGGLE) {
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback uiActionListenerCallBack) {
				updateViewsVisibility();
				uiActionListenerCallBack.complete();
			}});
		// Tapping the color label opens a centered choice dialog with seven entries. The first
		// entry, Default, carries the value 0.
		colorTV.setOnClickListener(new ClickListener(AnalyticsEvent2.NOTIFICATION_ADVANCED_SETTINGS_LED_COLOR_SELECTION) {
			@Override public void onClickImpl(View clickedView, ClickCallback callback) {
				ViewUtils.MultiChoiceBuilder params = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
				params.setTitleRes(R.string.led_color);
				
				List<Pair<Integer, Integer>> colorResIdAndValues = new ArrayList<>();
				colorResIdAndValues.add(new Pair<>(R.string.color_default, 0));
				colorResIdAndValues.add(new Pair<>(R.string.color_blue, Color.BLUE));
				colorResIdAndValues.add(new Pair<>(R.string.color_green, Color.GREEN));
				colorResIdAndValues.add(new Pair<>(R.string.color_red, Color.RED));
				colorResIdAndValues.add(new Pair<>(R.string.color_yellow, Color.YELLOW));
				colorResIdAndValues.add(new Pair<>(R.string.color_magenta, Color.MAGENTA));
				colorResIdAndValues.add(new Pair<>(R.string.color_cyan, Color.CYAN));
				// Each item's action captures its own pair. Picking one sets the pending color and
				// repaints the swatch through getSelectedColor, so picking Default shows the
				// branding color. Nothing is saved until validate.
				for (final Pair<Integer, Integer> colorResIdAndValue : colorResIdAndValues) {
					params.addItem(AnalyticsEvent2.NOTIFICATION_ADVANCED_COLOR_SELECTION).setText(colorResIdAndValue.getFirst()).setAction(new Runnable() {
						@Override public void run() {
							currentlySelectedColorLEDColor = colorResIdAndValue.getSecond();
							colorView.setBackgroundColor(getSelectedColor(currentlySelectedColorLEDColor));
						}});
				}
				
				ViewUtils.showMultiChoice(params);
				
				// The callback completes as soon as the dialog is shown, whatever the user later
				// picks.
				callback.complete();
			}});
		// This listener receives only an analytics event. The chosen frequency is read from the
		// seek bar's progress on validate.
		blinkFrequencySeekBar.setOnSeekBarChangeListener(new REAOnSeekBarChangeListener(AnalyticsEvent2.NOTIFICATION_ADVANCED_SETTINGS_LED_FREQUENCY_CHANGE));
		
		// Applies visibility once for the loaded state, since setChecked ran before any listener
		// could react.
		updateViewsVisibility();
	}
	
}
