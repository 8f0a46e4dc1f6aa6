/*
 * Reads route and region out of the addrs text, and both return null when addrs is null or the
 * marker is absent.
 */
package solvedex.gcfuri.drivers.duckwell;

public class DWSiteIreland extends DWSite {
	@Override
	public String getRoute() {
		if ( addrs == null ) return null;
		int pos1=addrs.indexOf(' ');
		// The route is the first word, so "N7 Naas Co. Kildare" gives "N7".
		if ( pos1>-1 ) return addrs.substring(0, pos1);
		return null;
	}

	@Override
	public String getRegion() {
		if ( addrs == null ) return null;
		int pos1=addrs.indexOf(" Co.");
		// pos1+1 skips the space before "Co.", so the same address gives "Co. Kildare".
		if ( pos1>-1 ) return addrs.substring(pos1+1).trim();
		return null;
	}
}
