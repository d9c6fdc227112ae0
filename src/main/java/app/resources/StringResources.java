/*
 * Holds integer identifiers for string resources as public static final int fields, one per name,
 * with values that increase down the list. Every field except ayp_null_time is a compile-time
 * constant. Code in other classes that reads those fields gets the value copied in at compile
 * time. Reads of ayp_null_time go through this class at run time and trigger its initialisation.
 */
package app.resources;

public final class StringResources {
	public static final int abc_action_bar_home_description = 2131820544;
	public static final int abc_action_bar_up_description = 2131820545;
	public static final int abc_action_menu_overflow_description = 2131820546;
	public static final int abc_action_mode_done = 2131820547;
	public static final int abc_activity_chooser_view_see_all = 2131820548;
	public static final int abc_activitychooserview_choose_application = 2131820549;
	public static final int abc_capital_off = 2131820550;
	public static final int abc_capital_on = 2131820551;
	public static final int abc_menu_alt_shortcut_label = 2131820552;
	public static final int abc_menu_ctrl_shortcut_label = 2131820553;
	public static final int abc_menu_delete_shortcut_label = 2131820554;
	public static final int abc_menu_enter_shortcut_label = 2131820555;
	public static final int abc_menu_function_shortcut_label = 2131820556;
	public static final int abc_menu_meta_shortcut_label = 2131820557;
	public static final int abc_menu_shift_shortcut_label = 2131820558;
	public static final int abc_menu_space_shortcut_label = 2131820559;
	public static final int abc_menu_sym_shortcut_label = 2131820560;
	public static final int abc_prepend_shortcut_label = 2131820561;
	public static final int abc_search_hint = 2131820562;
	public static final int abc_searchview_description_clear = 2131820563;
	public static final int abc_searchview_description_query = 2131820564;
	public static final int abc_searchview_description_search = 2131820565;
	public static final int abc_searchview_description_submit = 2131820566;
	public static final int abc_searchview_description_voice = 2131820567;
	public static final int abc_shareactionprovider_share_with = 2131820568;
	public static final int abc_shareactionprovider_share_with_application = 2131820569;
	public static final int abc_toolbar_collapse_description = 2131820570;
	public static final int androidx_startup = 2131820670;
	public static final int ayp_custom_action_left = 2131820725;
	public static final int ayp_custom_action_right = 2131820726;
	public static final int ayp_full_screen_button = 2131820727;
	public static final int ayp_live = 2131820728;
	/**
	 * Declared without a value and given 2131820729 in the static block. That places it between
	 * ayp_live (2131820728) and ayp_open_video_in_youtube (2131820730), so the run of ayp values
	 * stays unbroken. Because it is not a constant expression, it cannot be used as a switch case
	 * label.
	 */
	public static final int ayp_null_time;
	public static final int ayp_open_video_in_youtube = 2131820730;
	public static final int ayp_play_button = 2131820731;
	public static final int search_menu_title = 2131821749;
	public static final int status_bar_notification_info_overflow = 2131821842;

	// Assigned at class init, so this one is not a compile-time constant.
	static {
		// A blank final must be assigned exactly once here, and the compiler rejects the class if
		// this assignment is removed or repeated.
		ayp_null_time = 2131820729;
	}
}
