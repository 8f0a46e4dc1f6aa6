/*
 * Each enum constant stands for one output table. S gets one row with the station id and
 * coordinates, SC one row per channel, TF one row per tally record and VV one row per vehicle
 * observation. Each constant builds its CREATE TABLE text from the header and options and writes
 * INSERTs through SQLEncoder.printSQL. getElement maps a constant to its create/insert flags,
 * which lets SQLEncoderOptions look a table up by name. Shared helpers quote text, map field types
 * to SQL types, format date and time, and list column ids.
 */
package solvedex.formats.io.sql;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRecordDef;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.AxleRecordDef;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.GCFieldType;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.VehicleRecordDef;
import solvedex.traffic.formats.VehicleTallyRec;

public enum SQLEncoderTables
{
	S
	{
		public String toCreateTable(RawTrafficDataHeader header, SQLEncoderOptions options)
		{
			// Besides the key and coordinates, every StationLabelElementField whose station flag
			// is set adds a VARCHAR(64) column.
			StringBuilder result = new StringBuilder(options.getCreateTableCommand()+" S (stationid VARCHAR(32) NOT NULL PRIMARY KEY, latitude FLOAT, longitude FLOAT");
			for(StationLabelElementField f : StationLabelElementField.values() )
				if( f.station )
				{
					result.append(", ");
					result.append(this.toSQLSafe(f));
					result.append(' ');
					result.append("VARCHAR(64)");
				}
			result.append(");");
			return result.toString();
		}		
		
		// from and to are given a leading underscore so the column names don't clash with the SQL
		// keywords FROM and TO.
		private String toSQLSafe(StationLabelElementField f) {
			if (f == StationLabelElementField.from ) return '_'+f.name();
			if (f == StationLabelElementField.to ) return '_'+f.name();
			return f.name();
		}

		// Only stationid, latitude and longitude are filled. The label columns declared in
		// toCreateTable get no value here, and the station id comes from the file name rather than
		// the header.
		public void printInsert(RawTrafficDataFilename fileName, RawTrafficData data, SQLEncoder enc) throws Exception
		{
			StringBuilder sql = new StringBuilder("INSERT INTO S (stationid, latitude, longitude");
			sql.append(") VALUES (");
			sql.append(quoteText(fileName.getStationID())+", "+data.header.S.SG.point.getLatitude()+", "+data.header.S.SG.point.getLongitude());
			sql.append(");");
			enc.printSQL(sql.toString());
		}
		
		public SQLEncoderOptions.TableElementCreateInsertOptions getElement(SQLEncoderOptions options)
		{
			return options.S;
		}
	},
	
	SC
	{
		public String toCreateTable(RawTrafficDataHeader header, SQLEncoderOptions options)
		{
			// The schema is fixed, so the header and axle settings have no effect on this table.
			return options.getCreateTableCommand()+" SC (stationid VARCHAR(32) NOT NULL, channelid SMALLINT NOT NULL, todir SMALLINT, tolane SMALLINT, fromdir SMALLINT, fromlane SMALLINT);";
		}		
		
		public void printInsert(RawTrafficDataFilename fileName, RawTrafficData data, SQLEncoder enc) throws Exception
		{
			// One INSERT is written per channel. The two direction/lane pairs come from the
			// channel's to1 and from ends.
			for(ChannelData sc : data.header.S.getAllChannels())
			{
				StringBuilder sql = new StringBuilder("INSERT INTO SC (stationid, channelid, todir, tolane, fromdir, fromlane");
				sql.append(") VALUES (");
				sql.append(quoteText(fileName.getStationID()));
				sql.append(", ");
				sql.append(sc.getChannelID());
				sql.append(", ");
				sql.append(sc.to1.getDir().getCode());
				sql.append(", ");
				sql.append(sc.to1.lane.getCode());
				sql.append(", ");
				sql.append(sc.from.getDir().getCode());
				sql.append(", ");
				sql.append(sc.from.lane.getCode());
				sql.append(");");
				enc.printSQL(sql.toString());
			}
		}
		
		public SQLEncoderOptions.TableElementCreateInsertOptions getElement(SQLEncoderOptions options)
		{
			return options.SC;
		}
	}, 
	
	TF
	{
		public String toCreateTable(RawTrafficDataHeader header, SQLEncoderOptions options)
		{
			// Columns are the fixed four, then one column per tally field in header order, then
			// tc0 through tcN when type counts are recorded. The bin limit is inclusive, so a
			// maximum bin of 3 gives tc0 to tc3, four columns.
			StringBuilder result = new StringBuilder(options.getCreateTableCommand()+" TF (");
			result.append("stationid VARCHAR(32), channelid SMALLINT, eventdate DATE, eventtime TIME");
			for(TallyCountField field : header.T.TF )
			{
				result.append(", "); result.append(field); result.append(' ');
				appendFieldType(field.getFieldType(), result);
			}
			if( header.T.TC.isRecording() )
				for(int tc=0;tc <= header.T.TC.getMaximumBin();++tc )
				{
					result.append(", tc"); result.append(tc); result.append(" INTEGER");
				}
			result.append(");");
			return result.toString();
		}		
		
		public void printInsert(RawTrafficDataFilename fileName, RawTrafficData data, SQLEncoder enc) throws Exception
		{
			// The column list, VALUES and the quoted station id with its trailing ", " are built
			// once and shared by every row. The column order here must match the value order in
			// toInsertT.
			StringBuilder fieldnames = new StringBuilder("INSERT INTO TF (stationid, channelid, eventdate, eventtime");
			toCSV(data.header.T.TF, fieldnames);
			if( data.header.T.TC.isRecording() )
				for(int tc=0;tc <= data.header.T.TC.getMaximumBin();++tc )
				{
					fieldnames.append(", tc"); fieldnames.append(tc);
				}
			fieldnames.append(") VALUES (");
			fieldnames.append(quoteText(fileName.getStationID())+", ");
						
			String qryStart = fieldnames.toString();
		
			for(VehicleTallyRec vv : data.tallies() )
			{
				String vvSQL = toInsertT(qryStart, data.header.T, vv, data.header.F.FU, enc.options);
				enc.printSQL(vvSQL);
			}
		}
		
		// Appends values in the same order as the column list: channel, date, time, each tally
		// field, then every count bin.
		private String toInsertT(String qryStart, TallyRecordsDef def, VehicleTallyRec tly, UnitsUsed FU, SQLEncoderOptions options) throws Exception
		{
			StringBuilder result = new StringBuilder(qryStart);
			result.append(tly.channelID);

			result.append(", ");
			appendDateAndTime(tly.getTimeActualStart(), options, result);
			
			for(TallyCountField field : def.TF)
			{
				result.append(", ");
				// A field with no value for this record is written as SQL null.
				Number value = field.get(tly, FU);
				if( value == null )
					result.append("null");
				else
					result.append(value);
			}
			
			if( def.TC.isRecording() )
				for(int tc=0;tc <= def.TC.getMaximumBin();++tc )
				{
					result.append(", ");
					result.append(tly.countsVehType.getInt(tc));
				}						
			result.append(");");
			return result.toString();
		}
		
		public SQLEncoderOptions.TableElementCreateInsertOptions getElement(SQLEncoderOptions options)
		{
			return options.TF;
		}
	},
	
	VV
	{
		public String toCreateTable(RawTrafficDataHeader header, SQLEncoderOptions options)
		{
			// Column order is the fixed four, the optional filedate/fileid pair, the observed
			// fields, the computed fields, then the axle and group blocks.
			StringBuilder result = new StringBuilder(options.getCreateTableCommand()+" VV (");
			result.append("stationid VARCHAR(32), channelid SMALLINT, eventdate DATE, eventtime TIME");
			if( options.addFileNameParts )
				result.append(", filedate DATE, fileid INTEGER");
			for( ObservationField field : header.VV )
			{
				result.append(", "); result.append(field); result.append(' ');
				appendFieldType(field.getFieldType(), result);
			}
			for(VehicleRecComputedValue field : options.computedVehicleFields  )
			{	
				result.append(", ");
				result.append(field.ID);
				
				result.append(' ');
				// A numeric computed field with fieldSize 0 is taken as INTEGER and any other size
				// as FLOAT. A non-numeric one uses fieldSize as its VARCHAR length.
				if( field.isNumeric() )
				{
					if( field.fieldSize == 0 )
						result.append("INTEGER");
					else
						result.append("FLOAT");
				}
				else
				{
					result.append("VARCHAR(" + field.fieldSize +")");
				}
			}			
			if( header.VA.isRecording() )
			{
				// Each enabled axle field declares MAX_AXLES columns whatever the real axle count,
				// so 16 gives aspace0 to aspace15. An insert names only the columns it fills, and
				// the rest get no value.
				if( header.VA.contains(AxleFieldsEnum.aspace) )
					for(int a=0;a<options.MAX_AXLES;++a)
						result.append(", aspace"+a+" FLOAT");

				if( header.VA.contains(AxleFieldsEnum.amass) )
					for(int a=0;a<options.MAX_AXLES;++a)
						result.append(", amass"+a+" INTEGER");
				
				if( header.VA.contains(AxleFieldsEnum.alrb) )
					for(int a=0;a<options.MAX_AXLES;++a)
						result.append(", alrb"+a+" INTEGER");				
			}
			if( header.VG.isRecording() )
			{
				if( header.VG.contains(AxleGroupFieldsEnum.gnaxles) )
					for(int a=0;a<options.MAX_GROUPS;++a)
						result.append(", gnaxles"+a+" INTEGER");
					
				if( header.VG.contains(AxleGroupFieldsEnum.gmass) )
					for(int a=0;a<options.MAX_GROUPS;++a)
						result.append(", gmass"+a+" INTEGER");
				
				if( header.VG.contains(AxleGroupFieldsEnum.gtypeid) )
					for(int a=0;a<options.MAX_GROUPS;++a)
						result.append(", gtypeid"+a+" INTEGER");							
			}
			
			result.append(");");
			return result.toString();
		}		
		
		public void printInsert(RawTrafficDataFilename fileName, RawTrafficData data, SQLEncoder enc) throws Exception
		{
			// One INSERT statement is written per vehicle observation.
			for(VehicleRec vehicle : data.observations() )
			{
				String vvSQL = toInsertVV(fileName, data.header.VV, data.header.VA, data.header.VG, vehicle, data.header.F.FU, enc.options);
				enc.printSQL(vvSQL);
			}
		}
		
		private String toInsertVV(RawTrafficDataFilename fileName, VehicleRecordDef VV, AxleRecordDef VA, AxleGroupRecordDef VG, VehicleRec obs, UnitsUsed FU, SQLEncoderOptions options) throws Exception
		{		
			// Column names and values are built side by side in two builders, so each name is
			// pushed along with its value. The two are joined at the end.
			final StringBuilder fieldnames = new StringBuilder("INSERT INTO VV (");
			final StringBuilder fieldvalues = new StringBuilder(") VALUES (");
			
			fieldnames.append("stationid, ");
			fieldvalues.append(quoteText(fileName.getStationID())+", ");
			
			// Without a dateFormat the file's start date is written as epoch milliseconds,
			// otherwise as a quoted formatted date.
			if( options.addFileNameParts )
			{
				fieldnames.append("filedate, fileid, ");
				
				// NOTE: the filename has no time in format
				if( options.dateFormat == null )
					fieldvalues.append(fileName.getStartDate().getTimeInMillis());
				else
					fieldvalues.append(quoteText(options.dateFormat.format(fileName.getStartDate().getTimeInMillis())));
				
				fieldvalues.append(", ");
				fieldvalues.append(fileName.fileID);
				fieldvalues.append(", ");
			}
			
			
			
			fieldnames.append("channelid, eventdate, eventtime");

			fieldvalues.append(obs.channelID);
			fieldvalues.append(", ");
			
			// appendDateAndTime adds two values, matching the eventdate and eventtime names.
			appendDateAndTime( obs.getTime(), options, fieldvalues );
			
			// The names of the observed and computed fields go in before their values. The value
			// loops below must walk the same lists in the same order, or columns and values fall
			// out of step.
			toCSV(VV, fieldnames);
			for(VehicleRecComputedValue field: options.computedVehicleFields)
			{
				fieldnames.append(", ");
				fieldnames.append(field.ID);
			}
			
			for(ObservationField field : VV)
			{
				String value = field.get(obs, FU);
				appendValue(value, field.getFieldType().isNumeric(), fieldvalues);
			}		
			
			for(VehicleRecComputedValue field: options.computedVehicleFields)
			{
				Object value = field.apply(obs);
				appendValue(value, field.isNumeric(), fieldvalues);
			}			
			
			// Both counts are capped by the options. For example, 20 axles with MAX_AXLES 16 gives
			// 16, so no column beyond those declared is named.
			final int AXLES = obs.axles.size() < options.MAX_AXLES ? obs.axles.size() : options.MAX_AXLES;
			int GROUPS = obs.ngroups();
			if( GROUPS > options.MAX_GROUPS) GROUPS = options.MAX_GROUPS;
			if( VA.isRecording() )
			{
				// Because spacing starts at index 1, aspace0 is never filled. A three-axle vehicle
				// writes aspace1 and aspace2.
				if( VA.contains(AxleFieldsEnum.aspace) )
					for(int a=1/*ignore first */;a<AXLES;++a)
					{
						fieldnames.append(", aspace"); fieldnames.append(a);
						fieldvalues.append(", "); fieldvalues.append(obs.axles.get(a).aspaceMeters);
					}			

				if( VA.contains(AxleFieldsEnum.amass) )
					for(int a=0;a<AXLES;++a)
					{
						fieldnames.append(", amass"); fieldnames.append(a);
						// The cast drops any fractional kilograms so the value fits the INTEGER
						// column.
						fieldvalues.append(", "); fieldvalues.append((int)obs.axles.get(a).amassKg);
					}	
				if( VA.contains(AxleFieldsEnum.alrb) )
					for(int a=0;a<AXLES;++a)
					{
						fieldnames.append(", alrb"); fieldnames.append(a);
						fieldvalues.append(", "); fieldvalues.append(obs.axles.get(a).alrb);
					}				
			}

			if( VG.isRecording() )
			{
				if( VG.contains(AxleGroupFieldsEnum.gnaxles) )
					for(int g=0;g<GROUPS;++g)
					{
						fieldnames.append(", gnaxles"); fieldnames.append(g);
						fieldvalues.append(", "); fieldvalues.append(obs.axleGroups.get(g).naxles());
					}			

				if( VG.contains(AxleGroupFieldsEnum.gmass) )
					for(int g=0;g<GROUPS;++g)
					{
						fieldnames.append(", gmass"); fieldnames.append(g);
						fieldvalues.append(", "); fieldvalues.append((int)obs.axleGroups.get(g).massKg());
					}		

				if( VG.contains(AxleGroupFieldsEnum.gtypeid) )
					for(int g=0;g<GROUPS;++g)
					{
						fieldnames.append(", gtypeid"); fieldnames.append(g);
						fieldvalues.append(", "); fieldvalues.append(obs.axleGroups.get(g).groupTypeID());
					}						
				
			}
			
			fieldvalues.append(");");
			
			return fieldnames.toString() + fieldvalues.toString();
		}
		
		public SQLEncoderOptions.TableElementCreateInsertOptions getElement(SQLEncoderOptions options)
		{
			return options.VV;
		}		
		
		// Each value gets a leading ", " separator. Null becomes SQL null, numeric values are
		// written as they stand, and anything else is written as a quoted string.
		private void appendValue(Object value, boolean isNumeric, StringBuilder fieldvalues)
		{
			fieldvalues.append(", ");
			if( value == null )
				fieldvalues.append("null");
			else
			{
				if( isNumeric )
					fieldvalues.append(value);
				else
				{
					// single quotes inside text values are doubled for SQL
					fieldvalues.append("'");
					fieldvalues.append(String.valueOf(value).replace("'", "''"));
					fieldvalues.append("'");						
				}
			}
		}
	}
	;
	
	// single quotes inside text values are doubled for SQL
	private static String quoteText(Object value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * Field types not listed in the switch append nothing, which leaves the column without a type.
	 */
	protected void appendFieldType(GCFieldType ft, StringBuilder result)
	{
		switch( ft )
		{
		case INT:
			result.append("INTEGER");
			break;
		case LONG:
			result.append("BIGINT");
			break;
		case DOUBLE:
			result.append("FLOAT");
			break;
		case STRING:
			result.append("VARCHAR(32)");
			break;
		case ENUM_INT:
			result.append("INTEGER");
			break;
		case ENUM_STRING:
			result.append("VARCHAR(32)");
			break;				
		default:
			break;
		}		
	}
	
	/**
	 * Without a dateFormat this writes two numbers: the epoch millisecond at which the day starts
	 * (from trimDay) and the offset into that day. For example, a time one hour after that start
	 * gives 3600000 as the second value.
	 */
	protected void appendDateAndTime(long time, SQLEncoderOptions options, StringBuilder result)
	{
		if( options.dateFormat == null )
		{
			long justDate = RawFmtUtils.trimDay(time).getTimeInMillis();
			long justTime = time-justDate;
			result.append(justDate);
			result.append(", ");
			result.append(justTime);
		}
		else
		{
			result.append("'");
			result.append(options.dateFormat.format(time));
			result.append("'");
			result.append(", '");
			result.append(RawFmtUtils.ISO8601_TIMEONLY_format(time));
			result.append("'");
		}		
	}
	
	/**
	 * Each id is written with a leading ", ", so the builder must already hold at least one column
	 * name.
	 */
	protected void toCSV(Iterable<? extends IdDesc> inputs, StringBuilder result)
	{
		for(IdDesc field : inputs)
		{
			result.append(", ");
			result.append(field.getId());
		}		
	}
	
	/**
	 * toCreateTable returns exactly one statement, while printInsert may write zero or more
	 * through the encoder.
	 */
	public abstract String toCreateTable(RawTrafficDataHeader header, SQLEncoderOptions options);
	
	public abstract void printInsert(RawTrafficDataFilename fileName, RawTrafficData data, SQLEncoder enc) throws Exception;
	
	public abstract SQLEncoderOptions.TableElementCreateInsertOptions getElement(SQLEncoderOptions options);
}
