// Replacement for the org.json.me (Java ME) JSON package, which no registry serves: it hands on to Android's org.json.
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
