package solvedex.formats.reports;

import java.io.File;
import java.nio.file.Files;

/**
 * Small hand-made GCF files shared by the book compiler tests.
 */
final class BookSamples {

	/** hourly tallies on two channels (north and south), two days, with coordinates */
	static final String HOURLY_NAME = "A1_20200302_0000_1.txt";
	/**
	 * Day one sums to 100+120 = 220 on channel 1 and 50+30 = 80 on channel 2, 300 in all. Day two
	 * sums to 10+20 = 30.
	 */
	static final String HOURLY = String.join("\n",
			"SI A1",
			"ST Main Road",
			"SZ +10:00",
			"SR 2020-03-02T00:00:00.000,2020-03-04T00:00:00.000",
			"SG -37.8136,144.9631",
			"SC 1,5,1,1,1,0,0,0,0",
			"SC 2,1,1,5,1,0,0,0,0",
			"TD hr",
			"TF motorized,speeda",
			"TO TF",
			"T,2020/03/02,7,0,1;100,60",
			"T,2020/03/02,7,0,2;50,70",
			"T,2020/03/02,8,0,1;120,62",
			"T,2020/03/02,8,0,2;30,72",
			"T,2020/03/03,7,0,1;10,50",
			"T,2020/03/03,7,0,2;20,55",
			"");

	/** per-vehicle records on one eastbound lane, no coordinates */
	static final String VEHICLES_NAME = "B1_20200302_0700_1.txt";
	/**
	 * Speeds 50, 60, 70 and 80 give a mean of 65, a minimum of 50 and a maximum of 80, from four
	 * vehicles in all.
	 */
	static final String VEHICLES = String.join("\n",
			"SI B1",
			"ST Freight Route",
			"SZ +10:00",
			"SR 2020-03-02T07:00:00.000,2020-03-02T08:00:00.000",
			"SC 1,7,1,3,1,0,0,0,0",
			"TC austroads94,1,15",
			"VV vclass,speed,length,naxles",
			"V,2020/03/02,07:00:10.000,1;1,50,4.5,2",
			"V,2020/03/02,07:10:10.000,1;1,60,4.6,2",
			"V,2020/03/02,07:20:10.000,1;3,70,9.5,2",
			"V,2020/03/02,07:30:10.000,1;9,80,19.5,6",
			"");

	static File write(File dir, String name, String text) throws Exception {
		// The folder is created first, so a fresh subfolder works.
		dir.mkdirs();
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	private BookSamples() {
	}
}
