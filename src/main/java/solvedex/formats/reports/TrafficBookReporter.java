/*
 * Builds an HTML report book from one raw traffic data file, or a directory of them, and an HTML
 * template. The caller fills config, usually through setAll, and then calls exec. exec keeps files
 * whose names parse as RawTrafficDataFilename and compiles the template. For each file it writes a
 * header fragment and computes every fragment the template needs into
 * fragmentDir/fragmentID/fileName. It then prints the compiled template to the output HTML file.
 * execFragment dispatches on the fragment type to the text or numeric encoder.
 */
package solvedex.formats.reports;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.formats.reports.compiler.GCFBookCompiledStructure;
import solvedex.formats.reports.compiler.GCFBookCompiler;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * This is a convenience class for compiling custom templates
 */
public class TrafficBookReporter {

	/**
	 * Seeded from the clock at class load and raised once per directory-style output, giving names
	 * like "<n>.html". It is static, so all reporters in the JVM share it.
	 */
	private static long UniqueID = System.currentTimeMillis();

	/**
	 * The constructor is private, so the only instance is the reporter's own config field.
	 */
	public class CBRConfig {
		// incoming
		public File gcfInput; // either a file or a dir
		public File templateDir;
		/**
		 * Filled from setAll and setParam, then handed to the template compiler and to every
		 * fragment's options.
		 */
		private final Properties params = new Properties();

		/**
		 * Set only by setTemplateDir; exec reads it, so setAll must run before exec.
		 */
		private File _templateFile;
		
		private File _fragmentDir;
		private File outputFile;

		private CBRConfig() {

		}

		/**
		 * @return the output html file
		 */
		public File outputHTMLFile() {
			return outputFile;
		}
		
		public File getOutputHTMLDir() {
			return outputFile.getParentFile();
		}
		
		public File getOutputFragmentDir() {
			return _fragmentDir;
		}

		/**
		 * When false, fragment files that already exist and are non-empty are kept instead of
		 * recomputed.
		 */
		public boolean overwriteExistingFragments = true;
		
		/**
		 * For a directory "tpl" this picks tpl/template.html, else tpl/index.html even if that is
		 * missing too; exec then throws CountBookTemplateNotFoundException. Any other path is
		 * taken as the template file, and its parent becomes the directory.
		 */
		private void setTemplateDir(String tDir) {
			this.templateDir = new File(tDir);
			if (this.templateDir.isDirectory()) {
				this._templateFile = new File(this.templateDir, "template.html");
				if (!this._templateFile.exists()) {
					this._templateFile = new File(this.templateDir, "index.html");
				}
			} else {
				this._templateFile = this.templateDir;
				this.templateDir = this.templateDir.getParentFile();
			}
		}

		/**
		 * If oDir is an existing directory, the output becomes a new <UniqueID>.html inside it;
		 * otherwise oDir itself is the output file. A null fDir puts fragments beside the output
		 * file.
		 */
		public void setOutputDir(String oDir, String fDir) {
			outputFile = new File(oDir);
			if (outputFile.isDirectory()) {
				UniqueID++;
				outputFile = new File(outputFile, UniqueID + ".html");
			}
			if (fDir == null) {
				this._fragmentDir = outputFile.getParentFile();
			} else {
				this._fragmentDir = new File(fDir);
			}
		}

		public void setAll(String gcfInput, String templateDirOrFile, String outputDirOrFile, String fragmentDir, Properties otherInputParams) throws IOException {
			this.gcfInput = new File(gcfInput);
			setTemplateDir(templateDirOrFile);
			if (otherInputParams != null) {
				this.params.putAll(otherInputParams);
			}
			setOutputDir(outputDirOrFile, fragmentDir);
		}

		public void setParam(String key, String value) {
			params.put(key, value);
		}

		/**
		 * Each fragment gets its own options object over the shared params.
		 */
		public FragmentComputationOptions getFragmentConfigurationOptions(String fragmentID) {
			return new FragmentComputationOptions(fragmentID, this.params);
		}
		

	}

	public final CBRConfig config = new CBRConfig();

	/**
	 * Returns null when the input is missing, no file name parses, or the template needs no
	 * fragments. Throws when the template file is missing.
	 */
	public File exec() throws Exception {
		if (!config.gcfInput.exists()) {
			return null;
		}
		File rawDataDir = null;
		ArrayList<File> rawFiles = new ArrayList<File>();
		if (config.gcfInput.isFile()) {
			try {
				// throws if the name is not a raw data file name
				new RawTrafficDataFilename(config.gcfInput.getName());
				rawFiles.add(config.gcfInput);
				rawDataDir = config.gcfInput.getParentFile();
			} catch (Exception ex) {
			}
		} else {
			// listFiles returns null if the directory cannot be read, which leaves the list empty
			// and the result null.
			File[] fs = config.gcfInput.listFiles();
			if (fs != null) {
				rawDataDir = config.gcfInput;
				for (File rawFile : fs) {
					if (rawFile.isFile()) {
						try {
							new RawTrafficDataFilename(rawFile.getName());
							rawFiles.add(rawFile);
						} catch (Exception ex) {
						}
					}
				}
			}
		}
		if (rawFiles.size() == 0) {
			return null;
		}

		if (!config._templateFile.exists()) {
			throw new CountBookTemplateNotFoundException(config._templateFile.getParentFile().getName() + "/" + config._templateFile.getName());
		}

		/**
		 * Compiler service
		 */
		String[] gcFileNames = new String[rawFiles.size()];
		for (int i = 0; i < rawFiles.size(); i++) {
			gcFileNames[i] = rawFiles.get(i).getName();
		}
		List<String> templateBody = DataIO.loadFile(config._templateFile, false, true);
		InputFileSearch findTemplate = new InputFileSearchImpl(config.templateDir);
		// Fragment files are resolved under the output fragment directory, and lookups create the
		// per-fragment subdirectory.
		InputFileSearchWithFilename reportFragments = new InputFileSearchWithFilenameImpl(this.config.getOutputFragmentDir());

		GCFBookCompiler compiler = new GCFBookCompiler();
		GCFBookCompiledStructure compiledForm = compiler.parse(templateBody, gcFileNames, rawDataDir, reportFragments, findTemplate, config.params);

		/**
		 * for each raw data file, execute fragments in template file
		 */
		Set<String> fragmentIDsWeNeedToCompile = compiledForm.getReportFragments();
		// No fragments means nothing is written, not even the HTML file.
		if (fragmentIDsWeNeedToCompile.size() == 0) {
			return null;
		}
		for (File rawFile : rawFiles) {
			RawTrafficDataFilename rawFileName = new RawTrafficDataFilename(rawFile.getName());
			RawTrafficData rawdata = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, false);
			/**
			 * write header to fragment directory
			 */
			File headerFileTxt = reportFragments.getInputFile(rawFile.getName(), "gcfheader");
			RawTrafficDataFileTXTEncoder.writeHeader(headerFileTxt, rawFileName, rawdata.header);
			for (String fragmentID : fragmentIDsWeNeedToCompile) {
				File fragmentOutput = this.getFragmentFile(rawFile.getName(), fragmentID);
				if (shouldWriteFragment(fragmentOutput, config.overwriteExistingFragments)) {
					/**
					 * the fragment has to be computed, so the raw data is reloaded in full
					 */
					rawdata = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
					RawTrafficDataPlusFilename rtd = new RawTrafficDataPlusFilename(rawdata, rawFile);
					// The result is ignored; a null result leaves no file, since execFragment
					// deletes the old one first.
					execFragment(rtd, fragmentID, fragmentOutput);
				}
			}
		}
		// The header fragments exist only now, so the first file is loaded again for the tags
		// outside any include.
		compiledForm.context.setCurrentFileToFirst(true);
		compiledForm.print(config.outputHTMLFile());
		
		return config.outputHTMLFile();
	}

	/**
	 * Fragment "speed" and file "a.txt" give <fragmentDir>/speed/a.txt, the same layout
	 * InputFileSearchWithFilenameImpl uses.
	 */
	public File getFragmentFile(String fileName, String fragmentID) {
		return new File(new File(config.getOutputFragmentDir(), fragmentID), fileName);
	}

	public NumericReportData createNumericReportData(RawTrafficDataPlusFilename rtd, FragmentComputationOptions options) throws Exception {
		NumericReportID reportid = new NumericReportID(options.getFragmentID());
		return reportid.create(rtd.fileName, rtd.data, options);
	}

	/**
	 * Holds one fragment run's inputs and the text or numeric fields its type branch filled; the
	 * other branch's fields stay null.
	 */
	public class TBRExecResult {
		public final RawTrafficDataPlusFilename rtd;
		public final String fragmentID;
		public final ReportFragmentIDRegistry reportFragmentType;

		public TextReportID reportid;
		public TextReportData reportdataText;

		public FragmentComputationOptions fragmentComputationOptions;
		public NumericReportData reportdataNumeric;

		public ReportDisplayOptions opts;

		public TBRExecResult(String fragmentID, RawTrafficDataPlusFilename rtd) {
			this.rtd = rtd;
			this.fragmentID = fragmentID;
			this.reportFragmentType = ReportFragmentIDRegistry.getFromID(fragmentID);
		}
	}
	public TBRExecResult execFragment(RawTrafficDataPlusFilename rtd,
			String _fragmentID, File outputFile)
			throws Exception {

		TBRExecResult result = new TBRExecResult(_fragmentID, rtd);

		if (outputFile != null) {
			// Deleting first means a null or failed computation leaves no stale fragment from an
			// earlier run.
			outputFile.delete();
		}

		switch (result.reportFragmentType) {
			case text: {
				result.reportid = new TextReportID(result.fragmentID);
				FragmentComputationOptions fragmentComputationOptions = this.config.getFragmentConfigurationOptions(result.fragmentID);
				result.reportdataText = result.reportid.create(rtd, fragmentComputationOptions);
				if (result.reportdataText != null) {
					TextReportDataTXTEncoder fragmentencoder = new TextReportDataTXTEncoder();
					result.opts = new ReportDisplayOptions(null);
					if (outputFile != null) {
						// The fragment subdirectory may not exist yet when the file comes from
						// getFragmentFile.
						outputFile.getParentFile().mkdirs();
						fragmentencoder.encode(result.reportdataText, result.opts, outputFile);
					}
				} else {
					return null;
				}
				break;
			}
			case numeric: {
				result.fragmentComputationOptions = this.config.getFragmentConfigurationOptions(result.fragmentID);
				result.reportdataNumeric = this.createNumericReportData(rtd, result.fragmentComputationOptions);
				if (result.reportdataNumeric != null) {
					NumericReportDataTXTEncoder fragmentencoder = new NumericReportDataTXTEncoder();
					result.opts = new ReportDisplayOptions(null);
					if (outputFile != null) {
						outputFile.getParentFile().mkdirs();
						// The numeric encoder receives the computed data wrapped together with the
						// raw data it came from.
						fragmentencoder.encode(new NumericReportDataAndHeader(result.reportdataNumeric, rtd), result.opts, outputFile);
					}
				} else {
					return null;
				}
				break;
			}
			// Other types return null, and the old output file has already been deleted.
			default:
				return null;
		}
		return result;
	}

	/**
	 * With overwrite off, a 120-byte existing file returns false and is reused, while a missing or
	 * zero-length file returns true.
	 */
	private boolean shouldWriteFragment(File f, boolean overwriteExistingFragments) {
		if (overwriteExistingFragments) {
			return true;
		}
		if (!f.exists()) {
			return true;
		}
		if (f.length() == 0) {
			return true;
		}
		return (!f.exists());
	}

	class InputFileSearchWithFilenameImpl implements InputFileSearchWithFilename {

		private final File fragmentRoot;

		public InputFileSearchWithFilenameImpl(File outputDir) {
			this.fragmentRoot = outputDir;
		}

		/**
		 * Creates the report subdirectory as a side effect, so callers can write the returned file
		 * at once.
		 */
		public File getInputFile(String fileName, String reportID) throws Exception {
			File result = new File(new File(fragmentRoot, reportID), fileName);
			if (!result.getParentFile().exists()) {
				result.getParentFile().mkdirs();
			}
			return result;
		}
	}

	class InputFileSearchImpl implements InputFileSearch {

		private final File templateDir;

		public InputFileSearchImpl(File dir) {
			this.templateDir = dir;
		}

		/**
		 * Key "summary" resolves to <templateDir>/summary.html.
		 */
		public File getInputFile(String key) throws Exception {
			return new File(templateDir, key + ".html");
		}
	}

	/**
	 * Arguments 0 to 4 must be present: input, template, properties file, output and fragment
	 * directory. The properties file is loaded only if it exists.
	 */
	public static void main(String[] args) throws Exception {
		TrafficBookReporter reporter = new TrafficBookReporter();
		
		
		Properties otherContent = new Properties();
		File contentFile = null;
		if (args[2] != null) {
			contentFile = new File(args[2]);
			if (contentFile.exists()) {
				otherContent = DataIO.loadProperties(contentFile);
			}
		}
		
		try {
			String CSS_FILE = args[5];
			if (CSS_FILE != null) {
				otherContent.setProperty("css", CSS_FILE);
			}
		} catch (Exception ex) {
			// the css argument is optional
		}
		
		
		reporter.config.setAll(args[0], args[1], args[3], args[4], otherContent);
		reporter.exec();
	}
}
