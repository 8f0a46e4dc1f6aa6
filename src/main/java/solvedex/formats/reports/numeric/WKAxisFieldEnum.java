/*
 * Names the fields a report axis can show. Each one has an English label, a measurement scale and
 * a flag marking it as time-like. isNominal looks a field up by its identifier and tells whether
 * that field's values are unordered categories.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.DimensionScale;

public enum WKAxisFieldEnum
{
	date("Date",				DimensionScale.Ratio, true),
	time("Time",				DimensionScale.Ratio, true),
	
	hod("Hour of Day",			DimensionScale.Interval, true),
	dow("Day of Week",			DimensionScale.Ordinal, true),
	month("Month",				DimensionScale.Interval, true),

	channel("Channel",			DimensionScale.Nominal),
	dir("Direction",			DimensionScale.Nominal),
	dirto("Direction To",			DimensionScale.Nominal),
	crossing("Crossing",			DimensionScale.Nominal),
	vclass("Vehicle Class",				DimensionScale.Nominal),
	vclassl("Length Class",			DimensionScale.Nominal),
	
	speed("Speed",					DimensionScale.Interval),
	speedpct85("85 Pctl Speed",		DimensionScale.Ratio),
	avgspeed("Avg Speed",			DimensionScale.Ratio),
	
	temperature("Temperature",		DimensionScale.Interval),
	
	mass("Mass",					DimensionScale.Ratio),
	length("Length",				DimensionScale.Ratio),
	wbase("Wheelbase",				DimensionScale.Ratio),
	steermass("Steering Mass",	DimensionScale.Ratio),
	steermass5("Steering Mass 5-Axle",DimensionScale.Ratio),
	steermass6("Steering Mass 6-Axle",DimensionScale.Ratio),
	steermass5or6("Steering Mass 5 or 6-Axle",DimensionScale.Ratio),
	esal("ESAL",				DimensionScale.Ratio),
	
	period("Daily Period",			DimensionScale.Interval),

	count("Count",					DimensionScale.Ratio),
	count2axle("Count of 2-Axle", DimensionScale.Ratio),
	count3axle("Count of 3-Axle",DimensionScale.Ratio),
	count5axle("Count of 5-Axle",DimensionScale.Ratio),
	count6axle("Count of 6-Axle",DimensionScale.Ratio),
	countnaxle("Count of N-Axle",DimensionScale.Ratio),

	values("Values",					DimensionScale.Ratio), // = the FREQUENCY axis measures: how many times did X occur
	
	statsspeed("Speed statistics",		DimensionScale.Nominal),
	statsclass("Class statistics", DimensionScale.Nominal),
	statsvol("Volume statistics",		DimensionScale.Nominal),

	axles("Axles",					DimensionScale.Ratio),
	motorized("Motorized Vehicles",			DimensionScale.Ratio),

	avgmass("Avg Mass",				DimensionScale.Ratio),
	trucks("Trucks",		DimensionScale.Ratio),
	peds("Pedestrians",		DimensionScale.Ratio),
	motorcycles("Motorcycles",	DimensionScale.Ratio),
	bicycles("Bicycles",	DimensionScale.Ratio),
	truckpct("Percent Trucks",			DimensionScale.Ratio),
	aadt("AADT",							DimensionScale.Ratio),
	madt("Monthly ADT",				DimensionScale.Ratio),
	aadtpctchange("AADT Pct Change",		DimensionScale.Ratio),
	percent("Percent",				DimensionScale.Ratio),
	;
	
	public final DimensionScale scale;
	public final String en;
	public final boolean isTimelike;
	
	/**
	 * Fields built with this constructor are not time-like, which leaves date, time, hod, dow and
	 * month as the only time-like fields.
	 */
	WKAxisFieldEnum(String en, DimensionScale s)
	{
		this(en, s, false);
	}
	WKAxisFieldEnum(String en, DimensionScale s, boolean isTimelike)
	{
		this.en = en;
		this.scale = s;
		this.isTimelike = isTimelike;
	}
	
	public static boolean isNominal(String id)
	{
		try
		{
			// The id is lowercased before lookup, so "Channel" matches channel. Unknown or null
			// ids throw and are reported as not nominal.
			return valueOf(id.toLowerCase()).scale == DimensionScale.Nominal;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Returns the English label given at construction.
	 */
	public String getLanguageValue() { return this.en; }
}
