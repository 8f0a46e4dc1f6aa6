package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solvedex.traffic.formats.operators.aus.Austroads2023ClassEnum;

/**
 * The well known classification systems: vehicle type classes (TC), length classes (TL) and
 * speed bins (TS). Each knows its highest class (or number of speed bins), the classifier class
 * that assigns its classes to vehicles, and which of its classes count as each WKTypeClass.
 */
public class WKClassificationSystemName {

	/** extra names (lower case) that fromName accepts; see FORMAT_VERSION */
	public static final Map<String, WKClassificationSystemName> synonyms_lwrcase = new HashMap<>();

	/**
	 * Every instance adds itself in its constructor, so find searches the systems in declaration
	 * order and a name here wins over a synonym of the same text.
	 */
	private static final List<WKClassificationSystemName> all = new ArrayList<>();

	/** a single class 1 for every vehicle */
	public static final WKClassificationSystemName _volume = typeClasses("volume", 1, 1, null)
			.with(WKTypeClass.motorized, 1);

	/** 1 car, 2 truck */
	public static final WKClassificationSystemName _cartruck = typeClasses("cartruck", 1, 2, null)
			.with(WKTypeClass.motorized, 1, 2)
			.with(WKTypeClass.truck, 2);

	/** Austroads 1994 classes 1 to 12, 13 unclassified, 14 motorcycle, 15 bicycle */
	public static final WKClassificationSystemName _austroads94 = typeClasses("austroads94", 1, 15,
			"solvedex.traffic.formats.operators.aus.Austroads94Classifier")
			.with(WKTypeClass.motorized, range(1, 14))
			.with(WKTypeClass.truck, range(3, 12))
			.with(WKTypeClass.truckartic, range(6, 12))
			.with(WKTypeClass.truckmulti, range(10, 12))
			.with(WKTypeClass.motorcycle, 14)
			.with(WKTypeClass.bicycle, 15);

	/** Austroads 2023 classes, numbered group and class, 101 to 1210 */
	public static final WKClassificationSystemName _austroads2023 = austroads2023();

	/** Austroads 1994 length classes 1 short, 2 medium, 3 long, 4 extra long */
	public static final WKClassificationSystemName _austroads4bin = new WKClassificationSystemName(
			"austroads4bin", EnumHeaderRecords.TL, 1, 4, 0,
			"solvedex.traffic.formats.operators.aus.AustroadsLength4Classifier")
			.with(WKTypeClass.motorized, 1, 2, 3, 4)
			.with(WKTypeClass.truck, 2, 3, 4)
			.with(WKTypeClass.truckartic, 3, 4)
			.with(WKTypeClass.truckmulti, 4);

	/** FHWA scheme F classes 1 to 13, 14 unclassified */
	public static final WKClassificationSystemName _fhwaschemef = schemeF("fhwaschemef", 14,
			"solvedex.traffic.formats.operators.usa.SchemeFClassifier");

	/** FHWA scheme F classes 1 to 13, 14 and 15 unclassified */
	public static final WKClassificationSystemName _fhwaschemef15 = schemeF("fhwaschemef15", 15, null);

	/**
	 * HPMS vehicle summary groups: 1 motorcycles, 2 cars, 3 light trucks, 4 buses, 5 single unit
	 * trucks, 6 combination trucks
	 */
	public static final WKClassificationSystemName _hpmsvehsum = typeClasses("hpmsvehsum", 1, 6, null)
			.with(WKTypeClass.motorized, range(1, 6))
			.with(WKTypeClass.motorcycle, 1)
			.with(WKTypeClass.bus, 4)
			.with(WKTypeClass.truck, 5, 6)
			.with(WKTypeClass.truckartic, 6);

	/** 30 speed bins of 5 kph up to 150 kph */
	public static final WKClassificationSystemName _5kph = speedBins("5kph", 30, 5);

	/** 15 speed bins of 10 kph up to 150 kph */
	public static final WKClassificationSystemName _10kph = speedBins("10kph", 15, 10);

	/** 20 speed bins of 5 mph up to 100 mph */
	public static final WKClassificationSystemName _5mph = speedBins("5mph", 20, 5 * 1.609344);

	private final String name;
	private final EnumHeaderRecords relatesTo;
	private final int lowIndex;
	private final int highIndex;
	/**
	 * Only speed bins use this. Type and length classes pass 0.
	 */
	private final double binWidthKph;
	private final String ruleClassname;
	/**
	 * Filled only by with while the static fields are built. A second with for the same
	 * WKTypeClass replaces the first.
	 */
	private final Map<WKTypeClass, SpecialClassificationCounter> typeClassifiers = new EnumMap<>(WKTypeClass.class);

	private WKClassificationSystemName(String name, EnumHeaderRecords relatesTo, int lowIndex, int highIndex,
			double binWidthKph, String ruleClassname) {
		this.name = name;
		this.relatesTo = relatesTo;
		this.lowIndex = lowIndex;
		this.highIndex = highIndex;
		this.binWidthKph = binWidthKph;
		this.ruleClassname = ruleClassname;
		// This works only because all is declared above the system fields. Otherwise all would
		// still be null when the first field is built.
		all.add(this);
	}

	private static WKClassificationSystemName typeClasses(String name, int low, int high, String ruleClassname) {
		return new WKClassificationSystemName(name, EnumHeaderRecords.TC, low, high, 0, ruleClassname);
	}

	private static WKClassificationSystemName speedBins(String name, int numberOfBins, double binWidthKph) {
		// Speed bins start at 0, and highIndex holds the number of bins. For example, 5mph gives
		// 20 bins of 5 * 1.609344 = 8.04672 kph.
		return new WKClassificationSystemName(name, EnumHeaderRecords.TS, 0, numberOfBins, binWidthKph, null);
	}

	private static WKClassificationSystemName schemeF(String name, int high, String ruleClassname) {
		// Motorized runs up to high, so the unclassified classes (14, or 14 and 15) count as
		// motorized. The truck ranges stop at 13.
		return typeClasses(name, 1, high, ruleClassname)
				.with(WKTypeClass.motorized, range(1, high))
				.with(WKTypeClass.motorcycle, 1)
				.with(WKTypeClass.bus, 4)
				.with(WKTypeClass.truck, range(5, 13))
				.with(WKTypeClass.truckartic, range(8, 13))
				.with(WKTypeClass.truckmulti, range(11, 13));
	}

	/** buses are 302, 402 and 603; every class from group 3 on is a heavy vehicle */
	private static WKClassificationSystemName austroads2023() {
		// The IDs come from Austroads2023ClassEnum. An added constant joins the matching groups
		// without a change here.
		List<Integer> motorized = new ArrayList<>(), truck = new ArrayList<>(), artic = new ArrayList<>(), multi = new ArrayList<>();
		int high = 0;
		for (Austroads2023ClassEnum c : Austroads2023ClassEnum.values()) {
			int v = c.getValue();
			// The largest enum value becomes highIndex. It stays 0 if the enum is empty.
			high = Math.max(high, v);
			if (v != 101) motorized.add(v);
			if (v >= 301) truck.add(v);
			// 603 is a bus, so it is left out of truckartic even though it is above 601.
			if (v >= 601 && v != 603) artic.add(v);
			if (v >= 1001) multi.add(v);
		}
		return typeClasses("austroads2023", 101, high, "solvedex.traffic.formats.operators.aus.Austroads2023Classifier")
				.with(WKTypeClass.motorized, toArray(motorized))
				.with(WKTypeClass.truck, toArray(truck))
				.with(WKTypeClass.truckartic, toArray(artic))
				.with(WKTypeClass.truckmulti, toArray(multi))
				.with(WKTypeClass.bus, 302, 402, 603)
				.with(WKTypeClass.motorcycle, 102)
				.with(WKTypeClass.bicycle, 101);
	}

	private static int[] range(int from, int to) {
		// Both ends are included, so range(3, 12) gives the 10 IDs 3 to 12. If from is more than
		// one above to, the size is negative and this throws.
		int[] result = new int[to - from + 1];
		for (int i = 0; i < result.length; i++) result[i] = from + i;
		return result;
	}

	private static int[] toArray(List<Integer> values) {
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) result[i] = values.get(i);
		return result;
	}

	private WKClassificationSystemName with(WKTypeClass typeClass, int... classIDs) {
		// Exactly one ID uses SingleClassificationCounter. Any other count, including none, uses
		// MultiClassificationCounter.
		typeClassifiers.put(typeClass, classIDs.length == 1
				? new SingleClassificationCounter(typeClass, classIDs[0])
				: new MultiClassificationCounter(typeClass, classIDs));
		return this;
	}

	public String getName() { return name; }

	/** TC, TL or TS: the header record this system sets */
	public EnumHeaderRecords relatesTo() { return relatesTo; }

	/** the highest class ID, or the number of speed bins */
	public int getHighIndex() { return highIndex; }

	/** the ObservationClassifier class that assigns these classes, or null when there is none */
	public String getRuleClassname() { return ruleClassname; }

	/** which classes count as that kind of vehicle, or null when the system has none */
	public SpecialClassificationCounter getWKTypeClassifier(WKTypeClass typeClass) {
		return typeClassifiers.get(typeClass);
	}

	/** sets the tally definition's TC, TL or TS to this system */
	public void set(TallyRecordsDef T) {
		// Speed bins pass their bin width instead of the low index, which is always 0 for them.
		if (relatesTo == EnumHeaderRecords.TC) {
			T.TC.setAll(name, highIndex, lowIndex);
		} else if (relatesTo == EnumHeaderRecords.TL) {
			T.TL.setAll(name, highIndex, lowIndex);
		} else {
			T.TS.setFrom(name, highIndex, binWidthKph);
		}
	}

	/**
	 * The system of that name or synonym, ignoring case.
	 * @throws IllegalArgumentException when there is none
	 */
	public static WKClassificationSystemName fromName(String name) {
		WKClassificationSystemName result = find(name);
		// A null name throws here too, since find returns null for it.
		if (result == null) throw new IllegalArgumentException("Unknown classification system " + name);
		return result;
	}

	/** like fromName, but null when there is none */
	static WKClassificationSystemName find(String name) {
		if (name == null) return null;
		// Trimmed and lower cased, so " FHWASchemeF " finds fhwaschemef. Synonyms must be stored
		// in lower case to be found.
		String key = name.trim().toLowerCase();
		for (WKClassificationSystemName n : all) {
			if (n.name.equals(key)) return n;
		}
		return synonyms_lwrcase.get(key);
	}

	@Override
	public String toString() { return name; }
}
