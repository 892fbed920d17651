/*
 * Stand-in for the Facebook SDK 3 Graph request (sign-in service stand-in): the "me" request
 * answers the account that Session.setAccount set, when the session is open.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		final Map<String, Object> me = session.isOpened() ? Session.account : null;
		GraphUser user = me == null ? null : new GraphUser() {
			public String getId() {
				return (String) me.get("id");
			}

			public String getFirstName() {
				return (String) me.get("first_name");
			}

			public String getLastName() {
				return (String) me.get("last_name");
			}

			public String getLink() {
				return (String) me.get("link");
			}

			public Map<String, Object> asMap() {
				return me;
			}
		};
		callback.onCompleted(user, new Response());
	}
}
