package solvedex.gcf.export.single;

import solvedex.formats.reports.numeric.channel_motorized_time;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.OutputFileInUseException;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.function.Predicate;

public abstract class SingleFileExport implements FileExportInfo {

	@Override
	public final boolean isSingleOrMulti() { return true; }

	private boolean useMetricOrUSC;
	protected boolean useMetricUnits() { return useMetricOrUSC; }

	@SuppressWarnings("javadoc")
	@Override public final String toString() { return getDescription() + " (" + getExt().toUpperCase() + ")"; }

	/**
	 * Check to see if the given file there are reasons why you can't export.
	 * @param data
	 * @param imputedHeader
	 * @return <code>null</code> if fine, <code>CannotExportData</code> if file doesn't have necessary data, or fails validation.
	 */
	public CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) { return null; }
	
	public static CannotExportData createCannotExportData(String message, Object context) {
		return new CannotExportData(message, context);
	}
	
	public static final void throwCannotExport(String message, Object context) throws CannotExportData {
		throw createCannotExportData(message, context);
	}
	
	/**
	 * Prepare to export.
	 *
	 * @param userParam
	 * @param data
	 * @param imputedHeader
	 * @return whether initialization succeeded.
	 * @throws Exception
	 */
	protected abstract boolean init(
			String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception;

	/**
	 * @param data
	 * @param imputedHeader
	 * @param toDir
	 * @return the file that was exported to.
	 * @throws Exception
	 */
	protected abstract File doExport(
			RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception;

	/**
	 * Prepare to export then do actual export
	 * @param userParam
	 * @param useMetricOrUSC
	 * @param data
	 * @param imputedHeader
	 * @param toDir
	 * @return the file that was exported to.
	 * @throws Exception
	 */
	public final File export(
			String userParam, boolean useMetricOrUSC,
			RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		// Stored before init so subclasses can read the unit choice while parsing options.
		this.useMetricOrUSC = useMetricOrUSC;
		
		// The result of init is ignored; export proceeds whatever init returns, and only an
		// exception stops it.
		init(userParam, data, imputedHeader);

		return doExport(data, imputedHeader, toDir);
	}
	
	public static File newFile(File toDir, String fileName) throws OutputFileInUseException {
		final File toFile = new File(toDir, fileName);
		// An existing output file is replaced; when it cannot be deleted, usually because another
		// program has it open, OutputFileInUseException is raised instead.
		if (toFile.exists() && !toFile.delete())
			throw new OutputFileInUseException(toFile);
		
		return toFile;
	}
	
	/** Some files only have vehicles--no tallies.
	 * We need to convert vehicles to tallies to use some
	 * of the exports. Do that here. */
	protected static boolean validateVehiclesToTallies(RawTrafficDataPlusFilename file) {
		// Rebuilding runs only when there are no tallies but at least one vehicle record, hourly when
		// the header asks for it and 15-minute otherwise; a failure is swallowed and reported as
		// false, leaving the file with no tallies.
		if (file.data.numberOfTallies() == 0 && file.data.numberOfObservations() > 0)
			try {
				TallyDurationEnum TD = file.data.header.T.TD == TallyDurationEnum.hr ? TallyDurationEnum.hr : TallyDurationEnum.m15;
				channel_motorized_time.createRebuildHourlyOperator().operate(file.data, TD, true);
				return true;
			} catch (Exception e) {}
		return false;
	}
	
	/**
	 * @see #canExport(RawTrafficDataPlusFilename, RawTrafficDataHeader)
	 */
	public static class CannotExportData extends Exception {
		private static final long serialVersionUID = 1L;
		
		/** appended to the message when not null */
		public final Object context;

		private CannotExportData(String message, Object context) {
			super(message);
			this.context = context;
		}
		
		@Override
		public String getMessage() {
			final StringBuilder result = new StringBuilder();
			if (super.getMessage() != null)
				result.append(super.getMessage());
			if (context != null) {
				if (result.length() > 0)
					result.append(": ");
				result.append(context.toString());
			}
			// Returns null rather than an empty string when there is neither a message nor a
			// context.
			return result.length() > 0 ? result.toString() : null;
		}
		
	}
	
	public Predicate<VehicleRec> vehicleFilter;
	public Predicate<VehicleTallyRec> tallyFilter;
}
