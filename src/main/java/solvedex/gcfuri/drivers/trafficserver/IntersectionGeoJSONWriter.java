/*
 * Turns an Intersection's turn movements into GeoJSON LineString features, written to a file,
 * returned as a string, or sent to a caller's writer. Each turn becomes one feature keyed by its
 * numeric code, carrying its path plus approach, depart and channel ID properties. If addCentroid
 * is set before writing, a point feature keyed by the intersection ID is written first. The static
 * toTurnPath renders a single turn with no collection around it.
 */
package solvedex.gcfuri.drivers.trafficserver;

import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.GeoJSONWriter;

import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

public class IntersectionGeoJSONWriter {
   private final Intersection intersection;
   public IntersectionGeoJSONWriter(Intersection intersection) {
      this.intersection = intersection;
   }

   static public IntersectionGeoJSONWriter create(Intersection intersection) {
      return new IntersectionGeoJSONWriter(intersection);
   }

   static public class IntersectionGeoJSONWriterOptions {
      public boolean addCentroid = false;
   }

   public final IntersectionGeoJSONWriterOptions options = new IntersectionGeoJSONWriterOptions();

   /**
    * Returns this so the setter can be chained after create().
    */
   public IntersectionGeoJSONWriter setAddCentroid(boolean value) {
      options.addCentroid = value;
      return this;
   }

   public void storeTurnPaths(File f) throws Exception {
      GeoJSONWriter writer = GeoJSONWriter.initAsFeatureCollection(f);
      try {
         toTurnPaths(writer);
      } finally {
         writer.close();
      }
   }

   /**
    * The buffer is read only after the writer is closed in finally, so the finished feature
    * collection is returned.
    */
   public String toTurnPaths() throws Exception {
      ByteArrayOutputStream boos = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(boos);
      GeoJSONWriter writer = GeoJSONWriter.initAsFeatureCollection(pw);
      try {
         toTurnPaths(writer);
      } finally {
         writer.close();
      }
      return boos.toString();
   }

   /**
    * Writes a bare feature with no FeatureCollection wrapper. Closing the PrintWriter flushes its
    * buffer before the bytes are read.
    */
   static public String toTurnPath(Intersection.TurnByDir turn) throws Exception {
      ByteArrayOutputStream boos = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(boos);
      try {
         TurnGeoJsonObject o = toTurnGeoJsonObject(turn);
         GeoJSONWriter.writeFeature(pw, o.ID, o.ls, o.properties);
      } finally {
         pw.close();
      }
      return boos.toString();
   }

   public void toTurnPaths(GeoJSONWriter writer) throws Exception {
      // The centroid comes from the intersection's turn geometry, and its feature has null
      // properties.
      if (options.addCentroid) {
         LatLongCoordinate centroid = intersection.getGeometry().getCentroidOfTurns();
         writer.writeFeature(intersection.getID(),
               new GeoJSONParser.Point(centroid.getLatitude(), centroid.getLongitude()), null);
      }
      for (Intersection.TurnByDir turn : intersection.getTurnByDirections()) {
         TurnGeoJsonObject o = toTurnGeoJsonObject(turn);
         writer.writeFeature(o.ID, o.ls, o.properties);
      }

   }

   static public class TurnGeoJsonObject {
      final GeoJSONParser.LineString ls = new GeoJSONParser.LineString();
      final HashMap<String, Object> properties = new HashMap<String, Object>();
      String ID;
   }

   static private TurnGeoJsonObject toTurnGeoJsonObject(Intersection.TurnByDir turn) {
      TurnGeoJsonObject o = new TurnGeoJsonObject();
      // The turn code becomes the feature ID, and the channel ID is stored as a string property.
      o.ID = Integer.toString(turn.getCode());
      for (LatLongCoordinate c : turn.getPath()) {
         // Positions are stored longitude first, following GeoJSON's coordinate order.
         o.ls.coordinates.add(new double[]{c.getLongitude(), c.getLatitude()});
      }
      o.properties.put("approach", turn.approach.name());
      o.properties.put("depart", turn.depart.name());
      o.properties.put("channelid", Integer.toString(turn.getChannelID()));
      return o;
   }

}
