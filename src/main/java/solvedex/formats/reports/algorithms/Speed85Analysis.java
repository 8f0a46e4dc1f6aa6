package solvedex.formats.reports.algorithms;

public class Speed85Analysis {

    //e.g. limit 55mph, 85th 62mph, reports 0.127 (12.7%)
    //e.g. limit 65mph, 85th 62mph, reports -0.046 (-4.6%)
    static public double compute(double _85thPercentileSpeed, double speedLimit){//can switch out with mph, kph, doesn't matter
        //operation not performed if speed limit is zero
        if(speedLimit==0)
            return 0;
        // Fractional excess of the 85th percentile over the limit. It is positive when the 85th is
        // above the limit.
        return (_85thPercentileSpeed-speedLimit)/speedLimit;
    }
}
