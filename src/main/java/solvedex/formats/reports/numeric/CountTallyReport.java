/*
 * Base for numeric report fragments that sum one tallied count field. Subclasses name the field
 * through getTalliedProperty, and create unwraps a file-name-plus-data pair and passes both parts
 * to doCreate. The key comes from the simple class name, and the default readiness check rejects
 * data whose tally duration is off or that holds no tallies.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;

public abstract class CountTallyReport implements NumericReportFragment {

  @Override
  public String getKey() {
    return NumericReportHelper.getKey(this);
  }

  @Override
  public NumericDataStatistics[] getAvailableFieldStats() {
    return null;
  }

  @Override
  public NumericDataStatistics[] getAvailableSeriesStats() {
    return null;
  }

  @Override
  public FragmentComputationOptions createComputationOptions() {
    return new FragmentComputationOptions(this.getKey());
  }

    public boolean isInteger() {
        // Integer-ness follows the tallied field's type, so a subclass that picks a different
        // field changes this flag as well.
        return getTalliedProperty().getFieldType().isInteger();
    }
  public abstract TallyCountField getTalliedProperty();

  protected static boolean canCreateFromTallies_Default(RawTrafficData data) {
    // Both checks must pass: a tally duration of off, or an empty tally list, makes the data
    // unusable for these reports.
    if (data.header.T.TD == TallyDurationEnum.off) {
      return false;
    }
    if (data.numberOfTallies() == 0) {
      return false;
    }
    return true;
  }

  protected boolean canCreateFromTallies(RawTrafficData data) {
    return canCreateFromTallies_Default(data);
  }

  protected boolean hasTallyProperty(RawTrafficData data) {
    return this.hasTallyProperty(data, getTalliedProperty());
  }

  protected boolean hasTallyProperty(RawTrafficData data, TallyCountField field) {
    // True only when the header's tally field set lists this field.
    return data.header.T.TF.contains(field);
  }

    public final NumericReportData create(RawTrafficDataPlusFilename data) throws Exception {
        return doCreate(data.fileName, data.data);
    }
    }
