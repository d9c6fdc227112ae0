package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.ClientUpdatePromptData;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client (institution) of the app, with its school groups and branding.
 */
public class Client extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String logo_url;
	@Nullable
	public String branding_color;
	public boolean has_login_button_on_welcome_page;
	public boolean has_update;
	public boolean is_update_mandatory;
	@Nullable
	public String privacy_policy_url;
	/**
	 * The school and group getters below iterate this; its order decides which group and school
	 * count as first.
	 */
	@NonNull
	public List<SchoolGroup> school_groups;
	@Nullable
	public ClientUpdatePromptData update_prompt_data;

	public Client(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		logo_url = optString(obj, "logo_url");
		branding_color = optString(obj, "branding_color");
		has_login_button_on_welcome_page = optBool(obj, "has_login_button_on_welcome_page", false);
		has_update = optBool(obj, "has_update", false);
		is_update_mandatory = optBool(obj, "is_update_mandatory", false);
		privacy_policy_url = optString(obj, "privacy_policy_url");
		school_groups = optResourceList(SchoolGroup.class, obj, "school_groups");
		update_prompt_data = optResource(ClientUpdatePromptData.class, obj, "update_prompt_data");
	}

	/** Schools of the client's sandbox (test) groups. */
	@NonNull
	public List<SimpleSchool> getSandboxSchools() {
		return getSchools(true);
	}

	/** Schools of the client's production groups. */
	@NonNull
	public List<SimpleSchool> getProdSchools() {
		return getSchools(false);
	}

	@NonNull
	private List<SimpleSchool> getSchools(boolean sandbox) {
		// A fresh list on each call, so changing it leaves school_groups untouched. Order follows
		// the groups, then each group's schools.
		List<SimpleSchool> result = new ArrayList<SimpleSchool>();
		for (SchoolGroup group : school_groups) {
			if (group.is_sandbox == sandbox) result.addAll(group.schools);
		}
		return result;
	}

	/**
	 * Null when no sandbox group has a school, even if a sandbox group exists.
	 */
	@Nullable
	public SimpleSchool getFirstSandboxSchool() {
		List<SimpleSchool> schools = getSandboxSchools();
		return schools.isEmpty() ? null : schools.get(0);
	}

	@Nullable
	public SchoolGroup getFirstSandboxSchoolGroup() {
		return getFirstGroup(true);
	}

	@Nullable
	public SchoolGroup getFirstProdSchoolGroup() {
		return getFirstGroup(false);
	}

	/**
	 * Returns the first group whose is_sandbox matches, even one with no schools.
	 */
	@Nullable
	private SchoolGroup getFirstGroup(boolean sandbox) {
		for (SchoolGroup group : school_groups) {
			if (group.is_sandbox == sandbox) return group;
		}
		return null;
	}

	@Nullable
	public String getRawName() {
		return name;
	}

	@Nullable
	public String getRawLogoURL() {
		return logo_url;
	}

	/**
	 * The school shown for branding: the first sandbox school in the sandbox (test) environment,
	 * else the first production school; null without a client or school.
	 */
	@Nullable
	private static SimpleSchool getBrandingSchool(@Nullable Client client, boolean sandbox) {
		if (client == null) return null;
		List<SimpleSchool> schools = sandbox ? client.getSandboxSchools() : client.getProdSchools();
		return schools.isEmpty() ? null : schools.get(0);
	}

	/** The branding school's name, else the client's. */
	@Nullable
	public static String getBrandingName(@Nullable Client client, boolean sandbox) {
		SimpleSchool school = getBrandingSchool(client, sandbox);
		// Only a null school name falls back; an empty one is returned as is.
		if (school != null && school.name != null) return school.name;
		return client == null ? null : client.name;
	}

	/** The branding school's logo, else the client's. */
	@Nullable
	public static String getBrandingLogoURL(@Nullable Client client, boolean sandbox) {
		SimpleSchool school = getBrandingSchool(client, sandbox);
		// Unlike the name, an empty school logo URL also falls back to the client's.
		if (school != null && school.logo_url != null && !school.logo_url.isEmpty()) return school.logo_url;
		return client == null ? null : client.logo_url;
	}

	/** The branding colour (#RRGGBB or #AARRGGBB) of the branding school, else the client's; null when none parses. */
	@Nullable
	public static Integer getBrandingColor(@Nullable Client client, boolean sandbox) {
		SimpleSchool school = getBrandingSchool(client, sandbox);
		// Also falls back to the client's colour when the school's colour is set but does not
		// parse.
		Integer color = parseColor(school == null ? null : school.branding_color);
		return color != null ? color : parseColor(client == null ? null : client.branding_color);
	}

	@Nullable
	static Integer parseColor(@Nullable String color) {
		if (color == null) return null;
		String hex = color.trim();
		// The leading # is optional, and whitespace was trimmed first, so " #FF8800 " parses.
		if (hex.startsWith("#")) hex = hex.substring(1);
		try {
			// Six digits get opaque alpha. For example, "FF8800" becomes 0xFFFF8800, which is
			// -30720 as an int.
			if (hex.length() == 6) return (int) (0xFF000000L | Long.parseLong(hex, 16));
			// Parsed as a long because eight digits such as "FFFFFFFF" overflow an int parse; the
			// cast keeps the low 32 bits.
			if (hex.length() == 8) return (int) Long.parseLong(hex, 16);
		} catch (NumberFormatException ignored) {
			// not a colour
		}
		// Lengths other than 6 or 8, such as "F80", and non-hex text give null.
		return null;
	}

	/** A Client read back from its cached JSON text. */
	public Client(@NonNull String json) throws JSONException {
		this(new JSONObject(json));
	}

}
