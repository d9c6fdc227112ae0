/*
 * Maps each change the sub models report onto one ModelFireer callback, so the model's listeners
 * hear about it. Several changes share a callback, so a listener cannot tell which of them
 * happened. For example, all four school-info changes fire onSchoolInfoChanged, and all four
 * channel changes fire onChannelsChanged. Only notifySocialGroupsChanged fires two callbacks.
 */
package app.school.cache;

import androidx.annotation.NonNull;

import app.core.model.listener.ModelFireer;

/**
 * What the sub models announce when their stored content changes, told to the model's listeners
 * as the model callback each change stands for.
 */
public class ChangeNotifier {

	@NonNull
	private final ModelFireer fireer;

	/**
	 * Package-private, so only code in app.school.cache can create a notifier around a fireer.
	 */
	ChangeNotifier(@NonNull ModelFireer fireer) {
		this.fireer = fireer;
	}

	// school info

	public void onAppConfigurationChanged() {
		fireer.onSchoolInfoChanged();
	}

	public void onClientChanged() {
		fireer.onSchoolInfoChanged();
	}

	public void onFeatureFlagsChanged() {
		fireer.onSchoolInfoChanged();
	}

	public void onSecurityServicesChanged() {
		fireer.onSchoolInfoChanged();
	}

	/**
	 * Integrations and school changes go to the general model callback, not to the school-info one
	 * used above.
	 */
	public void onIntegrationsChanged() {
		fireer.onModelChanged();
	}

	public void onSchoolChanged() {
		fireer.onModelChanged();
	}

	public void onPersonasChanged() {
		fireer.onPersonaChanged();
	}

	public void onSocialPostCategoriesChanged() {
		fireer.onPostCategoriesChanged();
	}

	// user content

	public void notifyNotificationCategoriesChanged() {
		fireer.onModelChanged();
	}

	public void notifyFavoritesChanged() {
		fireer.onModelChanged();
	}

	/**
	 * Fires the general model change first and then the membership callback, so listeners of both
	 * see them in that order.
	 */
	public void notifySocialGroupsChanged() {
		fireer.onModelChanged();
		fireer.onSocialGroupMembershipChanged();
	}

	/**
	 * An emergency announcement change reaches listeners as a user update.
	 */
	public void notifyEmergencyAnnouncementChanged() {
		fireer.onUserUpdated();
	}

	public void notifyUserOnboardingChanged() {
		fireer.onOnboardingRequired();
	}

	public void notifyChannelsChanged() {
		fireer.onChannelsChanged();
	}

	public void notifyChannelsProviderChanged() {
		fireer.onChannelsChanged();
	}

	public void notifyChannelInvitesChanged() {
		fireer.onChannelsChanged();
	}

	public void notifyCanUseAsHostChanged() {
		fireer.onChannelsChanged();
	}

	public void notifyAnnouncementsCounterChanged() {
		fireer.onBadgesChanged();
	}

	public void notifyInboxCounterChanged() {
		fireer.onFeedBadgeChanged();
	}
}
