/* Stand-in for the Facebook SDK 3 session states (sign-in service stand-in). */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED
}
