/*
 * Prepares a motorized traffic export and hands the writing to an output type. init first fills
 * unset options from the data header: counting device, station ID, state code and functional
 * class. It then picks an output type from the header if none was given and names the output file
 * from the record start time. print passes the data, the shared options and the formats to that
 * output type. The nested enum picks the richest per-vehicle counting device the header supports,
 * and the nested records hold per-vehicle, hourly speed, volume and class values for formatting.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ExportFileOperator;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;

public class TMG2016MotorizedTrafficExport extends ExportFileOperator {
    /**
     * Four-part code that toString writes as the type code's ordinal followed by the axle, body
     * style and specific body style characters; with the defaults it prints 0 and three spaces.
     */
    public static class VehicleSignatureCode {
        public VehicleTypeCode vehicleTypeCode = VehicleTypeCode.Unknown;
        public char NumberOfAxlesCode = ' ';
        public char bodyStyle = ' ';
        public char specificBodyStyle = ' ';
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append(vehicleTypeCode.ordinal());
            result.append(NumberOfAxlesCode);
            result.append(bodyStyle);
            result.append(specificBodyStyle);
            return result.toString();
        }
        /**
         * Only the axle character is set here; the type and body fields keep their values. A count
         * of zero falls back to the number of axle entries. Counts below ten become a digit, so 5
         * gives '5'. Higher counts become letters from 'A', so 10 gives 'A' and 12 gives 'C'.
         */
        public void setFrom(VehicleRec veh) {
            int naxles = veh.naxles;
            if (naxles==0) naxles = veh.axles.size();
            if (naxles < 10) {
                NumberOfAxlesCode = Character.forDigit(naxles, 10);
            } else {
                NumberOfAxlesCode = (char) (naxles + 'A' - 10);
            }
        }
    }
    /**
     * The signature prints ordinal(), so declaration order is the output: Unknown writes 0 and
     * Multi_trailer_truck writes 7, and reordering these changes the files.
     */
    public static enum VehicleTypeCode {
        Unknown,
        Motorcycle,
        Passenger_car,
        Light_Truck,
        Bus,
        Single_unit_truck,
        Combination_truck,
        Multi_trailer_truck,
    }
    /**
     * Counting devices that add output fields as the header offers more data. T needs speed and
     * class; C needs T plus axle spacing; W and Z each need C plus one more axle field.
     * getBaseCountingDevice depends on this declaration order.
     */
    public static enum PVRBaseCountingDevice {
        V {
            @Override public boolean matches(RawTrafficDataHeader header) {
                return true;
            }
            @Override public void setExtendedFields(PerVehicleFormatRec rec, TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
                result.append(rec.vehicleSignatureCode.toString());
            }
        }, T {
            @Override public boolean matches(RawTrafficDataHeader header) {
                if (!header.VV.contains(VehicleFieldsEnum.speed)) return false;
                if (!header.VV.contains(VehicleFieldsEnum.vclass)) return false;
                return true;
            }
            @Override public void setExtendedFields(PerVehicleFormatRec rec, TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
                V.setExtendedFields(rec, options, formats, result);
                // Writes the signature, speed as 4 digits in tenths of mph, class and axle count
                // as 2 digits each, then length as 4 digits in tenths of feet. A length of zero or
                // less becomes four spaces instead.
                double speed = (10 * rec.SpeedKph);
                // tenths of mph
                formats.formatInt((int) Math.rint(speed * formats.MILES_PER_KM), 4, '0', result);
                formats.formatInt(rec.VehicleClass, 2, '0', result);
                formats.formatInt(rec.NumberOfAxles, 2, '0', result);
                if (rec.LengthM > 0) {
                    // tenths of feet
                    formats.formatInt((int) Math.rint(rec.LengthM / formats.METRES_PER_FEET * 10), 4, '0', result);
                } else {
                    result.append("    ");
                }
            }
        }, C {
            @Override public boolean matches(RawTrafficDataHeader header) {
                if (!T.matches(header)) return false;
                if (!header.VA.contains(AxleFieldsEnum.aspace)) return false;
                return true;
            }
            @Override public void setExtendedFields(PerVehicleFormatRec rec, TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
                T.setExtendedFields(rec, options, formats, result);
                // Spacing output stops at 25 axles, and spacings are read from index 1, so
                // SpacingsM[0] is never written; a 3-axle vehicle gets two 4-digit spacing fields
                // in tenths of feet.
                int axlesToPrint = (rec.NumberOfAxles<=25?rec.NumberOfAxles:25);
                for (int i = 1; i < axlesToPrint; i++) {
                    formats.formatInt((int) Math.rint(rec.SpacingsM[i] / formats.METRES_PER_FEET * 10), 4, '0', result);
                }
            }
        }, W {
            @Override public boolean matches(RawTrafficDataHeader header) {
                if (!C.matches(header)) return false;
                if (!header.VA.contains(AxleFieldsEnum.amass)) return false;
                return true;
            }
            @Override public void setExtendedFields(PerVehicleFormatRec rec, TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
                T.setExtendedFields(rec, options, formats, result);
                // After the T fields come a 3-digit pavement temperature in Fahrenheit, then the
                // first axle's weight in pounds and a spacing/weight pair for each further axle,
                // space padded. With no axles, output stops after the temperature.
                formats.formatInt((int) Math.rint(rec.PavementTemperatureF()), 3, '0', result);
                int axlesToPrint = (rec.NumberOfAxles<=25?rec.NumberOfAxles:25);
                if (axlesToPrint==0) return;
                formats.formatInt((int) Math.rint(rec.MassesKg[0] * formats.POUNDS_PER_KILOGRAM), 5, ' ', result);
                for (int i = 1; i < axlesToPrint; i++) {
                    formats.formatInt((int) Math.rint(rec.SpacingsM[i] / formats.METRES_PER_FEET * 10), 4, ' ', result);
                    formats.formatInt((int) Math.rint(rec.MassesKg[i] * formats.POUNDS_PER_KILOGRAM), 5, ' ', result);
                }
            }
        }, Z {
            @Override public boolean matches(RawTrafficDataHeader header) {
                if (!C.matches(header)) return false;
                if (!header.VA.contains(AxleFieldsEnum.alrb)) return false;
                return true;
            }
            @Override public void setExtendedFields(PerVehicleFormatRec rec, TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result) {
                T.setExtendedFields(rec, options, formats, result);
                formats.formatInt((int) Math.rint(rec.PavementTemperatureF()), 3, '0', result);
                int axlesToPrint = (rec.NumberOfAxles<=25?rec.NumberOfAxles:25);
                if (axlesToPrint==0) return;
                // Each axle mass is halved and written twice as two equal 5-wide pound fields, so
                // a 1000 kg axle gives two fields each converted from 500 kg; spacings sit between
                // the axle pairs as in W.
                formats.formatInt((int) Math.rint(rec.MassesKg[0] / 2 * formats.POUNDS_PER_KILOGRAM), 5, ' ', result);
                formats.formatInt((int) Math.rint(rec.MassesKg[0] / 2 * formats.POUNDS_PER_KILOGRAM), 5, ' ', result);
                for (int i = 1; i < axlesToPrint; i++) {
                    formats.formatInt((int) Math.rint(rec.SpacingsM[i] / formats.METRES_PER_FEET * 10), 4, ' ', result);
                    formats.formatInt((int) Math.rint(rec.MassesKg[i] / 2 * formats.POUNDS_PER_KILOGRAM), 5, ' ', result);
                    formats.formatInt((int) Math.rint(rec.MassesKg[i] / 2 * formats.POUNDS_PER_KILOGRAM), 5, ' ', result);
                }
            }
        }
        ,;
        /**
         * Checks every device in declaration order and keeps the last one that matches. V matches
         * any header, so the result is at least V and never null.
         */
        public static PVRBaseCountingDevice getBaseCountingDevice(RawTrafficDataHeader header) {
            PVRBaseCountingDevice best = null;
            for (PVRBaseCountingDevice next : PVRBaseCountingDevice.values()) {
                if (next.matches(header)) best = next;
            }
            return best;
        }
        public abstract boolean matches(RawTrafficDataHeader header);
        public abstract void setExtendedFields(PerVehicleFormatRec rec, TMASExportOptions options, TMASFormattingAndConversion formats, StringBuilder result);
    }
    /**
     * Inner class with a private constructor, so only the enclosing export creates it, through its
     * options field.
     */
    public class TMASExportOptions {
        private File outputDir;
        public File outputFile;
        public TMG2016MotorizedOutputType outputType;
        public boolean use2001 = false;
        public boolean includeDayInFileName = false;
        public int maxClasses = -1;
        public String stationID;
        public int stateCode;
        public int funcClass;
        /**
         * One flag per vehicle class, all set true by the constructor.
         */
        public final boolean[] passVehClass = new boolean[20];
        private TMASExportOptions() {
            for (int i = 0; i < passVehClass.length; i++) {
                passVehClass[i] = true;
            }
        }
        public void setOutputDir(File directory) {
            outputDir = directory;
        }
        public File outputFile(int year, int month) {
            return outputFile(year, month, -1);
        }
        /**
         * An explicit outputFile always wins; otherwise both outputDir and stationID must be set,
         * or null is returned. The name is the station ID, an optional zero-padded day, the
         * zero-padded month and the year, then '.' and the output type name. For example, day 5
         * and month 3 append "0503", while day -1 leaves out the day. outputType must be set
         * before a name is built; init does this first.
         */
        public File outputFile(int year, int month, int day) {
            if (outputFile != null) return outputFile;
            if (outputDir == null) return null;
            if (stationID == null) return null;
            StringBuilder fn = new StringBuilder(stationID);
            if (day>0) {
                if (day<10) fn.append('0');
                fn.append(day);
            }
            if (month<10) fn.append('0');
            fn.append(month);
            fn.append(year);
            fn.append(".");
            fn.append(outputType.name());
            return new File(outputDir, fn.toString());
        }
        public char PADDING_CHAR = '0';

        public PVRBaseCountingDevice baseCountingDevice;
        /**
         * The device is only set when still null. stationID is replaced whenever the labels carry
         * a "tmas" entry. stateCode and funcClass are read only when zero or negative, and they
         * become 0 if the label is missing.
         */
        private void setIfNull(RawTrafficDataHeader header) {
            if (baseCountingDevice == null) baseCountingDevice = PVRBaseCountingDevice.getBaseCountingDevice(header);
            String tmasStationID = header.S.SL.getOtherSystemStationLabel("tmas");
            if (tmasStationID != null) stationID = tmasStationID;
            if (stateCode <= 0) stateCode = header.S.SL.getOtherSystemStationLabel("statecode", 0.0).intValue();
            if (funcClass <= 0) funcClass = header.S.SL.getStationLabel(StationLabelElementField.pathclass, 0.0).intValue();
        }
    };
    public final TMASExportOptions options = new TMASExportOptions();
    private TMASFormattingAndConversion formats = new TMASFormattingAndConversion();
    private File lastOutputFile;
    @Override
    public File getOutputFile() {
        return lastOutputFile;
    }
    @Override
    protected File init(RawTrafficData data) throws Exception {
        // Order matters here. setIfNull must run first so that stationID is known. The output type
        // must also be settled before naming, because the file extension uses it. The month from
        // getMonth is raised by one before it is used in the name.
        options.setIfNull(data.header);
        long startTime = data.header.S.SR.getStartTime();
        if (options.outputType == null) {
            options.outputType = TMG2016MotorizedOutputType.fromHeader(data.header);
        }
        if (options.outputType == null) {
            RawFmtUtils.throwException(this, "Cant produce an output from this data", options.outputType);
        }

        if (options.includeDayInFileName) {
            lastOutputFile = options.outputFile(RawFmtUtils.getYear(startTime), RawFmtUtils.getMonth(startTime) + 1,
                RawFmtUtils.getDOM(startTime)
            );
        } else {
            lastOutputFile = options.outputFile(RawFmtUtils.getYear(startTime), RawFmtUtils.getMonth(startTime) + 1);
        }
        return lastOutputFile;
    }
    @Override
    protected void print(PrintWriter pw, RawTrafficData data) throws Exception {
        // Relies on init having set outputType; all line writing happens in the output type.
        options.outputType.print(data, options, formats, pw);
    }
    /**
     * Holds one vehicle in metric units; the counting-device enum converts to mph, feet and pounds
     * on output. The mass and spacing arrays hold 40 slots, but output reads at most 25.
     */
    static class PerVehicleFormatRec extends TMGMotorizedTrafficRecord {
        public PVRBaseCountingDevice baseCountingDevice;
        public int getHundredth() {
            // Integer division truncates, so 999 ms gives 99 hundredths.
            return time.get(Calendar.MILLISECOND) / 10;
        }
        public final VehicleSignatureCode vehicleSignatureCode = new VehicleSignatureCode();
        public int VehicleClass;
        public char[] Open = new char[3];
        public double TotalWeightOfVehicleKg;
        public int NumberOfAxles;
        public double PavementTemperatureC;
        /**
         * Celsius to Fahrenheit; 20 °C gives 68.
         */
        public double PavementTemperatureF() {
            return PavementTemperatureC * 9d / 5d + 32;
        }
        public double[] MassesKg = new double[40];
        public double[] SpacingsM = new double[40];
        public int SpeedKph;
        public double LengthM;
    }
    /**
     * The station ID comes from stationCode; hour, minute and second are read from the inherited
     * time calendar, with HOUR_OF_DAY giving 0 to 23.
     */
    abstract static class TMGMotorizedTrafficRecord extends TMGTrafficRecord {
        public final StationCode stationCode = new StationCode();
        public int functionalclass;
        @Override
        public final String getStationID() {
            return stationCode.stationid;
        }
        public int getHour() {
            return time.get(Calendar.HOUR_OF_DAY);
        }
        public int getMinute() {
            return time.get(Calendar.MINUTE);
        }
        public int getSecond() {
            return time.get(Calendar.SECOND);
        }
    }
    public static class StationCode { public String stationid; public int lane; public int direction; }
    public static class HOURLY_TRAFFIC_SPEED_RECORD extends TMGMotorizedTrafficRecord {
        public double firstBinKPHTMGFile;
        public int total;
        public char timeInterval;
        public int numSpeedBins;
        public final int[] speedcounts = new int[24];
        private int firstSpeedBinMPH;
        private char speedBinCode = ' ';
        public void setFirstSpeedBinTMG(double firstSpeedBinKPHGCFile) {
      // Rounds the first bin's km/h lower edge to whole mph, so 32.2 km/h gives 20. Only 20, 15,
      // 10 and 5 mph are mapped, to codes ' ', '1', '2' and '2'. Any other value sets '-' and
      // leaves firstSpeedBinMPH unchanged.
      int firstSpeedBinMPHGCFile = (int) Math.round(
                firstSpeedBinKPHGCFile / 1.60934
            );
            if (firstSpeedBinMPHGCFile == 20) {
                firstSpeedBinMPH = 20;
                speedBinCode = ' ';
            } else if (firstSpeedBinMPHGCFile == 15) {
                firstSpeedBinMPH = 15;
                speedBinCode = '1';
            } else if (firstSpeedBinMPHGCFile == 10) {
                firstSpeedBinMPH = 10;
                speedBinCode = '2';
            } else if (firstSpeedBinMPHGCFile == 5) {
                firstSpeedBinMPH = 5;
                speedBinCode = '2';
            } else {
                speedBinCode = '-';
            }
        }
        public char getFirstSpeedBinCode() { return speedBinCode; }
        public void addSpeedCount(int vc, int vol) {
            // The total always grows, even when vc is 24 or more and the bin count is dropped.
            total += vol;
            if (vc < speedcounts.length) {
        // With a 5 mph first bin, classes 0 and 1 share bin 0 and every higher class shifts down
        // one, so vc 3 lands in bin 2.
        if (firstSpeedBinMPH == 5) {
          // consolidate 0 and 1
          if (vc == 0 || vc == 1) {
            speedcounts[0] += vol;
          } else {
            speedcounts[vc - 1] += vol;
                    }
                } else {
          speedcounts[vc] += vol;
        }
      }
        }
    /**
     * Unlike getSpeedCount2, an index outside the 24 bins throws here.
     */
    public int getSpeedCount(int vc) { return speedcounts[vc]; }
    public int getSpeedCount2(int vc) {
      // Returns the stored bin whatever the bin code is; any index that raises an exception yields
      // 0.
      try {
        if (speedBinCode == ' ') return speedcounts[vc];
        if (speedBinCode == '1') return speedcounts[vc]; // 15 mph
        if (speedBinCode == '2') {
          // 10 mph
          if (this.firstSpeedBinMPH == 10) return speedcounts[vc];
          if (firstSpeedBinMPH == 5) {
            // 5 mph - bins 0 and 1 were already consolidated in addSpeedCount
            return speedcounts[vc];
          }
        }
        return speedcounts[vc];
      } catch (Exception ex) {
        return 0;
      }
    }
    public int getTotalIntervalVolume() {
            return total;
        }
        public int getNumSpeedBinsInt() { return numSpeedBins;}
        /**
         * A count of 15 bins is written as two spaces; any other count as its decimal digits.
         */
        public String getNumSpeedBins() { return numSpeedBins == 15 ? "  " : Integer.toString(numSpeedBins); }
    }
    public static class HOURLY_TRAFFIC_VOLUME_RECORD extends TMGMotorizedTrafficRecord {
        /**
         * Boxed slots start as null rather than 0 until an hour's volume is stored.
         */
        public final Integer[] vols = new Integer[24];
        public TMG2016CountRestrictionCodes restrictions = TMG2016CountRestrictionCodes.ok;
    }
    public static class HOURLY_TRAFFIC_CLASS_RECORD extends TMGMotorizedTrafficRecord {
        public final int[] classcounts;
        public int total;
        public char timeInterval;
        /**
         * The class array size is fixed here by numClasses and never grows.
         */
        public HOURLY_TRAFFIC_CLASS_RECORD(int numClasses) {
            this.classcounts = new int[numClasses];
        }

        public void addClassCount(int vc, int vol) {
            total += vol;
            // Classes at or beyond numClasses still count toward total but have no bin of their
            // own.
            if (vc < classcounts.length) classcounts[vc] += vol;
        }

        public int getClassCount(int vc) { 
            // Any class outside the array, negative ones included, reads as 0.
            try {
                return classcounts[vc];
            } catch (Exception ex) {
                return 0;
            }
        }
        public int getTotalIntervalVolume() {
            return total;
        }
        public TMG2016CountRestrictionCodes restrictions = TMG2016CountRestrictionCodes.ok;
        @Override
        public String toString() {
            return "CLA " + total;
        }
    }
}
