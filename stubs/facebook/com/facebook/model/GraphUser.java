/* Stand-in for the Facebook SDK 3 Graph user (sign-in service stand-in). */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	String getId();

	String getFirstName();

	String getLastName();

	String getLink();

	Map<String, Object> asMap();
}
