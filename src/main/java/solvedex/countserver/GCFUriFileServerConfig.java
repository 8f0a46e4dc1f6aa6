/*
 * Reads count-server settings from a Properties object and owns the controller built from them.
 * The first constructor builds a GCFUriFileServerControllerImpl from the data directory, external
 * info store, project ID, URI property string and cache duration. The second constructor accepts a
 * prebuilt controller. The remaining getters each return a single property.
 */
package solvedex.countserver;

import solvedex.countserver.spi.CSController;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.Properties;

public class GCFUriFileServerConfig {
	/**
	 * Configuration properties for the generic server
	 */
	private final Properties serverProps;
	
	protected final GCFUriFileServerControllerImpl controller;
	
	protected final String addURIProperty;
	
	protected GCFUriFileServerConfig(Properties props, String projectID, String addURIProperty) {
		// serverProps must be assigned before the controller is built, because the getters passed
		// to it read from serverProps.
		this.serverProps = props;
		this.addURIProperty = addURIProperty;
		
		controller = new GCFUriFileServerControllerImpl(
			getFileSystemDataDir(),
			getNumericReportsExternalInfoStore(),
			projectID, addURIProperty,
			cacheDuration());
	}
	
	protected GCFUriFileServerConfig(Properties props, GCFUriFileServerControllerImpl cont, String addURIProperty) {
		this.serverProps = props;
		this.addURIProperty = addURIProperty;
		
		controller = cont;
	}

	
	public CSController getController() {
		return controller;
	}
	
	public final File getDataDir() {
		return controller.cacheController.getDataDir();
	}
	
	public String getFileSystemDataDir() {
		return serverProps.getProperty("countserver.filesystem.datadir");
	}
	
	private String getNumericReportsExternalInfoStore() {
		return serverProps.getProperty("countserver.numericreports.externalinfo");
	}
	
	/**
	 * An absent property gives RawFmtUtils.MSEC_IN_DAY. A non-numeric value makes Long.parseLong
	 * throw NumberFormatException out of the first constructor.
	 */
	private long cacheDuration() {
		String cacheduration = serverProps.getProperty("countserver.filesystem.cacheduration");
		if (cacheduration != null)
			return Long.parseLong(cacheduration);
		return RawFmtUtils.MSEC_IN_DAY;
	}
	
	public String getFactoryClassName() {
		return serverProps.getProperty("countserver.factory");
	}
	
	public String getFactoryInit() {
		return serverProps.getProperty("countserver.factory.init");
	}
	
	public String getAccessControlAllowOrigin() {
		return serverProps.getProperty("countserver.access-control-allow-origin");
	}
}
