/*
 * Common file formats, each constant named by its usual file extension.
 */
package solvedex.gcf.export;

public enum WKFileExportFormatEnum {
    txt, csv, json, zip, html, xml, pdf, xlsx
}
