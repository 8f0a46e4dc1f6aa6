/*
 * Builds an Intersection from a KML file whose placemarks each describe one turn: the placemark
 * name holds an integer turn code, and its line string holds the turn's waypoints. load reads the
 * placemarks, and loadPlacemarks converts each one into a TurnWithWayPoints. It then builds the
 * Intersection from all the turns, attaches each path to the geometry, and sets the coordinate to
 * the centroid of the turns. isValid runs the same per-placemark conversion as a check and turns
 * any exception into false.
 */
package solvedex.gcfuri.drivers.trafficserver;

import com.google.kml.KMLDecoder;
import com.google.kml.LineString;
import com.google.kml.Placemark;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleIntersectionKMLFile {

	public static Intersection load(File kmlFile) throws Exception {
		
		List<Placemark> kml = KMLDecoder.readPlacemarks(kmlFile);
		
		Intersection result = loadPlacemarks(kml);
		
		String id = getStationID(kmlFile.getName());
		result.setID(id);
		
		return(result);
	}
	
	/**
	 * The ID is the file name with its last four characters removed, so "1234.kml" gives "1234".
	 */
	public static String getStationID(String kmlFilename) {
		return(kmlFilename.substring(0, kmlFilename.length()-4));
	}
	
	public static boolean isValid(Placemark pm) {

		TurnWithWayPoints twwp = null;
		
		// Any parse or cast failure during the conversion makes the placemark invalid instead of
		// propagating.
		try {
			twwp = createTurnWithWayPoints(pm);
		} catch(Exception e) {
			return(false);
		}
		
		if (twwp == null) {
			return(false);
		}
		
		return(twwp.isValid());
	}
	
	public static Intersection loadPlacemarks(List<Placemark> kml) throws Exception {
		
		List<TurnWithWayPoints> turnsWithWaypoints = new ArrayList<TurnWithWayPoints>();
		
		for (Placemark pm : kml) {
			TurnWithWayPoints tbd = createTurnWithWayPoints(pm);
			turnsWithWaypoints.add(tbd);
		}
			
		List<Intersection.TurnByDir> turns = new ArrayList<Intersection.TurnByDir>();
		for (TurnWithWayPoints twwp : turnsWithWaypoints) {
			turns.add(twwp.tbd);
		}
		
		Intersection result = new Intersection(turns);
		// Paths can only be attached once the Intersection exists. The centroid is taken after
		// every path is attached.
		for (TurnWithWayPoints twwp : turnsWithWaypoints) {
			result.getGeometry().setTurnPath(twwp.tbd, twwp.turnPath);
		}
			
		result.setCoordinate(result.getGeometry().getCentroidOfTurns());

		return(result);
	}

	private static TurnWithWayPoints createTurnWithWayPoints(Placemark pm) {
		TurnWithWayPoints result = new TurnWithWayPoints();

		// A non-numeric name throws NumberFormatException, and an object that is not a LineString
		// throws ClassCastException; loadPlacemarks lets both escape.
		int code = Integer.parseInt(pm.name);
		result.tbd = Intersection.TurnByDir.fromCode(code);
		
		LineString ls = (LineString)pm.object;
		// lat and lon are read as parallel arrays. Waypoints whose coordinate is not set are
		// dropped, so turnPath can be shorter than the line string.
		for (int wp = 0; wp < ls.lat.length; wp++) {
			LatLongCoordinate wpLL = new LatLongCoordinate(ls.lat[wp], ls.lon[wp]);
			if (wpLL.isSet()) {
				result.turnPath.add(wpLL);
			}
		}
		return result;
	}

	static class TurnWithWayPoints {
		Intersection.TurnByDir tbd;
		List<LatLongCoordinate> turnPath = new ArrayList<LatLongCoordinate>();

		/**
		 * A turn counts as valid only if it has a decoded code, defined approach and departure
		 * directions, and at least two waypoints.
		 */
		private boolean isValid() {
			if (tbd == null) {
				return(false);
			}
			if (tbd.approach == ChannelDirEnum.undefined) {
				return(false);
			}
			if (tbd.depart == ChannelDirEnum.undefined) {
				return(false);
			}
			if (!(turnPath.size() >= 2)) {
				return(false);
			}
			return(true);
		}
	}
	
}
