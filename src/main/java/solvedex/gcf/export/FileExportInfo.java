package solvedex.gcf.export;

import solvedex.traffic.formats.IdDesc;

/**
 * Describes one export format so callers can list and pick it.
 */
public interface FileExportInfo extends IdDesc {
    /**
     * Is the format a simple/single vehicle rec, or multiple amongst a range?
     * @return
     */
    public boolean isSingleOrMulti();
    /**
     * The file extension.
     * @return
     */
    public String getExt();

    /**
     * Where does the data come from?
     * @return
     */
    public FileExportMainDataEnum getMainData();

    /**
     *
     * @return The name/manufacturer/source or other generic nickname/label describing implementation.
     */
    public String getOrigin();
}
