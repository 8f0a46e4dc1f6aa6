package solvedex.gcfuri.browser.pagewriters;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataTXTDecoder;
import solvedex.formats.reports.TrafficBookReporter;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.Parser_GCF;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class GCFReportHelper
{
	private final File reportDir;
	
	public GCFReportHelper(final File rDir)
	{	reportDir = rDir;
	}
	
	/**
	 * Create report data from the input raw download, choosing the fragment from the header
	 */
	public final AllData createNumericReportData(final File rawFile) throws Exception
	{
		return createNumericReportData(null, true, rawFile);
	}

	/**
	 * Create report data using the recommendation by the URI. If null or insufficient, try the default fragments
	 */
	public final AllData createNumericReportData(final GCFCountsBaseUri uri, final File rawFile) throws Exception
	{
		return createNumericReportData(uri, false, rawFile);
	}
	
	private AllData createNumericReportData(final GCFCountsBaseUri uri, final boolean tryFromHeader, final File rawFile) throws Exception
	{
		final Parser_GCF parser = new Parser_GCF();
		// The body is parsed too, since each fragment run receives the full raw data.
		parser.loadBody = true;
		final RawTrafficData rawdata = parser.parseRawTrafficData(rawFile);
		
		// A fresh catalogue for each call, so each call's fragments carry their own attribute
		// sets.
		final GCFReportFragments allFragments = new GCFReportFragments();
		
		final AllData result = new AllData(rawdata, new RawTrafficDataFilename(rawFile.getName()));

		GCFReportFragments.FragmentAndOptions fAo1 = null;
		
		if (uri != null)
		{	fAo1 = allFragments.computeBestFragmentFromURI(uri, rawdata.header, allFragments);
			if (fAo1 != null)
			{	result.outputFile = convertToFragment(rawFile.getName(), rawdata, reportDir, fAo1.fragmentID);
				if (result.outputFile != null)
					result.reportFAO = fAo1;
			}
		}

		// The header is consulted only when the URI gave nothing and the caller asked for it; the
		// URI overload skips this step.
		if (result.outputFile == null && tryFromHeader)
		{	fAo1 = allFragments.computeBestFragmentFromHeader(rawdata.header, allFragments);
			if (fAo1 != null)
			{	result.outputFile = convertToFragment(rawFile.getName(), rawdata, reportDir, fAo1.fragmentID);
				if (result.outputFile != null)
					result.reportFAO = fAo1;
			}
		}
		// The first default fragment that yields an output file wins. Its entry is recorded so
		// AllData.encode prints with attributes matching that fragment.
		if (result.outputFile == null)
		{
			final GCFReportFragments.FragmentAndOptions[] default_ids = {
					allFragments.speed_count_hod,
					allFragments.dirto_motorized_time,
					allFragments.aadt_time,
					allFragments.motorized_time,
					allFragments.peds_time,
					allFragments.aadtpctchange_time,
					allFragments.dow_aadtdf_month,
			};
			for (GCFReportFragments.FragmentAndOptions fAo2 : default_ids)
			{
				result.outputFile = convertToFragment(rawFile.getName(), rawdata, reportDir, fAo2.fragmentID);
				if (result.outputFile != null)
				{	result.reportFAO = fAo2;
					break;
				}
			}
		}
		if (result.outputFile != null)
		{	result.numericReportData = NumericReportDataTXTDecoder.decodeFile(result.outputFile);
			return result;
		}
		// Null when no candidate, including the whole default list, produced an output file.
		return null;
	}

	/**
	 * Just convert the filename + data into a file suitable for the report
	 */
	private File convertToFragment(final String fileName, final RawTrafficData rawdata, final File reportDir, final String FRAG_ID) throws Exception
	{
		// Output goes to reportDir/FRAG_ID/fileName. The directory is created before the run, even
		// if the run then fails.
		final File fragDir = new File(reportDir, FRAG_ID);
		fragDir.mkdirs();
		final File outputFile = new File(fragDir, fileName);

		final RawTrafficDataPlusFilename rtdpfn = new RawTrafficDataPlusFilename(rawdata, fileName);

		final TrafficBookReporter tbr = new TrafficBookReporter();
		final TrafficBookReporter.TBRExecResult result = tbr.execFragment(rtdpfn, FRAG_ID, outputFile);
		// A null exec result means this fragment could not be produced, and the caller moves on to
		// the next candidate.
		if (result == null)
			return null;
		
		return outputFile;
	}
	
	/**
	 * Raw data, output file, decoded numbers and the fragment that made them, kept together so the
	 * report can be printed later.
	 */
	public class AllData
	{
		public final RawTrafficData rawdata;
		public final RawTrafficDataFilename fileName;
		
		private AllData(final RawTrafficData rtd, final RawTrafficDataFilename fn)
		{
			rawdata = rtd;
			fileName = fn;
		}
		
		public File outputFile = null;

		public NumericReportData numericReportData;

		public GCFReportFragments.FragmentAndOptions reportFAO = null;
		
		/**
		 * Relies on reportFAO and numericReportData, which are both set on every AllData the
		 * helper returns.
		 */
		public void encode(final PrintWriter out) throws Exception
		{	reportFAO.encode(rawdata, fileName, numericReportData, out);
		}
		
		public List<String> toStrings() throws Exception
		{
			// The temp file sits in the fragment's output directory. The writer is closed before
			// the file is read back, and the file is deleted even if encoding or reading throws.
			final File textFile = File.createTempFile("temp_", ".html", outputFile.getParentFile());
			try
			{
				final PrintWriter out = new PrintWriter(textFile);
				try {
				encode(out);
				}
				finally { out.close(); }
				return CopyUtils.loadStrings(textFile);
			}
			finally { textFile.delete(); }
		}
	}

	
}
