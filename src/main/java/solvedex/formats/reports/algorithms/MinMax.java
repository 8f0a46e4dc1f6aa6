package solvedex.formats.reports.algorithms;

//min/max of added values; reports 0 while nothing was added.
public class MinMax extends MinMaxDouble {

    public MinMax() {
        // These sentinels mean nothing has been added yet; min() and max() report 0 while they
        // stand.
        super(Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    public void add(double value) {
        expand(value);
    }

    public double min() {
        return min == Double.MAX_VALUE ? 0 : min;
    }

    public double max() {
        return max == -Double.MAX_VALUE ? 0 : max;
    }


}
