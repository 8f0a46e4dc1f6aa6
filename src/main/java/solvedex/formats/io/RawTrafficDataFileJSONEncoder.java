/*
 * Serializes a RawTrafficData object, meaning its header and its body, into JSON text by printing
 * fragments through the print and println methods inherited from RawTrafficDataFileEncoder.
 * writeData emits a "header" object, a comma, then a "data" object that holds tallies per period
 * ("T"), optional individual observations ("V") and monitoring events ("M"), while onOpen and
 * onClose supply the enclosing braces. Most printing helpers take a boolean that says whether to
 * print a comma and newline before their key, so each caller must know whether its element is the
 * first in the enclosing object or array. The static entry points build a short-lived encoder
 * around a file, a caller's writer or an in-memory buffer, then close it. Values are rendered by a
 * shared ToJSONValue function, except numeric observation and axle fields, which are printed
 * verbatim.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ClassifiedLengthDef;
import solvedex.traffic.formats.ClassifiedSpeedDef;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.Equipment;
import solvedex.traffic.formats.FileChangeRec;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataHeaderFileDef;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationGPS;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.StationLabels.LabelTextValue;
import solvedex.traffic.formats.StationLabels.OtherSystemIDLabelTextValue;
import solvedex.traffic.formats.StationLabels.StationLabelRec;
import solvedex.traffic.formats.StationShape;
import solvedex.traffic.formats.SystemVersion;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyCountDef;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyPartOrder;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Writes raw traffic data files as JSON objects, using a streaming style
 * of processing
 *
 */
public class RawTrafficDataFileJSONEncoder extends RawTrafficDataFileEncoder {


    /**
     * Wraps the stream in a PrintWriter and hands the close flag on to the writer constructor.
     */
    public RawTrafficDataFileJSONEncoder(PrintStream ps, boolean shouldCloseStream) throws Exception { this(new PrintWriter(ps), shouldCloseStream); }
    public RawTrafficDataFileJSONEncoder(PrintWriter pw, boolean shouldCloseWriter) throws Exception {super(pw,shouldCloseWriter);}
    public RawTrafficDataFileJSONEncoder(File file) throws Exception { super(file); }

    /**
     * Writes a full file without the "V" observation array, whatever the caller's settings. close
     * runs in the finally block, so it also runs when writing throws.
     */
    public static void writeData(File file, RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        RawTrafficDataFileJSONEncoder encoder = new RawTrafficDataFileJSONEncoder(file);
        encoder.addIndividualObservations = false;
        try {
            encoder.writeData(fileName, data);
        } finally {
            encoder.close();
        }
    }
    /**
     * The encoder is built with the close flag false, so the caller's writer is not handed over
     * for closing. Flushing before close pushes the buffered JSON through to the caller's writer.
     */
    public static void writeData(PrintWriter pw, RawTrafficDataFilename fileName, RawTrafficData data, boolean addIndividualObservations) throws Exception {
        RawTrafficDataFileJSONEncoder encoder = new RawTrafficDataFileJSONEncoder(pw, false);
        encoder.addIndividualObservations = addIndividualObservations;
        try {
            encoder.writeData(fileName, data);
            pw.flush();
        } finally {
            encoder.close();
        }
    }
    /**
     * Renders only the header fields, without the "header" key wrapper, into a byte buffer and
     * appends that text to result.
     */
    public static void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header, StringBuilder result) throws Exception {
        // 1024 is only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        PrintStream ps = new PrintStream(baos);
        PrintWriter pw = new PrintWriter(ps);
        RawTrafficDataFileJSONEncoder encoder = new RawTrafficDataFileJSONEncoder(pw, true);
        encoder.addIndividualObservations = false;
        try {
            encoder.writeHeader(fileName, header, false);
            // The PrintStream wraps baos and is not auto-flushing, so its content is only complete
            // once the encoder's writer has been flushed.
            pw.flush();
            result.append(baos.toString());
        } finally {
            encoder.close();
        }
    }


    /**
     * Turns on the "V" array in writeBody; the static writeData(File) and writeHeader force it to
     * false.
     */
    public boolean addIndividualObservations;
    /**
     * Only printObservation reads this flag; when it is true, each observation gets an "A" array
     * of axle objects.
     */
    public boolean addIndividualObservationAxles;
    /**
     * Formats the FX change dates and the SR start and end times. SimpleDateFormat is not
     * thread-safe, so one encoder instance must not be written from several threads at once.
     */
    private SimpleDateFormat sdf_ISO8601 = RawFmtUtils.ISO8601();
    ///////////////////////////////////////////////////////////////////
    // High-level writing methods
    //////////////////////////////////////////////////////////////////
    public void writeData(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        // The header ends with "}" and no newline, so the comma printed next separates the header
        // and data members of the outer object.
        writeHeader(fileName, data.header);
        super.println(",");
        writeBody(fileName, data);
    }

    /**
     * These overrides supply the outer object braces around the "header" and "data" members.
     */
    @Override protected void onOpen() throws Exception {println("{");}
    @Override protected void onClose() throws Exception {println("}");}

    //////////////////////////////////////////////////////////////////
    // Writing header as JSON to a writer
    //////////////////////////////////////////////////////////////////

    @Override
    protected void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
        // Regular files always get the "header" key; only the static writeHeader asks for the bare
        // form.
        writeHeader(fileName, header, true);
    }

    /**
     * Fields are printed in a fixed order: optional GK, then FV, FE, FU, FX, the station block,
     * TD, and after that whichever optional parts are recording.
     */
    private void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header, boolean addHeaderVariableWrapper) throws Exception {

        if (addHeaderVariableWrapper) {
            super.println("\"header\": {");
        }

        // GK is optional, so hasKey tells printF whether a comma is needed before FV; with GK
        // null, "FV" is the first key and has no comma before it.
        String uuid = header.GK != null ? header.GK.toString() : null;
        boolean hasKey = uuid != null;
        if (hasKey) printKey(false, "GK", uuid);
        printF(hasKey, header.F);
        printS(true, header.S);
        // TD is always present and always precedes the optional parts, so each optional part below
        // can print a leading comma unconditionally.
        printKey(true, "TD", header.T.TD.name());

        // Optional fields
        if (header.T.TF.isRecording()) {
            printTF(true, header.T.TF);
        }
        if (header.T.TC.isRecording()) {
            printTC(true, header.T.TC);
        }
        if (header.T.TL.isRecording()) {
            printTL(true, header.T.TL);
        }
        if (header.T.TS.isRecording()) {
            printTS(true, header.T.TS);
        }
        // VV is the list of per-observation fields. arrayToString renders each one through
        // ToJSONValue, and the brackets are added here.
        if (header.VV.isRecording()) {
            super.println(",");
            super.print("  \"VV\": [" + arrayToString(header.VV) + "]");
        }
        if (header.VA.isRecording()) {
            super.println(",");
            super.print("  \"VA\": [" + arrayToString(header.VA.fields) + "]");
        }
        // This brace is printed in both modes, but only the wrapper mode opens its matching brace
        // in this method.
        super.print("}");
    }
    /**
     * Writes FV, FE and FU as keys, then FX as an array of change-record objects, each with an ISO
     * 8601 date, actionid, userid and parameter.
     */
    private void printF(boolean printComma, RawTrafficDataHeaderFileDef F) {
        printFV(printComma,F.FV);
        printKey(true,"FE",F.FE);
        printFU(true,F.FU);
        super.println(",");
        super.println("  \"FX\": [");
        int i = 0;
        for (FileChangeRec FX : F.FX) {
            // The comma goes before every record except the first, so an empty FX list prints just
            // an empty array.
            if (i > 0) {super.println(",");}
            i++;
            super.println("{");
            printKey(false, "date", sdf_ISO8601.format(FX.dateTime));
            printKey(true, "actionid", FX.actionID);
            printKey(true, "userid", FX.userID);
            printKey(true, "parameter", FX.parameter);
            super.println("}");
        }
        super.println("]");
    }
    /**
     * SZ comes first and uses the caller's comma flag. SG, SP and SI appear only when set, SR
     * always follows, ST and SS appear when non-null, SN appears when it has values, and then the
     * SC channel array and the SL and SE blocks close the station.
     */
    private void printS(boolean printComma, RawTrafficDataStation S) {

        printKey(printComma, "SZ", S.SZ.toString());
        if (S.SG.isSet()) {printSG(true,S.SG);}
        if (S.SP.isSet()) {printSP(true,S.SP);}
        if (S.SI.isSet()) {printKey(true,"SI",S.SI.getValue());}

        super.println(",");
        // SR is a two-element array [start, end] of ISO 8601 strings, quoted here directly rather
        // than through ToJSONValue.
        super.print("  \"SR\": [\"" + sdf_ISO8601.format(S.SR.getStartTime()) + "\", \"" + sdf_ISO8601.format(S.SR.getEndTime()) + "\"]");

        if (S.ST != null) {printKey(true, "ST", S.ST);}
        if (S.SS != null) {printKey(true, "SS", S.SS);}
        // SN carries its own leading ", " and a trailing newline, unlike the print-based keys
        // around it.
        if (S.SN.hasValues()) {super.println(", \"SN\": [" + arrayToString(S.SN) + "]");}

        super.println(",");
        super.println("\"SC\": [");
        int i = 0;
        for (ChannelData sc : S.getAllChannels()) {
            // i > 0 means the first channel gets no leading comma, and every later one does.
            printChannel(i > 0, sc);
            i++;
        }
        super.println("    ]");

        printSL(true,S.SL);
        printSE(true,S.SE);
    }
    /**
     * Lets code outside the encoder print one station block. A PrintWriter is reused as is; any
     * other Writer is wrapped. The temporary encoder is built with the close flag false.
     */
    public static void printS(boolean printComma, RawTrafficDataStation S, Writer out) throws Exception {
        PrintWriter pw = (out instanceof PrintWriter) ? (PrintWriter) out : new PrintWriter(out);
        RawTrafficDataFileJSONEncoder e = new RawTrafficDataFileJSONEncoder(pw,false);
        e.printS(printComma,S);
        e.close();
    }
    public static void printS(boolean printComma, RawTrafficDataStation S, PrintStream ps) throws Exception {
        RawTrafficDataFileJSONEncoder e = new RawTrafficDataFileJSONEncoder(ps,false);
        e.printS(printComma,S);
        e.close();
    }

    /**
     * Prints an optional ",\n" and then a two-space indent, the quoted id and the rendered value.
     * For example, printKey(true, "FE", x) gives ",\n  \"FE\": " followed by ToJSONValue's text
     * for x. The id is inserted unescaped, and no newline follows, so the next element decides how
     * the line ends.
     */
    private void printKey(boolean addCommaBefore, String id, Object value) {
        if (addCommaBefore) {super.println(",");}
        super.print("  \"" + id + "\": "+  toJSONElementValue.apply(value));
    }
    /**
     * Prints one channel object with channel_id, an optional coordinate array [lat, long, alt] and
     * the "from" and "to" objects. The coordinate line ends in a comma because "from" always
     * follows.
     */
    private void printChannel(boolean addCommaBefore, ChannelData sc) {
        if (addCommaBefore) {super.println(",");}
        super.println("{");
        super.println("  \"channel_id\": " + sc.getChannelID() + ",");
        if (sc.getGeometry().isSet()) {
            LatLongCoordinate llh = sc.getGeometry().getCentroid();
            super.println("  \"coordinate\": [" + llh.getLatitude() + ", " + llh.getLongitude() + ", " + llh.altitude + "],");
        }
        super.println("  \"from\": {");
        printKey(false,"dir", sc.from.getDir().getCode());
        printKey(true,"lane", sc.from.lane.getCode());
        printKey(true,"usage" ,sc.from.laneType.getCode());
        // printKey uses print, so this empty println ends the last key's line before the closing
        // brace.
        super.println("");
        super.println("  },");

        super.println("  \"to\": {");

        printKey(false,"dir", sc.to1.getDir().getCode());

        super.println(", ");
        super.print("  \"dirs\": [" + sc.to1.getDir().getCode() + ", " + sc.to2.getDir().getCode() + ", " + sc.to2.getDir().getCode() + "]");

        printKey(true,"lane",sc.to1.lane.getCode());
        printKey(true,"usage", sc.to1.laneType.getCode());
        super.println("");
        super.println("  }");
        super.print("}");
    }
    /**
     * Builds a map form of a channel with channel_id, an optional coordinate, and "from" and "to"
     * maps. The "to" map is built from to1 only, and there is no "dirs" entry. It is a HashMap, so
     * key order is not kept.
     */
    public static Map<String,Object> asChannelMap(ChannelData sc) {
        Map<String,Object> result = new HashMap<>();
        result.put("channel_id", sc.getChannelID());
        if (sc.getGeometry().isSet()) {
            result.put("coordinate", sc.getGeometry().toLatLngHeight());
        }
        result.put("from", asDirMap(sc.from));
        result.put("to", asDirMap(sc.to1));
        return result;
    }
    /**
     * Each direction map holds the dir, lane and usage codes, the same three values printChannel
     * prints for "from".
     */
    private static Map<String,Object> asDirMap(ChannelData.ToFromInfo dir) {
        Map<String,Object> result = new HashMap<>();
        result.put("dir", dir.getDir().getCode());
        result.put("lane", dir.lane.getCode());
        result.put("usage", dir.laneType.getCode());
        return result;
    }
    /**
     * SG is a three-element array of latitude, longitude and altitude.
     */
    private void printSG(boolean addComma, StationGPS SG) {
        if (addComma) {super.println(",");}
        super.print("  \"SG\": [" + SG.point.getLatitude() + ", " + SG.point.getLongitude() + ", " + SG.point.altitude + "]");
    }
    /**
     * SP is an array of [lat, long] pairs with no altitude. An empty shape prints "SP": [].
     */
    private void printSP(boolean addComma, StationShape SP) {
        if (addComma) {super.println(",");}
        super.print("  \"SP\": [");
        for (int i = 0; i < SP.size(); i++) {
            if (i > 0) {super.print(", ");}
            super.print("[" + SP.getPoint(i).getLatitude() + ", " + SP.getPoint(i).getLongitude() + "]");
        }
        super.print("]");
    }
    /**
     * SL holds a "station" object of labels, a "directions" array whose objects start with "dir",
     * and a "channels" array whose objects start with "channel_id", each followed by that
     * direction's or channel's labels.
     */
    private void printSL(boolean addComma, StationLabels SL) {
        if (addComma) {super.println(",");}
        super.println(" \"SL\": {");
        super.println("  \"station\": {");
        printLabels(false, SL.getLabelsForStation());
        super.println("");
        super.println("},");
        super.println("  \"directions\": [");
        int dirIDIndex = 0;
        for (Integer dirID : SL.getDirectionsWithLabels()) {
            if (dirIDIndex > 0) {super.println(",");}
            super.println("{");
            printKey(false, "dir", dirID);
            // This is true because the "dir" key has already been printed inside this object.
            printLabels(true, SL.getLabelsForDirection(dirID));
            super.println("");
            super.print("}");
            dirIDIndex++;
        }
        super.println("], ");
        super.print("  \"channels\": [");
        int chIDIndex = 0;
        for (Integer chID : SL.getChannelsWithLabels()) {
            if (chIDIndex > 0) {super.println(",");}
            super.println("{");
            printKey(false, "channel_id", chID);
            printLabels(true, SL.getLabelsForChannel(chID));
            super.print("}");
            chIDIndex++;
        }
        super.println("]");
        super.println("  }");
    }
    private void printSE(boolean addComma, Equipment SE) {
        if (addComma) {super.println(",");}
        super.println(" \"SE\": {");
        super.println("  \"station\": {");
        super.println("  },");
        super.println("  \"channels\": [");
        super.println("  ]");
        super.println("  }");
    }
    /**
     * TF is the list of tally count fields, printed as a flat array.
     */
    private void printTF(boolean addComma, TallyCountDef TF) {
        if (addComma) {super.println(",");}
        super.print("  \"TF\": [" + arrayToString(TF) + "]");
    }
    /**
     * TC prints the scheme name and its minimum and maximum bin as minclassid and maxclassid.
     */
    private void printTC(boolean addComma, ClassifiedVehTypeDef tc) {
        if (addComma) {super.println(",");}
        super.print("  \"TC\": {");
        printKey(false, "name", tc.getName());
        printKey(true, "minclassid", tc.getMinimumBin());
        printKey(true, "maxclassid", tc.getMaximumBin());
        super.print("}");
    }
    private void printTL(boolean addComma, ClassifiedLengthDef tl) {
        if (addComma) {super.println(",");}
        super.print("  \"TL\": {");
        printKey(false, "name", tl.getName());
        super.print("}");
    }
    private void printTS(boolean addComma, ClassifiedSpeedDef ts) {
        if (addComma) {super.println(",");}
        super.print("  \"TS\": {");
        printKey(false, "name", ts.getName());
        super.print("}");
    }
    /**
     * "sourcefile" repeats the first entry of sourceFilenames, or holds null when the list is
     * empty, and "sourcefiles" lists all of them.
     */
    private void printFV(boolean addComma, SystemVersion fv) {
        if (addComma) {super.println(",");}
        super.println("  \"FV\": {");
        printKey(false, "version", fv.formatVersion);
        printKey(true, "producer", fv.producerVersion);
        String sourceFilename =  (fv.sourceFilenames.size() > 0) ? fv.sourceFilenames.get(0) : null;
        printKey(true, "sourcefile", sourceFilename);
        super.println(",");
        super.println("  \"sourcefiles\": [" + arrayToString(fv.sourceFilenames) + "]");
        super.print("  }");
    }
    /**
     * FU prints the units for speed, mass, short length, long length and mac, always in that
     * order.
     */
    private void printFU(boolean addComma, UnitsUsed FU) {
        if (addComma) {super.println(",");}
        super.println("  \"FU\": {");
        printKey(false, "speed", FU.getSpeed());
        printKey(true, "mass", FU.mass);
        printKey(true, "lengthsh",  FU.getLengthShort());
        printKey(true, "lengthln",  FU.getLengthLong());
        printKey(true, "mac",  FU.mac);
        super.print("  }");
    }

    /**
     * Splits the records into plain labels and other-system ID labels, prints the plain ones as
     * keys named after their field, and then always prints an "othersystemids" object, even when
     * it is empty. After the first plain label, addComma becomes true, so later keys and the final
     * object each get a leading comma.
     */
    private void printLabels(boolean addComma, Iterable<StationLabelRec> recs) {
        ArrayList<StationLabelRec> normalLabels = new ArrayList<>();
        ArrayList<OtherSystemIDLabelTextValue> otherSystemLabels = new ArrayList<>();

        // Create two lists: one for the other system labels, where the text is of type
        //    OtherSystemIDLabelTextValue; the second being everything else
        for (StationLabelRec rec : recs) {
            LabelTextValue text = rec.getText();
            if (!(text instanceof OtherSystemIDLabelTextValue)) {
                normalLabels.add(rec);
            } else {
                otherSystemLabels.add((OtherSystemIDLabelTextValue) text);
            }
        }

        //output normal labels
        for (StationLabelRec rec : normalLabels) {
            LabelTextValue text = rec.getText();
            // A label with more than one field becomes a JSON array. For example, two fields print
            // as "NAME": [first,\nsecond], with each element rendered by ToJSONValue. A
            // single-field label prints as a plain key with its toString text.
            if (text.numberOfFields() > 1) {
                if (addComma) {super.println(",");}
                String[] textValue = text.asArray();
                super.print("  \"" + rec.field.name() + "\": [");
                for (int a = 0; a < textValue.length; a++) {
                    if (a > 0) {super.println(",");}
                    super.print(toJSONElementValue.apply(textValue[a]));
                }
                super.print("]");
            } else {
                printKey(addComma, rec.field.name(), text.toString());
            }
            addComma = true;
        }

        //output other IDs
        printOtherSystemLabels(addComma, otherSystemLabels);
    }
    /**
     * Each entry becomes a key named by the system name, with the system's value ID as its value.
     * Only the first entry has no leading comma.
     */
    private void printOtherSystemLabels(boolean addComma, Iterable<OtherSystemIDLabelTextValue> SLs) {
        if (addComma) {super.println(",");}
        super.println("  \"othersystemids\": {");
        int osid = 0;
        for (OtherSystemIDLabelTextValue o : SLs) {
            printKey(osid > 0, o.getSystemName(), o.getSystemValueID());
            osid++;
        }
        super.println("");
        super.println("  }");
    }

    ///////////////////////////////////////////////////////////////////
    // Writing body JSON
    //////////////////////////////////////////////////////////////////
    @Override
    protected void writeBody(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        // The "data" object always has "T" and "M", with "V" between them only when
        // addIndividualObservations is set.
        super.println("\"data\": {");
        printTallies(data);
        if (addIndividualObservations) {
            super.println(",");
            printIndividualObservations(data);
        }
        super.println(",");
        printMonitoringEvents(data.monitoringevents());
        println("}");
    }
    /**
     * observationFilter, when set, drops the observations for which its test returns false. i
     * counts only printed ones, so commas fall only between printed items.
     */
    protected void printIndividualObservations(RawTrafficData data) throws Exception {
        super.println("  \"V\": [");
        int i = 0;
        for (VehicleRec v : data.observations()) {
            boolean shouldPrint = true;
            if (observationFilter != null) {
                shouldPrint = observationFilter.test(v);
            }
            if (shouldPrint) {
                if (i > 0) {
                    super.println(",");
                }
                printObservation(data.header, v);
                i++;
            }
        }
        println("  ]");
    }


    //Prints the data as tallies per period
    protected void printTallies(RawTrafficData data) throws Exception {
        super.println("  \"T\": [");
        int i = 0;
        // Each period returned by toTalliesByPeriod becomes one object in the "T" array.
        for (TalliesInPeriod tfh : data.toTalliesByPeriod()) {
            if (i > 0) {
                super.println(",");
            }
            printTalliesPerHour(data.header, tfh);
            i++;
        }
        println("  ]");
    }
    /**
     * A period object carries its date (date only), hour, periodid and a "channel" array with one
     * entry per VehicleTallyRec.
     */
    private void printTalliesPerHour(RawTrafficDataHeader header, TalliesInPeriod tally) throws Exception {
        super.println("    {");
        super.println("      \"date\": \"" + RawFmtUtils.ISO8601_DATEONLY_format(tally.getTime()) + "\",");
        super.println("      \"hour\": " + tally.getHour() + ",");
        super.println("      \"periodid\": " + tally.getPeriodID() + ",");
        super.println("      \"channel\": [");
        int i = 0;

        // For each channel group
        for (VehicleTallyRec t : tally) {
            if (i > 0) {super.println(",");}
            printChannel(header, t);
            i++;
        }
        super.println("]");
        super.print("    }");
    }
    /**
     * Prints id, then one bin array each for TC, TL and TS when that scheme is recording, then
     * "totals" from TF. After that, each TF field is printed again as its own key, with its value
     * converted via the header's units.
     */
    private void printChannel(RawTrafficDataHeader header, VehicleTallyRec rec) throws Exception {

        super.print("      {");
        super.println("\"id\": " + rec.channelID + ",");
        if (header.T.TC.isRecording())  {super.println("        " + toPart(TallyPartOrderEnum.TC, header, rec) + ",");}
        if (header.T.TL.isRecording())  {super.println("        " + toPart(TallyPartOrderEnum.TL, header, rec) + ",");}
        if (header.T.TS.isRecording())  {super.println("        " + toPart(TallyPartOrderEnum.TS, header, rec) + ",");}
        super.println("        \"totals\": [" + arrayToString(TallyPartOrderEnum.TF.toArray(rec, header)) + "]");

        for (TallyCountField field : header.T.TF) {
            // "totals" ends without a comma, so each extra TF key adds its own leading comma.
            super.print(",");
            Number n = field.get(rec, header.F.FU);
            super.print("\"" + field.getId() + "\": " + n);
        }

        super.print("      }");
    }
    /**
     * Builds "<lowercased id>": [values]; an ID of TC gives the key "tc". The values are the tally
     * part's numbers joined by arrayToString.
     */
    protected String toPart(TallyPartOrder tpo, RawTrafficDataHeader header, VehicleTallyRec rec) throws Exception {
        StringBuilder result = new StringBuilder("\"");
        result.append(tpo.getID().toLowerCase());
        result.append("\": [");
        Number[] tcArray = tpo.toArray(rec,header);
        result.append(arrayToString(tcArray));
        result.append("]");
        return result.toString();
    }

    /**
     * Prints only a bare JSON array of observation objects. A local subclass replaces the braces
     * with brackets and loops over the given observations without the filter. Its axle flag keeps
     * its default of false, so no "A" arrays appear.
     */
    public static void printObservations(RawTrafficDataHeader header, Iterable<VehicleRec> observations, PrintWriter out) throws Exception {
        class VehJSON extends RawTrafficDataFileJSONEncoder {
            private RawTrafficDataHeader h;
            public VehJSON(PrintWriter file, RawTrafficDataHeader h) throws Exception {
                super(file,false);
                this.h = h;
            }
            protected void printIndividualObservations(Iterable<VehicleRec> observations) {
                int count = 0;
                for (VehicleRec obs : observations) {
                    if (count > 0) {println(",");}
                    count++;
                    printObservation(h,obs);
                }
            }
            @Override protected void onOpen() {
                print("[");
            }
            @Override protected void onClose() {
                println("]");
            }
        }
        VehJSON enc = new VehJSON(out,header);
        enc.printIndividualObservations(observations);
        enc.close();
    }
    /**
     * Every observation object starts with date (with milliseconds) and channelid, then one key
     * per VV field. Numeric fields are printed verbatim, and others go through ToJSONValue. When
     * getting or formatting a field throws, that field's key is left out entirely.
     */
    protected void printObservation(RawTrafficDataHeader header, VehicleRec obs) {
        super.print("{");
        super.print(" \"date\": \"" + RawFmtUtils.ISO8601_MSECS_format(obs.getTime()) + "\",");
        super.print(" \"channelid\": " + obs.channelID);

        for (ObservationField v : header.VV) {
            try {
                super.print(", \"" + v.getId() + "\": " + toJSONElementValue(v.getFieldType().isNumeric(), v.get(obs, header.F.FU)));
            } catch (Exception e) {}
        }

        // Axles are printed only when addIndividualObservationAxles is set, as an array of objects
        // in obs.axles order.
        if (addIndividualObservationAxles) {
            int i = 0;
            super.print(", \"A\": [");
            for (AxleRec axle : obs.axles) {
                if (i > 0) {
                    super.print(", ");
                }
                printAxle(header, axle);
                i++;
            }
            super.print("]");
        }
        super.print("}");
    }
    /**
     * Each axle object has one key per VA field, named by the enum constant's name, and every
     * value is treated as numeric.
     */
    private void printAxle(RawTrafficDataHeader header, AxleRec axle) {
        super.print("{");
        int i = 0;
        for (AxleFieldsEnum a : header.VA) {
            if (i > 0) {super.print(", ");}
            try {
                super.print("\"" + a.name() + "\": "  + toJSONElementValue(true, a.get(axle, header.F.FU)));
            } catch (Exception e) {}
            i++;
        }
        super.print("}");
    }


    /**
     * The "M" array has one object per event, with ",\n" between events and nothing after the
     * last.
     */
    public void printMonitoringEvents(Iterable<MonitoringEventRec> events) {
        super.print("\"M\": [");
        int i = 0;
        for (MonitoringEventRec e : events) {
            if (i > 0) {
                super.println(", ");
            }
            printEvent(e);
            i++;
        }
        super.println("]");
    }
    /**
     * Each event object has date (with milliseconds), channelid, type and text. Type and text are
     * rendered through ToJSONValue, and channelid is printed verbatim.
     */
    public void printEvent(MonitoringEventRec event) {
        super.print("{");
        super.print(" \"date\": \"" + RawFmtUtils.ISO8601_MSECS_format(event.getTime()) + "\",");
        super.print(" \"channelid\": " + event.channelID + ",");
        super.print(" \"type\": " + toJSONElementValue.apply(event.getEventTypeID()) + ",");
        super.print(" \"text\": " + toJSONElementValue.apply(event.text));
        super.print("}");
    }

    /**
     * Copies the array into a list so that the Iterable overload does the formatting.
     */
    private String arrayToString(Number[] data) {
        ArrayList<Number> d = new ArrayList<>();
        for (Number value : data) {
            d.add(value);
        }
        return arrayToString(d);
    }
    /**
     * Joins rendered elements with ", " and no brackets, so callers add the brackets themselves.
     * An empty input gives an empty string.
     */
    private String arrayToString( Iterable<? extends Object> data) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        for (Object f : data) {
            if (i > 0) {result.append(", ");}
            result.append(toJSONElementValue.apply(f));
            i++;
        }
        return result.toString();
    }

    ///////////////////////////////////////////////////////////////////
    // Support functions
    //////////////////////////////////////////////////////////////////
    private Function<Object,String> toJSONElementValue = new ToJSONValue();
    /**
     * A null value becomes the JSON literal null. A numeric string is inserted unquoted, so "12.5"
     * becomes 12.5. Any other string is rendered through ToJSONValue.
     */
    private String toJSONElementValue(boolean isNumber, String value) {
        if (value == null) {
            return "null";
        } else if (isNumber) {
            return value;
        } else {
            return toJSONElementValue.apply(value);
        }
    }


}
