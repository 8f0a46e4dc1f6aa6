package solvedex.traffic.formats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tally values stored by field ID for fields outside the traffic monitoring namespace.
 */
public class UserDefinedTallyFields {

	/**
	 * A LinkedHashMap keeps the IDs in the order they were first set.
	 */
	private final Map<String, Double> values = new LinkedHashMap<>();

	/** null when the tally has no value under that ID */
	public Number get(String id) { return values.get(id); }

	public void setValue(String id, double value) { values.put(id, value); }

	/** adds each of other's values to the value under the same ID */
	void addAll(UserDefinedTallyFields other) {
		for (Map.Entry<String, Double> e : other.values.entrySet()) {
			// An ID found only in other is copied; an ID found in both is summed, e.g. 2.5 and 1
			// give 3.5.
			values.merge(e.getKey(), e.getValue(), Double::sum);
		}
	}
}
