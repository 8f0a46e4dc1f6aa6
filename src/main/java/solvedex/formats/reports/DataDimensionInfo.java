/*
 * Describes one data dimension by its ID, with an optional title and color, a value format and a
 * break-on-nulls flag. The ID can be turned into a statistic. That is the matching constant of
 * NumericDataStatisticEnum or XAxisDataStatisticEnum when one exists, and otherwise a placeholder
 * whose values are always null.
 */
package solvedex.formats.reports;

public class DataDimensionInfo{
	
	public static final boolean DEFAULT_BREAKONNULLS = true;
	
	public final String ID;
	private String formatData;
	private CountValueFormat f;
	public String color;
	
	public DataDimensionInfo(String ID){
		this.ID = ID;
	}
	
	public String getID(){
		return this.ID;
	}
	
	public NumericDataStatistics asSeriesDataStatistics(){
		try{
			// valueOf throws for an unknown name, and catching Throwable also covers a null ID, so
			// any ID yields a statistic.
			return NumericDataStatisticEnum.valueOf(this.ID);
		}
		catch(Throwable th){
			return new SeriesDataStatisticsImpl(this.ID);	
		}
	}

	public XAxisDataStatistics asXAxisDataStatistics(){
		try{
			return XAxisDataStatisticEnum.valueOf(this.ID);
		}
		catch(Throwable th){
			return new XAxisDataStatisticsImpl(this.ID);	
		}
	}

	public void setFormat(String fmt){
		this.formatData = fmt;
		// The formatter is cleared before create runs, so a spec that makes the factory throw
		// leaves format() returning null instead of the previous formatter.
		this.f = null;
		try{
			this.f = CountValueFormatFactory.create(this.formatData);
		}
		catch(Exception ex){
			//this will return null on errors
		}
	}
	
	public CountValueFormat format(){
		return this.f;
	}
	
	public boolean breakOnNulls = DEFAULT_BREAKONNULLS;
	public String title;
	
	public String getTitle(){
		return this.title != null ? this.title : this.ID;
	}
	
	@Override
	public String toString(){
		return this.ID;
	}
	
	public class SeriesDataStatisticsImpl implements NumericDataStatistics{
		private final String ID;
		
		private SeriesDataStatisticsImpl(String ID){
			this.ID = ID;
		}

		@Override
		public String getID(){
			return this.ID;
		}

		@Override
		public String getLabel(){
			return this.ID;
		}

		@Override
		public Number getValue(NumericDataSeries series, ReportDisplayOptions opts){
			return null;
		}

		@Override
		public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts){
			return null;
		}
	}

	public class XAxisDataStatisticsImpl implements XAxisDataStatistics{
		private final String ID;
		
		private XAxisDataStatisticsImpl(String ID){
			this.ID = ID;
		}

		@Override
		public String getID(){
			return this.ID;
		}

		@Override
		public String getLabel(){
			return this.ID;
		}

		@Override
		public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID){
			return null;
		}
	}
}
