/*
 * Checks that a file added to a camera by name, size, start and duration takes the camera's ID and
 * ends at start plus duration (1000 + 500 = 1500). A file object added directly keeps a null
 * camera ID and a length of -1.
 */
package solvedex.traffic.formats.video;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VideoCameraInformationTest {

	@Test
	void filesAddedToACameraCarryItsIDAndTimes() {
		VideoCameraInformation camera = new VideoCameraInformation("cam1");
		VideoCameraFileInformation file = camera.add("clip1.mp4", 2048, 1000, 500);
		assertEquals("cam1", file.getCameraID());
		assertEquals(1000, file.getStartTime());
		assertEquals(1500, file.getEndTime());
		assertEquals(2048, file.getLength());
		assertEquals("clip1.mp4", camera.getFile(0).getName());

		VideoCameraFileInformation other = new VideoCameraFileInformation("clip2.mp4");
		camera.add(other);
		assertEquals(-1, other.length(), "length not given");
		assertEquals(null, other.getCameraID(), "added as it is");
	}
}
