package solvedex.traffic.formats;

public abstract class RawTrafficDataHeaderElement {

    /** the header record type this element belongs to */
    public abstract EnumHeaderRecords getSourceRecord();

    /** custom fields - abstracted as a string array */
    protected abstract String[] write();

    protected abstract void read(String[] data);

    /** Clear the field to default values for re-use */
    public abstract void clear();

    /**
     * Copies by writing the other element out and reading it back, so both must be the same
     * concrete class or the field layout would not match.
     */
    public final void copyFrom(RawTrafficDataHeaderElement e) {
        if (!getClass().equals(e.getClass())) {
            RawFmtUtils.throwException(this, "Header elements must be the same", e.getClass());
        }
        read(e.write());
    }

    /**
     * Splits a comma separated header line into fields and hands them to read.
     */
    public final void fromLine(String line) {
        String[] data = RawFmtUtils.split(line, ',');
        read(data);
    }

}
