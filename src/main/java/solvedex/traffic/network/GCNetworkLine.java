/*
 * Abstract network line defined by an origin point, a destination point and vertex coordinates
 * read by index. Gradients come from ComputeGradient, either between the endpoints or between
 * chosen vertices. The line's own coordinate is the midpoint of its endpoints, and moving the line
 * moves both endpoint objects. setFrom copies the base fields and then cardinality, sequence and
 * length.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.math.ComputeGradient;

/**
 * geographic network object with
 * lines, as <code>LatLongCoordinate</code>
 */
public abstract class GCNetworkLine extends GCNetworkObjectImpl
	implements Iterable<LatLongCoordinate> {
	public abstract GCNetworkPoint getOrigin();
	/**
	 * Origin Point identifier
	 */
	public long getOriginPointID() { return this.getOrigin().ID; }
	/**
	 * direction of this line
	 */
	public abstract ChannelDirEnum getDirection();
	public abstract GCNetworkPoint getDestination();
	public abstract int getNumberOfPoints();
	public abstract LatLongCoordinate getPointCoordinate(int pointID);
	private boolean cardinality;
		public double getGradient() {
		return ComputeGradient.computeRadians(getOrigin().getCoordinate(),getDestination().getCoordinate());
	}
	public double getGradient(int fromPointID,int toPointID) {
		return ComputeGradient.computeRadians(getPointCoordinate(fromPointID),getPointCoordinate(toPointID));
	}
	public double getGradient(int atPointID) {
		// Gradient at vertex n runs from n to n+1; for the last vertex, n+1 lies past the end, and
		// getPointCoordinate decides what happens.
		return getGradient(atPointID,atPointID+1);
	}
	public int sequenceID;
	public long getDestinationPointID() { return this.getDestination().ID; }
	/**
	 * two-way or one-way cardinality
	 */
	public boolean getCardinality() {return this.cardinality; }
	public void setCardinality(boolean value) { this.cardinality=value; }
	@Override
	public LatLongCoordinate getCoordinate() {
		GCNetworkPoint o = getOrigin();
		GCNetworkPoint d = getDestination();
		LatLongCoordinate from = o.getCoordinate();
		LatLongCoordinate to = d.getCoordinate();
		// Returns null when either endpoint has no coordinate.
		if (from != null && to != null) { return from.getMidPoint(to); }
		return null;
	}
	@Override
	public void moveTo(ChannelDirEnum dir, int meters) {
	  // Moves the endpoint objects themselves, so any other line that references the same points
	  // sees the move.
	  getOrigin().moveTo(dir, meters);
	  getDestination().moveTo(dir, meters);
	}
	/**
	 * Stored length set through setLengthM, not computed from the coordinates.
	 */
	private long lengthM;
	@Override
	public long lengthM() {
	 	return lengthM;
	}
	public void setLengthM(long value) { lengthM = value; }
	@Override
	public void setFrom(GCNetworkObject other) {
		super.setFrom(other);
		// Line fields are copied only from another line; any other source leaves them unchanged.
		if (other instanceof GCNetworkLine) {
			GCNetworkLine _other = (GCNetworkLine) other;
			this.setCardinality(_other.getCardinality());
			this.sequenceID = _other.sequenceID;
			this.setLengthM(_other.lengthM());
		}
	}
}
