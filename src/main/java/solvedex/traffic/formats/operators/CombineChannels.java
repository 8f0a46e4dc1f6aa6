/*
 * Merges two or more traffic data sets into one RawTrafficData, with the mode enum choosing how
 * source channels map to result channels: kept by ID, renumbered to stay unique, or matched by
 * direction and lane. operate builds a fresh header, then the chosen mode makes one pass over the
 * sets to fold their headers together and build the channel table. It then writes the list of
 * merged file names into the change log, and makes a second pass to copy tallies, observations and
 * monitoring events under the mapped channel IDs. Shared helpers settle the tally duration, the
 * station properties and the station start/stop range, and setSR runs last, once the records are
 * in.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.FileChanges;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combine multiple input files into one, avoiding duplicate channel IDs
 * 
 */
public class CombineChannels implements MultipleRawTrafficDataOperator
{
    /**
     * Each constant forwards to one of the outer combine methods, so the mode is a plain value in
     * the options and is run through apply.
     */
    public enum CombineChannelsMode
    {
        existing()
        {
            @Override
            public void apply(CombineChannels parent, MultipleRawTrafficDataLoader dataSetLoader, RawTrafficData result) throws Exception
            {
                parent.combineUsingExistingChannelIDs(dataSetLoader, result);
            }
        },
        unique()
        {
            @Override
            public void apply(CombineChannels parent, MultipleRawTrafficDataLoader dataSetLoader, RawTrafficData result) throws Exception
            {
                parent.combineUsingUniqueChannelIDs(dataSetLoader, result);
            }
        },
        directionlanes()
        {
            @Override
            public void apply(CombineChannels parent, MultipleRawTrafficDataLoader dataSetLoader, RawTrafficData result) throws Exception
            {
                parent.combineUsingDirectionAndLanes(dataSetLoader, result);
            }
        };

        public abstract void apply(CombineChannels parent, MultipleRawTrafficDataLoader dataSetLoader,
                RawTrafficData result) throws Exception;
    };

    public class CombineChannelsOptions extends RawTrafficDataOperatorOptions
    {
        /**
         * Set the mode to use: 0: use existing channel IDs, 1:reassign new
         * channel IDs
         *
         * @param value
         */
        public void setMode(int value)
        {
            // Indexes the constants in declaration order: 0 is existing, 1 is unique and 2 is
            // directionlanes; any other value throws ArrayIndexOutOfBoundsException and leaves
            // mode unchanged.
            mode = CombineChannelsMode.values()[value];
        }

        /**
         * Written as the user of the mergefiles change that addFX records; it stays null if never
         * set.
         */
        public String userID;

        /**
         * Set the mode to use: true:use existing channel IDs, false:reassign
         * new channel IDs
         *
         * @param modeUseExistingOrUniqueChannelIDs
         */
        private void setMode(boolean modeUseExistingOrUniqueChannelIDs)
        {
            // Private, yet callable from the static operate of the outer class; it can reach only
            // existing or unique, never directionlanes.
            setMode(modeUseExistingOrUniqueChannelIDs ? 0 : 1);
        }

        public CombineChannelsMode mode = CombineChannelsMode.existing;

    };
    public final CombineChannelsOptions options = new CombineChannelsOptions();

    /**
     * The bounds on data set count are reported to callers; operate itself only rejects zero
     * files.
     */
    public int getMinDataSets()
    {
        return 2;
    }

    public int getMaxDataSets()
    {
        return 100;
    }

    /**
     * Convenience static function
     *
     * @param inputs
     * @param modeUseExistingOrUniqueChannelIDs
     * @param userID
     * @return
     * @throws Exception
     */
    public static RawTrafficData operate(RawTrafficData[] inputs, boolean modeUseExistingOrUniqueChannelIDs, String userID)
            throws Exception
    {
        MultipleRawTrafficDataLoaderArray dataSetLoader = new MultipleRawTrafficDataLoaderArray(inputs);

        CombineChannels o = new CombineChannels();
        o.options.setMode(modeUseExistingOrUniqueChannelIDs);
        o.options.userID = userID;
        return o.operate(dataSetLoader);
    }

    @Override
    public RawTrafficData operate(MultipleRawTrafficDataLoader dataSetLoader) throws Exception
    {
        // Zero files give null rather than an empty result, while a single file still goes through
        // the chosen mode.
        if (dataSetLoader.numberOfFiles() == 0)
        {
            return null;
        }
        RawTrafficData result = new RawTrafficData();
        // The header is prepared before the mode runs, so the mode's header merging builds on
        // these FD and FV values.
        setupHeader(result.header);

        options.mode.apply(this, dataSetLoader, result);

        return result;
    }

    /**
     * Combine files not changing channel IDs.
     *
     * Channels whose ID already exists are skipped.
     *
     * @param dataSetLoader
     * @param result
     * @throws Exception
     */
    private void combineUsingExistingChannelIDs(MultipleRawTrafficDataLoader dataSetLoader, RawTrafficData result)
            throws Exception
    {
        ArrayList<RawTrafficDataFilename> filesWeMerged = new ArrayList<>();

        List<Timeframe> startStops = new ArrayList<>();
        // A later file's channel whose ID is already present is skipped, so the first file's
        // definition wins. Because the records are copied below without remapping, that file's
        // records land on the earlier channel. Example: files A and B both have channel 1, so only
        // A's channel 1 is created, and both files' records use it.
        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(false))
        {
            filesWeMerged.add(set.fileName);
            assignHeader(set.header(), result.header, startStops);
            for (ChannelData ch : set.data.header.S.getAllChannels())
            {
                if (!result.header.S.hasChannel(ch.getChannelID()))
                {
                    ChannelData newCD = result.header.S.addChannel(ch.getChannelID());
                    copyChannel(ch, newCD);
                }
            }
        }

        // channel labels, once all channels exist (depends on channel IDs
        // being correct!)
        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(false))
        {
            for (StationLabels.StationLabelRec l : set.data.header.S.SL.getLabelsForChannels())
            {
                // Labels from every file are added under their source channel IDs, including those
                // of channels that were skipped above.
                result.header.S.SL.addChannelLabel(l.ElementID, l.field, l.getText().toString());
            }
        }

        // The list holds the name of every set that was iterated, and addFX drops any null names.
        addFX(filesWeMerged, result.header.F.FX);

        // Records keep their source channel IDs in this mode.
        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(true))
        {
            for (VehicleTallyRec rec : set.data.tallies())
            {
                result.addTally(rec);
            }
            for (VehicleRec rec : set.data.observations())
            {
                result.addObservation(rec);
            }

            for (MonitoringEventRec rec : set.data.monitoringevents())
            {
                result.addMonitoringEvent(rec);
            }
        }

        setSR(result, startStops);
    }

    /**
     * Combine files. Changing channel IDs to avoid overlaps.
     *
     * @param dataSetLoader
     * @param result
     * @throws Exception
     */
    private void combineUsingUniqueChannelIDs(MultipleRawTrafficDataLoader dataSetLoader, RawTrafficData result)
            throws Exception
    {
        // Keys pack the set's position and the source channel ID as setID * 100 + channelID, e.g.
        // set 2 channel 5 gives key 205. They stay distinct only while source IDs are below 100,
        // which matches the 1..99 range that getNextChannelID hands out.
        HashMap<Integer, Integer> channelMapping = new HashMap<>();
        ArrayList<RawTrafficDataFilename> filesWeMerged = new ArrayList<>();
        List<Timeframe> startStops = new ArrayList<>();

        int setID = 0;
        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(false))
        {
            filesWeMerged.add(set.fileName);

            assignHeader(set.header(), result.header, startStops);
            for (ChannelData ch : set.data.header.S.getAllChannels())
            {
                int newChannelID;
                // The first file to use an ID keeps it, and a clash takes the lowest free ID.
                // Example: set 0 has channels 1 and 2 and set 1 has channel 1, so set 1's channel
                // becomes 3 and key 101 maps to 3.
                if (!result.header.S.hasChannel(ch.getChannelID()))
                {
                    newChannelID = ch.getChannelID();
                } else
                {
                    newChannelID = getNextChannelID(result.header.S);
                }
                channelMapping.put(setID * 100 + ch.getChannelID(), newChannelID);
                ChannelData newCD = result.header.S.addChannel(newChannelID);
                copyChannel(ch, newCD);

                // Labels are copied here, under the new ID, because the channel's ID may have just
                // changed.
                StationLabels.LabelSetForElement labels = set.data.header.S.SL.getChannelLabel(ch.getChannelID());
                if (labels != null)
                {
                    for (StationLabels.StationLabelRec cl : labels)
                    {
                        result.header.S.SL.addChannelLabel(newChannelID, cl.field, cl.getText().toString());
                    }
                }
            }
            setID++;
        }

        addFX(filesWeMerged, result.header.F.FX);

        // setID restarts at 0 so that keys line up with the first pass; this relies on both
        // iterations giving the sets in the same order.
        setID = 0;
        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(true))
        {

            for (VehicleTallyRec rec : set.data.tallies())
            {
                // A record whose channel is not in its file's header gives a null lookup, and
                // unboxing that null into the int field throws NullPointerException.
                rec.channelID = channelMapping.get(setID * 100 + rec.channelID);
                result.addTally(rec);
            }
            for (VehicleRec rec : set.data.observations())
            {
                rec.channelID = channelMapping.get(setID * 100 + rec.channelID);
                result.addObservation(rec);
            }

            for (MonitoringEventRec rec : set.data.monitoringevents())
            {
                // Events for which isStationOrChannel is true are added unchanged; all others have
                // their channel remapped in the same way as the records above.
                if (rec.isStationOrChannel())
                {
                    result.addMonitoringEvent(rec);
                } else
                {
                    rec.channelID = channelMapping.get(setID * 100 + rec.channelID);
                    result.addMonitoringEvent(rec);
                }
            }

            setID++;
        }

        setSR(result, startStops);
    }

    /**
     * Sorts the three record lists, then sets the station range S.SR. It uses the widest spread of
     * the source ranges that were set, falling back to the tallies and then to the observations.
     * With none of these, SR is left as it was.
     */
    private void setSR(RawTrafficData result, List<Timeframe> startStops)
    {
        result.sortObservations();
        result.sortTallies();
        result.sortMonitoringEvents();

        Timeframe widestSpread = Timeframe.getWidestSpread(startStops);
        if (widestSpread.isSet())
        {
            result.header.S.SR.copyFrom(widestSpread);
        } else
        {
            if (result.numberOfTallies() > 0)
            {
                result.setStationStartStopFromTallies(true);
            } else
            {
                if (result.numberOfObservations() > 0)
                {
                    result.setStationStartStopFromObservations();
                }
            }
        }
    }

    private void combineUsingDirectionAndLanes(MultipleRawTrafficDataLoader dataSetLoader, RawTrafficData result) throws Exception
    {
        // Mappings are held per file, keyed by the file name's text, from source channel ID to
        // result channel. Two sets whose names print the same share a key, so the later map
        // replaces the earlier one for both.
        Map<String, Map<Integer, ChannelData>> filesToChannelMapping = new HashMap<String, Map<Integer, ChannelData>>();
        ArrayList<RawTrafficDataFilename> filesWeMerged = new ArrayList<>();

        List<Timeframe> startStops = new ArrayList<>();
        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(false))
        {
            HashMap<Integer, ChannelData> channelMapping = new HashMap<>();
            filesToChannelMapping.put(set.fileName.toString(), channelMapping);

            filesWeMerged.add(set.fileName);
            assignHeader(set.header(), result.header, startStops);
            for (ChannelData ch : set.header().S.getAllChannels())
            {
                // Channels match on the from direction, the to1 direction and the to1 lane; a
                // match reuses the existing channel, so the fields copied from its first source
                // stand.
                ChannelData destChannel = result.header.S.getChannel(ch.from.getDir(), ch.to1.getDir(), ch.to1.lane);
                if (destChannel == null)
                {
                    // A new ID is one past the current channel count, e.g. with 2 channels already
                    // present the next is 3.
                    int destChannelID = result.header.S.getNumberOfChannels() + 1;
                    destChannel = result.header.S.addChannel(destChannelID);
                    copyChannel(ch, destChannel);
                }

                // Every source channel gets an entry here, whether it matched an existing channel
                // or created a new one.
                channelMapping.put(ch.getChannelID(), destChannel);
            }
        }

        addFX(filesWeMerged, result.header.F.FX);

        for (RawTrafficDataPlusFilename set : dataSetLoader.getIterator(true))
        {
            Map<Integer, ChannelData> channelMapping = filesToChannelMapping.get(set.fileName.toString());
            for (VehicleTallyRec rec : set.data.tallies())
            {
                // A record whose channel has no mapping gives a null destChannel and throws here.
                // Monitoring events below are remapped only when their channel has a mapping.
                ChannelData destChannel = channelMapping.get(rec.channelID);
                rec.channelID = destChannel.getChannelID();
                result.addTally(rec);
            }
            for (VehicleRec rec : set.data.observations())
            {
                ChannelData destChannel = channelMapping.get(rec.channelID);
                rec.channelID = destChannel.getChannelID();

                result.addObservation(rec);
            }
            for (MonitoringEventRec rec : set.data.monitoringevents())
            {
                ChannelData destChannel = channelMapping.get(rec.channelID);
                if (destChannel != null)
                {
                    rec.channelID = destChannel.getChannelID();
                }

                result.addMonitoringEvent(rec);
            }
        }

        setSR(result, startStops);
    }

    /**
     * Returns the lowest ID from 1 to 99 that is not yet in S; the -1 is reached only if
     * throwException returns.
     */
    private int getNextChannelID(RawTrafficDataStation S) throws Exception
    {
        for (int channelID = 1; channelID <= 99; channelID++)
        {
            if (!S.hasChannel(channelID))
            {
                return channelID;
            }
        }
        RawFmtUtils.throwException(this, "Maximum channels exceeded", S);
        return -1;
    }

    /**
     * Copies the from and to ends and the geometry but not the channel ID, which the caller has
     * already given to result.
     */
    static public void copyChannel(ChannelData chfrom, ChannelData result)
    {
        result.from.copyFrom(chfrom.from);
        result.to1.copyFrom(chfrom.to1);
        result.to2.copyFrom(chfrom.to2);
        result.to3.copyFrom(chfrom.to3);
        result.getGeometry().copyFrom(chfrom.getGeometry());
    }

    /**
     * SN is merged from every file, while SG and the station-level labels come from the first
     * incoming station that makes them set or non-empty.
     */
    static public void copyOtherStationProperties(RawTrafficDataStation incoming, RawTrafficDataStation result)
    {
        result.SN.mergeFrom(incoming.SN);
        if (!result.SG.isSet())
        {
            result.SG.setFrom(incoming.SG);
        }
        if (result.SL.getLabelsForStation().size() == 0)
        {
            result.SL.copyStationLevelFrom(incoming.SL);
        }
    }

    private void setupHeader(RawTrafficDataHeader header)
    {
        // Stamps the result with the time it was produced, in epoch milliseconds.
        header.F.FD = System.currentTimeMillis();
        header.F.FV.producerVersion = "Produced by combining data";
    }

    private void assignHeader(RawTrafficDataHeader source, RawTrafficDataHeader result, List<Timeframe> startStops)
            throws Exception
    {
        // Only ranges that are set are collected, so the widest spread in setSR is taken over real
        // ranges.
        if (source.S.SR.isSet())
        {   // accumulate start/stop times for each file
            startStops.add(source.S.SR);
        }
        // The first file whose TD is not off fixes TD; later files that are off pass, and any
        // other differing value throws. Example: off, then A, then off, then A is accepted, while
        // A followed by B throws.
        if (result.T.TD == TallyDurationEnum.off)
        {
            result.T.TD = source.T.TD;
        } else if (source.T.TD != TallyDurationEnum.off && source.T.TD != result.T.TD)
        {
            throw new Exception("TD must all be the same");
        }

        if (source.VV.isRecording())
        {   // only merge VV if the file being merged records it
            result.VV.mergeFrom(source.VV);
        }
        if (source.VA.isRecording())
        {
            result.VA.mergeFrom(source.VA);
        }
        // Source file names from every merged file accumulate in the result's FV.
        for (String sfn : source.F.FV.sourceFilenames)
        {
            result.F.FV.addSource(sfn);
        }

        // T is overwritten by each file in turn, so the last file's T ends up in the result,
        // except TD, which keeps the value decided by the check above.
        TallyDurationEnum decidedTD = result.T.TD;
        result.T.copyFrom(source.T);
        result.T.TD = decidedTD;
        copyOtherStationProperties(source.S, result.S);
    }

    /**
     * Joins the non-null names with single spaces. Because i counts only the names written, a null
     * first entry leaves no leading space. The result is logged as a mergefiles change with the
     * current time and options.userID.
     */
    private void addFX(Iterable<RawTrafficDataFilename> filesWeMerged, FileChanges FX)
    {
        // add list of files to FX
        StringBuilder result = new StringBuilder();
        int i = 0;
        for (RawTrafficDataFilename fileName : filesWeMerged)
        {
            if (fileName == null)
            {
                continue;
            }
            if (i > 0)
            {
                result.append(" ");
            }
            i++;
            result.append(fileName.toString());
        }
        FX.addChange(System.currentTimeMillis(), "mergefiles", options.userID, result.toString());
    }
}
