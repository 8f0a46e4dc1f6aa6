/*
 * Column mapping for the daily-total dataset. It has one station field, one date field and five
 * numeric fields. SocrataATX.onInit sets their names and ATXCache.parseDailyTotals uses them to
 * read each row.
 */
package solvedex.gcfuri.drivers.us.tx.austin;

import solvedex.gcfuri.drivers.socrata.SocrataTableSchema;

public class SurveyCountSchema extends SocrataTableSchema
  {
  public SocrataTableSchema.StationField station = new SocrataTableSchema.StationField();
  public SocrataTableSchema.DateField date = new SocrataTableSchema.DateField();
  public SocrataTableSchema.NumericField nb = new SocrataTableSchema.NumericField();
  public SocrataTableSchema.NumericField eb = new SocrataTableSchema.NumericField();
  public SocrataTableSchema.NumericField sb = new SocrataTableSchema.NumericField();
  public SocrataTableSchema.NumericField wb = new SocrataTableSchema.NumericField();
  public SocrataTableSchema.NumericField total = new SocrataTableSchema.NumericField();
  }
