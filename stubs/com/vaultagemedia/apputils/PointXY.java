// Small replacement for outside code that no registry serves: written from its callers
// (ComputeNearest, math.curves.Line).
package com.vaultagemedia.apputils;

/** A point on a plane. */
public class PointXY {
	private final double x;
	private final double y;

	public PointXY(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
