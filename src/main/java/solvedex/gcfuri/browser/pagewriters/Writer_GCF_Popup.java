/*
 * Renders only the numeric count report for a GCF file, without the station block and metadata
 * table of Writer_GCF_Full, whose CSS it reuses.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.GCFCountsBaseUri;

import java.io.PrintWriter;

public class Writer_GCF_Popup extends Writer_GCF{
    public Writer_GCF_Popup(ResultWriterContext ctx){
        super(ctx);
    }

    @Override
    protected void printCSS(PrintWriter out)throws Exception{
        // re-use the CSS of Writer_GCF_Full
        Writer_GCF_Full css=new Writer_GCF_Full(super.getContext());
        css.printCSS(out);
    }

    @Override
    public void doWriteBody(PrintWriter out)throws Exception{
        GCFReportHelper helper=new GCFReportHelper(getReportDir(getContext().getCache()));
        GCFReportHelper.AllData inputData=helper.createNumericReportData((GCFCountsBaseUri)file.uri,file.response.getRawFile());
        // When the helper returns null, a plain notice is written in place of the report.
        if (inputData!=null) inputData.encode(out);
        else out.println("Nothing was returned");
    }
}
