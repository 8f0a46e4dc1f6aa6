/*
 * Reads a traffic count CSV line by line and hands each parsed row to a caller-supplied receiver.
 * The first line is taken as the header, and its columns are not checked. Each later line is
 * split, unquoted and mapped by position onto a TrafficRec.
 */
package solvedex.gcfuri.drivers.uk;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TrafficRecReader {

	public interface TrafficRecReceiver {
		/**
		 * Returning false tells read to stop before the next line.
		 */
		boolean receive(TrafficRec rec) throws Exception;
	}
	
	public void read(File f, TrafficRecReceiver receiver) throws Exception {
		
		BufferedReader br = new BufferedReader(new FileReader(f));
		try {
			String line = br.readLine();
			parseHeader(line);
	
			for (line = br.readLine() ; line != null ; line = br.readLine() ) {
				// A line that fails to parse, for example because of a non-numeric count or too
				// few fields, is skipped silently and reading continues. Exceptions thrown by the
				// receiver are swallowed the same way.
				try {
					TrafficRec rec = parseRec(line);
					if (!receiver.receive(rec)) {
						break;
					}
				} catch(Exception x) {
				}
			}
		} finally {
			// Closing in finally releases the file even when parsing the header throws or the
			// receiver stops early.
			br.close();
		}
	}
	
	private String[] split(String line) {
		String[] result = RawFmtUtils.split(line, ',');
		for (int i = 0; i < result.length; i++) {
			// A field that starts with a quote loses its first and last characters, so "\"Derby\""
			// becomes Derby.
			if (result[i].length() > 0 && result[i].charAt(0) == '"') {
				result[i] = result[i].substring(1, result[i].length()-1);
			}
		}
		return(result);
	}
	
	private String[] parseHeader(String line) {
		return split(line);
	}

	private TrafficRec parseRec(String line) {
		String[] fields = split(line);
		
		TrafficRec result = new TrafficRec();
		int i = 0;
		
		result.Year = Integer.parseInt(fields[i++]);
		result.CP = Integer.parseInt(fields[i++]);
	
		result.Estimation_method=fields[i++];
        result.Estimation_method_detailed=fields[i++];
        result.Region=fields[i++];
        result.LocalAuthority=fields[i++];
        
        result.Road=fields[i++];
        result.RoadCategory=fields[i++];
        result.Easting = Integer.parseInt(fields[i++]);
        result.Northing = Integer.parseInt(fields[i++]);
        result.StartJunction=fields[i++];
        result.EndJunction=fields[i++];
        result.LinkLength_miles=Double.parseDouble(fields[i++]);
        result.PedalCycles=Double.parseDouble(fields[i++]);
        result.Motorcycles=Double.parseDouble(fields[i++]);
        result.CarsTaxis=Double.parseDouble(fields[i++]);
        result.BusesCoaches=Double.parseDouble(fields[i++]);
        result.LightGoodsVehicles=Double.parseDouble(fields[i++]);
        result.V2AxleRigidHGV=Double.parseDouble(fields[i++]);
        result.V3AxleRigidHGV=Double.parseDouble(fields[i++]);
        result.V4or5AxleRigidHGV=Double.parseDouble(fields[i++]);
        result.V3or4AxleArticHGV=Double.parseDouble(fields[i++]);
        result.V5AxleArticHGV=Double.parseDouble(fields[i++]);
        result.V6orMoreAxleArticHGV=Double.parseDouble(fields[i++]);
        result.AllHGVs=Double.parseDouble(fields[i++]);
        result.AllMotorVehicles=Double.parseDouble(fields[i++]);
        
        return(result);
	}
	
}
