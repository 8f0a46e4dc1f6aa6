/*
 * Turns scraped pages into data objects through line-by-line readers passed to
 * CopyUtils.parseStrings, each of which collects the lines or JSON it needs. Homepage and calendar
 * pages become DWSite lists, created through the factory supplied at construction. A calendar
 * script becomes DWCalendarEntry records read by position. Parsed HTML tables become
 * RawTrafficData: hourly volumes per channel, hourly vehicle-class counts per lane block, or
 * yearly AADT values from a site-details table.
 */
package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.crawler.utils.GetTable;
import solvedex.crawler.utils.HTMLTableX;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class DuckwellScraper {
	/**
	 * Creates every DWSite this scraper builds, both in toSite and in the ScrapeCalendarStations
	 * reader.
	 */
	private final DWSiteFactory factory;
	
	public DuckwellScraper(DWSiteFactory f){
		this.factory=f;
	}

	public void parseCalendarASP(){
		
	}
	
	public RawTrafficData parseC2Chart(File htmlFile) throws IOException {
		DWGridTable seek=new DWGridTable();
		CopyUtils.parseStrings(htmlFile, seek );
		
		RawTrafficData result=null;
		
		return result;
	}
	
	/**
	 * The label is split on spaces: a second token is parsed as the lane code, and parse errors
	 * are ignored. The first letter of the first token (N, S, E or W) sets the direction, and any
	 * other letter leaves it unset. For example, "N 2" gives direction n, lane code 2. Callers
	 * wrap this in try, so an exception only leaves the channel partly set.
	 */
	private void setLabelToChannel(String label,ChannelData cd){
		String[] dir_lane_speed=RawFmtUtils.split(label,' ');
		if(dir_lane_speed.length>1){
			try{
			cd.to1.lane=ChannelLaneData.fromCode(Integer.parseInt( dir_lane_speed[1] ));
			}catch(Exception ex){}
		}
		if(dir_lane_speed[0].startsWith("N")){
			cd.setToDir(ChannelDirEnum.n.getCode());
		}
		if(dir_lane_speed[0].startsWith("S")){
			cd.setToDir(ChannelDirEnum.s.getCode());
		}
		if(dir_lane_speed[0].startsWith("E")){
			cd.setToDir(ChannelDirEnum.e.getCode());
		}
		if(dir_lane_speed[0].startsWith("W")){
			cd.setToDir(ChannelDirEnum.w.getCode());
		}
	}
	
	/**
	 * Builds one day of hourly volume tallies; date is the start of the day in milliseconds, and
	 * the station range spans exactly one day from it.
	 */
	protected RawTrafficData toRawTrafficVolumeData(HTMLTableX table, long date) throws Exception {
		RawTrafficData result=new RawTrafficData();
		result.header.T.TD=TallyDurationEnum.hr;
		result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		result.header.S.SR.setStartTime(date);
		result.header.S.SR.setEndTime(  date+RawFmtUtils.MSEC_IN_DAY);
		
		// A two-column table holds a time column and one data column, so it becomes a single
		// channel 1.
		if(table.numberOfColumns()==2){
			//set the channel data
			ChannelData cd=result.header.S.addChannel(1);
			String label=table.getHeaderRow(0).getCellValue(1);
			
			try{setLabelToChannel(label, cd);}catch(Exception ex){}
			
			result.header.S.SL.addChannelLabel(1, StationLabelElementField.description, label);
			
			// Expects 24 body rows, one per hour, with hour h stamped at date plus h hours; a
			// non-numeric cell adds no tally, so blank hours leave gaps rather than zeros.
			for (int h = 0; h<24; h++) {
				String value=table.getBodyRow(h).getCellValue(1);
					
					VehicleTallyRec rec=result.header.T.create(1,0, date+(h*RawFmtUtils.MSEC_IN_HOUR));
					try{
						rec.trafficmonitoring.totalMotorized=Integer.parseInt(value);
						
						result.addTally(rec);
					}catch(Exception ex){}
					
			}
			
			return result;
		}
		
		// With more columns, the first (time) column and the last column are skipped, and the
		// column index becomes the channel number; for example, 4 columns give channels 1 and 2.
		for (int col=1;col<table.numberOfColumns()-1;col++) {//dropping first column
			ChannelData cd=result.header.S.addChannel(col);
			
			String label=table.getHeaderRow(0).getCellValue(col);
			
			try{setLabelToChannel(label, cd);}catch(Exception ex){}
			
			result.header.S.SL.addChannelLabel(col, StationLabelElementField.description, label);
		}
			
		for (int h = 0; h<24; h++) {
			for (int col=1;col<table.numberOfColumns()-1;col++) {
				String value=table.getBodyRow(h).getCellValue(col);
				
				VehicleTallyRec rec=result.header.T.create(col,0, date+(h*RawFmtUtils.MSEC_IN_HOUR));
				try{
					rec.trafficmonitoring.totalMotorized=Integer.parseInt(value);
					
					result.addTally(rec);
				}catch(Exception ex){}
			}//end loop for cols
		}//end loop for rows
		
		return result;
	}
	
	/**
	 * Takes a header row like
	 *&nbsp;Ex&nbsp;&nbsp;fx&nbsp;MC&nbsp;P&nbsp;B&nbsp;2&nbsp;3&nbsp;4&nbsp;5&nbsp;6&nbsp;7&nbsp;8&nbsp;9&nbsp;10&nbsp;11&nbsp;12&nbsp;13&nbsp;Inval
	 * and returns the labels of the class columns (those starting with "f" or "inval"), preceded by a null entry
	 */
	private String[] countClasses(String[] headerRow){
		// Index 0 is null so class label i sits at index i, matching the 1-based class loops and
		// the class count of length minus 1.
		ArrayList<String> labels=new ArrayList<String>();
		labels.add( null );
		//start on the index tagged '2', ignore the other tags			
		for (int i = 2; i < headerRow.length; i++) {
			//the only time a column starts with a f is classes 
			if (headerRow[i].toLowerCase().startsWith("f")|| headerRow[i].toLowerCase().startsWith("inval")){
				labels.add(headerRow[i]);
			}
		}
			
		String[] result=new String[labels.size()];
		labels.toArray(result);
		return result;
	}
	
	/**
	 * A header that looks like
	 * Ln 1 SB <BR>
	 * &nbsp;Ex&nbsp;&nbsp;fx&nbsp;MC&nbsp;P&nbsp;B&nbsp;2&nbsp;3&nbsp;4&nbsp;5&nbsp;6&nbsp;7&nbsp;8&nbsp;9&nbsp;10&nbsp;11&nbsp;12&nbsp;13&nbsp;Inval<br>
	 *<br>
	 * The first column will be a time.<br>
	 */
	protected RawTrafficData toRawTrafficClassDataByLane(HTMLTableX table, long date) throws Exception {
		RawTrafficData result=new RawTrafficData();
		result.header.T.TD=TallyDurationEnum.hr;
		result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		
		// Class labels come from the first body row, not the header row.
		String[] classIDs=countClasses(table.getBodyRow(0).values);
		
		//the rows are the N/S/E/W broken into # of day.  It's a REALLY confusing format to decode
		result.header.T.TC.setAll("DWClass",classIDs.length-1,1);
		
		result.header.S.SR.setStartTime(date);
		result.header.S.SR.setEndTime(  date+RawFmtUtils.MSEC_IN_DAY);
		
		StationLabelElementField.TC.setLabels(result.header.S.SL, classIDs);
		
		//find the rows that start a channel block ("Ln ...")
		List<Integer> findChannelRowStart=new ArrayList<Integer>();
		
		for (int rowID=0;rowID<table.numberOfBodyRows();rowID++) {
			HTMLTableX.HTMLTableXRow row = table.getBodyRow(rowID);
			
			// A channel block starts at a single-cell row containing "Ln"; its 24 hourly rows
			// begin two rows later, so a block at row 5 reads rows 7 to 30.
			if(row.values.length==1&&row.values[0].contains("Ln")) findChannelRowStart.add(rowID);
		}
		
		int channelID=0;
		for (int rowStartBlock : findChannelRowStart) {
			String dirLaneInfo=table.getBodyRow(rowStartBlock).values[0];
			
			// Channels are numbered 1, 2 and onward in the order their blocks appear.
			channelID++;
			
			addChannel(channelID, dirLaneInfo, result.header.S);
			
			for (int rowID = 0; rowID<24; rowID++) {
				
				int totalMotorized=0;
				
				HTMLTableX.HTMLTableXRow datarow = table.getBodyRow(rowStartBlock+2+rowID);
				String time=datarow.values[0];
				
				//some hours are "dead", in other words reporting no values
				boolean allDead=true;
				int[] classVols=new int[classIDs.length];
				//add data
				for (int clsid = 1; clsid < classVols.length; clsid++) {
					try{
						// Class clsid is read from cell 1+clsid, so class 1 comes from values[2],
						// past the first two cells. An unparsable cell stays 0 and does not mark
						// the hour as live.
						classVols[clsid]=Integer.parseInt(datarow.values[1+clsid].trim());
						totalMotorized+=classVols[clsid];
						allDead=false;
					}catch(Exception ex){}							
				}
				
				// An hour where no class cell parsed adds no tally.
				if(!allDead){
					GregorianCalendar gc=RawFmtUtils.newGregorianCalendar(date);
					gc.add(Calendar.HOUR_OF_DAY, rowID);
					
					VehicleTallyRec rec=result.header.T.create(channelID,0, gc.getTimeInMillis());
					rec.trafficmonitoring.totalMotorized=totalMotorized;
					for (int clsid = 1; clsid < classIDs.length; clsid++) {
						// The vehicle-type index matches the class label index, so
						// countsVehType[i] pairs with label i.
						rec.countsVehType.set( clsid,classVols[clsid] );
					}
					
					result.addTally(rec);
				}
			}//end reading hours
			
			
		}//end loop through channelRows
		
		return result;
	}
	
	/**
	 * Takes labels such as "Ln 1 SB", which gives lane 1 and, from 'S', direction code 5 (N, E, S
	 * and W give 1, 3, 5 and 7). Two tokens set only the lane, and one token leaves lane 1 with an
	 * undefined direction. A non-numeric lane token throws to the caller.
	 */
	private void addChannel(int channelID,String dirLaneInfo,RawTrafficDataStation S){
		String[] lnDir=RawFmtUtils.split(dirLaneInfo, ' ');
		
		int _dirToCode=ChannelDirEnum.undefined.getCode();
		int _laneToCode=1;
		if(lnDir.length==2){
			_laneToCode=Integer.parseInt(lnDir[1]);
		}else
		if(lnDir.length>2){
			_laneToCode=Integer.parseInt(lnDir[1]);
			if(lnDir[2].charAt(0)=='N') _dirToCode=1;//0x00000001
			else if(lnDir[2].charAt(0)=='E') _dirToCode=3;//0x00000003
			else if(lnDir[2].charAt(0)=='S') _dirToCode=5;//0x00000005
			else if(lnDir[2].charAt(0)=='W') _dirToCode=7;//0x00000007
		}
		
		S.addChannel(channelID).setTo(_dirToCode,_laneToCode, true);
	}
	
	/**
	 * Get the station array from the homepage (may contain multiple city calendar sources)
	 */
	public List<DWSite> parseStationsInHomepage(File htmlFile) throws Exception{
		ArrayList<DWSite> result=new ArrayList<DWSite>();
		
		// The homepage reader gathers a JSON array, and each element is a map converted by toSite.
		DWScrapeHomePageData seek=new DWScrapeHomePageData();
		CopyUtils.parseStrings(htmlFile, seek);
		
		List array= seek.toJSON();
		for(int i=0;i<array.size();i++){
			Map siteJSON=(Map)array.get(i);
			
			DWSite site=toSite(siteJSON);
			result.add(site);
		}
		
		return result;
	}
	
	/**
	 * From an HTML file for calendar city's home page (website namespace), return a list of stations
	 */
	public List<DWSite> parseStationsInCalendar(File htmlFile) throws Exception{
		// The calendar reader builds its own station list during parsing, and that list is
		// returned directly.
		ScrapeCalendarStations seek=new ScrapeCalendarStations(factory);
		CopyUtils.parseStrings(htmlFile, seek);
		return seek.stations;
	}
	
	/**
	 * Copies fields by key; a missing key gives null, and a value of another type throws
	 * ClassCastException.
	 */
	private DWSite toSite( Map siteJSON ){
		DWSite result=factory.create();
		result.node=(String)siteJSON.get("node");
		result.cosit=(String)siteJSON.get("cosit");
		result.siteId=(String)siteJSON.get("siteId");
		result.name=(String)siteJSON.get("name");
		result.addrs=(String)siteJSON.get("addrs");
		result.parameters=(String)siteJSON.get("parameters");
		result.lat=(Number)siteJSON.get("lat");
		result.lng=(Number)siteJSON.get("lng");
		return result;
	}
	
	/**
	 * From a javascript file housing a data block, return a list of calendar entries
	 */
	public List<DWCalendarEntry> parseCalendar(File jsFile) throws Exception{
		ArrayList<DWCalendarEntry> result=new ArrayList<DWCalendarEntry>();
		DWScrapeCalendarData seek=new DWScrapeCalendarData();
		
		CopyUtils.parseStrings(jsFile, seek);
		// A null array, when no data block was found, yields an empty list.
		List array=seek.toJSON();
		
		if(array!=null){
			for(int i=0;i<array.size();i++){
				List calJSON=(List)array.get(i);
				DWCalendarEntry cal=toCalendarEntry(calJSON);
				result.add( cal );
			}
		}
		
		return result;
	}
	
	/**
	 * Fields are read by position 0 to 7; a shorter array throws IndexOutOfBoundsException.
	 */
	private DWCalendarEntry toCalendarEntry(List siteJSON){
		DWCalendarEntry result=new DWCalendarEntry();
		
		result.date=(Number)siteJSON.get(0);
		result.bseq=(Number)siteJSON.get(1);
		result.dtype=(Number)siteJSON.get(2);
		result.flow=(Number)siteJSON.get(3);
		result.pvr=(Number)siteJSON.get(4);
		result.checked=(Number)siteJSON.get(5);
		result.unchecked=(Number)siteJSON.get(6);
		result.coverage=(Number)siteJSON.get(7);
		
		return  result;
	}
	
	
	
	/**
	 * Keeps the trimmed line containing the siteDetails table and returns false on that line;
	 * parseAADT expects the whole table on that single line.
	 */
	class SeekSiteDetails implements CopyUtils.OnReadLine{
		String lastLine=null;
		private final String contains="<table class='siteDetails ";
		@Override
		public boolean receive(int lineNumber, String line) {
			boolean found= line.contains(contains);
			if(found) lastLine=line.trim();
			return !found;
		}
	}
	
	/**
	 * Turn this:
	 * <tbody>
	 * <tr><th>AADT</th><td>&nbsp;</td><td>12563</td><td>15764</td><td>13021</td><td>21278</td><td>13001</td><td>13132</td><td>13903</td><td>18217</td><td>14722</td><td>21944</td><td>17501</td></tr>
	 * <tr><th>AADTF</th><td>12349</td><td>12385</td><td>12405</td><td>12848</td><td>13220</td><td>15185</td></tr>
	 * </tbody>
	 * </table>
	 * And this:
	 * <table class='siteDetails ">
     * <thead>
     * <tr><th>Class (AADT)&nbsp;</th><th>2005</th><th>2006</th><th>2007</th><th>2008</th><th>2009</th><th>2010</th><th>2011</th><th>2012</th><th>2013</th><th>2014</th></tr>
     * </thead>
     *
     * Into a RawTrafficData object
	 */
	protected RawTrafficData parseAADT(File htmlFile) throws Exception{
		SeekSiteDetails seek=new SeekSiteDetails();
		CopyUtils.parseStrings(htmlFile, seek);
		
		if(seek.lastLine==null) return null;
		
		int pos1=seek.lastLine.indexOf("<thead>");
		int pos2=seek.lastLine.indexOf("</thead>");
		// The head's th tags become td so the year row can join the body rows below. Every "th"
		// substring is replaced, for example "<th>2005</th>" becomes "<td>2005</td>".
		String headLine=seek.lastLine.substring(pos1+7,pos2).trim();
		ArrayList<String> tableData=new ArrayList<String>();
		tableData.add("<table>");
		tableData.add("<tr>"+headLine.replace("th", "td")+"</tr>");
		// The body rows follow the head, whose row was added above.
		pos1=seek.lastLine.indexOf("<tr>",pos2);
		while(pos1>-1){
			pos2=seek.lastLine.indexOf("</tr>",pos1);
			// Each slice runs from "<tr>" through "</tr>", hence the added 5 characters.
			String tr=seek.lastLine.substring(pos1, pos2+5).trim();
			tableData.add(tr);
			
			pos1=seek.lastLine.indexOf("<tr>",pos2);
		}
		tableData.add("</table>");
		
		String AADT="AADT";
		
		HTMLTableX table=GetTable.convertToHTMLTable(tableData, false);
		
		//search for the AADT row
		int AADTrow=-1;
		// The first row whose first cell is "AADT", ignoring case, is used; "AADTF" does not
		// match, and a table with no such row yields null.
		for (int row=0;row<table.numberOfBodyRows();row++) {
			if(AADT.equalsIgnoreCase(table.getBodyRow(row).getCellValue(0))){
				AADTrow=row;
				break;
			}
		}
		if(AADTrow==-1) return null;		

		if (table==null) return null;
		
		RawTrafficData rtd=new RawTrafficData();
		
		// A single channel carries all directions and lanes combined.
		rtd.header.S.addChannel(1);//the one that will merge all dirs and lanes
		rtd.header.T.TD=TallyDurationEnum.year;
		rtd.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt);
		
		// Each column after the first is a year from the header, with its tally stamped January 1
		// of that year at hour 0, so "2005" gives 1 January 2005. An unparsable value still adds a
		// tally with aadt unset, but a non-numeric year throws.
		for (int c=1;c<table.numberOfColumns();c++) {
			int year=Integer.parseInt(table.getHeaderRow(0).getCellValue(c));
			VehicleTallyRec rec=rtd.header.T.create(1, 0, RawFmtUtils.newGregorianCalendar(year, 0, 1, 0).getTimeInMillis());
			try{rec.trafficmonitoring.aadt=Double.parseDouble(table.getBodyRow(AADTrow).getCellValue(c));
			}catch(Exception ex){}
			rtd.addTally(rec);
		}
		
		// Sorting puts tallies in time order whatever the column order was.
		rtd.sortTallies();
		
		return rtd;
	}
}
