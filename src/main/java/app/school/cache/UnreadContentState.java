/*
 * Keeps the user's per-device state in memory and writes each change back to preferences: unread
 * and announcement counters, read times, the emergency announcement, social groups, channels,
 * channel invites, notification categories, favorites, onboarding and saved sign-in credentials.
 * The constructor restores this state from a private "UnreadContentState" SharedPreferences file
 * and from Preferences, and it skips any JSON entry that fails to parse. Setters update the field,
 * persist the new value and, for most kinds of state, fire a matching Preferences.changeNotifier
 * event. Each list is guarded by synchronizing on the list itself, and the list getters return
 * copies. reset brings everything back to a signed-out, empty baseline.
 */
package app.school.cache;

import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.utils.tuple.Tuple3NN;
import android.app.Activity;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.CredentialStore;
import app.imaging.ViewUtils;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.studentlifemobileapi.resource.UserOnboarding;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UnreadContentState extends BaseContentStore {

	/**
	 * Used as the key by both CredentialStore.encrypt in saveCredentials and
	 * CredentialStore.decrypt in loadCredentials. Any password saved under one value can't be read
	 * back under another.
	 */
	private static final String _PASSWORDS_ENCRYPTION_PASSWORD = "REPLACE_WITH_PASSWORD_ENCRYPTION_KEY";
	
	private static final String KEY_USERNAME = "appAuthUsername";
	/**
	 * Holds the IV returned by CredentialStore.encrypt. decrypt needs this IV together with the
	 * stored ciphertext.
	 */
	private static final String KEY_PASSWORD_IV = "appAuthPasswordIv";
	
	
	@NonNull
	private final List<SocialGroup> socialGroups = new ArrayList<SocialGroup>();
	@NonNull
	private final List<Channel> channels = new ArrayList<Channel>();
	@NonNull
	private final List<ChannelMembershipRequest> channelInvites = new ArrayList<ChannelMembershipRequest>();
	
	/**
	 * When set, getChannelById searches this pair's channel list instead of the user's own
	 * channels. It is kept in memory only and is never written to preferences.
	 */
	@Nullable
	private Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> channelsProvider;
	
	private boolean canUseAsHost = false;
	
	private UserNotification emergencyAnnouncement = null;
	private long emergencyAnnouncementReadTime;
	
	/**
	 * Kept in memory only, so a new instance always starts with false.
	 */
	private boolean announcementFlag = false;
	private long regularAnnouncementReadTime;
	
	private int unreadNotificationsCounter;
	private int unreadWallNotificationsCounter;
	private int inboxCounter;
	private int announcementsCounter;
	
	@NonNull
	private final List<UserNotificationCategory> notificationCategories = new ArrayList<UserNotificationCategory>();
	@NonNull
	private final List<UserFavorite> favorites = new ArrayList<UserFavorite>();
	@NonNull
	private final List<UserFavorite> namedFavorites = new ArrayList<UserFavorite>();
	/**
	 * A TreeSet keeps the ids in ascending order, so the joined string saved by
	 * markCourseAnnouncementAsRead is sorted. The synchronized wrapper lets callers add and check
	 * ids without holding another lock.
	 */
	@NonNull
	private final Set<Integer> readCourseAnnouncementIds = Collections.synchronizedSet(new TreeSet<Integer>());
	
	@Nullable
	private String username;
	@Nullable
	private String passwordIv;
	
	@Nullable
	private UserOnboarding userOnboarding;
	
	UnreadContentState(@NonNull REService rs, @NonNull AppContext appContext) {
		super(rs, appContext);
		
		SharedPreferences prefs = ServiceLocator.getSharedPreferences("UnreadContentState", Activity.MODE_PRIVATE);
		
		// -1 is the value when nothing has been stored yet, for example on a first launch or when
		// nothing has been marked read.
		regularAnnouncementReadTime = prefs.getLong("regularAnnouncementReadTimeEpochSeconds", -1);
		emergencyAnnouncementReadTime = prefs.getLong("emergencyAnnouncementReadTimeEpochSeconds", -1);
		
		unreadNotificationsCounter = prefs.getInt("currentCounterUnreadNotifications", 0);
		unreadWallNotificationsCounter = prefs.getInt("currentCounterUnreadWallNotifications", 0);
		inboxCounter = prefs.getInt("counterInbox", 0);
		announcementsCounter = prefs.getInt("counterAnnouncements", 0);
		
		username = prefs.getString(KEY_USERNAME, null);
		passwordIv = prefs.getString(KEY_PASSWORD_IV, null);
		
		String emergencyAnnouncementJSON = prefs.getString("emergencyAnnouncement2", null);
		// A cleared announcement is saved as "", so both an empty and a missing value count as no
		// announcement. If a stored announcement parses, setEmergencyAnnouncement runs while the
		// field is still null, so it fires the emergency-announcement notification during
		// construction.
		if (GeneralUtils.isEmpty(emergencyAnnouncementJSON)) {
			setEmergencyAnnouncement((UserNotification) null);
		} else {
			try {
				UserNotification tmpEmergencyAnnouncement = ResourceFactory.createResourceFromJSON(UserNotification.class, emergencyAnnouncementJSON);
				setEmergencyAnnouncement(tmpEmergencyAnnouncement);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		String userSocialGroupsJSON = prefs.getString("userSocialGroups", null);
		if (userSocialGroupsJSON != null) {
			try {
				// This goes through setSocialGroups, which returns early because the parsed list
				// differs from the empty one only when it has entries. Otherwise it writes the
				// same JSON back and notifies listeners. setChannels and setChannelInvites below
				// behave the same way.
				setSocialGroups(ResourceFactory.createResourcesListFromJSON(SocialGroup.class, userSocialGroupsJSON));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		String userChannelsJSON = prefs.getString("userChannels", null);
		if (userChannelsJSON != null) {
			try {
				setChannels(ResourceFactory.createResourcesListFromJSON(Channel.class, userChannelsJSON));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		String userChannelInvitesJSON = prefs.getString("userChannelInvites", null);
		if (userChannelInvitesJSON != null) {
			try {
				setChannelInvites(ResourceFactory.createResourcesListFromJSON(ChannelMembershipRequest.class, userChannelInvitesJSON));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		canUseAsHost = prefs.getBoolean("userCanUseAsHost", false);
		
		// Notification categories, favorites, named favorites and read course-announcement ids
		// come from Preferences. The other state comes from the "UnreadContentState"
		// SharedPreferences file.
		String notifCategsStr = Preferences.getString("notification_categories", null);
		if (!GeneralUtils.isEmpty(notifCategsStr)) {
			try {
				notificationCategories.addAll(ResourceFactory.createResourcesListFromJSON(UserNotificationCategory.class, notifCategsStr));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		
		String favsStr = Preferences.getString("key_user_favorites", null);
		if (!GeneralUtils.isEmpty(favsStr)) {
			try {
				favorites.addAll(ResourceFactory.createResourcesListFromJSON(UserFavorite.class, favsStr));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		String namedFavsStr = Preferences.getString("key_named_user_favorites", null);
		if (!GeneralUtils.isEmpty(namedFavsStr)) {
			try {
				namedFavorites.addAll(ResourceFactory.createResourcesListFromJSON(UserFavorite.class, namedFavsStr));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		String readCourseAnnouncementIdsStr = Preferences.getString("key_read_course_announcement_ids", null);
		// Reads back the string that markCourseAnnouncementAsRead builds with GeneralUtils.join.
		// Unlike the JSON entries above, this step has no try/catch.
		readCourseAnnouncementIds.addAll(GeneralUtils.parseIntList(readCourseAnnouncementIdsStr));
		
		
		// Onboarding is read from and written through the UnreadContentState preferences, the
		// latter in setUserOnboarding.
		String onboardingStr = prefs.getString("userOnboarding", null);
		if (!GeneralUtils.isEmpty(onboardingStr)) {
			try {
				userOnboarding = ResourceFactory.createResourceFromJSON(UserOnboarding.class, onboardingStr);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	private void saveCredentials(@Nullable Credentials value)
		throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		// First of all, delete old credentials.
		username = null;
		// Clearing the fields and stored values before encrypting means that if encryption throws,
		// the user is left with no credentials instead of a new IV paired with an old password.
		passwordIv = null;
		
		CredentialStore.clearPasswords(ServiceLocator);
		// Clearing writes "" rather than removing the key, so the constructor later reads ""
		// instead of null. loadCredentials treats both as having no credentials because it checks
		// GeneralUtils.isEmpty.
		ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", KEY_USERNAME, "");
		ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", KEY_PASSWORD_IV, "");
		
		if (value == null) {
			return;
		}
		
		// The pair holds the ciphertext first and the IV second. Only the ciphertext goes to
		// CredentialStore, filed under the username. The IV goes to preferences.
		Pair<String, String> encryptedPassword = CredentialStore.encrypt(value.password, _PASSWORDS_ENCRYPTION_PASSWORD);
		String encryptedPasswordValue = encryptedPassword.getFirst();
		passwordIv = encryptedPassword.getSecond();
		ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", KEY_PASSWORD_IV, passwordIv);
		CredentialStore.savePassword(ServiceLocator, value.username, encryptedPasswordValue);
		username = value.username;
		ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", KEY_USERNAME, username);
	}
	
	@NonNull
	private static Map<Integer, UserFavorite> favoritesById(List<UserFavorite> favorites) {
		// Favorites with a null id are left out. A later favorite with the same id replaces an
		// earlier one, so the map holds at most one entry per id.
		Map<Integer, UserFavorite> ret = new HashMap<>();
		for (UserFavorite f : favorites) {
			if (f.id == null) {
				continue;
			}
			ret.put(f.id, f);
		}
		return ret;
	}
	
	private void saveNotificationCategories() {
		try {
			Preferences.setString("notification_categories", AbstractResource.resourceListToJSONArray(notificationCategories).toString());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// The notification is sent even if serialization threw, so listeners are told about the
		// in-memory change whether or not it was saved.
		Preferences.changeNotifier.notifyNotificationCategoriesChanged();
	}
	
	private void saveFavorites() {
		try {
			Preferences.setString("key_user_favorites", AbstractResource.resourceListToJSONArray(favorites).toString());
			// Named favorites are recomputed from the list that was just saved, and then stored.
			// This way both stored lists describe the same set of favorites. Every caller holds
			// the favorites lock here, and that lock also guards namedFavorites.
			syncNamedFavorites();
			Preferences.setString("key_named_user_favorites", AbstractResource.resourceListToJSONArray(namedFavorites).toString());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Preferences.changeNotifier.notifyFavoritesChanged();
	}
	
	private Credentials loadCredentials()
		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		String u = username;
		String v2 = passwordIv;
		// No username means nothing was saved, or it was cleared to "". In that case the stored
		// password and IV are ignored.
		if (GeneralUtils.isEmpty(u)) {
			return null;
		}
		
		String p = CredentialStore.loadPassword(ServiceLocator, u);
		
		if (!GeneralUtils.isEmpty(p)) {
			// A missing IV is passed as "". A username with no stored password still yields
			// Credentials with an empty password.
			p = CredentialStore.decrypt(p, _PASSWORDS_ENCRYPTION_PASSWORD, v2 == null ? "" : v2);
		} else {
			p = "";
		}
		
		return new Credentials(u, p);
	}
	
	private void syncNamedFavorites() {
		Map<Integer, UserFavorite> favoritesByIds = favoritesById(favorites);
		Map<Integer, UserFavorite> namedFavoritesByIds = favoritesById(namedFavorites);
		
		// Delete all favorites in  namedFavoritesByIds that no longer exist (were unfavorited)
		for (Iterator<Integer> it = namedFavoritesByIds.keySet().iterator(); it.hasNext(); ) {
			Integer i = it.next();
			if (i == null) {
				continue;
			}
			if (!favoritesByIds.containsKey(i)) {
				it.remove();
			}
		}
		
		for (UserFavorite f : favorites) {
			CampusLink c = f.getObjAsCampusLink();
			if (c == null) {
				continue;
			}
			if (f.id == null) {
				continue;
			}
			// Only favorites that resolve to a CampusLink are added. An existing named entry whose
			// id is still a favorite stays even if it no longer resolves to a link.
			namedFavoritesByIds.put(f.id, f);
		}
		
		namedFavorites.clear();
		// The result follows HashMap iteration order, so it does not keep the order of favorites.
		namedFavorites.addAll(namedFavoritesByIds.values());
	}
	
	@Nullable
	public Credentials getCredentials() {
		try {
			return loadCredentials();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	@Nullable
	public Channel getChannelById(@Nullable Integer channelId) {
		if (channelId == null) {
			return null;
		}
		Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> provider = channelsProvider;
		// The provider's list is read once into a local, so the lookup searches a single list even
		// if setChannelsProvider runs at the same time. The lock is taken on whichever list was
		// chosen.
		List<Channel> channels = provider == null ? this.channels : provider.getSecond();
		synchronized (channels) {
			for (Channel channel : channels) {
				if (channel.id == channelId) {
					return channel;
				}
			}
		}
		return null;
	}
	
	@Nullable
	public String getFavoriteName(int id) {
		// This locks favorites, not namedFavorites, because namedFavorites is only rewritten
		// inside saveFavorites, and that method always runs under the favorites lock.
		synchronized (favorites) {
			for (UserFavorite f : namedFavorites) {
				if (f.id == null) {
					continue;
				}
				if (f.id != id) {
					continue;
				}
				CampusLink c = f.getObjAsCampusLink();
				// The first matching id decides the result. If that favorite doesn't resolve to a
				// CampusLink, the method returns null without checking later entries.
				if (c == null) {
					return null;
				}
				return c.name;
			}
		}
		return null;
	}
	
	public void setEmergencyAnnouncementReadTime(long emergencyAnnouncementReadTime) {
		this.emergencyAnnouncementReadTime = emergencyAnnouncementReadTime;
		ViewUtils.putPrefLong(ServiceLocator, "UnreadContentState", "emergencyAnnouncementReadTimeEpochSeconds", this.emergencyAnnouncementReadTime);
	}
	
	public void setCredentials(@Nullable Credentials value) {
		try {
			saveCredentials(value);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void addFavorite(@NonNull UserFavorite f) {
		synchronized (favorites) {
			favorites.add(f);
			saveFavorites();
		}
	}
	
	
	public void setEmergencyAnnouncement(UserNotification v) {
		// The notification fires only when an announcement appears where there was none. Replacing
		// one announcement with another, or clearing it, still saves the new value but notifies no
		// one.
		boolean changed = v != null && this.emergencyAnnouncement == null;
		
		emergencyAnnouncement = v;
		
		// Null is saved as "", which the constructor treats as no announcement. If toJSONString
		// throws, "" is saved as well, so the announcement is kept in memory but is lost on the
		// next launch.
		String vJSON = "";
		if (emergencyAnnouncement != null) {
			try {
				vJSON = emergencyAnnouncement.toJSONString();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", "emergencyAnnouncement2", vJSON);
		
		if (changed) {
			Preferences.changeNotifier.notifyEmergencyAnnouncementChanged();
		}
	}
	
	public void setUserOnboarding(@Nullable UserOnboarding v) {
		userOnboarding = v;
		
		try {
			String value;
			// Null is saved as "", which the constructor's isEmpty check skips, so the field
			// restores to null.
			if (userOnboarding == null) {
				value = "";
			} else {
				value = userOnboarding.toJSONString();
			}
			ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", "userOnboarding", value);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		Preferences.changeNotifier.notifyUserOnboardingChanged();
	}
	
	public void setChannelsProvider(Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> channelsProvider) {
		this.channelsProvider = channelsProvider;
		// The provider is not persisted, so it has to be set again after every construction.
		Preferences.changeNotifier.notifyChannelsProviderChanged();
	}
	
	public void setNotificationCategories(@Nullable List<UserNotificationCategory> notificationCategories2) {
		synchronized (notificationCategories) {
			notificationCategories.clear();
			// A null list simply clears the categories, which reset relies on.
			if (notificationCategories2 != null) {
				notificationCategories.addAll(notificationCategories2);
			}
			saveNotificationCategories();
		}
	}
	
	public void setAnnouncementFlag(boolean b) {
		announcementFlag = b;
	}
	
	public SocialGroup getSocialGroupByCalendarId(Integer calendarId) {
		if (calendarId == null) {
			return null;
		}
		
		synchronized (socialGroups) {
			for (SocialGroup sg : socialGroups) {
				SocialGroup.SocialGroupType sgt = SocialGroup.SocialGroupType.getSocialGroupType(sg);
				// Only calendar-type groups are checked, so a group of another type with the same
				// related_obj_id is never returned.
				if (sgt == SocialGroup.SocialGroupType.TYPE_CALENDAR && sg.related_obj_id == calendarId.intValue()) {
					return sg;
				}
			}
		}
		
		return null;
	}
	
	@Nullable
	public Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> getChannelsProvider() {
		return channelsProvider;
	}
	
	public void setRegularAnnouncementReadTime(long regularAnnouncementReadTime) {
		this.regularAnnouncementReadTime = regularAnnouncementReadTime;
		ViewUtils.putPrefLong(ServiceLocator, "UnreadContentState", "regularAnnouncementReadTimeEpochSeconds", this.regularAnnouncementReadTime);
	}
	
	public void setChannelInvites(@NonNull List<ChannelMembershipRequest> channelInvites2) {
		synchronized (channelInvites) {
			// If the new list equals the current one, nothing is written and no listener is
			// notified. The write and notification below run after the lock is released.
			if (GeneralUtils.equalsNullSafe(channelInvites, channelInvites2)) {
				return;
			}
			
			channelInvites.clear();
			channelInvites.addAll(channelInvites2);
		}
		
		try {
			String value = AbstractResource.resourceListToJSONArray(channelInvites).toString();
			ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", "userChannelInvites", value);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Preferences.changeNotifier.notifyChannelInvitesChanged();
	}
	
	public void setCanUseAsHost(boolean value) {
		// If the value is unchanged, nothing is written and no event fires.
		if (canUseAsHost == value) {
			return;
		}
		
		canUseAsHost = value;
		ViewUtils.putPrefBoolean(ServiceLocator, "UnreadContentState", "userCanUseAsHost", canUseAsHost);
		Preferences.changeNotifier.notifyCanUseAsHostChanged();
	}
	
	public boolean isCourseAnnouncementRead(int announcementId) {
		return readCourseAnnouncementIds.contains(announcementId);
	}
	
	/** The user's group of a store or club (store-type group whose related object is the store). */
	@Nullable
	public SocialGroup getSocialGroupByStoreId(int storeId) {
		synchronized (socialGroups) {
			for (SocialGroup sg : socialGroups) {
				// Returns the first group whose type is TYPE_STORE_CLUB and whose related_obj_id
				// equals storeId.
				if (SocialGroup.SocialGroupType.getSocialGroupType(sg) == SocialGroup.SocialGroupType.TYPE_STORE_CLUB && sg.related_obj_id == storeId) {
					return sg;
				}
			}
		}
		return null;
	}
	
	@Nullable
	public SocialGroup getSocialGroupById(@Nullable Integer groupId) {
		if (groupId == null) {
			return null;
		}
		synchronized (socialGroups) {
			for (SocialGroup sg : socialGroups) {
				if (sg.id == groupId) {
					return sg;
				}
			}
		}
		return null;
	}
	
	@NonNull
	public List<Integer> getNonLinkFavoriteIds() {
		// Collects the ids of favorites that are not campus links, which are exactly the ones
		// syncNamedFavorites leaves out of namedFavorites. Favorites with a null id are skipped.
		ArrayList<Integer> ret = new ArrayList<>();
		synchronized (favorites) {
			for (UserFavorite f : favorites) {
				if (f.id == null) {
					continue;
				}
				CampusLink c = f.getObjAsCampusLink();
				if (c != null) {
					continue;
				}
				ret.add(f.id);
			}
		}
		return ret;
	}
	
	public void markCourseAnnouncementAsRead(int announcementId) {
		readCourseAnnouncementIds.add(announcementId);
		// The whole set is rewritten on each call. For example, with ids {3, 7} already read,
		// marking 5 stores the joined form of 3, 5, 7.
		Preferences.setString("key_read_course_announcement_ids", GeneralUtils.join(readCourseAnnouncementIds));
	}

	public void setChannels(@NonNull List<Channel> channels2) {
		synchronized (channels) {
			// The same early-return rule as setChannelInvites applies. An equal list causes no
			// write and no channels-changed event.
			if (GeneralUtils.equalsNullSafe(channels, channels2)) {
				return;
			}
			
			channels.clear();
			channels.addAll(channels2);
		}

		try {
			String value = AbstractResource.resourceListToJSONArray(channels).toString();
			ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", "userChannels", value);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Preferences.changeNotifier.notifyChannelsChanged();
	}
	
	public int getTotalAnnouncementCount() {
		AppContext.SyncState syncState = Preferences.getSyncState();
		// When a sync state exists and its lastSyncTime is -1, one extra is added to the stored
		// count. For example, a stored count of 3 is reported as 4.
		boolean _isShowFakeAnnouncementCounter = syncState != null && syncState.lastSyncTime == -1L;
		return announcementsCounter + (_isShowFakeAnnouncementCounter ? 1 : 0);
	}
	
	public void removeFavorite(int favId) {
		synchronized (favorites) {
			// Only the first favorite with this id is removed and saved. If no favorite matches,
			// nothing is saved and no listener is notified.
			for (int i = 0; i < favorites.size(); i++) {
				UserFavorite f = favorites.get(i);
				if (f.id == null) {
					continue;
				}
				if (f.id != favId) {
					continue;
				}
				favorites.remove(i);
				saveFavorites();
				return;
			}
		}
	}
	
	public void setFavorites(@Nullable List<UserFavorite> value) {
		// A null value clears every favorite. saveFavorites then also empties the named favorites,
		// because no ids remain.
		synchronized (favorites) {
			favorites.clear();
			if (value != null) {
				favorites.addAll(value);
			}
			saveFavorites();
		}
	}
	
	public boolean hasSocialGroup(@Nullable Integer groupId) {
		return getSocialGroupById(groupId) != null;
	}
	
	public int getInboxCounter() {
		return inboxCounter;
	}
	
	public void setAnnouncementsCounter(int value) {
		if (announcementsCounter == value) {
			return;
		}
		
		announcementsCounter = value;
		ViewUtils.putPrefInt(ServiceLocator, "UnreadContentState", "counterAnnouncements", announcementsCounter);
		Preferences.changeNotifier.notifyAnnouncementsCounterChanged();
	}
	
	public void setSocialGroups(@NonNull List<SocialGroup> socialGroups2) {
		synchronized (socialGroups) {
			// If the new list equals the current one, nothing is persisted and no social-groups
			// event fires.
			if (GeneralUtils.equalsNullSafe(socialGroups, socialGroups2)) {
				return;
			}
			
			socialGroups.clear();
			socialGroups.addAll(socialGroups2);
		}
		
		try {
			String value = AbstractResource.resourceListToJSONArray(socialGroups).toString();
			ViewUtils.putPrefString(ServiceLocator, "UnreadContentState", "userSocialGroups", value);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Preferences.changeNotifier.notifySocialGroupsChanged();
	}
	
	public int getUnreadNotificationsCounter() {
		return unreadNotificationsCounter;
	}
	
	public void setInboxCounter(int value) {
		if (inboxCounter == value) {
			return;
		}
		
		// Unlike the unread-notification counters, the inbox and announcement counters notify
		// listeners when they change.
		inboxCounter = value;
		ViewUtils.putPrefInt(ServiceLocator, "UnreadContentState", "counterInbox", inboxCounter);
		Preferences.changeNotifier.notifyInboxCounterChanged();
	}
	
	public int getUnreadWallNotificationsCounter() {
		return unreadWallNotificationsCounter;
	}
	
	public void setUnreadNotificationsCounter(int value) {
		// This counter is persisted but fires no change event, and the wall counter below is
		// handled the same way.
		if (unreadNotificationsCounter == value) {
			return;
		}
		
		unreadNotificationsCounter = value;
		ViewUtils.putPrefInt(ServiceLocator, "UnreadContentState", "currentCounterUnreadNotifications", unreadNotificationsCounter);
	}
	
	public UserNotification getEmergencyAnnouncement() {
		return emergencyAnnouncement;
	}
	
	public void setUnreadWallNotificationsCounter(int value) {
		if (unreadWallNotificationsCounter == value) {
			return;
		}
		
		unreadWallNotificationsCounter = value;
		ViewUtils.putPrefInt(ServiceLocator, "UnreadContentState", "currentCounterUnreadWallNotifications", unreadWallNotificationsCounter);
	}
	
	public long getEmergencyAnnouncementReadTime() {
		return emergencyAnnouncementReadTime;
	}
	
	@NonNull
	public List<UserNotificationCategory> getNotificationCategories() {
		synchronized (notificationCategories) {
			// A copy is returned so callers can iterate without holding the lock, and so their
			// changes don't reach the stored list. getChannelInvites, getChannels, getFavorites
			// and getSocialGroups do the same.
			return new ArrayList<UserNotificationCategory>(notificationCategories);
		}
	}
	
	public long getRegularAnnouncementReadTime() {
		return regularAnnouncementReadTime;
	}
	
	@NonNull
	public List<ChannelMembershipRequest> getChannelInvites() {
		synchronized (channelInvites) {
			return new ArrayList<ChannelMembershipRequest>(channelInvites);
		}
	}
	
	@NonNull
	public List<Channel> getChannels() {
		synchronized (channels) {
			return new ArrayList<Channel>(channels);
		}
	}

	@NonNull
	public List<UserFavorite> getFavorites() {
		synchronized (favorites) {
			return new ArrayList<UserFavorite>(favorites);
		}
	}
	
	@Nullable
	public UserOnboarding getUserOnboarding() {
		return userOnboarding;
	}

	/**
	 * The integration sign-in of a user the school's integration knows but who has no account yet,
	 * kept until registration finishes; personas without sign-in are hidden meanwhile.
	 */
	@Nullable
	private Tuple3NN<IntegrationManager, IntegrationData, Credentials> temporarySSORegistrationData;

	@Nullable
	public Tuple3NN<IntegrationManager, IntegrationData, Credentials> getTemporarySSORegistrationData() {
		return temporarySSORegistrationData;
	}

	public void setTemporarySSORegistrationData(@Nullable Tuple3NN<IntegrationManager, IntegrationData, Credentials> data) {
		// Kept in memory only. Nothing here clears this value, and reset leaves it unchanged.
		temporarySSORegistrationData = data;
	}
	
	@NonNull
	public List<SocialGroup> getSocialGroups() {
		synchronized (socialGroups) {
			return new ArrayList<SocialGroup>(socialGroups);
		}
	}
	
	public boolean isAnnouncementFlag() {
		return announcementFlag;
	}
	
	public boolean isCanUseAsHost() {
		return canUseAsHost;
	}
	
	
	public void reset() {
		// Saved credentials are cleared first. Each setter call after this persists its empty or
		// zero value and notifies listeners only if the value actually changed.
		setCredentials(null);
		setUnreadNotificationsCounter(0);
		setUnreadWallNotificationsCounter(0);
		setInboxCounter(0);
		setAnnouncementsCounter(0);
		setSocialGroups(new ArrayList<SocialGroup>());
		setChannels(new ArrayList<Channel>());
		setChannelInvites(new ArrayList<ChannelMembershipRequest>());
		setCanUseAsHost(false);
		setNotificationCategories(null);
		setFavorites(null);
		setUserOnboarding(null);
		// Unlike the other steps, this clears the set directly without calling a setter, so no
		// change event fires.
		readCourseAnnouncementIds.clear();
	}
	
}
