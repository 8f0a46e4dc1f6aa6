package solvedex.countserver.spi;

import solvedex.formats.reports.NumericReportID;

import java.util.List;

/**
 * Control surface a driver receives at init for project, cache and fragment settings.
 */
public interface CSController {

    // delegated to CSCacheController
    public CSCacheController getCacheController();

    // get host Project ID
    public String getProjectID();



    /**
     * get the info of all fragments known to the controller.
     */
    public List<FragmentInfo> getAllFragmentInfo() throws Exception;

    /**
     *
     * @param fragmentID
     * @param onOff TRUE-on FALSE-turns off
     */
    void setFragmentAccess(String fragmentID, boolean onOff) throws Exception;
    void setFragmentTitle(String fragmentID, String title) throws Exception;
    /**
     * Order values feed FragmentInfo sorting, where higher numbers come first.
     */
    void setFragmentOrder(String fragmentID, int neworder) throws Exception;

    // allowed report IDs
    void setLocalReportIDs(List<NumericReportID> allowedReportIDs);
}
