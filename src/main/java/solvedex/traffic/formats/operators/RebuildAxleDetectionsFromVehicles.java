/*
 * Replaces a data set's vehicle records with pairs of timed detector hits, one pair per axle, and
 * rewrites the header to describe two detectors spaced by the configured distance. It acts only
 * when vehicles carry speed and axles carry spacing.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.EquipmentChannelElementField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Converts the axles of vehicle records into paired detections at two detectors
 *
 */
public class RebuildAxleDetectionsFromVehicles implements RawTrafficDataOperator {

	private final double detectorDistMeters;
	public double minSpeedKph = 1.0;
	
	public RebuildAxleDetectionsFromVehicles(double distM) throws Exception {
		this.detectorDistMeters = distM;
		// Distances under 0.1 m are rejected through RawFmtUtils.throwException.
		if (detectorDistMeters < 0.1)  
			RawFmtUtils.throwException(this, "Invalid distance between detectors", distM);
	}
	
	@Override
	public void operate(RawTrafficData data) throws Exception {
		if (!data.header.VV.isRecording()) return;
		if (!data.header.VV.contains(VehicleFieldsEnum.speed)) return;
		if (!data.header.VA.isRecording()) return;
		if (!data.header.VA.fields.contains(AxleFieldsEnum.aspace)) return;
		
		ArrayList<VehicleRec> detections = new ArrayList<VehicleRec>();
		for (VehicleRec rec : data.observations()) {
			if (rec.axles.size() > 0) {
				ArrayList<VehicleRec> axles = toDetectionsSorted(rec, rec.channelID);
				detections.addAll(axles);
			}
		}
		
		EquipmentChannelElementField.sensorspacing.set(data.header, 0, detectorDistMeters);
		EquipmentChannelElementField.sensorspacing.set(data.header, 1, detectorDistMeters);
		
		data.header.T.TF.clear();
		// After this rewrite, each record's vclass value carries the detector index, 0 or 1,
		// instead of a class.
		data.header.T.TC.setAll("twodetectors", 1, 0);
		data.header.VV.clear();
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		data.header.VA.clear();
		
		data.clearObservations();
		data.clearTallies();
		
		data.addObservations(detections);

	}
	
	private long getMSecs(double speedKph, double spaceMeters) {
		// Converts km/h to m/s and returns the travel time in whole milliseconds. For example, 36
		// km/h is 10 m/s, so 2 m takes 200 ms.
		return (long)(1000.0 * spaceMeters / (speedKph/3.6));
	}
	
	public ArrayList<VehicleRec> toDetectionsSorted(VehicleRec rec, int ChID) {
		
		ArrayList<VehicleRec> result = new ArrayList<VehicleRec>();
		// Speeds at or below minSpeedKph yield no detections, which also keeps zero and negative
		// speeds out of the division.
		if (rec.speedKph <= minSpeedKph) return result;
		
		long time = rec.getTime(); 
		
		double timeToCrossMSec = getMSecs(rec.speedKph, detectorDistMeters);
		
		for (AxleRec a : rec.axles) {
			double axleTimeMSec = getMSecs(rec.speedKph, a.aspaceMeters);
			// Axle times accumulate from the vehicle time by each axle's spacing, so each axle is
			// offset from the one before it.
			time += axleTimeMSec;
			
			VehicleRec A = VehicleRec.createNoTZ(ChID, time);
			A.otherClassifications.vclassType[0] = 0; //first detector
			
			VehicleRec B = VehicleRec.createNoTZ(ChID, time + (long)timeToCrossMSec);
			B.otherClassifications.vclassType[0] = 1; //second detector
			
			result.add(A);
			result.add(B);
		}
		// Sorting interleaves the pairs when crossing between detectors takes longer than the gap
		// between axles.
		Collections.sort(result);
		return result;
	}

}
