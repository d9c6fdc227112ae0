/*
 * Reads the user's balances from a JSON object. Both balances and their currencies are kept as
 * strings exactly as sent, with no number parsing. The secondary balance carries its own display
 * name, and the hold flag falls back to false.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account balances.
 */
public class UserFinance extends AbstractResource {

	@Nullable
	public String balance;
	@Nullable
	public String balance_currency;
	public boolean hold;
	@Nullable
	public String secondary_balance;
	@Nullable
	public String secondary_balance_currency;
	@Nullable
	public String secondary_balance_name;

	public UserFinance(JSONObject obj) throws JSONException {
		super(obj);
		balance = optString(obj, "balance");
		balance_currency = optString(obj, "balance_currency");
		hold = optBool(obj, "hold", false);
		secondary_balance = optString(obj, "secondary_balance");
		secondary_balance_currency = optString(obj, "secondary_balance_currency");
		secondary_balance_name = optString(obj, "secondary_balance_name");
	}

}
