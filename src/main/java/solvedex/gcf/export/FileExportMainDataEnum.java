/*
 * Values returned by FileExportInfo.getMainData to say where the exported data comes from.
 */
package solvedex.gcf.export;

public enum FileExportMainDataEnum {
    header, trafficreport, tmdreport, rawcount
}
