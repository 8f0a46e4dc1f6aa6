/*
 * Maps between Miovision DataLink study URLs and GCF survey URIs, builds report download URLs, and
 * extracts marker data from a downloaded page. toURI takes the study ID from the text after the
 * last slash via getFromUrl and wraps it as a station survey URI under the miovision domain.
 * getRawMarkers scans a saved page for the raw_markers JavaScript array and parses it into
 * RawMarker objects. It can also download each marker's frame image into the page's directory.
 */
package solvedex.gcfuri.drivers.miovision;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriBuilder;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * parses and creates miovision datalink file URIs.
 * 
 * The id is taken from the last path segment, i.e. https://datalink.miovision.com/studies/{id}
 * 
 */
public class MiovisionCentralURLBuilder implements GCFUriBuilder {
	
	private final String MS_HOME_S = "https://datalink.miovision.com";
	
	public static String DOMAIN = "miovision";
	

	/**
	 * returns null if no id is found in the url
	 * 
	 * @param url
	 * @return
	 */
	@Override
	public GCFUri toURI(String url) {
	
		MVCParams params = getFromUrl(url);
		
		// id is null only when the URL contains no slash at all.
		if (params.id==null) {
			return null;
		}
		
		GCFCountsSurveyUri gcf_survey =  new GCFCountsSurveyUri(GeoType.station, params.id);
		gcf_survey.domain.setAsSupplier(DOMAIN);
		return gcf_survey;
	}
	
	/**
	 * 
	 * @param id study id
	 * @param minutesBinSize i.e. 15 for 15mins bins
	 * @return
	 */
	public String getCountFile(String id, int minutesBinSize) {
		// bin_size is sent in seconds; for example, 15 minutes becomes 900.
		return MS_HOME_S+"/studies/"+id+"/report?report[format]=solvedex&report[bin_size]="+(minutesBinSize*60);
		
	}
	/**
	 * 
	 * returns {id:null...} if id wasn't found
	 * 
	 * @param url
	 * @return
	 */
	public MVCParams getFromUrl(String url) {
		MVCParams result = new MVCParams();
		
		// The ID runs from just after the last slash up to the first '?', or failing that the
		// first '#', or else to the end. For example, .../studies/123?x=1 gives 123. A trailing
		// slash yields an empty ID, not null.
		int lastSlash = url.lastIndexOf('/');

		if (lastSlash==-1) {
			return result;
		}
		
		int endOfID = 	url.indexOf('?');
		if (endOfID==-1) {
			endOfID = 	url.indexOf('#');
		}

		if (endOfID==-1) {
			result.id = url.substring(lastSlash+1);
		}
		else {
			result.id = url.substring(lastSlash+1, endOfID);
		}

		return result;
	}
	
	/**
	 * Holds the parsed ID; id stays null when the URL has no slash.
	 */
	public class MVCParams {
		String id;
	}
	
	
	/**
	 * scans html for marker data JS. Downloads images referenced if necessary. Doesn't remove marker file.
	 * 
	 * "var raw_markers = [...]"
	 * 
	 * returns empty list if nothing found
	 * 
	 * @throws Exception 
	 */
	public List<RawMarker> getRawMarkers(String url, File saveToFilename, boolean downloadImagesAlso, SimpleWebPageLoader simpleWebPageLoader) throws Exception {

		
		ArrayList<RawMarker> result = new ArrayList<>();
		// Only the first line that contains this assignment and also a ']' is used, so the array
		// must sit on a single line.
		String find = "var raw_markers =";
		
		List<String> data = CopyUtils.loadStrings(saveToFilename);		
		for (String line: data) {
			int pos1 = line.indexOf(find);
			if (pos1>-1) {
				// This is the first ']' anywhere in the line, not the first one after the
				// assignment.
				int pos2 = line.indexOf(']');
				if (pos2>-1) {
					
					// Takes the text after the '=' through that bracket; for example, var
					// raw_markers = [{...}]; gives [{...}].
					String markerstr = line.substring(pos1+find.length(), pos2+1).trim();
					
					parseMarkers(markerstr, result);
					
					if (downloadImagesAlso) {
						// Images are fetched for every parsed marker into the directory of the
						// saved page.
						getMarkerImages(result,saveToFilename.getParentFile(), simpleWebPageLoader);
					}
					
					return result;
				}
			}
		}
		
		return result;
	}
	
	
	public void getMarkerImages(List<RawMarker> markers, File dir, SimpleWebPageLoader simpleWebPageLoader) throws Exception {
		
		for (RawMarker m: markers) {
			
			String fileName = m.getFrameUrlFilename();
			
			// Each image is saved under the file name taken from its frame URL.
			simpleWebPageLoader.download(m.frame_url, new File(dir,fileName));

		}
		
	}


	private void parseMarkers(String markerstr, List<RawMarker> result) throws Exception {
		
		// Each array element is cast to a Map. Fields are copied by key, and a missing key leaves
		// that field null.
		List markers = JSONUtils.stringToJSONArr(markerstr);
		
		for (int m=0; m<markers.size(); m++) {
			
			Map markerJSON = (Map)markers.get(m);
			
			RawMarker marker = new RawMarker();
			
			marker.id = (Number) markerJSON.get("id");
			marker.frame_url = (String) markerJSON.get("frame_url");
			marker.lat = (Number) markerJSON.get("lat");
			marker.lng = (Number) markerJSON.get("lng");
			marker.project_id = (Number) markerJSON.get("project_id");
			marker.display_state = (String) markerJSON.get("display_state");
			marker.info_window_url = (String) markerJSON.get("info_window_url");
			
			result.add(marker);
			
		}
		
		
		
	}
	
	public class RawMarker {
		public Number id;
		public String frame_url;
		public Number lat;;
		public Number lng;;
		public Number project_id;
		public String display_state;
		public String info_window_url;
		
		/**
		 * Takes the last path segment before the query string; for example,
		 * .../frames/abc.jpg?sig=1 gives abc.jpg. frame_url must contain '?'.
		 */
		public String getFrameUrlFilename() {
			
			int pos1 = frame_url.indexOf('?');
			
			int pos2 = frame_url.lastIndexOf('/', pos1);
			
			return frame_url.substring(pos2+1, pos1);
		}
	}
}
