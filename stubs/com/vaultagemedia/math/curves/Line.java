// Small replacement for outside code that no registry serves: written from its caller
// (ComputeNearest).
package com.vaultagemedia.math.curves;

import com.vaultagemedia.apputils.PointXY;

/** A straight line segment on a plane. */
public class Line {
	private final double x1, y1, x2, y2;

	private Line(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public static Line from(double x1, double y1, double x2, double y2) {
		return new Line(x1, y1, x2, y2);
	}

	/** The point of the segment nearest to (x,y): the foot of the perpendicular, kept within the ends. */
	public PointXY getNearestPoint(double x, double y) {
		double dx = x2 - x1, dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0)
			return new PointXY(x1, y1);
		double t = ((x - x1) * dx + (y - y1) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return new PointXY(x1 + t * dx, y1 + t * dy);
	}
}
