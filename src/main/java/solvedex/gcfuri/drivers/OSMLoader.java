/*
 * Downloads OpenStreetMap data through an OSMDownloader and parses the files into in-memory
 * relations and ways. The factories differ only in how files are fetched: a new loader with a user
 * agent, a given loader writing into a temp directory, or a plain function from string to file.
 * Fetch methods return null when no file arrives, and otherwise parse it with OSMFileDecoder into
 * an OSMRelationFull. That collector gathers ways, nodes and at most one relation, then complete
 * links each way's node references to the node objects. OSMRelationFull also supports removing
 * ways and nodes, and listing traffic signals and member ways.
 */
package solvedex.gcfuri.drivers;

import com.vaultagemedia.apputils.LatLngPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.osm.OSMBounds;
import org.osm.OSMDownloader;
import org.osm.OSMFileDecoder;
import org.osm.OSMNode;
import org.osm.OSMRecord;
import org.osm.OSMRelation;
import org.osm.OSMWay;
import org.osm.OSM_WKHighwayEnum;

public class OSMLoader {
	
	private OSMDownloader osmDownloader;
	
	/**
	 * Builds a fresh page loader carrying the user agent, then delegates to the loader-based
	 * factory.
	 */
	public static OSMLoader createFrom(File tempDir, int timeoutSeconds, String userAgent) {
		final SimpleWebPageLoader sl = new SimpleWebPageLoader();
		sl.options.addUserAgent = userAgent;
		
		return createFrom(tempDir, timeoutSeconds, sl);
	}
	
	public static OSMLoader createFrom(Function<String, File> getter) {
		final AsBiFunction biFunction = new AsBiFunction();
		biFunction.getter = getter;
		
		final OSMLoader result = new OSMLoader();
		result.osmDownloader = new OSMDownloader(biFunction);
		
		
		return result;
	}
	
	/**
	 * Adapts a one-argument getter to the BiFunction that OSMDownloader takes. The second string
	 * is ignored.
	 */
	static class AsBiFunction implements BiFunction<String, String, File> {
		Function<String, File> getter;

		@Override
		public File apply(String t, String u) {
				return getter.apply(t);
		}
		
	}
	
	public static OSMLoader createFrom(File tempDir, int timeoutSeconds, SimpleWebPageLoader sl) {
		final OSMLoader result = new OSMLoader();
		
		// Files are fetched into tempDir with the given timeout.
		result.osmDownloader =  new OSMDownloader(sl.newFileGetter(tempDir,timeoutSeconds));
		
		return result;
	}
	
	public File getMap(double[] originLatLng, double meters) {
		final OSMBounds bounds = new OSMBounds();
		// Index 0 is latitude and index 1 is longitude; meters sets the extent of the bounding box
		// around that point.
		bounds.setFrom(new LatLngPoint(originLatLng[0], originLatLng[1]), meters);
		return osmDownloader.getMap(bounds);
	}
	
	public OSMRelationFull getRelation(long relID) throws Exception {
		
		final File f = osmDownloader.getRelation(relID);
		if(f == null)
			return null;
		
		return parseRelation(f);
	}
	
	public OSMRelationFull parseRelation(File f) throws Exception {
		// A missing file gives null rather than an exception.
		if( ! f.exists())
			return null;
		final OSMRelationFull callback = new OSMRelationFull();
		
		OSMFileDecoder decoder = new OSMFileDecoder();

		decoder.parse(f, callback);
		
		// complete must follow parse so that ways hold their node objects; it throws if a
		// referenced node was not in the file.
		callback.complete();
		
		callback.relation.source = f;

		return callback;
		
	}
	
	public OSMWay getWay(long wayID) throws Exception {
		final File f = osmDownloader.getWay(wayID);
		if(f == null)
			return null;
		return parseOSMWay(f);
	}
	
	/** Parse and return the first way */
	public OSMWay parseOSMWay(File f) throws Exception {
		if( ! f.exists())
			return null;
		final OSMRelationFull callback = new OSMRelationFull();
		
		OSMFileDecoder decoder = new OSMFileDecoder();

		decoder.parse(f, callback);
		
		callback.complete();
		
		if(callback.ways.size() == 0) {
			return null;
		}
		
		// HashMap order is unspecified, so with several ways in the file this is not necessarily
		// the first one written.
		final OSMWay result = callback.ways.values().iterator().next();
		result.source = f;
		
		return result;
	}

	public static class OSMRelationFull implements Predicate<OSMRecord> {
		public OSMRelation relation;
		public final Map<Long, OSMWay> ways = new HashMap<Long, OSMWay>();
		public final Map<Long, OSMNode> nodes = new HashMap<Long, OSMNode>();
		@Override
		public boolean test(OSMRecord rec) {
			if(rec instanceof OSMWay) {
				this.ways.put(rec.ID, (OSMWay)rec);
			} else if(rec instanceof OSMNode) {
				this.nodes.put(rec.ID, (OSMNode)rec);
			} else if(rec instanceof OSMRelation) {
				if(this.relation != null) {
					throw new RuntimeException("Already has one relation " + this.relation.ID+ " vs " + rec.ID);
				}
				this.relation = (OSMRelation)rec;
			}
			
			return true;
		}
		
		public boolean removeWay(long wayID) {

			// The return value reports whether the way was loaded; the relation's member entry is
			// removed either way.
			OSMWay oldWay = this.ways.remove(wayID);
			this.relation.removeMember("way", wayID);
			return oldWay != null;
		}
		/** Return number of ways deleted */
		public int removeNode(long nodeID) {
			// 1) filter out ways with nodeID
			// 2) filter out nodeid
			// if way has less than 2 nodes, then delete it
			
			List<OSMWay> _ways = new ArrayList<OSMWay>();
			// Affected ways are collected first and edited afterwards, so the map is not changed
			// while it is being iterated.
			for(OSMWay w : this.ways.values()) {
				if(w.contains(nodeID)) {
					_ways.add(w);
				}
			}
			for(OSMWay w : _ways) {
				w.removeNode(nodeID);
			}
			
			// 3) delete ways with <2 nodes
			int countRemovals=0;
			for(OSMWay w : _ways) {
				// For example, a way with nodes a and b loses a, keeps one node, and is dropped
				// from both the map and the relation, counting 1.
				if(w.getNumberOfNodes()<2) {
					ways.remove(w.ID);
					if(this.relation != null)
						this.relation.removeMember("way", w.ID);
					
					countRemovals++;
				}
			}
			
			// 4) remove node
			this.nodes.remove(nodeID);
			
			return countRemovals;
		}
		
		private void throwMissing(String type, long index) {
			throw new RuntimeException("Missing "+type+" " + index);
		}
		
		public void complete() {
			for(OSMWay way : this.ways.values()) {
				// Only ways with no nodes yet are filled, so a second call does not add nodes
				// twice.
				if(way.getNumberOfNodes() == 0) {
					for(Long ref : way.refs()) {
						OSMNode node = this.nodes.get(ref);
						if(node == null) {
							throwMissing("node", ref);
						}
						way.addNode(node);;
					}
				}
			}
			
		}
		
		public List<OSMNode> getTrafficSignals(){
			final List<OSMNode> result = new ArrayList<OSMNode>();
			
			for( OSMNode n : this.nodes.values()) { 
				if(n.getWKHighwayType() == OSM_WKHighwayEnum.traffic_signals) {
					result.add(n);
				}
			}
			return result;
		}
		
		
		public List<OSMWay> getWays() {
			ArrayList<OSMWay> result = new ArrayList<OSMWay>();
			// Results follow the relation's member order, and a member way that was not loaded
			// throws.
			for(OSMRelation.OSMRelationMember m : this.relation) {
				if(m.type.equals("way")) {
					final OSMWay w = this.ways.get(m.ref);
					if(w == null)
						throwMissing("way", m.ref);
					
					result.add(w);
				}
			}
			return result;
		}
		
		@Override
		public String toString() {
			// Shows the relation ID and the number of its way members.
			return this.relation.ID+", "+ getWays().size() + " ways";
		}
	}
}
