package solvedex.gcfuri.drivers.us.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class CalTransTrafficOpsTest {

    @TempDir
    Path tmp;

    // District, Route, County, Postmile, Descriptn, back peak hour, back peak month, back AADT,
    // ahead peak hour, ahead peak month, ahead AADT, S/W lat, lng, N/E lat, lng
    private static final int[] WIDTHS = { 2, 4, 3, 6, 16, 5, 5, 6, 5, 5, 6, 7, 8, 7, 8 };

    @Test
    void yearlyShapefileZipsBecomeCountyRouteIndexesAndSegmentAADTHistories() throws Exception {
        // the years the stand-in does not have are 404 and left out; the host's folder is made
        // before the stand-in starts, so that its certificate names it
        Path served = Files.createDirectories(tmp.resolve("served/data.ca.gov/dataset/annual-average-daily-traffic-volumes"));
        zip(served.resolve("AADT2018.zip"), 2018, new String[][] {
            { "7", "101", "LA", "12.5", "Jct Rte 405", "8000", "80000", "84000", "9000", "90000", "", "34.10", "-118.40", "", "" } });
        zip(served.resolve("AADT2019.zip"), 2019, new String[][] {
            { "7", "101", "LA", "12.5", "Jct Rte 405", "8000", "80000", "80000", "9000", "90000", "90000", "34.10", "-118.40", "34.12", "-118.38" },
            { "4", "80", "ALA", "2.1", "Bay Bridge", "", "", "", "9500", "91000", "120000", "37.82", "-122.33", "", "" } });
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            // init downloads and splits every year; counties and routes come from the latest
            // year, placed at the N/E end of their segments
            String regions = b.raw("gcf://caltrans.supplier/index/region");
            // Every .shp point sits at -118.4, 34.1, so these coordinates must come from the 2019
            // N/E columns of the .dbf.
            assertTrue(regions.contains("{\"id\": \"LA\", \"type\": \"Feature\", \"geometry\": { \"type\": \"Point\",  \"coordinates\": [-118.38, 34.12]}"), regions);
            assertTrue(regions.contains("\"id\": \"ALA\""), regions);
            assertTrue(b.raw("gcf://caltrans.supplier/index/route").contains("\"id\": \"80\""));
            // a segment carries the latest AADT: the mean of back and ahead when both are given
            String inCounty = b.raw("gcf://caltrans.supplier/index/region/LA/segment");
            // ALA-80 lies in ALA, so it must not show under LA.
            assertTrue(inCounty.contains("\"id\": \"LA-101-12.5\"") && !inCounty.contains("ALA-80"), inCounty);
            assertTrue(inCounty.contains("\"csumm_val\":\"85000.0\"") && inCounty.contains("\"csumm_year\":\"2019\""), inCounty);
            // the segment's history has one AADT a year, back only in 2018
            String annual = b.raw("gcf://caltrans.supplier/segment/LA-101-12.5");
            assertTrue(annual.contains("SL s,0,pathlrs,LA-101-12.5"), annual);
            assertTrue(annual.contains("T,2018/01/01,00,0,1;84000\nT,2019/01/01,00,0,1;85000"), annual);
        }
    }

    @Test
    void the2015ZipUnpackedIntoTheSaveFolderStillGivesThatYear() throws Exception {
        // the 2015 archive holds its shapefile at the top, not in a folder named after the zip
        Path served = Files.createDirectories(tmp.resolve("served/data.ca.gov/dataset/annual-average-daily-traffic-volumes"));
        // The base has no folder part, so the entries sit at the top of the zip.
        zip(served.resolve("AADT2015.zip"), "AADT2015", new String[][] {
            { "7", "101", "LA", "12.5", "Jct Rte 405", "8000", "80000", "84000", "9000", "90000", "86000", "34.10", "-118.40", "34.12", "-118.38" } });
        try (StandInBrowser b = new StandInBrowser(tmp)) {
            String annual = b.raw("gcf://caltrans.supplier/segment/LA-101-12.5");
            // (84000 + 86000) / 2 = 85000.
            assertTrue(annual.contains("T,2015/01/01,00,0,1;85000"), annual);
        }
    }

    /** a zip of AADT<year>/AADT<year>.shp (one point per row) and its .dbf of text fields */
    private static void zip(Path to, int year, String[][] rows) throws Exception {
        zip(to, "AADT" + year + "/AADT" + year, rows);
    }

    private static void zip(Path to, String base, String[][] rows) throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(to))) {
            z.putNextEntry(new ZipEntry(base + ".shp"));
            z.write(shp(rows.length));
            z.putNextEntry(new ZipEntry(base + ".dbf"));
            z.write(dbf(rows));
        }
    }

    private static byte[] shp(int points) {
        // The buffer holds a 100-byte file header, then 28 bytes per point: an 8-byte record
        // header, a 4-byte shape type and two 8-byte doubles.
        ByteBuffer b = ByteBuffer.allocate(100 + points * 28);
        // 9994 is the shapefile file code, written big-endian, as ByteBuffer writes by default.
        // The rest of the header is left unset.
        b.putInt(9994).position(100);
        for (int i = 1; i <= points; i++) {
            // Shapefiles put record headers in big-endian and record content in little-endian. The
            // content length of 10 counts 16-bit words, so 20 bytes: the shape type plus two
            // doubles.
            b.order(ByteOrder.BIG_ENDIAN).putInt(i).putInt(10);
            // Shape type 1 is Point; the x (lng) is written before the y (lat).
            b.order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(-118.4).putDouble(34.1);
        }
        return b.array();
    }

    private static byte[] dbf(String[][] rows) throws Exception {
        // Starts at 1 for the deletion flag byte that opens each record.
        int recordLength = 1;
        for (int w : WIDTHS)
            recordLength += w;
        // A dBase header is 32 bytes, plus 32 per field descriptor, plus one 0x0D terminator.
        int headerLength = 32 + 32 * WIDTHS.length + 1;
        ByteBuffer h = ByteBuffer.allocate(headerLength).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte 3; bytes 1 to 3 hold the last-update date.
        h.put((byte) 3).position(4);
        // At offset 4 come the record count, then the header length and record length, all
        // little-endian.
        h.putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength).position(32);
        for (int i = 0; i < WIDTHS.length; i++) {
            int at = 32 + 32 * i;
            // The field names are F0 to F14, which says nothing of what each column holds.
            h.position(at).put(("F" + i).getBytes(StandardCharsets.ISO_8859_1));
            // Each field has type C (text) at offset 11 and its width at offset 16, one byte, so
            // no width may exceed 255.
            h.position(at + 11).put((byte) 'C').position(at + 16).put((byte) WIDTHS[i]);
        }
        h.position(headerLength - 1).put((byte) 0x0D);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h.array());
        for (String[] row : rows) {
            // A space as the deletion flag marks the record as live.
            out.write(' ');
            for (int i = 0; i < WIDTHS.length; i++)
                out.write(String.format("%-" + WIDTHS[i] + "s", row[i]).getBytes(StandardCharsets.ISO_8859_1));
        }
        return out.toByteArray();
    }
}
