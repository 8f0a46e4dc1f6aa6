package solvedex.traffic.formats;

/**
 * The file part of a header, the F records:
 * FV SystemVersion, FE text (the file's encoding or exporter note), FU UnitsUsed, FX FileChanges,
 * FL TxtFileBodyDelimiters and FD, the time the file was made (ms since 1970, 0 when unset).
 */
public class RawTrafficDataHeaderFileDef {

	public final SystemVersion FV = new SystemVersion();
	public String FE;
	public final UnitsUsed FU = new UnitsUsed();
	public final FileChanges FX = new FileChanges(this);
	public final TxtFileBodyDelimiters FL = new TxtFileBodyDelimiters();
	public long FD;

	/**
	 * The record objects are final, so their values are copied in and this object keeps its own
	 * instances.
	 */
	public void copyFrom(RawTrafficDataHeaderFileDef other) {
		FV.copyFrom(other.FV);
		FE = other.FE;
		FU.copyFrom(other.FU);
		FL.copyFrom(other.FL);
		FX.copyFrom(other.FX);
		FD = other.FD;
	}

	public void clear() {
		FV.clear();
		FE = null;
		FU.clear();
		FX.clear();
		FL.clear();
		// 0 means the creation time is unset.
		FD = 0L;
	}
}
