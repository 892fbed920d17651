/*
 * Stand-in for the Facebook SDK 3 sign-in session (a sign-in service, not rebuilt here).
 * It signs in no one until setAccount is called (by a test or the launcher): opening a session
 * then fails with an exception. With an account set, the session opens with a new token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

	private static Session activeSession;
	static Map<String, Object> account;

	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	// The account that the next sign-in signs in (its Graph fields: id, first_name, ...), or null;
	// as on a new start of the app, no session is active until then
	public static void setAccount(Map<String, Object> user) {
		account = user;
		activeSession = null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		activeSession = new Session();
		if (account == null) {
			activeSession.state = SessionState.CLOSED_LOGIN_FAILED;
			callback.call(activeSession, activeSession.state, new Exception("Aucun compte Facebook"));
		} else {
			activeSession.state = SessionState.OPENED;
			activeSession.accessToken = UUID.randomUUID().toString();
			callback.call(activeSession, activeSession.state, null);
		}
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
