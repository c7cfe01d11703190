/* Stand-in for the Facebook SDK 3 GraphObject: the Graph API's answer, here the new post's id. */
package com.facebook.model;

public class GraphObject {
	private final String mId;

	public GraphObject(String id) {
		mId = id;
	}
}
