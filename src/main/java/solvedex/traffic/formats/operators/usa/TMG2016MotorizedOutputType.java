/*
 * Turns decoded traffic data into fixed-width text lines in one of several record layouts, one
 * layout per enum constant. fromHeader asks PVF, CLA, SPD and VOL, in that order, whether the
 * header's recording settings suit them and returns the first match or null. The chosen constant's
 * print builds one record object per observation, tally or day-and-channel, fills the common
 * fields through setStandardProps, renders the record into a StringBuilder with the formatting
 * helper and writes it through println. Options and formats are passed into every call and are
 * only read here.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.Compute24Hours;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedTrafficExport.HOURLY_TRAFFIC_CLASS_RECORD;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedTrafficExport.HOURLY_TRAFFIC_SPEED_RECORD;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedTrafficExport.HOURLY_TRAFFIC_VOLUME_RECORD;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedTrafficExport.PerVehicleFormatRec;

import java.io.PrintWriter;
import java.util.GregorianCalendar;

/**
 * Each constant pairs a header test with a writer; the constants keep no state of their own, so
 * one constant can serve any number of exports.
 */
public enum TMG2016MotorizedOutputType {
    PVF {  // a "TMAS Per Vehicle Format" record is present
        @Override
        public boolean canRead(RawTrafficDataHeader header) {
            // Per-vehicle records need only the per-vehicle recording flag; tally settings are not
            // consulted.
            return header.VV.isRecording();
        }

        @Override
        public void print(RawTrafficData data, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, PrintWriter pw) throws Exception {
            PerVehicleFormatRec pvr;
            StringBuilder line;
            // Each observation becomes exactly one output line, in the order the data yields them.
            for (VehicleRec veh : data.observations()) {
                // The channel is looked up by the vehicle's channel ID, and setStandardProps
                // dereferences it, so every observation's channel must exist in the header.
                pvr = toPVR(veh, data.header.S.getChannel(veh.channelID), options);
                line = new StringBuilder();
                toString(pvr, options, formats, line);
                println(pw, line);
            }
        }

        private PerVehicleFormatRec toPVR(VehicleRec veh, ChannelData cd, TMG2016MotorizedTrafficExport.TMASExportOptions options) {
            PerVehicleFormatRec result = new PerVehicleFormatRec();
            // The vehicle's own timestamp becomes the record time, so each line carries its own
            // date and time down to the field rendered by getHundredth.
            setStandardProps(options, cd, RawFmtUtils.newGregorianCalendar(veh.getTime()), result);

            // The counting-device choice from the options decides both the name appended after the
            // timestamp and which extended fields follow it.
            result.baseCountingDevice = options.baseCountingDevice;
            result.vehicleSignatureCode.setFrom(veh);
            result.VehicleClass = veh.getTCValue();
            result.NumberOfAxles = veh.naxles();
            // Both arrays are sized from naxles(), so a vehicle with no axle list still gets
            // arrays of that length, left at 0.0.
            result.MassesKg = new double[result.NumberOfAxles];
            result.SpacingsM = new double[result.NumberOfAxles];
            // The cast truncates, so 87.9 km/h is written as 87.
            result.SpeedKph = (int) veh.speedKph;
            // The vehicle-level mass is the default; it is replaced below whenever axle entries
            // exist.
            result.TotalWeightOfVehicleKg = veh.massKg;
            if (veh.axles.size() > 0) {
                result.TotalWeightOfVehicleKg = 0;
                // With an axle list, naxles() is its size.
                for (int i = 0; i < result.NumberOfAxles; i++) {
                    // The total weight is summed from the axle masses, in the same units as the
                    // per-axle masses below; the device-wide massKg is used
                    // only when there is no axle list.
                    result.TotalWeightOfVehicleKg += veh.axles.get(i).amassKg;
                    // Example: axles of 3000 kg and 5000 kg give MassesKg {3000, 5000} and a total
                    // of 8000, whatever massKg held.
                    result.MassesKg[i] = veh.axles.get(i).amassKg;
                    result.SpacingsM[i] = veh.axles.get(i).aspaceMeters;
                }
            }
            result.LengthM = veh.lengthMeters;
            return result;
        }

        private void toString(PerVehicleFormatRec rec, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
            // Layout so far is 'I', then state (2), station (6), direction (1), lane (1), year
            // (4), then month, day, hour, minute, second and hundredths at 2 digits each: 27
            // characters before the device name.
            result.append('I');
            formats.formatInt(rec.statecode, 2, options.PADDING_CHAR, result);
            formats.formatString(rec.stationCode.stationid, 6, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.direction, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.lane, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.get4DYear(), 4, options.PADDING_CHAR, result);
            formats.formatInt(rec.getMonth(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getDate(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getHour(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getMinute(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getSecond(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getHundredth(), 2, options.PADDING_CHAR, result);

            result.append((rec.baseCountingDevice.name()));
            // The device enum appends its own trailing fields, so the line's length past this
            // point depends on the device chosen.
            rec.baseCountingDevice.setExtendedFields(rec, options, formats, result);
        }
    },

    VOL {  // this is a Volume record format, where the tally durations are all one hour
        @Override
        public boolean canRead(RawTrafficDataHeader header) {
            // Only hourly tallies qualify; CLA and SPD are tested first in fromHeader, so VOL is
            // reached only when neither class nor speed tallies are set up for those hourly
            // tallies.
            if (header.T.isRecording()
                    && header.T.TD == TallyDurationEnum.hr) return true;
            return false;
        }

        @Override
        public void print(RawTrafficData data, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, PrintWriter pw) throws Exception {
            int hour;
            StringBuilder line;
            ChannelData cd;
            // Compute24Hours regroups the data into calendar days keyed by channel; operate must
            // run before allDays is read.
            Compute24Hours compute24Hours = Compute24Hours.createMotorizedByChannel();
            compute24Hours.operate(data);
            HOURLY_TRAFFIC_VOLUME_RECORD tl;
            Integer[] vols24;
            for (Compute24Hours.DailyStructure daily : compute24Hours.allDays()) {
                // One line is written per channel for each day, so a two-lane day yields two
                // lines.
                for (Integer channelID : daily.getIndexIDs()) {
                    cd = data.header.S.getChannel(channelID);
                    // The 24-slot array may hold null for hours that have no count; those are kept
                    // as null and rendered as blanks below.
                    vols24 = daily.get24Hours(channelID);
                    tl = new HOURLY_TRAFFIC_VOLUME_RECORD();
                    for (hour = 0; hour < 24; hour++) {
                        tl.vols[hour] = vols24[hour];
                    }
                    // The day's timestamp supplies the date and day of week; the hour fields of
                    // the record are not written for this layout.
                    setStandardProps(options, cd, RawFmtUtils.newGregorianCalendar(daily.getTime()), tl);
                    line = new StringBuilder();
                    toString(tl, options, formats, line);
                    println(pw, line);
                }
            }
        }

        private void toString(HOURLY_TRAFFIC_VOLUME_RECORD rec, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
            // Volume records start with '3' and, unlike the class and speed layouts, carry the
            // functional class right after the state code.
            result.append('3');
            formats.formatInt(rec.statecode, 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.functionalclass, 2, options.PADDING_CHAR, result);
            formats.formatString(rec.stationCode.stationid, 6, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.direction, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.lane, 1, options.PADDING_CHAR, result);
            // The year is 2 digits under the 2001 option and 4 otherwise, so the line is two
            // characters longer without it.
            if (options.use2001)
                formats.formatInt(rec.get2DYear(), 2, options.PADDING_CHAR, result);
            else
                formats.formatInt(rec.get4DYear(), 4, options.PADDING_CHAR, result);
            formats.formatInt(rec.getMonth(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getDate(), 2, options.PADDING_CHAR, result);
            // The day of week takes one digit, as returned by getDayOfWeek.
            formats.formatInt(rec.getDayOfWeek(), 1, options.PADDING_CHAR, result);
            int h;
            // Exactly 24 five-wide volume fields follow, 120 characters in all, whether or not
            // each hour has data.
            for (h = 0; h < 24; h++)
                if (rec.vols[h] != null) formats.formatInt(rec.vols[h], 5, options.PADDING_CHAR, result);
                else formats.formatString(" ", 5, ' ', result);
            // The restriction flag is written as the enum's ordinal, so reordering that enum
            // changes the output.
            result.append(rec.restrictions.ordinal());
        }
    },

    CLA {  // this is a Classification record format, binned by hour
        @Override
        public boolean canRead(RawTrafficDataHeader header) {
            // Besides hourly tallies, class tallies must be recording; this test runs before SPD
            // and VOL in fromHeader.
            if (header.T.isRecording()
                    && header.T.TC.isRecording()
                    && header.T.TD == TallyDurationEnum.hr) return true;
            return false;
        }

        @Override
        public void print(RawTrafficData data, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, PrintWriter pw) {
            StringBuilder line;
            HOURLY_TRAFFIC_CLASS_RECORD tl;
            // One line per tally record; for hourly data each record covers one hour of one
            // channel.
            for (VehicleTallyRec rec : data.tallies()) {
                tl = toTally(rec, data.header.T.TD, data.header.S.getChannel(rec.channelID), options);
                line = new StringBuilder();
                if (options.use2001) {
                    toString_2001(tl, options, formats, line);
                } else {
                    toString_2013(tl, options, formats, line);
                }
                println(pw, line);
            }
        }

        private HOURLY_TRAFFIC_CLASS_RECORD toTally(VehicleTallyRec rec, TallyDurationEnum TD, ChannelData cd, TMG2016MotorizedTrafficExport.TMASExportOptions options) {
            int c;
            // Example: maxClasses 13 gives 14 slots, index 0 left unused because the copy below
            // starts at 1; with maxClasses -1 the slot count follows the tally's own array length.
            int numClasses = (options.maxClasses > -1) ? options.maxClasses + 1 : rec.countsVehType.length; // one slot per class index up to the highest class code
            HOURLY_TRAFFIC_CLASS_RECORD result = new HOURLY_TRAFFIC_CLASS_RECORD(numClasses);
            setStandardProps(options, cd, RawFmtUtils.newGregorianCalendar(rec.getTime()), result);
            // The interval code is blank for hourly data, which is the only duration canRead
            // accepts for this layout.
            result.timeInterval = getTimeIntervalCode(TD, rec);

            // the following copy is safe - if the input array has more than result.classcounts, they are ignored
            for (c = 1; c < rec.countsVehType.length; c++) {
                try {
                    // Index 0 of the tally array is skipped, so a count held there never reaches
                    // the record or its total.
                    result.addClassCount(c, rec.countsVehType.getInt(c));
                } catch (Exception e) {
                } // breaks only if we have too many classes compared to TMAS
            }
            return result;
        }

        private void toString_2001(HOURLY_TRAFFIC_CLASS_RECORD rec, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
            int C;
            // 2001 class layout: 'C', state, station, direction, lane, year, month, day, hour,
            // total volume, then one 5-wide count per class from index 1, with no interval code or
            // restriction flag.
            result.append('C');
            formats.formatInt(rec.statecode, 2, options.PADDING_CHAR, result);
            formats.formatString(rec.stationCode.stationid, 6, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.direction, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.lane, 1, options.PADDING_CHAR, result);
            if (options.use2001)
                formats.formatInt(rec.get2DYear(), 2, options.PADDING_CHAR, result);
            else
                formats.formatInt(rec.get4DYear(), 4, options.PADDING_CHAR, result);
            formats.formatInt(rec.getMonth(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getDate(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getHour(), 2, options.PADDING_CHAR, result);
            // The total is taken from the record, so it covers only the class counts that were
            // accepted into it.
            formats.formatInt(rec.getTotalIntervalVolume(), 5, options.PADDING_CHAR, result);
            // The number of class columns follows the record's array length, so maxClasses
            // directly sets the line width: 13 gives 13 columns.
            for (C = 1; C < rec.classcounts.length; C++) {
                formats.formatInt(rec.getClassCount(C), 5, options.PADDING_CHAR, result);
            }
        }

        private void toString_2013(HOURLY_TRAFFIC_CLASS_RECORD rec, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
            int C;
            result.append('C');
            formats.formatInt(rec.statecode, 2, options.PADDING_CHAR, result);
            formats.formatString(rec.stationCode.stationid, 6, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.direction, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.lane, 1, options.PADDING_CHAR, result);
            // The 2013 layout always writes a 4-digit year, whatever the use2001 flag holds.
            formats.formatInt(rec.get4DYear(), 4, options.PADDING_CHAR, result);
            formats.formatInt(rec.getMonth(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getDate(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getHour(), 2, options.PADDING_CHAR, result);
            // The interval character sits right after the hour and the restriction ordinal after
            // the total; this is how 2013 lines differ from 2001 lines.
            result.append(rec.timeInterval);
            formats.formatInt(rec.getTotalIntervalVolume(), 5, options.PADDING_CHAR, result);
            result.append(rec.restrictions.ordinal());

            for (C = 1; C < rec.classcounts.length; C++) {
                formats.formatInt(rec.getClassCount(C), 5, options.PADDING_CHAR, result);
            }
        }
    },

    SPD {  // this is a Speed record format for hourly speed counts whose first bin is 5, 10, 15 or 20 MPH
        @Override
        public boolean canRead(RawTrafficDataHeader header) {
            if (header.T.isRecording()
                    && header.T.TS.isRecording()
                    && header.T.TD == TallyDurationEnum.hr) {
                // The first bin width is converted from km/h to whole mph by truncation: 25 km/h
                // gives 15.53, so 15, accepted; 24 km/h gives 14.91, so 14, rejected.
                int firstBinMPH = (int) (header.T.TS.getFirstBinStepKph() / 1.60934);
                if (firstBinMPH == 5 || firstBinMPH == 10 || firstBinMPH == 15 || firstBinMPH == 20)
                    return true;
            }
            return false;
        }

        @Override
        public void print(RawTrafficData data, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, PrintWriter pw) {
            StringBuilder line;
            HOURLY_TRAFFIC_SPEED_RECORD tl;
            for (VehicleTallyRec rec : data.tallies()) {
                // Bin count and first-bin width come from the header, so every speed line in one
                // export shares the same bin layout.
                tl = toTally(rec, data.header.T.TD, data.header.S.getChannel(rec.channelID), data.header.T.TS.numberOfBins, data.header.T.TS.getFirstBinStepKph(), options);

                line = new StringBuilder();
                if (options.use2001) {
                    toString_2001(tl, options, formats, line);
                } else {
                    toString_2013(tl, options, formats, line);
                }
                println(pw, line);
            }
        }

        private HOURLY_TRAFFIC_SPEED_RECORD toTally(VehicleTallyRec rec, TallyDurationEnum TD, ChannelData cd, int numberOfSpeedBins, double firstBinKPHGCFile, TMG2016MotorizedTrafficExport.TMASExportOptions options) {
            int c;
            HOURLY_TRAFFIC_SPEED_RECORD result = new HOURLY_TRAFFIC_SPEED_RECORD();
            setStandardProps(options, cd, RawFmtUtils.newGregorianCalendar(rec.getTime()), result);
            result.timeInterval = getTimeIntervalCode(TD, rec);

            // The header's km/h value is handed to the record, which keeps its own TMG form of the
            // first bin.
            result.setFirstSpeedBinTMG(firstBinKPHGCFile);
            result.numSpeedBins = numberOfSpeedBins;

            // counts that do not fit into the record's speed bins are ignored
            for (c = 0; c < rec.countsSpeed.length; c++) {
                try {
                    result.addSpeedCount(c, rec.countsSpeed[c]);
                } catch (Exception e) {
                } // breaks only if we have too many speed bins compared to TMAS
            }
            return result;
        }

        private void toString_2001(HOURLY_TRAFFIC_SPEED_RECORD rec, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
            toString_2013(rec, options, formats, result);  // same layout as the 2013 record
        }

        private void toString_2013(HOURLY_TRAFFIC_SPEED_RECORD rec, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
            int s;
            // Speed layout: 'T', station and date fields as in the class record, interval code,
            // one-character first-bin code, bin count, total volume, then one 5-wide count per
            // bin.
            result.append('T');
            formats.formatInt(rec.statecode, 2, options.PADDING_CHAR, result);
            formats.formatString(rec.stationCode.stationid, 6, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.direction, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.stationCode.lane, 1, options.PADDING_CHAR, result);
            formats.formatInt(rec.get4DYear(), 4, options.PADDING_CHAR, result);
            formats.formatInt(rec.getMonth(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getDate(), 2, options.PADDING_CHAR, result);
            formats.formatInt(rec.getHour(), 2, options.PADDING_CHAR, result);
            result.append(rec.timeInterval);
            result.append(rec.getFirstSpeedBinCode());
            result.append(rec.getNumSpeedBins());
            formats.formatInt(rec.getTotalIntervalVolume(), 5, options.PADDING_CHAR, result);
            // The bin loop uses the record's integer bin count, so line length grows by 5
            // characters per bin.
            for (s = 0; s < rec.getNumSpeedBinsInt(); s++) {
                formats.formatInt(rec.getSpeedCount(s), 5, options.PADDING_CHAR, result);
            }
        }
    },

    IVR {  // not supported yet; never selected from a header
        @Override
        public boolean canRead(RawTrafficDataHeader header) {
            return false;
        }

        @Override
        public void print(RawTrafficData data, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, PrintWriter pw) {
            pw.append('I');
        }
    };

    /**
     * Reports whether the header's recording settings can be written in this constant's layout.
     */
    public abstract boolean canRead(RawTrafficDataHeader header);

    /**
     * Writes every line for this data to the writer; only the per-vehicle and volume layouts
     * declare the checked exception.
     */
    public abstract void print(RawTrafficData data, TMG2016MotorizedTrafficExport.TMASExportOptions options, TMASFormattingAndConversion formats, PrintWriter pw) throws Exception;

    public static TMG2016MotorizedOutputType fromHeader(RawTrafficDataHeader header) {
        if (PVF.canRead(header)) return PVF;
        if (CLA.canRead(header)) return CLA;
        if (SPD.canRead(header)) return SPD;
        if (VOL.canRead(header)) return VOL;
        // Null means no layout fits, and IVR is never returned because it is not asked.
        return null;
    }

    /**
     * The one-character code marks which part of the hour a tally covers; durations other than
     * hourly, 15-minute and 5-minute give '?'.
     */
    protected char getTimeIntervalCode(TallyDurationEnum TD, VehicleTallyRec rec) {
        if (TD == TallyDurationEnum.hr) return ' ';  // one hourly bin
        // Only the first character of the sub-period's decimal text is kept, so 2 is written as
        // '2'.
        if (TD == TallyDurationEnum.m15) return Integer.toString(rec.getHourlySubPeriod()).charAt(0); // quarter-hour bin as a digit
        if (TD == TallyDurationEnum.m5) {
            // Example: sub-period 1 gives 64 + 1 = 65, 'A'; sub-period 3 gives 'C'.
            return (char) (64 + rec.getHourlySubPeriod()); // 5 minute bin as a letter starting at 'A'
        }
        return '?';
    }

    protected void println(PrintWriter pw, StringBuilder line) {
        pw.print(line.toString());
        // Lines always end in CR LF, whatever the platform's line separator.
        pw.print("\r\n");
        // Flushing after each line pushes every record to the stream as soon as it is written.
        pw.flush();
    }

    /**
     * Sets the fields shared by every record type: state, station and functional class come from
     * the options, the time from the caller, and lane and direction from the channel.
     */
    protected void setStandardProps(TMG2016MotorizedTrafficExport.TMASExportOptions options, ChannelData cd, GregorianCalendar time, TMG2016MotorizedTrafficExport.TMGMotorizedTrafficRecord result) {
        result.statecode = options.stateCode;
        result.time = time;
        result.stationCode.stationid = options.stationID;
        // Lane and direction both come from the channel's to1 side, so channels with different to1
        // settings give different station codes.
        result.stationCode.lane = cd.to1.lane.getCode();
        result.stationCode.direction = cd.to1.getDir().getCode();
        result.functionalclass = options.funcClass;
    }

}
