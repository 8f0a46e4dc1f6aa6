/*
 * Declares a sink for decoded traffic data: a header through onHeader, readable back through
 * getHeader, then single tally, observation and monitoring-event records, each call returning a
 * boolean.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

public interface RawTrafficDataFileDecoderCallback extends AutoCloseable {
	
	public boolean onHeader(RawTrafficDataHeader header);
	public RawTrafficDataHeader getHeader();
	public boolean addTally(VehicleTallyRec tally) throws Exception;
	
	public boolean addObservation(VehicleRec tally) throws Exception;

	public boolean addMonitoringEvent(MonitoringEventRec me) throws Exception;
	
	
	


}
