package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An author or member in the community (a user, or an organisation posting as itself).
 */
public interface CommunityMemberInterface {

	int getId();

	/** Member kinds; code is the backend's member_type value. */
	enum CommunityMemberType {
		USER(0),
		STORE(1);

		public final int code;

		CommunityMemberType(int code) {
			this.code = code;
		}

		/** Unknown codes count as USER. */
		@NonNull
		public static CommunityMemberType getForMemberTypeCode(int code) {
			// Scans values() on each call; only codes 0 and 1 match.
			for (CommunityMemberType type : values()) {
				if (type.code == code) return type;
			}
			return USER;
		}
	}

	/** The identity the current user posts as (themselves or an organisation they manage). */
	final class UseAsMemberInfo implements CommunityMemberInterface {
		@NonNull
		public final CommunityMemberType memberType;
		/**
		 * The id alone does not tell a user from a store, so read it together with memberType.
		 */
		public final int memberId;
		@Nullable
		public final String avatarImageUrl;
		@Nullable
		public final String name;

		/**
		 * Leaves avatarImageUrl and name null.
		 */
		public UseAsMemberInfo(@NonNull CommunityMemberType memberType, int memberId) {
			this(memberType, memberId, null, null);
		}

		public UseAsMemberInfo(@NonNull CommunityMemberType memberType, int memberId, @Nullable String avatarImageUrl, @Nullable String name) {
			this.memberType = memberType;
			this.memberId = memberId;
			this.avatarImageUrl = avatarImageUrl;
			this.name = name;
		}

		@Override
		public int getId() {
			return memberId;
		}
	}

}
