// Stand-in for the TapTap login SDK, which no registry serves: the MAC access token of a TapTap sign-in.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
	private final String kid;
	private final String accessToken;
	private final String macKey;
	private final String scope;

	AccessToken(String kid, String accessToken, String macKey, String scope) {
		this.kid = kid;
		this.accessToken = accessToken;
		this.macKey = macKey;
		this.scope = scope;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("kid", kid);
			json.put("access_token", accessToken);
			json.put("token_type", "mac");
			json.put("mac_key", macKey);
			json.put("mac_algorithm", "hmac-sha-1");
			json.put("scope", scope);
		} catch (JSONException ignored) {
		}
		return json.toString();
	}
}
