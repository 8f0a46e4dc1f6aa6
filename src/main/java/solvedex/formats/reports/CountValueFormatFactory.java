/*
 * Builds value formatters from a format spec string and defines the kinds of formatter. create
 * reads the spec as follows: a null or empty spec gives the clever decimal format, and a spec
 * starting with 0 or # is a DecimalFormat pattern. A spec of the form 'type:data' names an enum
 * constant and passes the rest on as its data, while a bare type name creates that kind with null
 * data. Each enum constant constructs its formatter and applies the data through setFormatData, so
 * a formatter keeps its defaults when the data is null or ignored.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CountValueFormatFactory{
	
	public static CountValueFormat create(String formatData){
		if (formatData == null || formatData.length() == 0)
			return CountValueFormatEnum.cleverdecimal.create(formatData);
		//typically, calling code knows what do use and specifies type info
		//but to make this function more robust, assume that all pictures
		//of zeroes or numbers are desired to be decimal format
		if (formatData.charAt(0) == '0' || formatData.charAt(0) == '#')
			return CountValueFormatEnum.decimal.create(formatData);
		// Only the first colon splits the spec, so 'datetime:HH:mm' gives the type datetime and
		// the data 'HH:mm'. An unknown type name makes valueOf throw IllegalArgumentException.
		final int posOfTypeID = formatData.indexOf(':');
		if (posOfTypeID > -1){
			final String typeID = formatData.substring(0, posOfTypeID);
			final CountValueFormatEnum f = CountValueFormatEnum.valueOf(typeID);
			return f.create(formatData.substring(posOfTypeID + 1));
		}
		CountValueFormatEnum f = CountValueFormatEnum.valueOf(formatData);
		// Here the spec names only the type, so no data is passed on.
		return f.create(null);
	}
	
    /**
     * The constant names are the type IDs that create accepts, and getID returns that same name.
     */
    public static enum CountValueFormatEnum{
    	none{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			return new NoValueFormat();
    		}
    	},

    	cleverdecimal{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			CleverValueFormat result = new CleverValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	decimal{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			DecimalValueFormat result = new DecimalValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	pct{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			PercentValueFormat result = new PercentValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	datetime{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			DateTimeValueFormat result = new DateTimeValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	time{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			TimeValueFormat result = new TimeValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	MMM{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			MMMValueFormat result = new MMMValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	EEE{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			EEEValueFormat result = new EEEValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	prefix{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			PrefixValueFormat result = new PrefixValueFormat();
    			result.setFormatData(data);
    			return result;
    		}
    	},
    	plugin{
    		@Override
    		public CountValueFormat create(String data) throws RuntimeException{
    			Object result = null;
    			try{
    				// The data is a fully qualified class name that is instantiated through its
    				// no-argument constructor. Any reflection failure, including null data, is
    				// wrapped in a RuntimeException, and a class that does not implement
    				// CountValueFormat fails at the cast below.
    				result = Class.forName(data).newInstance();
    			}
    			catch(Exception ex){
    				throw new RuntimeException(ex);
    			}
    			return (CountValueFormat)result;
    		}
    	};
    	
    	public abstract CountValueFormat create(String data) throws RuntimeException;
    	
    	public String getID(){
    		return this.name();
    	}
    }
    
	public static class CleverValueFormat implements CountValueFormat{

		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.cleverdecimal;
		}

		@Override
		public void setFormatData(String data){
		}

		@Override
		public String getFormatData(){
			return null;
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			if (value == null)
				return;
			
			double dVal = value.doubleValue();
			if(dVal == 0.0){
				result.append("0");
			}
			else if (dVal - value.longValue() == 0.0){
				result.append(value.longValue());
			}
			else if(Math.abs(dVal) < 0.1){
				result.append(RawFmtUtils.df3.format(dVal));
			}
			else if (Math.abs(dVal) < 100.0){
				result.append(RawFmtUtils.df1.format(dVal));
			}
			else{
				result.append((int)dVal);
			}
		}

		@Override
		public boolean isNumeric(){
			return true;
		}
	}

	public static class NoValueFormat implements CountValueFormat{

		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.none;
		}

		@Override
		public void setFormatData(String data){
		}

		@Override
		public String getFormatData(){
			return null;
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder buf){
			//nothing here
		}

		@Override
		public boolean isNumeric(){
			return false;
		}
	}

	public static class DecimalValueFormat implements CountValueFormat{
    	
    	private DecimalFormat df;
    	private String fmtData;

    	public DecimalValueFormat(){
    		this("0.000");
    	}

    	public DecimalValueFormat(String data){
    		this.setFormatData(data);
    	}
    	
		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.decimal;
		}

		@Override
		public void setFormatData(String data){
			// Null or empty data is ignored, so the previous pattern stays in force; it starts as
			// 0.000 from the no-argument constructor.
			if (data == null || data.length() == 0){
				return;
			}
			this.fmtData = data; 
			// Locale.ENGLISH symbols keep the decimal separator a dot whatever the default locale
			// is.
			this.df = new DecimalFormat(data, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		}

		@Override
		public String getFormatData(){
			return this.fmtData;
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			if (value == null)
				return;
			result.append(df.format(value.doubleValue()));
		}

		@Override
		public boolean isNumeric(){
			return true;
		}
    }

	public static class PercentValueFormat extends DecimalValueFormat{

		public PercentValueFormat(){
		}

		public PercentValueFormat(String fmt){
			super(fmt);
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			// Scales the value by 100 before the decimal pattern is applied. For example, 0.125
			// with the default pattern 0.000 gives 12.500.
			super.format(intervalID, value == null ? null : Double.valueOf(100.0 * value.doubleValue()), result);
		}
    }
    
	public static class DateTimeValueFormat implements CountValueFormat{
    	
		private SimpleDateFormat sdf;
		private boolean isNumeric = false;
		private String format; 

		public DateTimeValueFormat(){
			this.sdf = RawFmtUtils.ISO8601();
		}

		/**
		 * Patterns range from minute precision for sub-hour durations up to the year alone. Only
		 * the year pattern marks the output as numeric, since it prints a bare number such as
		 * 2011. Durations other than those named here fall through to the hour pattern.
		 */
		public DateTimeValueFormat(TallyDurationEnum TD){
			String fmt = null;
			if (TD.isSubHour()){
				fmt = "yyyy-MM-dd HH:mm";
			}
			else if (TD == TallyDurationEnum.year){
				fmt = "yyyy";
				this.isNumeric = true;
			}
			else if (TD == TallyDurationEnum.month){
				fmt = "yyyy-MM";
			}
			else if (TD == TallyDurationEnum.day){
				fmt = "yyyy-MM-dd";
			}
			else{
				fmt = "yyyy-MM-dd HH";
			}
			this.setFormatData(fmt);
		}
		
		@Override
		public String getFormatData(){
			return this.format;
		}

		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.datetime;
		}

		@Override
		public void setFormatData(String fdata){
			if (fdata == null || fdata.length() == 0){
				return;
			}
			this.format = fdata; 
			this.sdf = RawFmtUtils.simpleDateFormat(fdata);
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			if (value == null)
				return;
			// The value is taken as epoch milliseconds, and SimpleDateFormat formats a Number as
			// that instant.
			result.append(this.sdf.format(Long.valueOf(value.longValue())));
		}

		@Override
		public boolean isNumeric(){
			return this.isNumeric;
		}
		
		/**
		 * i.e. "2011-05-01"
		 * @param ati Time axis interval
		 * @return date string
		 */
		public static String formatDate(AxisTimeInterval ati){
			// Builds the date by hand from getYMD. It adds one to the zero-based month and
			// zero-pads month and day to two digits, while the year is left unpadded.
			final int[] ymd = ati.getYMD();
			StringBuilder result = new StringBuilder();
			result.append(ymd[0]);
			result.append('-');
			if (ymd[1] + 1 < 10)
				result.append('0');
			result.append(ymd[1] + 1); //month
			result.append('-');
			if (ymd[2] < 10)
				result.append('0');
			result.append(ymd[2]); //day of month
			return result.toString();
		}

		/**
		 * i.e. "09:23"
		 * @param ati Time axis interval
		 * @return time string
		 */
		public static String formatTime(AxisTimeInterval ati){
			// Zero-pads the hour and the minute to two digits, so 9 and 5 give 09:05.
			final int[] hm = ati.getHM();
			StringBuilder result = new StringBuilder();
			if (hm[0] < 10)
				result.append('0');
			result.append(hm[0]);
			result.append(':');
			if (hm[1] < 10)
				result.append('0');
			result.append(hm[1]);
			return result.toString();
		}
    }

	/**
	 * Labels by interval index, not by value: the value only has to be non-null. An index outside
	 * the label array appends nothing.
	 */
	public static abstract class StringArrayValueFormat implements CountValueFormat{
    	
		private final String[] LABELS;

		protected StringArrayValueFormat(String[] labels){
			this.LABELS = labels;
		}

		@Override
		public void setFormatData(String data){
			//nothing
		}

		@Override
		public String getFormatData(){
			return null;
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			if (value == null)
				return;
			if (intervalID >= LABELS.length){
				return;
			}
			if (intervalID < 0){
				return;
			}
			result.append(LABELS[intervalID]);
		}

		@Override
		public boolean isNumeric(){
			return false;
		}

		/**
		 * Writes into the array given to the constructor. An index outside that array throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void set(int intervalID, String value){
			this.LABELS[intervalID] = value;
		}
	}

	public static class MMMValueFormat extends StringArrayValueFormat{

		public MMMValueFormat(){
			// Index 0 labels Jan, so interval index n gets the month name at position n counted
			// from zero.
			super(new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
					"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" });
		}
		
		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.MMM;
		}

	}
	
	public static class EEEValueFormat extends StringArrayValueFormat{

		public EEEValueFormat(){
			// Index 0 labels Sun, so the weekday labels run from Sunday.
			super(new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
					"Sat" });
		}

		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.EEE;
		}
	}

	public static class TimeValueFormat implements CountValueFormat{

		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.time;
		}

		@Override
		public void setFormatData(String data){
			//nothing
		}

		@Override
		public String getFormatData(){
			return null;
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			// Treats the value as an hour of day, so 7 prints as 07:00 and 14 as 14:00. Negative
			// values append nothing, and intValue drops any fraction.
			if (value == null)
				return;
			if (value.intValue() < 0)
				return;
			if (value.intValue() < 10)
				result.append('0');
			result.append(value.intValue());
			result.append(":00");
		}

		@Override
		public boolean isNumeric(){
			return false;
		}
	}

	public static class PrefixValueFormat implements CountValueFormat{

		private String prefix;
		
		public PrefixValueFormat(){
		}

		public PrefixValueFormat(String fmt){
			this.setFormatData(fmt);
		}

		@Override
		public CountValueFormatEnum getID(){
			return CountValueFormatEnum.prefix;
		}

		@Override
		public void setFormatData(String data){
			this.prefix = data;
		}

		@Override
		public String getFormatData(){
			return this.prefix;
		}

		@Override
		public void format(int intervalID, Number value, StringBuilder result){
			if (value == null)
				return;
			// With a null prefix only the value is appended. Subclasses can override valueToString
			// to change how the value prints.
			if (this.prefix != null)
				result.append(this.prefix);
			result.append(this.valueToString(value));
		}

		protected String valueToString(Number value){
			return value.toString();
		}

		@Override
		public boolean isNumeric(){
			return false;
		}
	}

}
