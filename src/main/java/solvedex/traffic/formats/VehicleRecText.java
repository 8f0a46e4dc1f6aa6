/*
 * Draws vehicles as short text pictures and reads them back. Axle groups become counts joined by
 * GRP_SPACE, such as "2-3". Axle spacings become 'o' wheels separated by dashes sized by distance,
 * and there are also wheelbase-only and length bars. Every symbol and scale comes from the options
 * object.
 */
package solvedex.traffic.formats;

import java.util.List;

/**
 * Output or parse text for axle-spacing and grouping
 */
public class VehicleRecText
{
    /**
     * One shared instance. Its options are public and mutable, so any change affects every caller
     * that uses it.
     */
    public static final VehicleRecText instance = new VehicleRecText();
     
    public String formatGroupString(List<AxleGroupRec> axleGroups)
    {
       // With the default showBlanksIfNoGroupPattern of false, a null or empty list gives null
       // rather than "".
       if (axleGroups == null || axleGroups.size() == 0) 
            return (options.showBlanksIfNoGroupPattern) ? "" : null;
       int[] axlesInEachGroup = new int[axleGroups.size()];
       for (int i = 0; i < axleGroups.size(); ++i)
       {
            // Groups of 2 and 3 axles become {2, 3}, which formats as "2-3".
            axlesInEachGroup[i] = axleGroups.get(i).naxles();
       }
       return formatGroupString(axlesInEachGroup);
    }
    
    public String formatGroupString(int... axlesInEachGroup)
    {
        if (axlesInEachGroup == null || axlesInEachGroup.length == 0) return (options.showBlanksIfNoGroupPattern) ? "" : null;
        // A single group is just its count, with no separator.
        if (axlesInEachGroup.length == 1) return Integer.toString(axlesInEachGroup[0]);
        StringBuilder result = new StringBuilder();
        result.append(axlesInEachGroup[0]);
        for (int i = 1; i < axlesInEachGroup.length; ++i)
        {
            result.append(options.GRP_SPACE);
            result.append(axlesInEachGroup[i]);
        }
        return result.toString();
    }

    public int[] parseGroupString(String value)
    {
        if (value == null || value.length() == 0) return null;
        // Reverses formatGroupString by splitting on the same separator character.
        return RawFmtUtils.splitInt(value, options.GRP_SPACE);
    }

    /**
     * The first axle is drawn as a wheel and its own spacing is ignored. Each later axle adds
     * dashes for its aspaceMeters and then a wheel. Without axle records the wheelbase is used
     * instead.
     */
    public String formatVehicleAxleString(VehicleRec m_Veh)
    {
        if (m_Veh.axles.size() == 0)
        {
            if (m_Veh.wheelbaseMeters > 0)
            {
                // A two-axle vehicle is drawn as wheel, gap, wheel. Any other axle count gets a
                // plain wheelbase bar.
                if (m_Veh.naxles == 2) 
                    return format2AxleVehicleFromWheelbase(m_Veh.wheelbaseMeters);
                else 
                    return formatVehicleWBaseString(m_Veh);
            }
            else
            {
                // With no axles and no wheelbase, the default output is a single VEH_SPACE.
                if (options.showSingleSpaceIfNoAxles) 
                    return Character.toString(options.VEH_SPACE);
                else
                    return options.INVALID_TOKEN;
            }
        }
        StringBuilder b = new StringBuilder();
        appendWheel(b);
        for (int i = 1; i < m_Veh.axles.size(); ++i)
        {
            appendSpace(b, m_Veh.axles.get(i).aspaceMeters);
            appendWheel(b);
        }
        return b.toString();
    }
    
    private void appendWheel(StringBuilder b)  { b.append(options.VEH_WHEEL); }
    
    /**
     * Adds one VEH_SPACE per whole division that fits in the spacing. At 1.5 m per division, 4.0 m
     * passes the 1.5 and 3.0 checks and fails at 4.5, giving two dashes. Spacings under 1.5 m add
     * none, so the wheels touch ("oo"). The loop also stops once the whole builder exceeds
     * maxResultLength.
     */
    private void appendSpace(StringBuilder b, double aspaceMeters)
    {
        double space = options.m_SpacePerDivision;
        boolean keepGoing = true;
        while (keepGoing && space <= aspaceMeters)
        {
            try { b.append(options.VEH_SPACE); }
            catch (java.lang.ArrayIndexOutOfBoundsException e)
            {
                b.append(options.VEH_SPACE);
                keepGoing = false; 
            }
            space += options.m_SpacePerDivision;
            if (b.length() > options.maxResultLength) keepGoing = false;
        }
    }

    public String format2AxleVehicleFromWheelbase(double wheelbaseMeters)
    {
        if (wheelbaseMeters <= 0) return options.INVALID_TOKEN;
        StringBuilder b = new StringBuilder();
        appendWheel(b);
        appendSpace(b, wheelbaseMeters);
        appendWheel(b);
        // A wheelbase of 3.2 m gives "o--o".
        return b.toString();
    }

    public String formatVehicleWBaseString(VehicleRec m_Veh)
    {
        if (m_Veh.wheelbaseMeters <= 0) return options.INVALID_TOKEN;
        StringBuilder b = new StringBuilder();
        // Rounds rather than floors, unlike appendSpace. 3.2 / 1.5 = 2.13 gives 2 dashes, and 3.8
        // / 1.5 = 2.53 gives 3. With 3 axles the result is "--- [3]".
        int divisions = (int)Math.rint(m_Veh.wheelbaseMeters / options.m_SpacePerDivision);
        for (int i = 0; i < divisions; ++i)
            b.append(options.VEH_SPACE);
        if (options.showAxlesAfterWBase && m_Veh.naxles > 0)
        {
            b.append(" [");
            b.append(m_Veh.naxles);
            b.append(']');
        }
        return b.toString();
    }

    public String formatVehicleLengthString(VehicleRec m_Veh)
    {
        if (m_Veh.lengthMeters <= 0) return options.INVALID_TOKEN;
        StringBuilder b = new StringBuilder();
        // 9.0 m gives 6 divisions, drawn as "<---->", where the arrows plus the divisions-2 dashes
        // keep the width at 6. Two or fewer divisions are drawn as plain dashes, and 0.5 m gives
        // an empty string.
        int divisions = (int)Math.rint(m_Veh.lengthMeters / options.m_SpacePerDivision);
        if (divisions > 2)
        {
            b.append('<');
            for (int i = 1; i < divisions - 1; ++i)
                b.append('-');
            b.append('>');
        }
        else
        {
            for (int i = 0; i < divisions; ++i)
                b.append(options.VEH_SPACE);
        }
        return b.toString();
    }
    
    public static class VehicleRecTextOptions
    {
        public boolean showSingleSpaceIfNoAxles = true;
        public char GRP_SPACE = '-';
        public char VEH_SPACE = '-';
        public char VEH_WHEEL = 'o';
        public String INVALID_TOKEN = "-"; // show this when no appropriate spacing data available

        /**
         * Meters represented by one dash in every spacing, wheelbase and length picture.
         */
        public double m_SpacePerDivision = 1.5; // meters per division
        public boolean showAxlesAfterWBase = true;
        /**
         * Read only by appendSpace. It caps the builder length so very large spacings cannot make
         * the loop run on.
         */
        private int maxResultLength = 300;
        public boolean showBlanksIfNoGroupPattern = false;
    }

    public final VehicleRecTextOptions options = new VehicleRecTextOptions();
}
