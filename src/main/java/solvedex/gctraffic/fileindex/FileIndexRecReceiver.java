package solvedex.gctraffic.fileindex;

/** A receptor of file-index records. 
 * Return true if continue, or false if halt traversal.
 * Implementations may be a simple aggregator (counting), or compare
 * another receiver with records and then produce a difference information. 
 *
 */
public interface FileIndexRecReceiver
{
	/** Return true if continue, or false if halt traversal.
	 * Implementations may be a simple aggregator (counting), or compare
	 * another receiver with records and then produce a difference information. 
	 * @param rec
	 */
	public boolean doReceive (FileIndexRec rec) throws Exception;
	
}
