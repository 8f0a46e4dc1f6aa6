/*
 * Checked exception that adds nothing beyond what Exception provides.
 */
package solvedex.gcfuri.get;

public class StopFetchingException extends Exception
{
	private static final long serialVersionUID = 1L;
	
}
