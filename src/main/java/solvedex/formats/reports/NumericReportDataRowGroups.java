/*
 * Declares grouping types; setGrouping has an empty body and stores nothing.
 */
package solvedex.formats.reports;

public class NumericReportDataRowGroups {
	
	public void setGrouping(RowGroup groupHead, SortOrder groupBody){
		
	}
	
	public interface SortOrder{
		
	}
	
	public class RowGroup{
		public SortOrder sort;
	}

}
