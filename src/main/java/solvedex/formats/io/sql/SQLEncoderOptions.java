/*
 * Holds the settings that steer SQL generation: per-table create/insert flags, how many axle and
 * group columns to use, date and time formats, the CREATE TABLE variant and extra comment lines.
 * Callers set the fields directly, call the setSQLite preset, or pass space-separated switches to
 * setAll, which hands each one to setSwitchCode. SQLEncoder and SQLEncoderTables read these values
 * while building each statement.
 */
package solvedex.formats.io.sql;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRecComputedValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ExtractMethodRecommender")
public class SQLEncoderOptions
{	
	public boolean printComments = true;
	protected final List<String> comments = new ArrayList<String>();
	/**
	 * Null arguments are skipped, and the method returns this so calls can be chained.
	 */
	public SQLEncoderOptions includeComments(String... values)
	{
		for( String c : values )
			if( c != null )
				comments.add(c);
		return this;
	}
	
	// these are commonly used options!
	public final TableElementCreateInsertOptions S = new TableElementCreateInsertOptions();
	public final TableElementCreateInsertOptions SC = new TableElementCreateInsertOptions();
	public final TableElementCreateInsertOptions TF = new TableElementCreateInsertOptions();
	public final TableElementCreateInsertOptions VV = new TableElementCreateInsertOptions();
	
	/**
	 * Each entry becomes an extra VV column after the observed fields, in list order, and its
	 * value is computed per vehicle at insert time.
	 */
	public final List<VehicleRecComputedValue> computedVehicleFields = new ArrayList<VehicleRecComputedValue>();
	
	
	/**
	 * These limits fix how many numbered per-axle and per-group VV columns are declared and
	 * filled. The VA= and VG= switches override them.
	 */
	public int MAX_AXLES = 16;
	public int MAX_GROUPS = 7;
	
	
	/**
	 * Passing true switches off only the S and SC create flags, leaving every insert flag as it
	 * was.
	 */
	public void setPrintCountsOnly(boolean value)
	{
		S.create = !value;
		SC.create = !value;
	}
	
	/**
	 * A value of 1 selects CREATE TABLE IF NOT EXISTS, and any other value gives a plain CREATE
	 * TABLE.
	 */
	public int create_table_variant = 0;
	
	public String getCreateTableCommand()
	{
		if( create_table_variant == 1 )
			return "CREATE TABLE IF NOT EXISTS";
		else
			return "CREATE TABLE";	
	}
	
	public SimpleDateFormat dateFormat = RawFmtUtils.ISO8601_DATEONLY();
	public SimpleDateFormat timeFormat = RawFmtUtils.ISO8601_TIMEONLY();
	public boolean addFileNameParts = false;
		
	public class TableElementCreateInsertOptions
	{
		public boolean create = true;
		public boolean insert = true;
		
		public void set(boolean value)
		{
			create = value;
			insert = value;
		}
	}
	
	/**
	 * Turns every create flag off, keeps VV inserts on and drops comments. The null date and time
	 * formats make appendDateAndTime and the filedate value write epoch-millisecond numbers
	 * instead of quoted text.
	 */
	public void setSQLite()
	{
		S.create=false;
		SC.create=false;
		TF.create=false;
		VV.create=false;
		VV.insert=true;
		printComments=false;
		setPrintCountsOnly(true);
		dateFormat = null;
		timeFormat = null;
	}
	
	/**
	 * The return value of setSwitchCode is ignored, so unrecognised switches are skipped silently.
	 */
	public void setAll(String line)
	{
		if( line==null || line.length() == 0 )
			return;
		
		String switches[] = RawFmtUtils.split(line, ' ');
		if( switches == null )
			return;
		
		for( String sw : switches )
			this.setSwitchCode(sw);
    }
	
	/**
	 * 
	 * @param sw e.g. +VV_CREATE or -S_CREATE or +COMMENTS, -S_INSERT, etc.
	 * @return true if a recognized parameter
	 */
	public boolean setSwitchCode(String sw)
	{
		// Strings shorter than four characters are rejected before any prefix test, so "+S_C"
		// passes this check and "-C" does not.
		if( sw.length() < 4 )
			return false;
		
		if( sw.startsWith("DATEF=") )
		{
			String fmt = sw.substring(6).trim();
			dateFormat = RawFmtUtils.simpleDateFormat(fmt);
			return true;
		}
		
		if( sw.startsWith("TIMEF=") )
		{
			String fmt = sw.substring(6).trim();
			timeFormat = RawFmtUtils.simpleDateFormat(fmt);
			return true;
		}
		
		if( sw.startsWith("CT=") )
		{
			// A non-numeric value after CT=, VA= or VG= makes parseInt throw
			// NumberFormatException, which is not caught here.
			create_table_variant = Integer.parseInt(sw.substring(3).trim());
			return true;
		}
		
		if( sw.startsWith("VA=") )
		{
			MAX_AXLES = Integer.parseInt(sw.substring(3).trim());
			return true;
		}
		
		if( sw.startsWith("VG=") )
		{
			MAX_GROUPS = Integer.parseInt(sw.substring(3).trim());
			return true;
		}
				
		// Any first character other than '+' means off. For example, "+VV_INSERT" gives item
		// "VV_INSERT", table "VV" and token 'I', which sets VV.insert to true.
		boolean onOrOff = sw.charAt(0) == '+';
		String item = sw.substring(1).trim();
		if( item.equalsIgnoreCase("COMMENTS") )
		{
			printComments = onOrOff;
			return true;
		}
		
		int pos = item.indexOf('_');
		// A pos of -1 (no underscore) or 0 (no table name before it) is rejected.
		if( pos < 1 )
			return false;
		
		String TbEl = item.substring(0,pos).toUpperCase();
		String INSERT_CREATE_TOKEN_Str = item.substring(pos+1).toUpperCase();
		if( INSERT_CREATE_TOKEN_Str.length()==0 )
			return false;
		// Only the first letter after the underscore is looked at, so "S_C" and "S_CREATE" act the
		// same.
		char INSERT_CREATE_TOKEN = INSERT_CREATE_TOKEN_Str.charAt(0);
		
		try 
		{
			// valueOf throws for a name that is not an enum constant, and the catch below turns
			// that into false.
			TableElementCreateInsertOptions el = SQLEncoderTables.valueOf(TbEl).getElement(this);
			if( INSERT_CREATE_TOKEN == 'C' )
			{
				el.create = onOrOff;
				return true;
			}
			else if( INSERT_CREATE_TOKEN == 'I' )
			{
				el.insert = onOrOff;
				return true;
			}
			else
			{
				return false;
			}
		} 
		catch (Exception e) 
		{
			return false;
		}		
	}
	
	public SQLEncoderOptions()
	{
		
	}
}
