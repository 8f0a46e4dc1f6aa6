/*
 * Classifies a FileIndexRec into one kind of source file by testing each constant's matches rule
 * in turn. fromFileIndexRec takes the first constant after unknown whose rule holds, so
 * declaration order decides which kind wins when several rules would fit, and unknown is returned
 * when none do.
 */
package solvedex.gctraffic.fileindex;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.WKTimelessFileID;

public enum OriginalFileEnum
{
    unknown
    {
        public boolean matches(FileIndexRec rec)
        { return false; }
    },
    annualhistory
    {
        public boolean matches(FileIndexRec rec)
        { return rec.file.matches(WKTimelessFileID.annualhistory); }
    },
    oneyear
    {
        public boolean matches(FileIndexRec rec)
        { return !rec.file.isTimeless()
              && rec.TD()==TallyDurationEnum.month
              && rec.startsOnJan1(); }
    },
    onemonth
    {
        public boolean matches(FileIndexRec rec)
        { return !rec.file.isTimeless()
                 && rec.startsOnFirstDayOfMonth()
                 && rec.startsAtMidnight()
                 && rec.getDuration() > RawFmtUtils.MSEC_IN_DAY
                 && rec.TD()!=TallyDurationEnum.off
                 && rec.TD().ordinal()<=TallyDurationEnum.day.ordinal(); }
    },
    oneday
    {
        public boolean matches(FileIndexRec rec)
        { return !rec.file.isTimeless()
                 && rec.startsAtMidnight()
                 && rec.representsExactlyOneDay()
                 && rec.hasVV()
                 && rec.TD().ordinal()<TallyDurationEnum.day.ordinal(); }
    },
    survey
    {
        public boolean matches(FileIndexRec rec)
        { if (oneday.matches(rec)) { return false; }
            return !rec.file.isTimeless()
                    && rec.TD().ordinal()<=TallyDurationEnum.day.ordinal(); }
    },
    factordata
    {
        public boolean matches(FileIndexRec rec)
        { return rec.file.matches(WKTimelessFileID.trafficfactors); }
    },
    contentfile
    {
        // Always false, so fromFileIndexRec never returns this constant.
        public boolean matches(FileIndexRec rec)
            { return false; }
    };


    /**
     * Testing starts at index 1 and depends on unknown being declared first; moving a constant
     * changes which one wins, for example oneyear is tested before onemonth.
     */
    public static OriginalFileEnum  fromFileIndexRec(FileIndexRec rec)
    {
        // skip "unknown", which is the fallback
        for (int i=1; i<values().length; i++)
        {
            if (values()[i].matches(rec))
            { return values()[i]; }
        }
        return unknown;
    }


    /**
     * Each constant supplies its own test; the tests read the record's file ID, tally duration,
     * start time and length.
     */
    public abstract boolean matches(FileIndexRec rec);

}
