/*
 * Holds one counter site and turns it into a GeoJSON point feature whose id and group are both cut
 * out of nom. It also keeps a list of photos that can be written into a station coverage calendar.
 */
package solvedex.gcfuri.drivers.ecocounter;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class EcoCounterStation
{
	public final double[] latlng = new double[2];

	public void setCoverage(StationCoverageCalendarData result)
	{
		for (ECPhoto ph : photo)
		{
			ph.addToCoverageCalendar(result);
		}
	}
	
	public GeoJSONFeature toFeature()
	{
		GeoJSONFeature result = new GeoJSONFeature();
		result.geometry = new GeoJSONParser.Point(latlng[0], latlng[1]);
		result.id = getStationID();
		result.setProperty("group", getCountry());
		result.setProperty("description", nom);
		return result;
	}
	
	public String getCountry()
	{
		// Takes the text between the last '(' and the last ')': for "Alta_2 (NO)" the positions
		// are 7 and 10, giving "NO".
		int pos1 = nom.lastIndexOf('(');
		int pos2 = nom.lastIndexOf(')');
		return nom.substring(pos1 + 1, pos2);
	}

	public String getStationID()
	{
		int pos1 = nom.lastIndexOf('(');
		// Drops the '(' and the one character before it, so for "Alta_2 (NO)" substring(0, 6)
		// gives "Alta_2"; a nom without '(' makes the end index negative and throws.
		return nom.substring(0, pos1 - 1);
	}
		
	
	String debut = "01/01/2013";
	int formule_site;
	String idPdc = "100021443";
	String nom = "Alta_2 (NO)";
	String pays = "fr";

	public List<ECPhoto> photo = new ArrayList<>();
	
	static class ECPhoto
	{
		public String lien;
		
		public long getTime()
		{
			return 0;
		}
		
		public void addToCoverageCalendar(StationCoverageCalendarData result)
		{
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(getTime());
			String mime = "image/jpeg";
			result.getOrCreateDay(gc.getTimeInMillis())
			.addContentFile(lien, "ecocounter.jpg", -1, mime, "Counter Image")
			.setExtras(gc.get(GregorianCalendar.HOUR_OF_DAY), -1, -1, null, null);
		}
	}
}
