/*
 * Holds one file-index record: a RawTrafficDataHeader bound to a RawTrafficDataFilename, plus
 * index-only fields such as file type, AADT, form IDs and narratives. The accessors read and write
 * the header's station labels, using either standard label fields or "ts"-prefixed other-system
 * keys. setFrom fills a record from a parsed header. assignTo copies a subset back into another
 * header. toFields writes a flat row, and the String[] constructor reads it back by the same
 * positions, so the two must change together.
 */
package solvedex.gctraffic.fileindex;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationStartStop;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FileIndexRec
	extends RawTrafficDataHeader
{	
	/**
	 * The filename is kept whether or not a file exists, and header fields keep their superclass
	 * defaults.
	 */
	public FileIndexRec (RawTrafficDataFilename fN)
	{	file = fN;
	}
	public String toString()
	{	return fileType +" "+file.toString();
	}
	
	public String getStationID ()
	{	return file.getStationID();
	}
	/**
	 * Trimmed and upper-cased, so IDs that differ only in case or surrounding spaces compare
	 * equal.
	 */
	public String getStationIDUpperCase ()
	{	return file.getStationID().trim().toUpperCase();
	}

	public OriginalFileEnum fileType = OriginalFileEnum.unknown;
	public final RawTrafficDataFilename file;			//regardless of if file exists (or any file)
	/**
	 * Not set by setFrom. These values pass only through toFields and the String[] constructor.
	 */
	public int lastAADT, lastAADTYear;
	
	public long form_station;
	public long form_region, form_city, form_route, form_roadclass, form_segment;
	
	public String narrative, narrativemarkup;
	
	
	
	/**
	 * Returns false for timeless filenames and for stations without a start time. Otherwise the
	 * comparison is strict, so with start 1000, time 1000 gives false and 1001 gives true.
	 */
	public boolean isAfter (long time)
	{
		if (file.isTimeless())
			return false;
		if (!S.SR.hasStartTime())		//station start => if start, then goes back to beginning of time
			return false;
		return time > S.SR.getStartTime();
	}
	
	/**
	 * startDateTime holds year at index 0, month at 1 and day of month at 2. startsAtMidnight
	 * requires indexes 3 and 4 to be zero.
	 */
	public int getYear ()
	{	return file.startDateTime[0];
	}
	public int getMonth ()
	{	return file.startDateTime[1];
	}
	public int getDate ()
	{	return file.startDateTime[2];
	}

	
	/* delegation access */
	public TallyDurationEnum TD ()
	{	return T.TD;
	}

	public StationStartStop SR ()
	{	return S.SR; 
	}

	public long getDuration ()
	{	return S.SR.getDuration();
	}
	/**
	 * Needs both start and end times, and a start on minute 0 (seconds are not checked). The end
	 * must fall between one hour before start plus one calendar day and that point itself,
	 * inclusive. For example, a start at 00:00 on the 5th accepts ends from 23:00 on the 5th to
	 * 00:00 on the 6th, and rejects 22:59.
	 */
	public boolean representsExactlyOneDay ()
	{
		if (!S.SR.hasStartTime())
			return false;
		if (!S.SR.hasEndTime())
			return false;
			
		final GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(S.SR.getStartTime());
		if (gc.get(GregorianCalendar.MINUTE) != 0)
			return false;
		gc.add(Calendar.DATE, 1);
		return (S.SR.getEndTime() >= gc.getTimeInMillis()-RawFmtUtils.MSEC_IN_HOUR) && (S.SR.getEndTime() <= gc.getTimeInMillis());
		
	}
	
	public boolean startsOnJan1 ()
	{
		// A year of 0 is treated as having no date.
		if (file.startDateTime[0] == 0)
			return false;
			
		if (file.startDateTime[1] != 1)
			return false;
		if (file.startDateTime[2] != 1)
			return false;
		return startsAtMidnight();
	}
	public boolean startsAtMidnight ()
	{
		if (file.startDateTime[3] != 0)
			return false;
		if (file.startDateTime[4] != 0)
			return false;
		return true;
	}
	/**
	 * Checks only the day of month, not the time.
	 */
	public boolean startsOnFirstDayOfMonth ()
	{
		return file.startDateTime[2] == 1;
	}

	
	public boolean isCompletelySet ()
	{	return S.SR.isCompletelySet();
	}
	
	/**
	 * Read from the numeric "tsdirntype" label, defaulting to 0 when absent, and truncated by
	 * intValue.
	 */
	public int dirntype ()
	{	return S.SL.getOtherSystemStationLabel ("tsdirntype", 0d).intValue();
	}
	public void setdirntype (int x)
	{
	}
	
	public int meastype ()
	{	return S.SL.getOtherSystemStationLabel ("tsmeastype", 0d).intValue();
	}
	public void setmeastype (int x)
	{
	}
	/**
	 * Compares the stored number with the wim ordinal, so reordering MeasType would change what
	 * stored values mean.
	 */
	public boolean hasVV ()
	{	return meastype() == GeoObjectNarrative.MeasType.wim.ordinal();
	}
	
	public int devtype ()
	{	return S.SL.getOtherSystemStationLabel ("tsdevtype", 0d).intValue();
	}
	/**
	 * Stored as an other-system label, so devtype() reads it back.
	 */
	public void setdevtype (int x)
	{	S.SL.addOtherSystemStationLabel("tsdevtype", x);
	}

	
	
	
	/* for Info SG (Station Geography) */
	public double SG_latitude () 
	{	return S.SG.point.latitude;
	}
	public double SG_longitude () 
	{	return S.SG.point.longitude;
	}
	public LatLongCoordinate SG_aspoint () 
	{	return S.SG.point;
	}
	
	public int S_NumToDirs ()
	{	return S.getNumberOfToDirections();
	}
	private void setS_NumToDirs (int x)
	{
	}
	
	/* for Info SL */
	public int SL_pathclass ()
	{	return S.SL.getStationLabelAsDouble (StationLabelElementField.pathclass, 0d).intValue();
	}
	/**
	 * pathclass is stored as a number and read back as a double with default 0, then truncated.
	 */
	public void setSL_pathclass (int x)
	{	S.SL.addStationLabel(StationLabelElementField.pathclass, x);
	}
	public String SL_pathid ()
	{	return S.SL.getStationLabel(StationLabelElementField.pathid);
	}
	public void setSL_pathid (String x)
	{	S.SL.addStationLabel(StationLabelElementField.pathid, x);
	}
	/**
	 * route2 and route3 live under other-system keys, not standard label fields.
	 */
	public String SL_route2 ()
	{	return S.SL.getOtherSystemStationLabel("tsroute2");
	}
	public void setSL_route2 (String x)
	{	S.SL.addOtherSystemStationLabel("tsroute2", x);
	}
	public String SL_route3 ()
	{	return S.SL.getOtherSystemStationLabel("tsroute3");
	}
	public void setSL_route3 (String x)
	{	S.SL.addOtherSystemStationLabel("tsroute3", x);
	}
	public String SL_pathname ()
	{	return S.SL.getStationLabel(StationLabelElementField.pathname);
	}
	public void setSL_pathname (String x)
	{	S.SL.addStationLabel(StationLabelElementField.pathname, x);
	}
	
	public String SL_exitnum ()
	{	return S.SL.getStationLabel(StationLabelElementField.exitnum);
	}
	public void setSL_exitnum (String x)
	{	S.SL.addStationLabel(StationLabelElementField.exitnum, x);
	}
	public String SL_pathlrs ()
	{	return S.SL.getStationLabel(StationLabelElementField.pathlrs);
	}
	public void setSL_pathlrs (String x)
	{	S.SL.addStationLabel(StationLabelElementField.pathlrs, x);
	}
		
	public String SL_regionname ()
	{	return S.SL.getStationLabel(StationLabelElementField.regionname);
	}
	public void setSL_regionname (String x)
	{	S.SL.addStationLabel(StationLabelElementField.regionname, x);
	}
	public String SL_urbanareaname ()
	{	return S.SL.getStationLabel(StationLabelElementField.urbanareaname);
	}
	public void setSL_urbanareaname (String x)
	{	S.SL.addStationLabel(StationLabelElementField.urbanareaname, x);
	}
	public String SL_description ()
	{	return S.SL.getStationLabel(StationLabelElementField.description);
	}
	public void setSL_description (String x)
	{	S.SL.addStationLabel(StationLabelElementField.description, x);
	}
	public String SL_groupname ()
	{	return S.SL.getStationLabel(StationLabelElementField.groupname);
	}
	public void setSL_groupname (String x)
	{	S.SL.addStationLabel(StationLabelElementField.groupname, x);
	}		
	public String SL_surveyid ()
	{	return S.SL.getOtherSystemStationLabel("tssurveyid");
	}
	public void setSL_surveyid (String x)
	{	S.SL.addOtherSystemStationLabel("tssurveyid", x);
	}

	
	/**
	 * Order matters. Station data is copied first. Each type then comes from its explicit "ts"
	 * label if present, where a non-integer value throws NumberFormatException, or else is derived
	 * from the header. The narratives use those types, and fileType is set last.
	 */
	public void setFrom (RawTrafficDataHeader header)
		throws Exception
	{
		T.TD = header.T.TD;		
		
		this.S.copyFrom(header.S);		//get station information: lat, lon, labeled information and path
		
		String tsdirntype = header.S.SL.getOtherSystemStationLabel("tsdirntype");
		if (tsdirntype!=null) 
			setdirntype(Integer.parseInt(tsdirntype));
		else 
			setdirntype(GeoObjectNarrative.DirnType.get(header.S).ordinal());

		String tsmeastype = header.S.SL.getOtherSystemStationLabel("tsmeastype");

		if (tsmeastype!=null) 
			setmeastype(Integer.parseInt(tsmeastype));
		else 
			setmeastype(GeoObjectNarrative.MeasType.get(header).ordinal());

		String tsdevtype = header.S.SL.getOtherSystemStationLabel("tsdevtype");
		if (tsdevtype!=null) 
			setdevtype(Integer.parseInt(tsdevtype));
		else 
			setdevtype(GeoObjectNarrative.DevType.get(header).ordinal());


		GeoObjectNarrative n = new GeoObjectNarrative();
		narrative = n.toString(devtype(), meastype(), dirntype(), header.S);
		
		// The options object is changed, so the plain narrative must be produced before this line.
		// The second toString then gives the HTML version.
		n.options.setHTMLMarkup();
		narrativemarkup = n.toString(devtype(), meastype(), dirntype(), header.S);
		
		// Runs last because fromFileIndexRec reads this record after everything above is set.
		fileType = OriginalFileEnum.fromFileIndexRec(this);
		
	}
	
	/**
	 * Copies only tally duration, start and end, coordinates and labels. Narratives, AADT, form
	 * IDs and fileType are not copied. The three types are written as "ts" labels in the target
	 * header.
	 */
	public void assignTo (RawTrafficDataHeader result)
	{	
		result.T.TD = this.T.TD;
		
		
		result.S.SR.setStartTime(this.S.SR.getStartTime());
		result.S.SR.setEndTime(this.S.SR.getEndTime());
		
		
		result.S.SG.point.latitude = this.S.SG.point.latitude;
		result.S.SG.point.longitude = this.S.SG.point.longitude;
		
		result.S.SL.addStationLabel(StationLabelElementField.pathclass, this.SL_pathclass());
		result.S.SL.addStationLabel(StationLabelElementField.pathid, this.SL_pathid());
		result.S.SL.addOtherSystemStationLabel("tsroute2", this.SL_route2());
		result.S.SL.addOtherSystemStationLabel("tsroute3", this.SL_route3());
		
		result.S.SL.addStationLabel(StationLabelElementField.pathname, this.SL_pathname());
		result.S.SL.addStationLabel(StationLabelElementField.exitnum, this.SL_exitnum());
		result.S.SL.addStationLabel(StationLabelElementField.pathlrs, this.SL_pathlrs());

		result.S.SL.addStationLabel(StationLabelElementField.regionname, this.SL_regionname());
		result.S.SL.addStationLabel(StationLabelElementField.urbanareaname, this.SL_urbanareaname());
		result.S.SL.addStationLabel(StationLabelElementField.description, this.SL_description());
		result.S.SL.addOtherSystemStationLabel("tssurveyid", this.SL_surveyid());
		result.S.SL.addStationLabel(StationLabelElementField.groupname, this.SL_groupname());
		
		result.S.SL.addOtherSystemStationLabel("tsdirntype", this.dirntype());
		result.S.SL.addOtherSystemStationLabel("tsmeastype", this.meastype());
		result.S.SL.addOtherSystemStationLabel("tsdevtype", this.devtype());
	
	}

	
	/**
	 * The position of each value is the row format, 32 columns in all. Null labels stay null
	 * objects, and the reader turns blank cells into null.
	 */
	public Object[] toFields ()
	{	
		final ArrayList<Object> data = new ArrayList<>();
		data.add(file.toString());	//all filenames stored in flat index as file
		data.add(fileType.name());
		data.add(T.TD.name());
		data.add(S.SR.getStartTime());
		data.add(S.SR.getEndTime());
		
		data.add(S.SG.point.latitude);
		data.add(S.SG.point.longitude);
		
		data.add(dirntype());
		data.add(meastype());
		data.add(devtype());
		
		data.add(lastAADT);
		data.add(lastAADTYear);
		
		data.add(form_station);
		data.add(form_region);
		data.add(form_city);
		data.add(form_route);
		data.add(form_roadclass);

		data.add(S_NumToDirs());
		data.add(SL_pathclass());
		data.add(SL_pathid());
		data.add(SL_route2());
		data.add(SL_route3());
		data.add(SL_pathname());			
		data.add(SL_exitnum());
		data.add(SL_pathlrs());
		data.add(SL_regionname());
		data.add(SL_urbanareaname());
		data.add(SL_description());
		
		data.add(narrative);
		data.add(narrativemarkup);
		data.add(SL_surveyid());
		data.add(SL_groupname());
	
		// The array is sized exactly, so toArray fills it in place.
		final Object[] result = new Object[data.size()];
		data.toArray(result);
		return result;
	}

	/** Reads a record from fields in the order written by toFields.
	 * @param data
	 */
	public FileIndexRec (String[] data)
	{
		int i = 0;
		// Malformed numbers or enum names throw. A row shorter than 29 cells fails before the try
		// block below.
		file = new RawTrafficDataFilename (data[i++]);
		fileType = OriginalFileEnum.valueOf(data[i++]);
		
		T.TD = TallyDurationEnum.valueOf(data[i++]);
		S.SR.setStartTime(Long.valueOf(data[i++]));
		S.SR.setEndTime(Long.valueOf(data[i++]));
		S.SG.point.latitude=Double.parseDouble(data[i++]);
		S.SG.point.longitude=Double.parseDouble(data[i++]);
		
		setdirntype(Integer.parseInt(data[i++]));
		setmeastype(Integer.parseInt(data[i++]));
		setdevtype(Integer.parseInt(data[i++]));
		
		lastAADT=Integer.parseInt(data[i++]);
		lastAADTYear=Integer.parseInt(data[i++]);
		
		form_station = Long.parseLong(data[i++]);
		form_region = Long.parseLong(data[i++]);
		form_city = Long.parseLong(data[i++]);
		form_route = Long.parseLong(data[i++]);
		form_roadclass = Long.parseLong(data[i++]);

		
		// The cell is parsed, so it must hold an integer.
		setS_NumToDirs(Integer.parseInt(data[i++]));
		setSL_pathclass(Integer.parseInt(data[i++]));
		// Blank cells become null, so an empty label and a missing label read back the same.
		setSL_pathid(nullify(data[i++]));
		setSL_route2(nullify(data[i++]));
		setSL_route3(nullify(data[i++]));
		setSL_pathname(nullify(data[i++]));			
		setSL_exitnum(nullify(data[i++]));
		setSL_pathlrs(nullify(data[i++]));	
		setSL_regionname(nullify(data[i++]));
		setSL_urbanareaname(nullify(data[i++]));
		setSL_description(nullify(data[i++]));
		
		narrative=nullify(data[i++]);
		// A 29-cell row leaves narrativemarkup, surveyid and groupname null. A 30-cell row sets
		// the markup, but the index exception then skips the last two.
		try
		{
			narrativemarkup=nullify(data[i++]);
			setSL_surveyid(nullify(data[i++]));
			setSL_groupname(nullify(data[i++]));
		}
		catch(Exception e)
		{
			//not include narrativemarkup for backward compatibility
		}
		
	}
	/**
	 * For example, "  A1 " becomes "A1", and "   " becomes null.
	 */
	private String nullify (String x)
	{
		if (x == null)
			return null;
		x = x.trim();
		if (x.length() == 0)
			return null;
		return x;
	}
}
