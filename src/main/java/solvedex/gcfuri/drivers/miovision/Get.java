/*
 * Fetches a Miovision DataLink count survey as a text count file, decodes it, and patches the
 * decoded data before handing the file back. doGetCounts_Survey builds a 15-minute-bin report URL,
 * downloads the report into the survey's domain directory, decodes it into a RawTrafficData and
 * passes it to fixMiovisionFile. That step is steered by the shared options flags. It gives
 * channels with the same layout distinct lanes and renames the file after the Miovision site ID,
 * recording what changed in an MVDecodingResults. The file is written again only when one of those
 * fixes applied.
 */
package solvedex.gcfuri.drivers.miovision;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * ===Approach===
 * 
 * We use Miovision DataLink to produce count files. There is some special conversion we have to do to the files Miovision produces though
 * to make them "solvedex BIN files compliant". 
 *
 */
public class Get extends NonGCFUriFileServerDriver {

	
	/**
	 * Advertises station survey counts under the Miovision DataLink operator name.
	 */
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.operator="Miovision DataLink";
		result.supportedData.stations.counts.survey = true;
	}
	
	/**
	 * Shared by every call on this driver instance, so changing a flag affects all later
	 * downloads.
	 */
	public final MVDecodingOptions options = new MVDecodingOptions();
	
	
	/**
	 * gets a survey from Miovision DataLink
	 */
	@Override
	public File doGetCounts_Survey(GCFCountsSurveyUri gcf_survey, GCFUriGetListener listener) throws Exception {
		
		MiovisionCentralURLBuilder miocentral = new MiovisionCentralURLBuilder();
		
		// 15 is the bin size in minutes; the URL builder sends it as 900 seconds.
		String url = miocentral.getCountFile(gcf_survey.getSurveyID(), 15);
		File saveToFilename = simpleWebPageLoader.downloadFile(url, domainDir.getDir(gcf_survey), 10);

		MVDecodingResults results = new MVDecodingResults();  
    	RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
    	// With fixTCBins set, the decoder's TC bin assertion is switched off before loading.
    	if (options.fixTCBins) {
    		//don't assert TC bins while decoding
    		decoder.options.assertTCBins = false;
    	}
    	RawTrafficData data = new RawTrafficData();
    	
    	decoder.load(saveToFilename, data);
    	
    	// The result is either the downloaded file or a renamed copy, so the callback and caller
    	// must use the returned name.
    	File result = fixMiovisionFile(data, saveToFilename, results);
					      
		// callback is optional; when present it receives the final file name and the decoded
		// header.
		if (callback!=null) {
    		callback.log(gcf_survey, new RawTrafficDataFilename(result.getName()), data.header);
    	}
	     
		return result;
	}

	/**
	 * Applies the channel and filename fixes to data and writes it out. The returned file is the
	 * renamed copy when a new filename was built, and sourceFile otherwise.
	 */
	private File fixMiovisionFile(RawTrafficData data, File sourceFile, MVDecodingResults results) throws Exception {
		
    	// 1 - fix identical channels...
    	if (options.fixIdenticalChannels) {
    		
    		if (this.fixIdenticalChannelInfo(data.header)) {
    		
	    		// Logs a fixchannellayout change in the header, stamped with the current time.
	    		data.header.F.FX.addChange(RawFmtUtils.newGregorianCalendar().getTimeInMillis(), "fixchannellayout", null, null);
	    		results.didFixChannelInfo = true;
    		
	    	}
    	}
    	
    	// Null when the header has no Miovision site label, which skips the rename.
    	String miovisionsiteid = data.header.S.SL.getOtherSystemStationLabel("miovisionsiteid");
		if (options.fixStationIDInFilename && miovisionsiteid!=null) {

	    	// The new name starts as a parse of the downloaded name. Its old station ID is kept as
	    	// a station description before the site ID replaces it.
	    	results.newFilename = new RawTrafficDataFilename(sourceFile.getName());

	    	data.header.S.SL.addStationLabel(StationLabelElementField.description,results.newFilename.getStationID());
	    	results.newFilename.setStationID(miovisionsiteid);
	    	
	    	//also fix datetime in filename here...
	    	results.newFilename.setStartDate(RawFmtUtils.newGregorianCalendar(data.header.S.SR.getStartTime()));
	    	
    	}

    	File result = sourceFile;
    	
    	// Nothing is written when neither fix applied. A rename writes a new file beside the
    	// source without deleting the original; a channel-only fix overwrites the source.
    	if (results.didFixChannelInfo || results.newFilename!=null) {
    		if (results.newFilename!=null) {
    			File destFile = new File(sourceFile.getParentFile(), results.newFilename.toString());
    			RawTrafficDataFileTXTEncoder.writeData(destFile, data);
    			result = destFile;
    		}
    		else {
    			RawTrafficDataFileTXTEncoder.writeData(sourceFile, data);
    		}
		}
    	
		return result;
		
	}
	
	
	/**
	 * detects channels sharing the same channel layout hash, and assigns lanes to those with an undefined lane.
	 * @param header
	 * @return returns true if anything was changed
	 */
	private boolean fixIdenticalChannelInfo(RawTrafficDataHeader header) {
		
		// Groups channels by layout hash; any group holding more than one channel is a duplicate
		// set.
		HashMap<String, ArrayList<ChannelData>> channelsHashed = new HashMap<>();

		boolean hashesWithDuplicates = false;

		for (ChannelData c :header.getAllChannels()) {
			
			ArrayList<ChannelData> channelsInLane = channelsHashed.get(c.getChannelLayoutHash());
			
			if (channelsInLane==null) {
				channelsInLane = new ArrayList<>();
				channelsHashed.put(c.getChannelLayoutHash(), channelsInLane);
			}
			
			channelsInLane.add(c);
			
			if (channelsInLane.size()>1) {
				hashesWithDuplicates=true;
			}
		}
		
		// Without duplicates, no lane is touched.
		if (!hashesWithDuplicates) {
			return false;
		}
		
		
		boolean madeFixes = false;
		
		
		//now fix up...
		
		for (ArrayList<ChannelData> channels: channelsHashed.values()) {
			
			if (channels.size()>1) {

				// Numbering restarts at 1 for each duplicate group and advances only for channels
				// whose lane was undefined. For example, in a group of three where the second
				// channel already has a lane, the first gets lane 1 and the third gets lane 2.
				int laneID = 1;
				
				for (ChannelData c : channels) {
					
					if (c.to1.lane == ChannelLaneData.undefined) {

						c.to1.lane = ChannelLaneData.fromCode(laneID);
						
						laneID++;
						madeFixes=true;
					}
					
				}
				
				
				
			}
			
		}
		
		
		// True only if at least one lane was assigned; duplicate groups whose lanes are all
		// defined give false.
		return madeFixes;
		
	
	}
	
	
	/**
	 * By default all three fixes are on.
	 */
	public static class MVDecodingOptions {
		
		public boolean fixStationIDInFilename = true;
		public boolean fixIdenticalChannels = true;
		public boolean fixTCBins = true;
	}
	
	/**
	 * Filled in by fixMiovisionFile; newFilename stays null unless a rename was built.
	 */
	public static class MVDecodingResults {
		public RawTrafficDataFilename newFilename = null;
		public boolean didFixChannelInfo = false;
	}
	
}
