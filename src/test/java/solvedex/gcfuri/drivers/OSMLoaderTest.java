/*
 * Tests reading an OSM relation file and editing the result. A small XML file holds three nodes,
 * two ways, and a relation that lists way 11 before way 10. OSMLoader, made with a URL function
 * that returns null, parses the file into a relation whose ways are linked to their nodes. The
 * test checks member order, node counts and traffic-signal nodes, then removes a node and a way.
 */
package solvedex.gcfuri.drivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.osm.*;

class OSMLoaderTest {

	@TempDir
	Path dir;

	@Test
	void aRelationFileIsReadAndItsWaysLinkedToTheirNodes() throws Exception {
		File f = dir.resolve("relation.osm").toFile();
		Files.writeString(f.toPath(), "<?xml version='1.0' encoding='UTF-8'?>\n<osm version='0.6'>\n"
				+ " <node id='1' lat='-37.80' lon='144.90'><tag k='highway' v='traffic_signals'/></node>\n"
				+ " <node id='2' lat='-37.81' lon='144.91'/>\n"
				+ " <node id='3' lat='-37.82' lon='144.92'><tag k='highway' v='crossing'/></node>\n"
				+ " <way id='10'><nd ref='1'/><nd ref='2'/><nd ref='3'/></way>\n"
				+ " <way id='11'><nd ref='3'/><nd ref='2'/></way>\n"
				+ " <relation id='100'><member type='way' ref='11' role=''/><member type='way' ref='10' role=''/>"
				+ "<tag k='type' v='route'/></relation>\n</osm>\n");

		// The function given to createFrom returns null for any URL; the relation and its ways
		// come from the local file.
		OSMLoader.OSMRelationFull rel = OSMLoader.createFrom(url -> null).parseRelation(f);

		assertEquals(100, rel.relation.ID);
		// The parsed relation keeps the same File object as its source.
		assertSame(f, rel.relation.source);
		List<OSMWay> ways = rel.getWays();
		// Ways come back in member order, so way 11 is first even though it is written after way
		// 10.
		assertEquals(11, ways.get(0).ID);
		assertEquals(3, ways.get(1).getNumberOfNodes());
		// Only node 1 is tagged traffic_signals; node 3's crossing tag does not count.
		assertEquals(1, rel.getTrafficSignals().size());
		assertEquals(1, rel.getTrafficSignals().get(0).ID);

		// dropping node 2 leaves way 11 with one node, so that way goes; its member goes with removeWay
		OSMWay way10 = ways.get(1);
		assertEquals(1, rel.removeNode(2));
		// Way 10 goes from three nodes to two.
		assertEquals(2, way10.getNumberOfNodes());
		assertFalse(rel.ways.containsKey(11L));
		rel.removeWay(11);
		// Only way 10 is left among the ways.
		assertEquals(List.of(way10), rel.getWays());
	}
}
