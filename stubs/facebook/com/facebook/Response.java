/* Stand-in for the Facebook SDK 3 Graph response (sign-in service stand-in): no content. */
package com.facebook;

public class Response {
}
