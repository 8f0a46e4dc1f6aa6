/*
 * Works out, for one year, the zip name, zip path, unzip folder and .shp/.dbf paths of the AADT
 * and truck AADT files, all under one save folder. It only builds File objects and reads or writes
 * nothing on disk.
 */
package solvedex.gcfuri.drivers.us.ca;

import java.io.File;

public class CalTransOneYearOfFiles {

    public final int year;
    public final OneYearFileForType AADT, Truck;

    public CalTransOneYearOfFiles(File saveToDir, int year) {
        this.year = year;
        AADT = new OneYearFileForType();
        Truck = new OneYearFileForType();

        AADT.ZipFilename = "AADT" + year + ".zip";
        if (year != 2015) { //2015 truck file has a "b" suffix
            Truck.ZipFilename = "TruckAADT" + year + ".zip";
        } else {
            Truck.ZipFilename = "TruckAADT" + year + "b.zip";
        }

        AADT.ZipFile = new File(saveToDir, AADT.ZipFilename);
        Truck.ZipFile = new File(saveToDir, Truck.ZipFilename);

        // Removes the four-character ".zip" suffix, so "TruckAADT2015b.zip" becomes
        // "TruckAADT2015b".
        AADT.FilenameNoExt = AADT.ZipFilename.substring(0, AADT.ZipFilename.length() - 4);
        Truck.FilenameNoExt = Truck.ZipFilename.substring(0, Truck.ZipFilename.length() - 4);

        // Other years unzip into a subfolder named after the zip, for example
        // saveToDir/AADT2016/AADT2016.shp. For 2015 the files sit directly in saveToDir, for
        // example saveToDir/AADT2015.shp.
        if (year != 2015) {
            AADT.UnzipFileDir = new File(saveToDir, AADT.FilenameNoExt);
            Truck.UnzipFileDir = new File(saveToDir, Truck.FilenameNoExt);
        } else {
            AADT.UnzipFileDir = saveToDir;
            Truck.UnzipFileDir = saveToDir;
        }

        AADT.ShpFile = new File(AADT.UnzipFileDir, AADT.FilenameNoExt + ".shp");
        AADT.DbfFile = new File(AADT.UnzipFileDir, AADT.FilenameNoExt + ".dbf");

        Truck.ShpFile = new File(Truck.UnzipFileDir, Truck.FilenameNoExt + ".shp");
        Truck.DbfFile = new File(Truck.UnzipFileDir, Truck.FilenameNoExt + ".dbf");

    }

    /**
     * Inner holder whose fields are all filled by the enclosing constructor.
     */
    public class OneYearFileForType {

        public String ZipFilename;
        public File ZipFile;
        public String FilenameNoExt;
        public File UnzipFileDir;
        public File ShpFile, DbfFile;

    }

}
