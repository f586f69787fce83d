/*
 * A single predicate class whose test is chosen by a constructor code: 0 checks a map entry with
 * VideoPlayerPlugin.hasKeyAndValue, and any other value checks the argument for null.
 */
package io.flutter.plugins.g_videoplayer;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

// --- 谓词适配器 ---
public final class PredicateAdapter implements Predicate {
	public final int switching_field;
	public PredicateAdapter(int switching_field) {
		this.switching_field = switching_field;
	}
	@Override
	public final boolean test(Object entry) {
		switch (switching_field) {
			case 0:
				return VideoPlayerPlugin.hasKeyAndValue((Map.Entry) entry);
			default:
				return Objects.isNull((Class) entry);
		}
	}
}
