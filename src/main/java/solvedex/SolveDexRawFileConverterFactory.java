package solvedex;

import java.util.Set;

public interface SolveDexRawFileConverterFactory {

	/**
	 * Each key returned here is a valid argument to newConverter and getInfo.
	 */
	public Set<String> getFormatKeys() ;
	
	/**
	 * Returns a new converter for each call, so callers may keep and configure it on its own.
	 */
	public SolveDexRawFileConverter newConverter(String formatKey) throws Exception ;
	
	/**
	 * only some will need to add some additional metadata 
	 */
	public SolveDexRawFileConverterInfo getInfo(String formatKey) throws Exception ;
	
	
}
