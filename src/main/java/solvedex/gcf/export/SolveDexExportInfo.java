/*
 * Public descriptive fields for one export format; only the extension has a getter.
 */
package solvedex.gcf.export;

public class SolveDexExportInfo {
    public String version;
    public String description;
    public String manufacturer;
    public String ext;
    public String initParamMeaning;

    public String getExt() {
        return ext;
    }
}
