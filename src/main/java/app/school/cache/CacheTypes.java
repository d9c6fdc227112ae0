package app.school.cache;

/**
 * Kinds of cached user content a page works on.
 */
public final class CacheTypes {

	/**
	 * No instances; the class only holds the enum.
	 */
	private CacheTypes() {
	}

	/** The onboarding step a page stores: the profile picture or the favorites. */
	public enum Type {
		PROFILE_PICTURE,
		FAVORITES
	}
}
