/*
 * Classifies every vehicle with a chosen rule and writes the class number into a vehicle field.
 * The classifier's related header record decides whether the class field or the other
 * classification field is used, unless an explicit field in the options overrides it. The rule
 * class is loaded by name through reflection, the header is updated to carry the target field, and
 * then each observation is classified and its value written as a decimal string.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

public class SetIVRClassificationValues implements RawTrafficDataOperator {

	enum ChangeWhatFieldEnum {
		TC() {
			// The class value is passed as text with a null second argument.
			@Override public void set(VehicleRec rec, int value) throws Exception {
				VehicleFieldsEnum.vclass.set(Integer.toString(value), null, rec);
			}
			@Override public void setupHeader(RawTrafficDataHeader header) {
				header.VV.addField(VehicleFieldsEnum.vclass);
			}
		},
		TL() {
			@Override public void set(VehicleRec rec, int value) throws Exception {
				VehicleFieldsEnum.vclassl.set(Integer.toString(value), null, rec);
			}
			@Override public void setupHeader(RawTrafficDataHeader header) {
				header.VV.addField(VehicleFieldsEnum.vclassl);
			}
		};

		public abstract void setupHeader(RawTrafficDataHeader header);
		public abstract void set(VehicleRec rec, int value) throws Exception;

	}

	public static class SetIVRClassificationValuesOptions extends RawTrafficDataOperatorOptions {
		/**
		 * Default rule set; its related header record decides which field is written.
		 */
		public WKClassificationSystemName classifier=WKClassificationSystemName._austroads4bin;
		/**
		 * When set, this field receives the values instead of the one picked from the classifier.
		 */
		public VehicleFieldsEnum setField=null;
	}

	public final SetIVRClassificationValuesOptions options=
			new SetIVRClassificationValuesOptions();
	
	@Override public void operate(RawTrafficData data) throws Exception {

		ChangeWhatFieldEnum cwf=null;
		if (options.classifier.relatesTo()==EnumHeaderRecords.TC)
			cwf=ChangeWhatFieldEnum.TC;
		else if (options.classifier.relatesTo()==EnumHeaderRecords.TL)
			cwf=ChangeWhatFieldEnum.TL;
		// Returns before touching the header, so setField is ignored in this case.
		if (cwf==null)
			return; // classifier relates to neither TC nor TL

		// Needs a class with a public no-argument constructor that implements
		// ObservationClassifier; otherwise reflection or the cast throws out of operate.
		ObservationClassifier classifier=
				(ObservationClassifier)
				Class.forName(options.classifier.getRuleClassname()).
					newInstance();

		if (options.setField!=null) {
			// Only the vclass override raises the header's highest class ID to the classifier's
			// high index.
			if (options.setField==VehicleFieldsEnum.vclass)
				data.header.T.TC.HighestClassID=
					options.classifier.getHighIndex();
			data.header.VV.addField(options.setField);
		} else {
			cwf.setupHeader(data.header);
		}

		for (VehicleRec rec : data.observations()) {
			int vc=classifier.get(rec).vehClassID();
			if (options.setField!=null) {
				// The explicit-field path passes the header's F.FU value, while the enum path
				// passes null.
				options.setField.set(Integer.toString(vc),data.header.F.FU,rec);
			} else
				cwf.set(rec,vc);
		}

	}

}
