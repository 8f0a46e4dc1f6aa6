/*
 * Reads KML placemarks and turns each one whose extended data lists approach directions into an
 * Intersection. The Intersection is built from a station that has one channel per turn between
 * distinct directions. Placemarks with no approach data are skipped. load and loadPlacemarks let
 * errors from a bad placemark propagate, while isValid catches them.
 */
package solvedex.gcfuri.drivers.trafficserver;

import com.google.kml.KMLDecoder;
import com.google.kml.Placemark;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MultiIntersectionKMLFile {
   static public List<Intersection> load(File kmlFile) throws Exception {
      List<Placemark> kml = KMLDecoder.readPlacemarks(kmlFile);
      return loadPlacemarks(kml);
   }

   /**
    * Returns false both when createIntersection returns null and when it throws, for example on a
    * direction letter that ChannelDirEnum lacks.
    */
   static public boolean isValid(Placemark pm) {
      Intersection intersection = null;
      try {
         intersection = createIntersection(pm);
      } catch (Exception e) {
      }
      return intersection != null;
   }

   static public List<Intersection> loadPlacemarks(List<Placemark> kml) throws Exception {
      List<Intersection> result = new ArrayList<Intersection>();
      for (Placemark pm : kml) {
         Intersection tbd = createIntersection(pm);
         if (tbd != null) result.add(tbd);
      }
      return result;
   }

   // Builds one channel per approach/depart direction pair that differ
   static private Intersection createIntersection(Placemark pm) {
      String approachDirs = pm.extendedData.getDataItemValue("approach");
      String departDirs = pm.extendedData.getDataItemValue("depart");
      if (approachDirs == null || approachDirs.length() == 0) return null;
      // A missing or empty depart list means turns may depart toward any of the approach
      // directions.
      if (departDirs == null || departDirs.length() == 0) departDirs = approachDirs;
      RawTrafficDataStation station = new RawTrafficDataStation();
      // Spaces in the placemark name become hyphens in the station ID.
      station.SI.set(pm.name.replace(' ', '-'));
      station.SG.point.setLatLng(pm.point().coordinate.toLatLngHeight());
      int channelID = 0;
      HashSet<ChannelDirEnum> legs = new HashSet<ChannelDirEnum>();
      // Example: approach "NS" with no depart list pairs n-n, n-s, s-n and s-s. Only n→s and s→n
      // differ, giving channels 1 and 2. Each letter is lowercased before valueOf, so it must
      // match a lowercase enum constant; otherwise valueOf throws.
      for (char approachChar : approachDirs.toCharArray()) {
         for (char departChar : departDirs.toCharArray()) {
            ChannelDirEnum app = ChannelDirEnum.valueOf(Character.toString(approachChar).toLowerCase());
            ChannelDirEnum dep = ChannelDirEnum.valueOf(Character.toString(departChar).toLowerCase());
            if (app != dep) {
               ChannelData cd = station.addChannel(++channelID);
               cd.from.setDir(app);
               cd.to1.setDir(dep);
            }
            // Directions are collected even from same-direction pairs, and the set removes
            // duplicates, so each leg gets exactly one path name label.
            legs.add(app);
            legs.add(dep);
         }
      }
      for (ChannelDirEnum leg : legs) {
         station.SL.addDirectionLabel(leg, StationLabelElementField.pathname, leg.getDescription());
      }
      return new Intersection(station);
   }
}
