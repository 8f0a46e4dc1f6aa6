package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TimedObjectComparator;

import java.util.List;

public class SortByTime implements RawTrafficDataOperator {
    private int sortBy;

    /**
     * @param sortByWhat 0 sorts tallies, 1 monitoring events, 2 observations
     */
    public SortByTime(int sortByWhat) {
        this.sortBy = sortByWhat;
    }

    @Override
    public void operate(RawTrafficData data) throws Exception {
        // Any value other than 0, 1 or 2 does nothing.
        switch(sortBy) {
            case 0:
                data.sortTallies();
                break;
            case 1:
                data.sortMonitoringEvents();
                break;
            case 2:
                data.sortObservations();
                break;
        }
    }

    /**
     * Helper method that sorts a  list of items
     * @param list list to be sorted
     *
     * @see TimedObjectComparator
     * @deprecated use {@link TimedObjectComparator#sort(java.util.List, boolean)}
     */
    @Deprecated
    public static void sort(List<? extends TimedObject> list) {
        // Delegates with true as the second flag.
        TimedObjectComparator.sort(list, true);
    }

}
