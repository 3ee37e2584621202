// Replacement for the org.json.me (Java ME) JSON package, which no registry serves: it hands on to Android's org.json.
package org.json.me;

public class JSONArray {

	final org.json.JSONArray json;

	/**
	 * Wraps the given org.json array without copying it; the org.json.me class has no such
	 * constructor.
	 */
	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray(String source) throws JSONException {
		try {
			json = new org.json.JSONArray(source == null ? "" : source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(int index) {
		return json.optString(index);
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject o = json.optJSONObject(index);
		return o == null ? null : new JSONObject(o);
	}
}
