/*
 * Routes encode to a file by kind: isText decides whether this is cast to the text or the binary
 * printer, which writes to a PrintWriter or PrintStream that is closed in finally even when
 * encoding throws.
 */
package solvedex.formats.reports;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Set;

public abstract class NumericReportDataPrinter {

	public void setHeaders(Set<String> result){
		
	}
	
	
	public final void encode(NumericReportDataAndHeader data, ReportDisplayOptions opts, File output) throws Exception {
		if(isText()){
			// Throws ClassCastException if isText is true but this is not a text printer.
			NumericReportTextDataPrinter printer = (NumericReportTextDataPrinter)this;
			PrintWriter out = new PrintWriter(output);
			try{
				printer.encode(data, opts, out);
			}finally{
				out.close();
			}			
		}else{
			NumericReportBinaryDataPrinter printer = (NumericReportBinaryDataPrinter)this;
			PrintStream out = new PrintStream(output);
			try{
				printer.encode(data, opts, out);
			}finally{
				out.close();
			}
		}
	}
	
	public abstract boolean isText();

}
