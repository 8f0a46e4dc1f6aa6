package solvedex.gcfuri.drivers.duckwell;

public class PageUrls {
	public String sgid;
	
	public String home;
	
	public String getCCS_ID(){
		return this.sgid;
	}
	
	public boolean nra_or_gdotparameters;
	/**
	 * true selects sgid/spid names; false selects node/cosit. Every URL builder uses these names.
	 */
	public void setParameterNaming(boolean nra_or_gdot){
		if(nra_or_gdot){
			this.groupIDName="sgid";
			this.stationIDName="spid";
		}else{
			this.groupIDName="node";
			this.stationIDName="cosit";
		}
		this.nra_or_gdotparameters=nra_or_gdot;
	}
	
	public String calendar_js    ="/calendar_js.asp";//takes sgid spid -- NOT RELIABLE FOR NRA (used in ArcGIS apps) (where is station used?  latest year?)
	public String calendar_alt   ="/calendar_alt.asp";//takes sgid spid -- NOT RELIABLE FOR NRA (used in ArcGIS apps) (where is station used?  may load slow? no tally info)
	public String tfhourdirection="/tfhourdirection.asp";//takes sgid spid reportdate&enddate MM/dd/yyyy (may return a blank page) *HOURLY*TOTALS*
	public String tfdayreport    ="/tfdayreport.asp";//takes sgid spid reportdate&enddate MM/dd/yyyy *MONTHLY*TOTALS* and 8hr periods (not sure about user defined periods)
	public String tfreport       ="/tfreport.asp";//dimtype=2&dir=-3& *VEHICLE*CLASS*PER*HOUR* ***NOTHING WORKS FOR NRA
	public String gmapbasic      ="/gmapbasic.asp";//takes sgid returns Google Map representation of station locations -- NOT RELIABLE FOR NRA (used in ArcGIS apps)
	public String annualsitestats="/annualsitestats.asp";//takes node spid -- TODO - test with GDOT namespace
	
	public String groupIDName   ="sgid";
	public String stationIDName ="spid";
	
	public String getCalendarJS(String object_id){
		// Always sends the group id from sgid, whatever naming is active.
		return home+calendar_js+"?"+groupIDName+"="+getCCS_ID()+"&"+stationIDName+"="+object_id;
	}
	public String getCalendarAlt(String object_id){
		// A null object_id leaves out the station parameter, giving a group-wide page.
		return home+calendar_alt+"?"+groupIDName+"="+getCCS_ID()+(object_id!=null?"&"+stationIDName+"="+object_id:"");
	}
	public String getTFHourDirection(String stationID,String reportdate,String enddate){
		return home+tfhourdirection+"?"+groupIDName+"="+getCCS_ID()+"&"+stationIDName+"="+stationID+"&reportdate="+reportdate+"&enddate="+enddate;
	}
	public String getTFDayVolumeReport(String stationID,String reportdate,String enddate){
		return home+tfdayreport+"?"+groupIDName+"="+getCCS_ID()+"&"+stationIDName+"="+stationID+"&reportdate="+reportdate+"&enddate="+enddate;
	}
	public String getTFDayVolumeByLaneReport(String stationID,String reportdate,String enddate){
		// dir=-3 asks for the per-lane split of the day report.
		return getTFDayVolumeReport(stationID,reportdate,enddate)+"&dir=-3";
	}
	public String getTFDayClassReport(String stationID,String reportdate,String enddate){
		return home+tfreport+"?"+groupIDName+"="+getCCS_ID()+"&"+stationIDName+"="+stationID+"&reportdate="+reportdate+"&enddate="+enddate+"&dimtype=2&dir=-3";
	}
	
	public String getAnnualSiteStats(String node,String stationID){
		// Uses the passed node as the group value instead of sgid.
		return home+annualsitestats+"?"+groupIDName+"="+node+"&"+stationIDName+"="+stationID;
	}
	
	public String getMapBasic(String groupIndex){
		// The groupIndex argument is not used; the group always comes from sgid.
		String groupID=sgid;
		return home+gmapbasic+"?"+groupIDName+"="+groupID;
	}
}
