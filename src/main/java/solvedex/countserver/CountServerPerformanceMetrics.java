package solvedex.countserver;

/**
 * base details that we want to render for admin of the count server
 */
public class CountServerPerformanceMetrics {

	/**
	 * can report on when the server was started
	 */
	public final long startTime = System.currentTimeMillis() ;
	
	/**
	 * describes current metrics of generation of the list of listings (and other counts
	 * of interest) 
	 */
	public class IndexingOperation {
		
		/**
		 * time of system start of when started all indexing
		 */
		public long time ;
		/**
		 * milliseconds the run took
		 */
		public long duration ;
		/**
		 * total number of gcf files were found
		 */
		public int totalGCF  ;
	}
	
	/**
	 * report on the stats of the entire server
	 */
	public final IndexingOperation lastIndexed = new IndexingOperation() ;

	
}
