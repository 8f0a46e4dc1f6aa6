/*
 * Writes SQL text for traffic data to a PrintWriter. printCreateTable emits optional block
 * comments followed by CREATE TABLE statements, and printInserts emits INSERT statements. Each
 * SQLEncoderTables constant builds its own statements and writes them back through printSQL. The
 * public options field decides which tables get created or filled, and callers change it before
 * printing.
 */
package solvedex.formats.io.sql;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.PrintWriter;

public class SQLEncoder
{
	public final SQLEncoderOptions options;
	private final PrintWriter out;
	
	public SQLEncoder(PrintWriter pw)
	{
		this.out = pw;
		this.options = new SQLEncoderOptions();
	}
	
	/**
	 * The comments come first, so they head the script, and TF and VV are created only when the
	 * header says those records are being recorded.
	 */
	public void printCreateTable(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception
	{
		if( options.printComments )
		{
			printComment(fileName.toString());
			for( String c : options.comments )
				printComment(c);
		}
		
		if( options.S.create )
			printSQL(SQLEncoderTables.S.toCreateTable(header,options));
		
		if( options.SC.create )
			printSQL(SQLEncoderTables.SC.toCreateTable(header,options));
		
		if( options.TF.create )
			if( header.T.TF.isRecording() )
				printSQL(SQLEncoderTables.TF.toCreateTable(header,options));
		
		if( options.VV.create )
			if( header.VV.isRecording() )
				printSQL(SQLEncoderTables.VV.toCreateTable(header,options));		
	}
	
	/**
	 * Tables are filled in the order S, SC, TF, VV, and each table's printInsert may write several
	 * statements through printSQL.
	 */
	public void printInserts(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{		
		if( options.S.insert )
			SQLEncoderTables.S.printInsert(fileName, data, this);
				
		if( options.SC.insert )
			SQLEncoderTables.SC.printInsert(fileName, data, this);
				
		if( options.TF.insert )
			SQLEncoderTables.TF.printInsert(fileName, data, this);
		
		if( options.VV.insert )
			SQLEncoderTables.VV.printInsert(fileName, data, this);		
	}
	
	private void printComment(String s)
	{
		out.println("/* "+s+" */");
	}	
	
	public void printSQL(String s)
	{
		out.println(s);
	}
}
