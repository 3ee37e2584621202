// Replacement for the org.json.me (Java ME) JSON package, which no registry serves: it hands on to Android's org.json.
package org.json.me;

public class JSONObject {

	/**
	 * All reads go to this org.json object, so the wrappers from getJSONObject and optJSONObject
	 * share the parsed data rather than copy it.
	 */
	final org.json.JSONObject json;

	/**
	 * This constructor is not in org.json.me; it only wraps an existing org.json object.
	 */
	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source == null ? "" : source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(String key) {
		return json.optString(key);
	}

	public String optString(String key, String fallback) {
		return json.optString(key, fallback);
	}

	public int optInt(String key) {
		return json.optInt(key);
	}

	public int optInt(String key, int fallback) {
		return json.optInt(key, fallback);
	}

	public boolean optBoolean(String key, boolean fallback) {
		return json.optBoolean(key, fallback);
	}

	public JSONObject optJSONObject(String key) {
		org.json.JSONObject o = json.optJSONObject(key);
		return o == null ? null : new JSONObject(o);
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray a = json.optJSONArray(key);
		return a == null ? null : new JSONArray(a);
	}

	public String toString() {
		return json.toString();
	}
}
