package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

/**
 * One row of the camera's event table (cffresult); the fields are named by their columns.
 */
public class DBEventRec {
    /**
     * Each field name matches its column name, upper case included.
     */
    public long ID;
    public long FRAMETIMEMS;
    public int TRIGGER_SPEED;
    public String ANPR_TEXT;
    public int ANPR_CONFIDENCE;
    public int TRIGGER_VCLASS;
    public int TRIGGER_DIRECTION;
}
