/*
 * Collects stations from a calendar page line by line: a trimmed line that is a list-item link
 * yields a DWSite with its id taken from the link text.
 */
package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.apputils.CopyUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrapeCalendarStations implements CopyUtils.OnReadLine{
	public List<DWSite> stations=new ArrayList<DWSite>();
	private final DWSiteFactory factory;
	
	protected ScrapeCalendarStations(DWSiteFactory f){
		this.factory=f;
	}
	
	@Override
	public boolean receive(int lineNumber, String line) {
		line=line.trim();
		if(line.startsWith("<li><a href=\"")&&line.endsWith("</a></li>")){
			DWSite site=factory.create();
			
			int pos1=line.indexOf('>',12);//skip past the "<li><a href=" prefix
			if(pos1>-1){
				int pos2=line.indexOf('<',pos1+1);
				
				// For example, `<li><a href="x?cosit=12">Main St</a></li>` gives the id "Main St".
				site.siteId=line.substring(pos1+1,pos2);
				
				//check for cosit attribute
				pos1=line.indexOf("cosit=");
				// A line without "cosit=" is dropped; with it, the value runs up to the closing
				// quote, "12" in that example.
				if(pos1>-1){
					pos2=line.indexOf("\">",pos1);
					site.cosit=line.substring(pos1+6,pos2);
					
					stations.add(site);
				}
			}
		}
		return true;
	}
}
