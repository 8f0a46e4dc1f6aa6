/*
 * Turns a coverage calendar record into a nested property map and writes it as one GeoJSON
 * feature. The map is built by addToStationCoverage, and each printStationCoverage overload feeds
 * it to GeoJSONWriter.writeFeature together with the record's ID and geometry type. The map nests
 * years, then twelve months, then the days and surveys in each month. Each of those period entries
 * starts from newMap, which adds a note and a list of content-file maps. The optional
 * dailyExtensionEncoder field lets a caller add an extra "ext" map to each day entry.
 */
package solvedex.gcfuri.protocol;

import com.vaultagemedia.io.json.GeoJSONWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StationCoverageDataEncoder
{
	
	/**
	 * The writer is closed in finally, so the file is released even when encoding throws.
	 * PrintWriter(File) creates the file or truncates an existing one.
	 */
	public void printStationCoverage (CoverageCalendarData data, File toFile) throws Exception
	{	final PrintWriter writer = new PrintWriter(toFile);
		try
		{	printStationCoverage(data, writer);
		}
		finally
		{	writer.close();
		}
	}
	
	public void printStationCoverage (CoverageCalendarData data, PrintWriter writer) throws IOException
	{	final HashMap<String,Object> properties = new HashMap<>();
		addToStationCoverage(data, properties);

		// The feature ID and geometry type come from the record, and the whole property map is
		// passed as the feature's properties.
		GeoJSONWriter.writeFeature(writer, data.getID(), data.shape.getGeometryType(), properties);
	}
	
	
	
	/**
	 * The caller supplies the map, so these keys can be merged into existing properties, and any
	 * existing key with the same name is overwritten.
	 */
	public void addToStationCoverage (CoverageCalendarData data, Map<String,Object> result)
	{
		result.put("geotype", data.getGeoType().name());
		
		result.put("icon", data.iconUrl);
		result.put("narrative", data.getNarrative());
		result.put("narrativemarkup", data.getNarrativeMarkedUp());
		result.put("displayid", data.displayID);

		result.put("route", data.route);
		result.put("region", data.region);
		result.put("city", data.city);
		
		result.put("segment", data.segment);
		result.put("group", data.group);
		
		// Only StationCoverageCalendarData records get the device, measurement, direction and
		// speed-limit keys. Other records leave those keys out rather than setting them to null.
		if (data instanceof StationCoverageCalendarData)
		{	StationCoverageCalendarData sccd = (StationCoverageCalendarData)data;
			result.put("devtype", sccd.devtype);
			result.put("meastype", sccd.meastype);
			result.put("dirntype", sccd.dirntype);
			result.put("speedlimit_kph", sccd.speedlimit_kph);
			result.put("speedlimit_mph", sccd.speedlimit_mph());
			
		}
		
		
		// File paths are stored as strings, or null when absent. data.annual itself is
		// dereferenced, so it must be present.
		result.put("annualfile", data.annual.rawfile != null ? data.annual.rawfile.toString() : null);
		result.put("recentfile", data.recentfile != null ? data.recentfile.toString() : null);
		
		if (data.hasData())
		{	
			result.put("yearmin", data.getYearMin());
			result.put("yearmax", data.getYearMax());
			
			// Every year in the inclusive range gets a key. For example, yearMin 2018 and yearMax
			// 2020 with no data in 2019 give year_2018, year_2019 set to null, and year_2020.
			for (int year=data.getYearMin(); year<=data.getYearMax(); year++)
			{	if (data.hasData(year))
				{	Map<String,Object> yearSummary = toYearSummary(data.getYear(year));
					result.put("year_"+year, yearSummary);
				}
				else
				{	result.put("year_"+year, null);
				}
			}
			
		}
		else
		{	result.put("yearmin", 0);
			result.put("yearmax", 0);
		}
		
	}
	/**
	 * Shared base for year, month, day and survey entries. contentfiles is null when there are
	 * none, not an empty list.
	 */
	private HashMap<String,Object> newMap (CoverageCalendarData.PeriodDataElement data)
	{	final HashMap<String,Object> result = new HashMap<>();
		result.put("note", data.note);
		result.put("contentfiles", data.hasContentFiles() ? toContentFiles(data.contentFiles()) : null);
		return result;
	}
	
	
	
	
	private Map<String,Object> toYearSummary (CoverageCalendarData.YearData data)
	{
		final HashMap<String,Object> result = newMap(data);
		
		result.put("yearfile", data.rawfile != null ? data.rawfile.toString() : null);
		
		// Java cannot create a generic array, so a raw HashMap array is used. data.months must
		// hold at least twelve entries, indexed 0 to 11.
		@SuppressWarnings("unchecked")
		final Map<String,Object>[] months = new HashMap[12];
		for (int m=0; m<12; m++)
		{	months[m] = toMonthData(data.months[m]);
		}
		result.put("months", months);
		return result;

	}
	
	private Map<String,Object> toMonthData (CoverageCalendarData.MonthData data)
	{
		final ArrayList<Map<String,Object>> daydata = new ArrayList<>();
		
		// Null days are kept as null entries, so each list position still matches its position in
		// daydata.
		for (CoverageCalendarData.DayData day : data.daydata)
		{	if (day != null)
			{	Map<String,Object> daydataitem = toDayData(day);
				daydata.add(daydataitem);
			}
			else
			{	daydata.add(null);
			}
		}
		
		
		final ArrayList<Map<String,Object>> surveydata = new ArrayList<>();
		// Each survey gets its own note and content files plus its IDs. getCompleteFile() is
		// dereferenced, so it must not return null.
		for (CoverageCalendarData.SurveyData survey : data.surveyfiles)
		{	final HashMap<String,Object> surveydataitem = newMap(survey);
			surveydataitem.put("surveyid", survey.surveyID);
			surveydataitem.put("projectid", survey.projectID);
			surveydataitem.put("surveyfile", survey.getCompleteFile().toString());
			surveydata.add(surveydataitem);
			
			
		}
		
		final HashMap<String,Object> result = newMap(data);
		result.put("monthfile", data.hasMonthFile() ? data.monthfile().toString() : null);
		result.put("days", daydata);
		result.put("surveys", surveydata);
		result.put("surveyfiles", data.getSurveyFilenames());
		return result;
		
	}
	
	/**
	 * Optional per-day hook that receives day.extendedData. When the hook is null, or returns
	 * null, the day has no "ext" key.
	 */
	public Function<Object,Map<String,Object>> dailyExtensionEncoder;
	
	private Map<String,Object> toDayData (CoverageCalendarData.DayData day)
	{
		final HashMap<String,Object> daydataitem = newMap(day);
		daydataitem.put("dayfile", day.rawfile != null ? day.rawfile.toString() : null);
		if (dailyExtensionEncoder != null)
		{	
			Map<String,Object> ext = dailyExtensionEncoder.apply(day.extendedData);
			if (ext != null)
				daydataitem.put("ext", ext);
		}
		return daydataitem;
	}
	
	private List<Map<String,Object>> toContentFiles (Iterable<ContentFile> data)
	{	final ArrayList<Map<String,Object>> result = new ArrayList<>();
		for (ContentFile content : data)
		{	Map<String,Object> f = toContentFile(content);
			result.add(f);
		}
		return result;
	}
	/**
	 * Each ContentFile field is copied under a short key; hourOfDay24 becomes "hour".
	 */
	private Map<String,Object> toContentFile (ContentFile file)
	{	final HashMap<String,Object> result = new HashMap<>();
		
		result.put("name", file.name);
		result.put("url", file.url);
		result.put("title", file.title);
		result.put("value", file.value);
		result.put("mime", file.mime);
		result.put("length", file.length);
		result.put("hour", file.hourOfDay24);
		result.put("dirto", file.dirTo);
		result.put("laneto", file.laneTo);
		result.put("icon", file.icon);
		
		return result;
	}
}
