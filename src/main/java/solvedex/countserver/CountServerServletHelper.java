/*
 * Turns a prepared request into output. fetchAndPrint chooses among domain information, the list
 * of numeric reports, one numeric report, or a raw file fetched through the GCFUriGetter. Each
 * branch writes through a JSONPrintWriterFacade that carries the optional JSONP callback and is
 * closed in a finally block. UriPathData holds the parsed options and converts them into the
 * parameter map used to build the GCFUri. SimpleServletResponse is the small response interface
 * the printers write to.
 */
package solvedex.countserver;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.JSONPrintWriterFacade;

import solvedex.formats.io.RawTrafficDataFileHTMLEncoder;
import solvedex.formats.io.RawTrafficDataFileJSONEncoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.formats.reports.compiler.TagOptionsHelper;
import solvedex.formats.reports.compiler.TextReportEncoderEnum;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.GCFUriGetter;
import solvedex.gcfuri.protocol.DomainInfoEncoder;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.gcfuri.protocol.GCFUriGetResponse;
import solvedex.gcfuri.protocol.GCFUriParams;
import solvedex.gcfuri.protocol.Parser_GEO;
import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class CountServerServletHelper {


	public void fetchAndPrint(CountServerServlet.CountServerQuery qry) throws Exception {
		fetchAndPrint(qry.params, qry.getGCFUriGetter(), qry.getCountBooksFragmentGetter(), 
				qry.getListener(), qry.response);
	}
	
	
	/**
	 * Branches are tried in this order and the first match returns: a GCFDomainInfoUri, a cbf of
	 * numericreports, any other non-null cbf, and finally a plain get.
	 */
	public void fetchAndPrint(UriPathData params, GCFUriGetter countServer, CountBooksFragmentGetter cbInstance,
			GCFUriGetListener listener, SimpleServletResponse resp) 
			throws Exception {
		if (params.requestFetchDomainInfo()) {
			printDomainInfo(params, (GCFDomainInfoUri) params.uri, countServer, resp);
			return;
		} 
		
		if (params.requestFetchNumericReportsList()) {
			TextReportData response = cbInstance.getCountBooksFragmentIndex((GCFCountsBaseUri) params.uri, listener);
			printCountBooksTextResult(response, params, resp.getPrintWriter());
			return;
		}
		
		if (params.requestFetchSingleNumericReport()) {
			printSingleNumericReport(params, cbInstance, listener, resp);
			return;
		}
		
		GCFUriGetResponse response = null;
		try {
			// A failure in get is wrapped into a response object carrying the exception and the
			// request path, so printAllOtherInfo writes it instead of it being thrown.
			response = countServer.get(params.uri, listener);
		} catch (Exception e) {
			response = new GCFUriGetResponse(e);
			response.sourceURL = params.uriPath;
		}
		
		if (response != null)
			printAllOtherInfo(response, params, resp);
	}
	
	/**
	 * Only xlsx has a handler, loaded by class name at run time. Every other format, null
	 * included, returns null and falls back to the encoder enum.
	 */
	private CountBooksFormatHandler getFormatHandler(String format) throws Exception {
		if (format == null)
			return null;
		if (format.equals("xlsx"))
			return (CountBooksFormatHandler) Class.forName("solvedex.countbooks.export.CountBooksExcelFormatHandler").newInstance();
		return null;
	}
	
	private void printSingleNumericReport(UriPathData params, CountBooksFragmentGetter cbInstance,
            GCFUriGetListener listener, SimpleServletResponse resp) 
            throws Exception {
		// A null report skips the attribute and handler steps and is written as a JSON null.
		NumericReportDataAndHeader numericDataAndHeader = cbInstance.getCountBooksFragment((GCFCountsBaseUri)params.uri, params.countBooksFragment, listener);

			ReportDisplayOptions opts = null;
			if (numericDataAndHeader != null) {
				GCFPubTagAttributeSet attr = numericDataAndHeader.displayAttributes;
				// Fills in the display attributes from the report key and the orientation and
				// stats options before the display options are derived from them.
				attr.setTypical(
					numericDataAndHeader.getKey(), params.orientation, params.field_stats, params.series_stats
				);
				opts = TagOptionsHelper.setFromAttributes(
					attr, numericDataAndHeader.numericData
				);
				CountBooksFormatHandler formatHandler = getFormatHandler(params.format);
				if (formatHandler != null) {
					formatHandler.format(numericDataAndHeader, opts, resp);
					return;
				}
			}
			
			JSONPrintWriterFacade json = new JSONPrintWriterFacade(resp.getPrintWriter(), params.callback);
			try {
				if (numericDataAndHeader == null) {
					json.print(null);
					return;
				}
				
				// The format string must name a NumericReportEncoderEnum constant; otherwise
				// valueOf throws IllegalArgumentException out of this method.
				NumericReportEncoderEnum e = NumericReportEncoderEnum.valueOf(params.format);
				resp.setContentType(e.mimeType);
				
				// A download filename is set only for non-JSONP requests. For example, station S1,
				// key K and extension csv give S1_K_export.csv.
				if (params.callback == null)
					resp.setFilename(numericDataAndHeader.getStationID() + "_" + numericDataAndHeader.getKey() + "_export." + e.fileExtension);
				e.createPrinter(numericDataAndHeader.getKey()).encode(numericDataAndHeader, opts, json.getPrintWriter());
			} finally {
				json.close();
			}
	}
	
	
	private void printDomainInfo(UriPathData params, GCFDomainInfoUri uri, GCFUriGetter instance, SimpleServletResponse resp) throws Exception {
		// Only an explicit file choice (p=false) makes this a download; notset and page do not.
		if (params.pageOrFile == PageOrFile.file)
			resp.setFilename("domain.json");
		
		DomainSupplier provider = new DomainSupplier();
		provider.projectID = params.projectID;
		// The getter fills in the supplier whose project ID was set just above.
		instance.setSupplierInfo(provider);
		DomainInfoEncoder enc = new DomainInfoEncoder();
		
		JSONPrintWriterFacade json = new JSONPrintWriterFacade(resp.getPrintWriter(), params.callback);
		// With a callback, the MIME type is left as doGet set it.
		if (json.callback == null)
			resp.setContentType(uri.getFileType().MIME); // set the mime type
		
		try {
			// Writes to the response writer directly rather than through json.getPrintWriter();
			// the facade is still closed afterwards.
			enc.writeDomainSupplier(resp.getPrintWriter(), provider, true);
		} finally {
			json.close();
		}
	}

	private void printAllOtherInfo(GCFUriGetResponse response, UriPathData params, 
			SimpleServletResponse resp) throws Exception {
		JSONPrintWriterFacade writer = new JSONPrintWriterFacade(resp.getPrintWriter(), params.callback);
		try {
			// A missing page is written as a JSON null and nothing else.
			if (response.pageNotFound()) {
				writer.print(null);
				return;
			}
	
			// Raw gcf files requested as json are decoded from their text form and re-encoded as
			// JSON, with observations included according to responseObservations.asBoolean().
			if ((params.uri.getFileType() == GCFUriFileTypeEnum.gcf) && (params.format.equals("json"))) {
				resp.setContentType(params.uri.getFileType().MIME); // set the mime type
				RawTrafficData rawData = RawTrafficDataFileTXTDecoder.loadFromFile(response.getRawFile(), true);
				RawTrafficDataFileJSONEncoder.writeData(writer.getPrintWriter(),
							new RawTrafficDataFilename(response
									.getRawFile().getName()), 
							rawData, params.responseObservations.asBoolean());
				return;
			}
					
			// ------------------------------------------------------------
			if (params.callback == null) {
				resp.setContentType(params.uri.getFileType().MIME); // set the mime type
				// The attachment filename is the raw file's own name. notset counts as file here,
				// so only p=true keeps the response inline.
				if (params.uri.getReturnsFilename() && params.pageOrFile != PageOrFile.page)
					resp.setFilename(response.getRawFile().getName());
			}
			// ------------------------------------------------------------
			
			if (params.format.equals("html")) {
				// Only gcf and geo have HTML renderers; other types requested as html fall through
				// to the plain text copy below.
				if (params.uri.getFileType() == GCFUriFileTypeEnum.gcf) {
					printCountsHTML(response.getRawFile(), writer.getPrintWriter());
					return;
				} else if (params.uri.getFileType() == GCFUriFileTypeEnum.geo) {
					printGeoHTML(response.getRawFile(), writer.getPrintWriter());
					return;
				}
			}
			// for all other formats simply print it
			CopyUtils.copyAsText(response.getRawFile(), writer.getPrintWriter());
		} finally {
			writer.close();
		}
	}

	private void printCountsHTML(File rawFile, PrintWriter out) throws Exception {
		RawTrafficDataFilename fileName = new RawTrafficDataFilename(rawFile.getName());
		RawTrafficData rawData = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
		RawTrafficDataFileHTMLEncoder.write(fileName, rawData, true, out);
	}

	/**
	 * The geo file is parsed, then only the text Disabled is written.
	 */
	private void printGeoHTML(File rawFile, PrintWriter out) throws Exception {
		Parser_GEO parser = new Parser_GEO();
		parser.parse(rawFile); 
		out.println("Disabled");
	}

	/**
	 * notset is the default when no p option is given; page and file come from setPageOrFile.
	 */
	public enum PageOrFile {
		notset, page, file;
	}

	/**
	 * The encoder writes to the given writer rather than out's, and tags the report with its key
	 * as the id attribute. A null report becomes a JSON null. The format must name a
	 * TextReportEncoderEnum constant.
	 */
	private void printCountBooksTextResult(TextReportData response, UriPathData params, PrintWriter writer) throws Exception {
		JSONPrintWriterFacade out = new JSONPrintWriterFacade(writer, params.callback);
		try {
			if (response != null) {
				ReportDisplayOptions opts = new ReportDisplayOptions(null);
				opts.attr.setAttribute(AttributeEnum.id, response.getKey());
				TextReportEncoderEnum.valueOf(params.format).createEncoder().encode(response, opts, writer);
			} else {
				out.print(null);
			}
		} finally {
			out.close();
		}
	}
	
	public interface SimpleServletResponse {
		OutputStream getOutputStream() throws IOException;
		PrintWriter getPrintWriter() throws IOException;
		void setContentType(String mime);
		void setFilename(String fileName);
	}
	
	/**
	 * Parsed request options. asMap emits only values that differ from their defaults.
	 */
	public static class UriPathData {
		
		// ----------------------------------------------------
		
		public String projectID;
		
		// Uri
		public String uriPath;
		/**
		 * Built by the servlet from uriPath and asMap; its runtime type decides whether the domain
		 * info branch is taken.
		 */
		public GCFUri uri;
		
		// GCF Response Options
		public String responseTD;
		
		public ResponseObservationsEnum responseObservations = ResponseObservationsEnum.none;
		
		/**
		 * Matching ignores case. Null or false gives none, true gives all, and any other name is
		 * looked up in ResponseObservationsEnum; an unknown name leaves the previous value.
		 */
		public void setResponseObservations(String value) {
			if (value == null || value.toLowerCase().equals("false"))
				this.responseObservations = ResponseObservationsEnum.none;
			else if (value.toLowerCase().equals("true"))
				this.responseObservations = ResponseObservationsEnum.all;
			else try {
				this.responseObservations = ResponseObservationsEnum.valueOf(value.toLowerCase());
			} catch (Throwable th) {
				/* Ignore */
			}
		}
		
		public String securityKey;
		
		public boolean hasSecurityKey() {
			return (securityKey != null) && (securityKey.length() > 0);
		}
		
		/**
		 * Always at least 1, and a value of 1 means no duration option.
		 */
		private int responseDuration = 1;
		private ChannelAggregationEnum responseCA;
		
		public String countBooksFragment;
		
		public boolean hasDuration() {
			return responseDuration > 1;
		}
		
		public int getDuration() {
			return responseDuration;
		}
		
		/**
		 * Null, non-numeric and values below 1 all give 1. For example, "0" and "abc" give 1,
		 * while "7" gives 7.
		 */
		public void setDuration(String value) {
			try {
			responseDuration = Integer.parseInt(value);
			if (responseDuration < 1)
				responseDuration = 1;
			} catch (Exception ex) {
				responseDuration = 1;
			}
		}
		
		/**
		 * Null clears the value, and the valueOf that follows throws and is ignored. An unknown
		 * name leaves the previous value.
		 */
		public void setChannelAggregation(String value) {
			if (value == null)
				responseCA = null;
			try{
				responseCA = ChannelAggregationEnum.valueOf(value);
			}catch(Exception e){
				
			}
		}
		
		public boolean hasChannelAggregation() {
			return responseCA != null;
		}
		
		/**
		 * Only non-default options are included. For example, duration 1 and observations none are
		 * left out, while duration 3 adds "3" under the duration ID.
		 */
		public Map<String, String> asMap() {
			HashMap<String,String> result = new HashMap<String, String>();
			
			if (responseTD != null)
				result.put(GCFUriParams.uri_response_td.getID(), responseTD);
			if (responseObservations != ResponseObservationsEnum.none)
				result.put(GCFUriParams.uri_response_vv.getID(), responseObservations.toString());
				
			if (hasSecurityKey())
				result.put(GCFUriParams.uri_key.getID(), securityKey);
			
			if (hasDuration())
				result.put(GCFUriParams.uri_response_duration.getID(), Integer.toString(responseDuration));
			
			if (hasChannelAggregation())
				result.put(GCFUriParams.uri_response_ca.getID(), responseCA.name());
			
			return result;
		}
		
		public boolean requestFetchNumericReportsList() {
			if (countBooksFragment == null)
				return false;
			
			return countBooksFragment.equals("numericreports");
		}

		/**
		 * True for any non-null cbf other than numericreports, including the empty string.
		 */
		public boolean requestFetchSingleNumericReport() {
			if (countBooksFragment == null)
				return false;
			return !requestFetchNumericReportsList();
		}

		public boolean requestFetchDomainInfo() {
			return this.uri instanceof GCFDomainInfoUri;
		}
		
		/**
		 * Null means no orientation was given; setCBF sets it only when cbf_orientation is
		 * present.
		 */
		public Boolean orientation = null;
		public String field_stats;
		public String series_stats;
				
		/**
		 * Null until the servlet's createParams runs, which leaves it as json, the empty string or
		 * the given value.
		 */
		public String format;
		
		public PageOrFile pageOrFile = PageOrFile.notset;
		
		/**
		 * true maps to page and false to file, then valueOf throws for those words, so the
		 * caller's catch keeps the mapped value. page, file and notset map directly; any other
		 * value throws and leaves the field unchanged.
		 */
		public void setPageOrFile(String value) {
			if(value == null)
				return;
			if (value.equals("true"))
				pageOrFile = PageOrFile.page;
			if (value.equals("false"))
				pageOrFile = PageOrFile.file;
			pageOrFile = PageOrFile.valueOf(value);
		}
		
		public void setCBF(String cbf_field_stats, String cbf_series_stats,
				String cbf_orientation) {
			this.field_stats = cbf_field_stats;
			this.series_stats = cbf_series_stats;
			// Boolean.parseBoolean treats only true, in any case, as true, so any other text gives
			// false.
			if(cbf_orientation != null)
				this.orientation = Boolean.parseBoolean(cbf_orientation);
		}
		
		
		public String callback;
	}


}
