package solvedex.formats.reports;

import java.io.PrintWriter;

public class NumericReportDataSVGEncoder extends NumericReportTextDataPrinter{
	
	
	public final NumericReportDataSVGEncoderOptions options = new NumericReportDataSVGEncoderOptions(); 

	@Override
	protected void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
		// A null report writes nothing at all, not even an empty svg element.
		if(data==null)
			return; //cannot do anything
		
		//SVG -- no Y Axis Scale
		//lines: <line x1="175" y1="175" x2="200" y2="250" class="series1_style" />
		
		
			output.println("<svg height=\""+this.options.height+"\" width=\""+this.options.width+"\">");
			output.println("<style>");
			// Every series class gets the same red stroke, so the series cannot be told apart by
			// colour.
			for(int seriesID=0; seriesID < data.numericData.numberOfSeries(); ++seriesID) {
				String styleClassID = "series_"+seriesID+"_style";
			    output.println("  ."+styleClassID+" {");
			    output.println("    stroke: rgb(255, 0, 0);");
			    output.println("    stroke-width: 2;");
			    output.println("  }");
			}
			output.println("</style>");			
			output.flush();

			//style class="series1_style" -- each series is its own style
			for(int seriesID=0; seriesID < data.numericData.numberOfSeries(); ++seriesID) {
				String styleClassID = "series_"+seriesID+"_style";
			    encodeSeries(data.numericData.getSeries(seriesID), styleClassID, output);
			}

			output.println("</svg>");			
			output.flush();
	}
	
	//<line x1="175" y1="175" x2="200" y2="250" class="series1_style" />
	private void encodeSeries(NumericDataSeries series, String styleClassID, PrintWriter output){
		// Each segment joins interval i-1 to interval i. Fewer than two intervals produce no
		// lines.
		for(int xIntervalID = 1; xIntervalID < series.X.numberOfIntervals(); ++xIntervalID){
			Number Y1 = series.getValue(xIntervalID-1);
			Number Y2 = series.getValue(xIntervalID);
			// A null at either end drops the segment, which leaves a gap in the line.
			if(Y1 == null || Y2 == null)
				continue;
			
			String line = encodeLine(options.toXPixel(xIntervalID-1), 
					options.toYPixel(Y1), 
					options.toXPixel(xIntervalID), 
					options.toYPixel(Y2),
					styleClassID);
			output.println(line);
		}
	}
	
	private String encodeLine(int X1, int Y1, int X2, int Y2, String styleClassID){
		return "<line x1=\""+X1+"\" y1=\""+Y1+"\" x2=\""+X2+"\" y2=\""+Y2+"\" class=\""+styleClassID+"\" />";
	}
	
	
	public class NumericReportDataSVGEncoderOptions {
		//SVG height and width
		public int width  = 500;
		public int height = 210;
		
		//How many units of Y make one pixel?
		public double YScale = 100.0;
		
		/**
		 * At 20 pixels per interval, a width of 500 shows intervals 0 to 25, and later intervals
		 * fall outside the drawing.
		 */
		private int toXPixel(int interval) { return interval * this.pixelsPerXInterval; }
		/**
		 * SVG y grows downward, so values are subtracted from height. With YScale 100 and height
		 * 210, y=5000 maps to 160, and values above 21000 fall off the top.
		 */
		private int toYPixel(Number y) { return this.height - (int)Math.rint(y.doubleValue() / this.YScale); }
		
		//How many pixels lie between adjacent X intervals
		private int pixelsPerXInterval = 20; 
	}

}
