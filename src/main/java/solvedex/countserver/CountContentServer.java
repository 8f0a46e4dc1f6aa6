package solvedex.countserver;

/**
 * getting fairly silly with the separation of "content" and "app pages" 
 * the point of this is to send client javascript to a machine that can cope with the fact that 
 * we generate javascript on the fly from .tx/xml files   
 */
public class CountContentServer {

	
	
}
