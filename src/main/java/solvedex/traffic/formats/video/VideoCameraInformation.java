/*
 * Holds one camera's ID, description, position and view angles, plus an ordered list of its
 * recorded files. The four-argument add builds a file entry stamped with this camera's ID and
 * appends it. The single-argument add appends a file as given, without touching its camera ID.
 * Files come back in insertion order, either through fileIterator or by index.
 */
package solvedex.traffic.formats.video;

import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;

public class VideoCameraInformation implements CoordinateObject,IdDesc{
	private final ArrayList<VideoCameraFileInformation> files=new ArrayList<>();
	private final LatLongCoordinate coord=new LatLongCoordinate();
	private final String id;
	private String description;

	public VideoCameraInformation(String id){
		this.id=id;
	}
	@Override
	public String getId(){
		return this.id;
	}
	public void setDescription(String value){
		this.description=value;
	}
	@Override
	public String getDescription() {
		return description;
	}
	@Override
	public LatLongCoordinate getCoordinate() {
		// Returns the held coordinate object itself, so callers set the camera position by
		// changing it in place.
		return this.coord;
	}
	public int facingDegrees(){
		// Facing is read from the coordinate's direction rather than from a field of its own.
		return this.coord.directionDegrees();
	}
	public final CoordinateAngle FOV=new CoordinateAngle(0.0);		
	public final CoordinateAngle tilt=new CoordinateAngle(0.0);
	public final CoordinateAngle roll=new CoordinateAngle(0.0);
	public VideoCameraFileInformation add(String fileName,long lengthBytes,long startTime,long durationMSecs){		
		VideoCameraFileInformation result=new VideoCameraFileInformation(fileName);
		result.setLength(lengthBytes);
		result.set(getId(),startTime,durationMSecs);
		add(result);
		return result;
	}

	public void add(VideoCameraFileInformation f) {
		this.files.add(f);
	}
	public Iterable<VideoCameraFileInformation> fileIterator(){
		return this.files;
	}
	public VideoCameraFileInformation getFile(int index){
		// Throws IndexOutOfBoundsException for any index outside 0 to file count minus one.
		return this.files.get(index);
	}
}
