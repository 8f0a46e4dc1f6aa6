package solvedex.gcf.export;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Creates exporters by format key; single exporters handle one file, multi exporters combine many
 * into one output.
 */
public interface SolveDexExportFactory {

    /**
     * Keys usable with newExportSingle when true, newExportMulti when false.
     */
    Set<String> getFormatKeys(boolean singleOrMulti);

    public interface AbstractSolveDexExportInterface {
        SolveDexExportInfo getInfo();

        /**
         * Called before export with the format's parameter, whose meaning is given by
         * initParamMeaning.
         */
        void init(String initParam) throws Exception;
   }

    public interface SolveDexExportSingle extends AbstractSolveDexExportInterface {
        /**
         * Restricts which vehicle records and tally categories get exported.
         */
        void setFilters(Predicate<VehicleRec> rec, Predicate<VehicleTallyRec> cat);

        /**
         * Should you try to export this rec?
         * @param from
         * @return
         */
        boolean canExport(RawTrafficDataFilename from,
                          RawTrafficDataHeader header);

        /**
         *
         * @param overwrite would you like a file wiped out?
         * @return
         */
        String export(RawTrafficDataFilename from, RawTrafficData rec,
                      File to, boolean overwrite) throws Exception;
    }

    /**
     * Exporter that writes many input files into one output.
     */
    public interface SolveDexExportMulti extends AbstractSolveDexExportInterface {
        /**
         * Should you try to export this rec?
         * @param from
         * @return
         */
        boolean canExport(RawTrafficDataFilename[] from,
                          RawTrafficDataHeader[] header);

        /**
         *
         * @param to   which file do you want to export to?
         * @param overwrite would you like a file wiped out?
         * @return
         */
        String export(Iterable<? extends RawTrafficDataPlusFilename> files,
                      File to, boolean overwrite) throws Exception;
    }

    SolveDexExportSingle newExportSingle(String formatKey) throws Exception;

    SolveDexExportMulti newExportMulti(String formatKey) throws Exception;

    SolveDexExportInfo getInfo(String formatKey) throws Exception;
}
