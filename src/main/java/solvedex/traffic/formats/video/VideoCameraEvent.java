/*
 * Timed object that also carries a settable camera identifier.
 */
package solvedex.traffic.formats.video;

import solvedex.traffic.formats.TimedObject;

public interface VideoCameraEvent extends TimedObject{
	String getCameraID();
	void setCameraID(String v);	
}
