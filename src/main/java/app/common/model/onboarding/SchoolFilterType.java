package app.common.model.onboarding;

/**
 * The school feature an onboarding feature page presents: ALL pages are shown to every school,
 * the health and wellness pages only where the school has that feature on.
 */
public enum SchoolFilterType {
	ALL,
	/**
	 * Each HAW_ constant stands for one school feature that must be on.
	 */
	HAW_HEALTH_PASS,
	HAW_EXPOSURE_NOTIFICATION,
	HAW_SUMMARY
}
