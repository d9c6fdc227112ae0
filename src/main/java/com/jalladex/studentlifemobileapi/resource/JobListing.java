/*
 * Reads a job offer from JSON into flat public fields: contact texts, the posting store's details,
 * two date fields, a row of category flags and two string lists. A small nested enum lists the
 * short codes that year_of_study entries carry.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job offer; dates are epoch seconds, -1 when not given.
 */
public class JobListing extends AbstractResource {

	public int id;
	@Nullable
	public String title;
	@Nullable
	public String description;
	@Nullable
	public String email;
	@Nullable
	public String phone;
	@Nullable
	public String location;
	@Nullable
	public String how_to_apply;
	@Nullable
	public String store_name;
	@Nullable
	public String store_email;
	@Nullable
	public String store_logo_url;
	public long application_deadline; // -1 when absent
	public long contract_start; // -1 when absent
	public boolean is_credited;
	public boolean is_full_time;
	public boolean is_internship;
	public boolean is_oncampus;
	public boolean is_part_time;
	public boolean is_summer;
	public boolean is_volunteer;
	@NonNull
	public List<String> tags;
	@NonNull
	public List<String> year_of_study;

	public JobListing(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		title = optString(obj, "title");
		description = optString(obj, "description");
		email = optString(obj, "email");
		phone = optString(obj, "phone");
		location = optString(obj, "location");
		how_to_apply = optString(obj, "how_to_apply");
		store_name = optString(obj, "store_name");
		store_email = optString(obj, "store_email");
		store_logo_url = optString(obj, "store_logo_url");
		// Callers must test for the -1 sentinel before treating either date as a timestamp,
		// because the other numeric field, id, defaults to 0 instead.
		application_deadline = optLong(obj, "application_deadline", -1L);
		contract_start = optLong(obj, "contract_start", -1L);
		// Each category flag defaults to false independently, so a listing can have none or
		// several of them set at once.
		is_credited = optBool(obj, "is_credited", false);
		is_full_time = optBool(obj, "is_full_time", false);
		is_internship = optBool(obj, "is_internship", false);
		is_oncampus = optBool(obj, "is_oncampus", false);
		is_part_time = optBool(obj, "is_part_time", false);
		is_summer = optBool(obj, "is_summer", false);
		is_volunteer = optBool(obj, "is_volunteer", false);
		// Both lists are read as plain strings, and nothing here checks year_of_study entries
		// against YearOfStudyCode.
		tags = optStringList(obj, "tags");
		year_of_study = optStringList(obj, "year_of_study");
	}

	/** Values of year_of_study. */
	public enum YearOfStudyCode {
		/**
		 * To map a year_of_study string to a constant, compare it with the codeString of each
		 * value. For example, "u3" matches UNDERGRADUATE_THIRD_YEAR.
		 */
		UNDERGRADUATE_FIRST_YEAR("u1"),
		UNDERGRADUATE_SECOND_YEAR("u2"),
		UNDERGRADUATE_THIRD_YEAR("u3"),
		UNDERGRADUATE_FOURTH_YEAR("u4"),
		MASTER_GRADUATE_ANY_YEAR("m"),
		POST_GRADUATE_PHD_ANY_YEAR("phd");

		@NonNull
		public final String codeString;

		YearOfStudyCode(@NonNull String codeString) {
			this.codeString = codeString;
		}
	}

}
