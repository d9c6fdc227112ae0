package app.school.cache;

/**
 * The user's answer to the app-rating prompt, kept in the model's preferences: the prompt is due
 * once the app was opened often enough, unless the user turned it off or asked to be asked later.
 */
public class AppRatingManager {

	/** Openings before the first prompt. */
	private static final int OPENINGS_BEFORE_PROMPT = 5;
	/** How long "later" postpones the prompt: a week. */
	private static final long POSTPONE_SECONDS = 7 * 24 * 3600;

	private final AppContext model;

	AppRatingManager(AppContext model) {
		this.model = model;
	}

	/** Counts one opening of the app and tells whether the prompt is due now. */
	public boolean checkRatingPrompt() {
		// Counted before the disabled check, so openings keep counting after the prompt is turned
		// off.
		int openings = model.getInt("ratingPromptOpenings", 0) + 1;
		model.setInt("ratingPromptOpenings", openings);
		if (model.getBoolean("ratingPromptDisabled", false))
			return false;
		// Seconds since the epoch, stored as a string; "0" means never postponed, so any current
		// time passes.
		long postponedUntil = Long.parseLong(model.getString("ratingPromptPostponedUntil", "0"));
		// Both must hold: e.g. the fifth opening prompts only once the postponed time has passed.
		return openings >= OPENINGS_BEFORE_PROMPT && System.currentTimeMillis() / 1000 >= postponedUntil;
	}

	public void disableRatingPrompt() {
		model.setBoolean("ratingPromptDisabled", true);
	}

	public void postponeRatingPrompt() {
		// Example: at 1000 s this stores 1000 + 604800 = 605800.
		model.setString("ratingPromptPostponedUntil", String.valueOf(System.currentTimeMillis() / 1000 + POSTPONE_SECONDS));
	}
}
