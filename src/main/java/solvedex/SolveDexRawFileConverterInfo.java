package solvedex;

/**
 * optional populated information about converter ... 
 */
public class SolveDexRawFileConverterInfo {

	/**
	 * These fields are left null unless a converter fills them in.
	 */
	public String version ;
	public String description ;
	public String manufacturer ;
	
	/**
	 * true if produces count data, false if speed and count (false is default)
	 */
	public boolean count_Or_GeoLoc ;
	
	/**
	 * true if can write a single file, false if needs to be zipped (false is default) 
	 */
	public boolean outputSingle_Or_Zipped ;
	
	
	
}
