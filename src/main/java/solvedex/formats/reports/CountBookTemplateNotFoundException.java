package solvedex.formats.reports;

/**
 * A Template was requested but is not found
 */
public class CountBookTemplateNotFoundException extends Exception{

	private static final long serialVersionUID = 1L;

	public CountBookTemplateNotFoundException(String name){
		// The name of the missing template becomes the exception message.
		super(name);
	}
	
}
