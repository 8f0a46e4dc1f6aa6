package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

/**
 * The plate reading of one event.
 */
public class ANPRFragment {
    public String text;
    public int type;
    public int[] frame;
    public String bgcolor;
    public String color;
    public int confidence;
    public long timems;
    public int resultcnt;
    public String country;
    public String state;
    public String lpbrg;
    public String lpsrp;
    public double opt_speed;
    public String category;

    /**
     * The frame is a list of whole numbers separated by commas or spaces (the corners of the
     * plate); null or blank text clears it.
     */
    public void setFrame(Object value) {
        String text = (value != null) ? value.toString().trim() : "";
        if (text.length() == 0) {
            frame = null;
            return;
        }
        // A run of commas and spaces counts as one separator, e.g. "10, 20 30" gives {10, 20, 30}.
        // A leading comma gives an empty first part.
        String[] parts = text.split("[,\\s]+");
        frame = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not a whole number throws NumberFormatException. By then frame
            // already holds the new array.
            frame[i] = Integer.parseInt(parts[i]);
        }
    }
}
