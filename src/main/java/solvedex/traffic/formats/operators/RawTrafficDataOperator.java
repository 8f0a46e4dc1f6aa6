/*
 * One processing step that changes the RawTrafficData set passed to it.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

public interface RawTrafficDataOperator {

	public abstract void operate(RawTrafficData data) throws Exception;

}
