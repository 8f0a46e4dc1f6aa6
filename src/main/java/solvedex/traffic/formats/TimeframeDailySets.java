package solvedex.traffic.formats;

/**
 * Holds day-of-week time rules; neither method does any work yet.
 */
public class TimeframeDailySets {
    
    /**
     * An empty type for now; both methods that return it return null.
     */
    public static class TimeframeDailyRule {
        
    }
    
    public TimeframeDailyRule addDayOfWeekRule(
            int year, 
            int fromDayOfWeek, int fromHour, int fromMinute, 
            int toDayOfWeek, int toHour, int toMinute) {
        //TODO: not implemented yet, always returns null
        return null;
    }
    
    public TimeframeDailyRule getRule(long time) {
        //TODO: not implemented yet, always returns null
        return null;
    }
}
