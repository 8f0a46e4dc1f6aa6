/*
 * Writes traffic data as comma-separated text, either as tally rows per period or as observation
 * rows per vehicle, chosen once at construction by talliesOrObservations. writeHeader emits one
 * row of column names and writeBody one row per record. Both kinds of row start with the same
 * fixed columns from options.fixedFields, followed either by the header's tally fields and bins or
 * by the vehicle and axle fields the options select. Each row is built as a List of values and
 * joined by toString, which subclasses override to change the row syntax. The header and body must
 * be written with the same header and options so their columns line up.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataToStringEnum;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class RawTrafficDataFileCSVEncoder extends RawTrafficDataFileEncoder {
	
	/**
	 * Column choices shared by header rows and data rows. Change them before the header is
	 * written, because both rows are built from them.
	 */
	public static class RawTrafficDataFileCSVEncoderOptions {

		/**
		 * Number of axle column groups. 0 gives no axle columns, and axles beyond this count are
		 * dropped from data rows.
		 */
		public int MAX_AXLES=0; // 0: dont write axles
		// constructor adds CD THAT SHOULD BE WRITTEN TOO
		public final List<Function<?,String>> fixedFields;
		
		
		
		/**
		 * When non-empty, replaces the header's own vehicle field list; getVV falls back to
		 * header.VV when it is empty.
		 */
		public final List<ObservationField> VV = new ArrayList<>();
		public Iterable<ObservationField> getVV(RawTrafficDataHeader header) {
			if (VV.size()>0) return VV;
			return header.VV;
		}
		public final List<AxleFieldsEnum> VA = new ArrayList<>();
		public Iterable<AxleFieldsEnum> getVA(RawTrafficDataHeader header) {
			if (VA.size()>0) return VA;
			return header.VA;
		} 
		
		
		/**
		 * Replaces both lists with ten vehicle fields and two per-axle fields, so the output no
		 * longer follows the header's lists. Axle columns still appear only if MAX_AXLES is above
		 * zero.
		 */
		public void setVVDefaultWIM() {
			VV.clear();VA.clear();
			VV.add(VehicleFieldsEnum.vclass);
			VV.add(VehicleFieldsEnum.naxles);
			VV.add(VehicleFieldsEnum.speed);
			VV.add(VehicleFieldsEnum.length);
			VV.add(VehicleFieldsEnum.wbase);
			VV.add(VehicleFieldsEnum.mass);
			VV.add(VehicleFieldsEnum.vehicleid);
			VV.add(VehicleFieldsEnum.qc);
			VV.add(VehicleFieldsEnum.masslegal);
			VV.add(VehicleFieldsEnum.masstare);
			VA.add(AxleFieldsEnum.aspace);
			VA.add(AxleFieldsEnum.amass);
		}
		
		/**
		 * Default leading columns: the record's date and time, then the channel with its from and
		 * to direction and lane. The two date/time entries take a Long and the others take
		 * ChannelData; createFieldsForData tells them apart by type.
		 */
		public RawTrafficDataFileCSVEncoderOptions() {
			fixedFields = new ArrayList<>();
			fixedFields.add(HeaderFieldForDataEnum.Date);
			fixedFields.add(HeaderFieldForDataEnum.Time);
			addFixedChannelDataField(ChannelDataToStringEnum.Ch);
			addFixedChannelDataField(ChannelDataToStringEnum.DirFrom);
			addFixedChannelDataField(ChannelDataToStringEnum.LaneFrom);
			addFixedChannelDataField(ChannelDataToStringEnum.DirTo);
			addFixedChannelDataField(ChannelDataToStringEnum.LaneTo);
			
		}
		/**
		 * Only ChannelData functions may be added here, because createFieldsForData casts every
		 * entry that is not a HeaderFieldForDataEnum to Function<ChannelData,String>.
		 */
		public void addFixedChannelDataField(Function<ChannelData, String> cdF) {
			fixedFields.add(cdF);
		}

	}
	public final RawTrafficDataFileCSVEncoderOptions options = new RawTrafficDataFileCSVEncoderOptions();
	
	
	/**
	 * True writes tallies and false writes vehicle observations; the choice is fixed for the
	 * encoder's lifetime.
	 */
	protected final boolean talliesOrObservations;
	
	protected RawTrafficDataFileCSVEncoder(PrintWriter printWriter, boolean talliesOrObservations) throws Exception {
		super(printWriter,false);
		this.talliesOrObservations = talliesOrObservations;
	}
	public RawTrafficDataFileCSVEncoder(File file, boolean talliesOrObservations) throws Exception {
		super(file);
		this.talliesOrObservations = talliesOrObservations;
	}
	
	/**
	 * A #Writer (with a printWriter that is null) that does no output.
	 */
	public static RawTrafficDataFileCSVEncoder createNoOutput() throws Exception {
		return new RawTrafficDataFileCSVEncoder((PrintWriter) null, false);
	}
	/**
	 * writes the observations as CSV header and body to the given stream.
	 * 
	 * @param filter can be null. If false, then dont print this observation
	 */
	public static void writeObservations(RawTrafficDataFilename fileName, RawTrafficData data, java.util.function.Predicate<VehicleRec> filter, PrintStream out) throws Exception {
		RawTrafficDataFileCSVEncoder enc = new RawTrafficDataFileCSVEncoder(new PrintWriter(out),false);
		// The filter is read by writeBody, so it must be set before the body is written. A null
		// filter writes every observation.
		enc.observationFilter = filter;
		// close runs even when writing the header or body throws.
		try {
			enc.writeHeader(fileName, data.header);
			enc.writeBody(fileName, data);
		} finally {
			enc.close();
		}
	
	}
	
	/**
	 * writes the tallies or observations as CSV header and body to the given stream.
	 */
	public static void write(RawTrafficDataFilename fileName, RawTrafficData data, boolean talliesOrObservations, PrintStream out) throws Exception {
		RawTrafficDataFileCSVEncoder enc = new RawTrafficDataFileCSVEncoder(new PrintWriter(out),talliesOrObservations);
		try {
			enc.writeHeader(fileName, data.header);
			enc.writeBody(fileName, data);
		} finally {
			enc.close();
		}
	
	}
	
	public void writeHeaderAndBody(RawTrafficDataPlusFilename data) throws Exception {
		this.writeHeader(data.fileName, data.header());
		this.writeBody(data.fileName, data.data);
	}
	
	@Override
	protected void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
		final List<? extends Object> fields = talliesOrObservations ? getTallyHeaderRow(header) : getObservationHeaderRow(header);
		super.println(this.toString(fields));

	}

	@Override
	protected void writeBody(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		if (talliesOrObservations) {
			for (VehicleTallyRec t : data.tallies()) {
				final List<Object> fields = this.getTallyFieldList(data.header,t);
				super.println(this.toString(fields));
				
			}
		} else {
			// The loop is split only on whether a filter exists; observations that fail the test
			// produce no row.
			if (observationFilter!=null) {
				for (VehicleRec obs : data.observations()) {
					if (observationFilter.test(obs)) {
						final List<Object> fields = this.getObservationFieldList(data.header,obs);
						super.println(this.toString(fields));
					}
				}
			} else {
				for (VehicleRec obs : data.observations()) {					
					final List<Object> fields = this.getObservationFieldList(data.header,obs);
					super.println(this.toString(fields));
				}
			}
				
		}

	}
	
	/**
	 * Joins the values with commas and does no quoting or escaping, so a value that contains a
	 * comma shifts the later columns. Every element must be non-null. Example: ["A", 3, 'x'] gives
	 * A,3,x.
	 */
	protected String toString(List<? extends Object> fields) {
		StringBuilder result = new StringBuilder();
		for (int i=0;i<fields.size();i++) {
			if (i>0) {
				result.append(',');
			}
			result.append(fields.get(i).toString());
		}
		return result.toString();
	}
	
	
	/**
	 * Each fixed column's name is its function's toString; for the date/time enum constants that
	 * is Date and Time.
	 */
	protected List<String> createFieldsForHeader() {
		List<String> result = new ArrayList<>();
		for (Function<?,String> e : options.fixedFields) {
			result.add(e.toString());
		}
		return result;
	}
	
	/**
	 * Builds a data row's leading values in the same order as createFieldsForHeader. Date/time
	 * entries format the record time, and every other entry is applied to the channel.
	 */
	public List<Object> createFieldsForData(long time, ChannelData cd) {
		List<Object> result = new ArrayList<>();
		for (Function<?,String> e : options.fixedFields) {
			if (e instanceof HeaderFieldForDataEnum h) {
				result.add(h.apply(time));
			} else {
				@SuppressWarnings("unchecked")
				Function<ChannelData,String> c = (Function<ChannelData,String>)e;
				result.add( c.apply(cd));
			}
		}
		return result;	
		}
	
	/**
	 * Formats the record time through RawFmtUtils. Each constant's name, via toString, becomes the
	 * column title.
	 */
	enum HeaderFieldForDataEnum implements Function<Long,String> {
		Date() {
			public String apply(Long time) {
				return RawFmtUtils.ISO8601_DATEONLY_format(time);
			}
		},
		Time() {
			public String apply(Long time) {
				return RawFmtUtils.ISO8601_TIMEONLY_format(time);
			}
		};
	}
	

	

	/**
	 * The column order must match getTallyFieldList: fixed fields, one column per tally field,
	 * then the class bins, and the speed and length bins only when those are recorded. Bins run
	 * from 0 up to and including the maximum, so a maximum bin of 12 gives 13 columns.
	 */
	public List<String> getTallyHeaderRow(RawTrafficDataHeader header) {
		List<String> result = createFieldsForHeader();
		for (TallyCountField e : header.T.TF) {
			result.add(e.getId());
		}
		for (int i=0;i<=header.T.TC.getMaximumBin();i++) { 
			result.add("tc_" +  i);
		}
		if (header.T.TS.isRecording()) {
			for (int i=0;i<=header.T.TS.getMaximumBin();i++) {
				result.add("ts_" +  i);
			}
		}
		if (header.T.TL.isRecording()) {
			for (int i=0;i<=header.T.TL.getMaximumBin();i++) {
				result.add("tl_" +  i);
			}
		}
		return result;
	}
	
	public List<Object> getTallyFieldList(RawTrafficDataHeader header, VehicleTallyRec tally) throws Exception {
		ChannelData cd = header.getChannel(tally.channelID);
		
		long time = tally.getTime();
		// For sub-hourly periods the row time moves to the start of its sub-period. Sub-period 1
		// keeps the tally time; with getMSecs of 900000, sub-period 3 adds 2 × 900000 = 1800000.
		if (header.T.TD.periodsPerHour()>1) {
			time += (tally.getHourlySubPeriod()-1)*header.T.TD.getMSecs();
		}
		List<Object> line = this.createFieldsForData(time, cd);
		for (TallyCountField field : header.T.TF) {
			line.add(field.get(tally, header.F.FU));
		}
		for (int i=0;i<=header.T.TC.getMaximumBin();i++) {
				// A bin the tally cannot supply, such as an index past its data, becomes a blank
				// cell so the columns stay aligned with the header.
				try {
				line.add(tally.countsVehType.getInt(i));
				} catch (Exception ex) {
					line.add(Character.valueOf(' '));
				}
		}
		if (header.T.TS.isRecording()) {
			for (int i=0;i<=header.T.TS.getMaximumBin();i++) {
					try {
					line.add(tally.countsSpeed[i]);
					} catch (Exception ex) {
						line.add(Character.valueOf(' '));
					}
			}
		}
		if (header.T.TL.isRecording()) {
			for (int i=0;i<=header.T.TL.getMaximumBin();i++) {
					try {
					line.add(tally.countsLength[i]);
					} catch (Exception ex) {
						line.add(Character.valueOf(' '));
					}
			}
		}
		return line;
	}
	
	public List<String> getObservationHeaderRow(RawTrafficDataHeader header) {
		List<String> result = createFieldsForHeader();
		for (ObservationField e : options.getVV(header)) {
			result.add( e.getId());
		}
		// The header always has MAX_AXLES groups of axle columns, each named by the field id plus
		// _ and the axle number counted from 1.
		for (int axle=1;axle<=options.MAX_AXLES;axle++) {
			for (AxleFieldsEnum e : options.getVA(header)) {
				result.add( e.getId() + "_" + axle);
			}
		}
		return result;
	}
	
	public List<Object> getObservationFieldList(RawTrafficDataHeader header, VehicleRec veh) throws Exception {	
		
		ChannelData cd = header.getChannel(veh.channelID);
		List<Object> line = this.createFieldsForData(veh.getTime(), cd);
		for (ObservationField field : options.getVV(header)) {
			line.add(field.get(veh,header.F.FU));
		}
		
		// Per-axle values are written for at most MAX_AXLES axles. A vehicle with fewer axles gets
		// no padding, so its row is shorter than the header row.
		int axles = 0;
		for (AxleRec axle : veh.axles) {
			axles++;
			if (axles > options.MAX_AXLES) {
				break;
			}
			for (AxleFieldsEnum field : options.getVA(header)) {
				line.add(field.get(axle, header.F.FU));
			}
		}
		return line;
		
		}


}
