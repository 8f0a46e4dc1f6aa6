/*
 * Writes a numeric report as CSV text, with the rows laid out by the tabular base encoder. Each
 * row is built up in a RowOfCells_StringBuilder and handed to RowPrinter_PrintWriterImpl, which
 * writes it as one line and flushes straight away.
 */
package solvedex.formats.reports;

import java.io.IOException;
import java.io.PrintWriter;

public class NumericReportDataCSVTableEncoder extends AbstractNumericReportTabularEncoder
{
  public NumericReportDataCSVTableEncoder()
  {
    this(true);
  }
  
  public NumericReportDataCSVTableEncoder(boolean addStationInfo)
  {
    this.addStationInfo = addStationInfo;
  }
  
  public RowPrinter createRowPrinter(String key, PrintWriter output)
  {
    return new RowPrinter_PrintWriterImpl(output);
  }
  
  static class RowPrinter_PrintWriterImpl implements RowPrinter
  {
    private PrintWriter writer;
    
    public RowPrinter_PrintWriterImpl(PrintWriter output)
    {
      this.writer = output;
    }
    
    public void println(RowOfCells cells)
    {
      // The cast holds only for rows made by newRowOfCells in this class.
      RowOfCells_StringBuilder s = (RowOfCells_StringBuilder)cells;
      
      this.writer.println(s.toString());
      this.writer.flush();
    }

    @Override
    public void close() throws IOException
    {
      this.writer.close();
    }
  };

  @Override
  protected RowOfCells newRowOfCells(RowPurpose headerOrBody, RowPrinter printer)
  {
    return new RowOfCells_StringBuilder();
  }
  
  public class RowOfCells_StringBuilder implements RowOfCells
  {
    /**
     * Counts the cells written so far, so a comma goes before every cell but the first.
     */
    private int cells = 0;
    
    private final StringBuilder line = new StringBuilder();
    
    @Override
    public void append(int index, Number v, CountValueFormat fmt, String className)
    {
      if(this.cells > 0)
        this.line.append(',');
      
      try
      {
        fmt.format(index, v, this.line);
      }
      catch(Exception e)
      {
        /* A value that cannot be formatted leaves the cell as written so far */
      }
      
      this.cells++;
    }

    @Override
    public void appendTD(Object data, String className)
    {
      if(this.cells > 0)
        this.line.append(',');
      
      // Commas in the text become spaces so one value cannot split into two columns; a null leaves
      // an empty cell.
      if(data != null)
        this.line.append(data.toString().replace(',', ' '));
      
      this.cells++;
    }
    
    /**
     * A header spanning several columns is padded with empty cells so later columns stay aligned;
     * for example, label "Hour" with repeatCount 3 gives "Hour,,".
     */
    @Override
    public void appendTH(Object label, String className, int repeatCount)
    {
      this.appendTH(label);
      
      if(repeatCount > 1)
      {
        for(int i = 1; i < repeatCount; i++)
          this.appendTH(null);
      }
    }
    
    private void appendTH(Object label)
    {
      if(this.cells > 0)
        this.line.append(',');
      
      if(label != null)
        this.line.append(label.toString().replace(',', ' '));
      
      this.cells++;
    }
    
    public String toString()
    {
      return this.line.toString();
    }
  }
}
