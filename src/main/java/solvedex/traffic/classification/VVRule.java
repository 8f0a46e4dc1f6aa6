/*
 * Tests one vehicle-level field against a string or numeric bound through a VCRuleOperation, and
 * can be inverted. Numeric fields go through matchNumber with the double bounds. Other fields are
 * compared as text through matchString, which only equality supports. The flags depend on the
 * field: grouping fields need regrouping, length needs relengthing, and axle-count fields can
 * match by number of axles.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;

public final class VVRule extends VCRule {

    public final VCRuleOperation op;
    public final VehicleFieldsEnum field;

    public final String bound1Str;

    public final double bound1;
    public final double bound2;

    public VVRule(VehicleFieldsEnum field, String left) {
        // Text equality; the numeric bounds are unused zeros.
        this(field, VCRuleOperation.equalto, left, 0.0, 0.0);
    }

    public VVRule(VehicleFieldsEnum field, double equalsValue) {
        // Numeric equality with both bounds equal; bound1Str stays null, which makes toString
        // print the number.
        this(field, VCRuleOperation.equalto, null, equalsValue, equalsValue);
    }

    public VVRule(VehicleFieldsEnum field, VCRuleOperation operation, String leftStr, double val1, double val2) {
        this.field = field;
        this.op = operation;
        if (this.op == null) {
            throw new RuntimeException();
        }

        this.bound1Str = leftStr;
        this.bound1 = val1;
        this.bound2 = val2;

    }

    /**
     * true keeps the result. setInverse flips it and returns this, so it can be chained onto
     * construction.
     */
    private boolean normal_or_inverse = true;

    public VVRule setInverse() {
        this.normal_or_inverse = false;
        return this;
    }

    @Override
    public boolean test(VehicleRec vehicle) {
        boolean result = false;
        try {
            result = this.testA(vehicle);
        } catch (Exception e) {
            // do nothing
        }
        // Exceptions become false before inversion, so an inverted rule matches when the field
        // cannot be read.
        return (normal_or_inverse) ? result : !result;
    }

    public boolean testA(VehicleRec vehicle) throws Exception {
        if (field.getFieldType().isNumeric()) {
            // A null number throws here, and test turns that into no match.
            Number d = field.getNumber(vehicle);
            return this.matchNumber(d.doubleValue());
        }

        Object value = field.getValue(vehicle, null);
        if (value == null) {
            return false;
        }

        return this.op.matchString(value.toString(), this.bound1Str);
    }

    public boolean matchNumber(double value) {
        return this.op.matchNumber(value, this.bound1, this.bound2);
    }

    @Override
    public boolean needsRegrouping() {
        return (field == VehicleFieldsEnum.gpattern) || (field == VehicleFieldsEnum.ngroups);
    }

    @Override
    public boolean needsRelengthing() {
        return (field == VehicleFieldsEnum.length);
    }

    @Override
    public boolean canMatchNumberOfAxles(int naxles) {
        // For a group pattern, the group sizes parsed from bound1Str are summed and compared with
        // naxles. For example, sizes 1, 2 and 3 match only six axles.
        if (field == VehicleFieldsEnum.gpattern) {
            int[] axleConfig = VehicleRecText.instance.parseGroupString(this.bound1Str);
            int result = 0;
            for (int i : axleConfig) {
                result += i;
            }
            return (result == naxles);
        }

        // A naxles rule reports true for any count; all other fields report false.
        return (field == VehicleFieldsEnum.naxles);
    }

    @Override
    public boolean usesMass() {
        return this.field == VehicleFieldsEnum.mass;
    }

    public boolean isLeftBoundStringOrNumber() {
        return this.bound1Str != null;
    }

    @Override
    public boolean isSuspect() {
        return (this.op.requiredValues == 2) ? VCRuleOperation.isBoundSuspect(this.bound1, this.bound2) : false;
    }

    @Override
    public String toString() {
        // String bounds are quoted so that text and numbers can be told apart in the output.
        Object left = (this.isLeftBoundStringOrNumber()) ? "\"" + this.bound1Str + "\"" : this.bound1;
        return "Vehicle." + this.field.name() + " " + this.op.toString(left, this.bound2);
    }

}
