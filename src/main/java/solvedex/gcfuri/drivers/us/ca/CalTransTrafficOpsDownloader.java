/*
 * Fetches yearly traffic-count shapefile archives (one AADT set and one truck set per year) from a
 * URL root, unpacks them into a local directory, and reads their shape records and DBF field
 * definitions into an AllCAData result. download walks a fixed span of years and reports progress
 * before each one. For each year, downloadYearSHP downloads, then unzips, then loads, and each
 * step checks which files are already on disk so they are reused instead of fetched or extracted
 * again. Exceptions go to logError and the year carries on with whatever files exist.
 */
package solvedex.gcfuri.drivers.us.ca;

import com.vaultagemedia.io.UnzipperFactory;
import com.vaultagemedia.io.dbf.DBFException;
import com.vaultagemedia.io.dbf.DBFField;
import com.vaultagemedia.io.dbf.DBFReader;
import com.vaultagemedia.io.shp.SHPFileReader;
import com.vaultagemedia.io.shp.ShapefileRecord;
import com.vaultagemedia.io.shp.ShapefileRecordList;

import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.get.GCFUriGetListener;

import java.io.File;

public class CalTransTrafficOpsDownloader {

	private final SimpleWebPageLoader loader;
	
	protected CalTransTrafficOpsDownloader(SimpleWebPageLoader loader) {
		this.loader = loader;
	}

	/**
	 * Years run from 2010 up to but not including 2021. Progress for 2015 is 5/11 ≈ 0.45, and the
	 * last call reports 10/11, so this method never reports 1.0.
	 */
	public AllCAData download(String urlRoot, File saveToDir, GCFUriGetListener listener) {
		//download and unzip SHP AADT files for a range of years
		AllCAData result = new AllCAData();

		int numYears = 11;
		int startYear = 2010;

		for(int year = startYear; year < startYear + numYears; year++) {
			listener.onProgress(1, ((double)(year - startYear)/(double)numYears));
			this.downloadYearSHP(urlRoot, year, saveToDir, result);
		}		
		return result;
	}	

	private void logError(Exception ex) {
	}

	/**
	 * When the archive unpacks straight into saveToDir, that directory already exists, so the .shp
	 * file's presence is the test instead.
	 */
	private boolean needsUnzip(File unzipDir, File shpFile, File saveToDir) {
		if(unzipDir.getAbsoluteFile().equals(saveToDir.getAbsoluteFile())) {
			return !shpFile.exists();
		}
		return !unzipDir.exists();
	}

	private void downloadYearSHP(String urlRoot, int year, File saveToDir, AllCAData allDataResult) {
		//download and unzip SHP files for a single year

		CalTransOneYearOfFiles files = new CalTransOneYearOfFiles(saveToDir, year);
		// Both downloads share one try, so if the AADT download throws, the truck download is not
		// attempted for that year.
		try {
			if(!files.AADT.ZipFile.exists()) {
				loader.download(urlRoot + files.AADT.ZipFilename, files.AADT.ZipFile);
			}
			if(!files.Truck.ZipFile.exists()) {
				loader.download(urlRoot + files.Truck.ZipFilename, files.Truck.ZipFile);
			}
		} catch (Exception ex) {
			logError(ex);
		}	

		// allDataResult is left untouched for this year when the AADT archive is absent, even if
		// the truck archive exists.
		if(!files.AADT.ZipFile.exists()) {
			return; //unable to download -- nothing works.
		}

		try {
			// Extraction is skipped when a separate unzip directory exists, so a half-finished unzip
			// is not repeated.
			if(this.needsUnzip(files.AADT.UnzipFileDir, files.AADT.ShpFile, saveToDir)) {
				UnzipperFactory.zip.unzipTo(files.AADT.ZipFile, saveToDir);	
			}
			if(this.needsUnzip(files.Truck.UnzipFileDir, files.Truck.ShpFile, saveToDir)) {
				UnzipperFactory.zip.unzipTo(files.Truck.ZipFile, saveToDir);
			}
		} catch (Exception ex) {
			logError(ex);
		}
	
		// Each dataset loads in its own try, so a truck failure keeps the AADT results. Inside one
		// try, a shape failure leaves the fields unassigned.
		AllCAData.AllDataOneYear result = allDataResult.getYear(year);
		try {
			result.aadtShapes = this.loadShapes(files.AADT.ShpFile);
			result.aadtFields = this.loadFields(files.AADT.DbfFile);
		} catch (Exception ex) {
			logError(ex);
		}
		try {
			result.truckShapes = this.loadShapes(files.Truck.ShpFile);
			result.truckFields = this.loadFields(files.Truck.DbfFile);
		} catch (Exception ex) {
			logError(ex);
		}	
	}

	/**
	 * Returns null when the file is missing, so callers can get null shapes. Reading stops when
	 * next returns null. A DBFException on a later read also ends the loop, because record was
	 * reset to null first, and the records already read are kept.
	 */
	private ShapefileRecordList loadShapes(File shpFile) throws Exception {
		if(!shpFile.exists()) {
			return null; //Not able to load.
		}
		
		 SHPFileReader reader = new SHPFileReader(shpFile);
		 ShapefileRecordList result = new ShapefileRecordList();
		 try {
			 ShapefileRecord record = reader.next();
			 while(record != null) {
				 result.add(record);
				 record = null;
				 try {
					 record = reader.next();
				 } catch (DBFException exIgnore) {
					 //eat this exception; after this (last one), no more data can be read.
					 exIgnore.printStackTrace();
				 }
			 }
		 }
		 finally {
			 reader.close();
		 }
		 return result;
	}
	
	/**
	 * Returns only the column definitions, one per field, not row data. Returns null when the file
	 * is missing.
	 */
	private DBFField[] loadFields(File dbfFile) throws Exception {
		if(!dbfFile.exists()) {
			return null; //Not able to load.
		}
		DBFField[] dbfFields = null;
		
		DBFReader dbr = new DBFReader(dbfFile);	
		try {			
			dbfFields = new DBFField[dbr.getFieldCount()];
			for(int i = 0; i < dbfFields.length; i++) {
				dbfFields[i] = dbr.getField(i);
			}
		}
		finally {
			dbr.close();
		}
		return dbfFields;
	}
	
}
