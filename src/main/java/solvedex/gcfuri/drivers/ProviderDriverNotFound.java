package solvedex.gcfuri.drivers;

import solvedex.gcfuri.protocol.AbstractDomain;

/**  
 * A global exception thrown when provider driver not found in config
 *
 */
public class ProviderDriverNotFound extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public final AbstractDomain config;
	
	public ProviderDriverNotFound(AbstractDomain config) {
		// This needs a non-null config, because the message reads its id.
		super("Provider not found: "+config.getId()+". Try upgrading your browser");
		this.config = config;
	}

}
