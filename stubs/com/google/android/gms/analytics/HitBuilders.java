/*
 * Stand-in for Google Play services' analytics HitBuilders: each builder gives the hit's fields
 * as a map, as the real ones do.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static class HitBuilder<T extends HitBuilder<T>> {
		final Map<String, String> mFields = new HashMap<String, String>();

		HitBuilder(String hitType) {
			// The keys here lack the leading ampersand that the real builders put on parameter
			// names, such as "&t".
			mFields.put("t", hitType);
		}

		@SuppressWarnings("unchecked")
		T set(String name, String value) {
			mFields.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mFields);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("el", label);
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("exf", fatal ? "1" : "0");
		}
	}
}
