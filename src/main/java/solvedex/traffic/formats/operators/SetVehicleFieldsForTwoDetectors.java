/*
 * Adds to the header the vehicle, axle and tally fields expected from a two-detector site, plus
 * any classification schemes. The vehicle class, axle count and speed fields are always added;
 * length, wheelbase, mass, axle spacing, axle mass and tally fields depend on the public flags.
 * Classifiers are applied in the order added, and the type-class record is set only when
 * setTypeClassInfo gave a high class above zero.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.ArrayList;

public class SetVehicleFieldsForTwoDetectors implements RawTrafficDataOperator {

	/**
	 * Name and high and low class numbers, used only if setTypeClassInfo is called before operate.
	 */
	private String nameOfTypeClass;
	private int highTypeClass;
	private int lowTypeClass;

	public void setTypeClassInfo(String name, int high, int low) {
		nameOfTypeClass=name;
		highTypeClass=high;
		lowTypeClass=low;
	}
	
	private ArrayList<WKClassificationSystemName> classifiers=
		new ArrayList<WKClassificationSystemName>();
	
	public void addClassifier(WKClassificationSystemName c) {
		classifiers.add(c);
	}

	/**
	 * Defaults add axle spacings and tally fields but leave out weight and length.
	 */
	public boolean hasAxleSpacings=true;

	public boolean hasWeight=false;

	public boolean hasLength=false;

	public boolean hasTallies=true;

	@Override public void operate(RawTrafficData data) throws Exception {
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		data.header.VV.addField(VehicleFieldsEnum.naxles);
		data.header.VV.addField(VehicleFieldsEnum.speed);
		if (hasLength) {
			data.header.VV.addField(VehicleFieldsEnum.length);
			data.header.VV.addField(VehicleFieldsEnum.wbase);
		}
		// Weight adds a mass field to vehicles here and to axles below.
		if (hasWeight) {
			data.header.VV.addField(VehicleFieldsEnum.mass);
		}
		if (hasAxleSpacings) {
			data.header.VA.addField(AxleFieldsEnum.aspace);
		}
		if (hasWeight) {
			data.header.VA.addField(AxleFieldsEnum.amass);
		}
		if (hasTallies) {
			data.header.T.TF.addField(
				TrafficMonitoringTallyFieldNamespace.motorized);
			data.header.T.TF.addField(
				TrafficMonitoringTallyFieldNamespace.axles);
		}
		for (WKClassificationSystemName classifier : classifiers) {
			classifier.set(data.header.T);
		}
		// With the default of 0 the type-class record is left unchanged.
		if (highTypeClass>0)
			data.header.T.TC.setAll(nameOfTypeClass,highTypeClass,lowTypeClass);
	}

}
