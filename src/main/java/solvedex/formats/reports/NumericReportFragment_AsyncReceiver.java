/*
 * Base class for decoder callbacks that build a numeric report while a raw traffic file is
 * streamed. NumericReportID obtains one from a NumericReportFragment_Async, has a decoder feed it
 * records, then reads getResult. By default, tallies and events are accepted and ignored, and
 * close does nothing. Subclasses override only the callbacks they need and set result and header
 * themselves.
 */
package solvedex.formats.reports;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleTallyRec;

public abstract class NumericReportFragment_AsyncReceiver 
	implements RawTrafficDataFileDecoderCallback {
	
	protected RawTrafficDataHeader header;
	protected NumericReportData result;
	protected RawTrafficDataFilename fileName;
	protected NumericReportFragment_Async parent;
	
	public void setImputedHeader(RawTrafficDataHeader imputedHeader) {
	}	
	protected final void init(RawTrafficDataFilename fileName, NumericReportFragment_Async parent) {
		this.fileName = fileName;
		this.parent = parent;
	}
	public final NumericReportData getResult() {
		return this.result;
	}
	
	
	@Override
	public void close() throws Exception {
	}
	@Override
	public final RawTrafficDataHeader getHeader() {
		return header;
	}

	@Override
	public boolean addTally(VehicleTallyRec tly)
			throws Exception {
		// Returning true tells the decoder to continue; in kludgeLoadAsync, a false return skips
		// all remaining records.
		return true;
	}
	@Override
	public boolean addMonitoringEvent(MonitoringEventRec evt)
			throws Exception {
		return true;
	}
}
