package solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr;

public class ARM_cff_Where
{
    /**
     * Holds the single condition; each setter replaces it, so conditions cannot be combined.
     */
    private String text;
    
    /**
     * Fetch data records with row IDs greater than specified value.
     */
    public void setIDGreaterThan( final long value )
    {
        text = "ID > " + value;
    }
    
    /**
     * Fetch data records with row IDs from minIncl (inclusive) to maxExcl (exclusive).
     */
    public void setIDBetween( final long minIncl, final long maxExcl )
    {
        text = "ID >= " + minIncl + " AND ID < " + maxExcl;
    }
    
    public void setANPRContains( final String value )
    {
        // quotes are doubled so the value stays inside the SQL string literal
        text = "ANPR_TEXT LIKE '%" + String.valueOf( value ).replace( "'", "''" ) + "%'";
    }
    
    public void setSpeedAtLeast( final int kphIncl )
    {
        text = "TRIGGER_SPEED >= " + kphIncl + "00";
    }
    
    /**
     * Fetch data records with FRAMETIMEMS between specified values.
     */
    public void setTimestampBetween( final long fromUTC, final long toUTC )
    {
        text = "FRAMETIMEMS >= " + fromUTC + " AND FRAMETIMEMS < " + toUTC;
    }
    
    public void setTimestampFrom( final long fromUTC )
    {
        text = "FRAMETIMEMS >= " + fromUTC;
    }
    
    @Override
    public String toString()
    {
        // Must be given a condition by a setter first; otherwise the clause reads "WHERE null".
        return "WHERE " + text;
    }
    
}
