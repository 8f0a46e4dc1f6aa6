/*
 * Describes one recorded video file as a timeframe, with the file name kept in the inherited label
 * and a camera ID and byte length held alongside. The File constructor takes name and size from
 * the file itself, while set fills the camera ID and the timeframe from a start time plus a
 * duration.
 */
package solvedex.traffic.formats.video;

import solvedex.traffic.formats.Timeframe;

import java.io.File;

public class VideoCameraFileInformation extends Timeframe implements VideoCameraEvent{
	public VideoCameraFileInformation(String fileName){
		super();
		this.label=fileName;
	}	
	public VideoCameraFileInformation(File f){
		this(f.getName());
		setLength(f.length());
	}
	@Override
	public final String toString(){
		return label;
	}
	public final String getName(){
		return label;
	}
	private String cameraID;
	/**
	 * A value of -1 means no length was given; the name-only constructor leaves it at that value.
	 */
	private long lengthBytes=-1;
	public void setLength(long value){
		this.lengthBytes=value;
	}
	public final void set(String cameraID,long startTime,long durationMSecs){
		this.cameraID=cameraID;
		// End time is start plus duration; for example, start 1000 and duration 500 give an end of
		// 1500.
		this.set(startTime, startTime+durationMSecs);
	}	
	/**
	 * file length in bytes
	 * or -1 if not specified
	 */	
	public long length() {
		return this.lengthBytes;
	}
	public final long getLength(){
		return length();
	}
	/**
	 * camera ID
	 */
	@Override
	public String getCameraID() {
		return this.cameraID;
	}
	@Override
	public final void setCameraID(String value) {
		this.cameraID=value;
	}
}
