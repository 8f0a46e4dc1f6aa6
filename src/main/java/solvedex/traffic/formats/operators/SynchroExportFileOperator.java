package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Writes the tallies of a {@link RawTrafficData} file as a <code>Synchro</code> turning
 * movement count file: one line per tally period with the motorized totals for the left,
 * through and right turns of each approach.
 *
 * <p>
 * Only files with a tally duration of an hour or less can be exported.
 * </p>
 *
 */
public class SynchroExportFileOperator extends ExportFileOperator {
    private Intersection intersection = null;
    /**
     * These date formats keep state, so an instance of this operator is not meant to be shared
     * between threads.
     */
    private SimpleDateFormat sdf_day = RawFmtUtils.simpleDateFormat("M/d/yyyy");
    private SimpleDateFormat sdf_time = RawFmtUtils.simpleDateFormat("HHmm");
    /** The file operate writes to; nothing is written while it is null. */
    public File outputFile = null;

    public final SynchroExportOptions options = new SynchroExportOptions();

    public class SynchroExportOptions {
        /** Specifies which intersection this belongs to */
        public String intersectionID = "0";

        /** If a Header is needed or not */
        public boolean printHeader = true;
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    protected File init(RawTrafficData data) throws Exception {
        // Returns null, meaning no export, when the tally duration is longer than an hour.
        if (doInit(data.header)) {
            return outputFile;
        } else {
            return null;
        }
    }

    public boolean doInit(RawTrafficDataHeader header) {
        // The check uses the enum's declared order: any duration declared after hr is refused.
        if (header.T.TD.ordinal() > TallyDurationEnum.hr.ordinal()) {
            return false;
        }

        // The intersection is built from the station header, and toLine uses it to map channels to
        // approaches and turns.
        intersection = new Intersection(header.S);
        
        return true;
    }

    /**
     * Convenience Method for adding up each vehicle per channel.
     * <h3>Notes:</h3>
     * Right now this is only used to get the total traffic on ALL channels of the same turn.
     * @param channels the channels to add up
     * @param t the TalliesInPeriod
     * @return the motorized total for all the channels provided
     */
    private int getCount(Iterable<ChannelData> channels, TalliesInPeriod t) {
        int result = 0;
        for(ChannelData c : channels) {
            VehicleTallyRec vtr = t.getTallyRec(c.getChannelID());
            // A channel with no tally in this period adds nothing, so the count can be 0.
            if (vtr != null) {
                // Only motorized totals are counted; other modes are left out.
                result += vtr.trafficmonitoring.totalMotorized;
            }
        }
        return result;
    }


    /**
     * Gets the appropriate tallies from TalliesInPeriod and store them into a single line:
     * date, time, intersection ID and then the left, through and right counts for the
     * north, south, east and west bound approaches.
     *
     * @param t the Tally in period each line represents
     * @return the comma separated line
     */
    private String toLine(TalliesInPeriod t) {
        // This order fixes the column order: NB, SB, EB, WB, each as left, through, right. It must
        // match the header line in printHeader.
        ChannelDirEnum[] bound = {ChannelDirEnum.n,ChannelDirEnum.s,ChannelDirEnum.e,ChannelDirEnum.w};
        ChannelTurnEnum[] turns = {ChannelTurnEnum.left, ChannelTurnEnum.through, ChannelTurnEnum.right};
        StringBuilder result = new StringBuilder();

        GregorianCalendar day = RawFmtUtils.trimDay(t.getTallyActualStart());
        result.append(sdf_day.format(day.getTime()));
        result.append(',');
        // The time is taken from the tally's actual start, as a 24-hour HHmm value.
        result.append(sdf_time.format(t.getTallyActualStart()));
        result.append(',');
        result.append(options.intersectionID);

        // For each travel direction to the intersection, get relevant sub-files
        for(ChannelDirEnum bd : bound) {
            for(ChannelTurnEnum turn : turns) {
                Iterable<ChannelData> channels = intersection.getTurn(bd, turn).getAllChannels();
                int count = getCount(channels, t);
                result.append(',');
                result.append(count);
            }
        }

        return result.toString();
    }

    /**
     * Prints the four header lines to the writer provided.
     * @param out Where to print to
     * @param minutes How many minutes are the counts being counted in? 15 minutes, thirty minutes, 1 hour, etc.
     * @param collectedBy who collected the counts
     */
    public void printHeader(PrintWriter out, int minutes, String collectedBy) {
        out.println("Turning Movement Count");
        out.println("Collected By: " + collectedBy);
        out.println(minutes + " Minute Counts");
        // This column list must stay in step with the loop order in toLine.
        out.println("DATE,TIME,INTID,NBL,NBT,NBR,SBL,SBT,SBR,EBL,EBT,EBR,WBL,WBT,WBR");
    }

    /**
     * The main print method that actually does the writing.
     * @throws Exception if the tallies cannot be read
     */
    @Override
    public void print(PrintWriter out, RawTrafficData data) throws Exception {
        if(options.printHeader) {
            // The station ST field is written as the "Collected By" value.
            printHeader(out, data.header.T.TD.minutes, data.header.S.ST);
        }

        for(TalliesInPeriod t : data.toTalliesByPeriod()) {
            String line = toLine(t);
            out.println(line);
        }
        
        out.flush();
    }
}
