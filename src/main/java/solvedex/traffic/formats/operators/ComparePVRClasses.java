/*
 * Cross-tabulates each observation's recorded class against the class a classification system
 * assigns it, and counts the disagreements.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

public class ComparePVRClasses implements RawTrafficDataOperator
{
    public int[][] matrix;
    private final VehicleClassificationSystem classifier;

    public ComparePVRClasses(VehicleClassificationSystem obsC)
    {
        // The matrix starts empty, so getDifferenceCount returns 0 before operate runs.
        matrix = new int[0][0];
        classifier = obsC;
    }

    public ComparePVRClasses(WKClassificationSystemName wkc) throws Exception
    {
        // Loads the rule class by name and builds it with its no-argument constructor; a class
        // that is not a VehicleClassificationSystem fails the cast.
        this((VehicleClassificationSystem) Class.forName(wkc.getRuleClassname()).newInstance());
    }

    @Override
    public void operate(RawTrafficData rtd) throws Exception
    {
        // Rows are indexed by the classifier's class ID and columns by the recorded TC value, and
        // a value beyond either highest ID throws ArrayIndexOutOfBoundsException. Example: a
        // vehicle recorded as 3 and matched as 5 adds one to matrix[5][3].
        matrix = new int[1 + classifier.getHighestClassID()][1 + rtd.header.T.TC.HighestClassID];
        for (VehicleRec veh : rtd.observations())
        {
            int previousVC = veh.getTCValue();
            VCRule vc = classifier.getFirstMatch(veh);
            matrix[vc.vehClassID()][previousVC]++;
        }
    }

    public int getDifferenceCount()
    {
        int result = 0;
        for (int i = 0; i < matrix.length; i++)
        {
            for (int j = 0; j < matrix[0].length; j++)
            {
                // Cells where the row and column IDs are equal are agreements; only cells off the
                // diagonal are counted. matrix[0] is read only when the outer loop runs, so an
                // empty matrix gives 0.
                if (i != j)
                {
                    result += matrix[i][j];
                }
            }
        }
        return result;
    }

}
