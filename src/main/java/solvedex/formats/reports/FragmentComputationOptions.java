/*
 * Stores option values for one fragment in a Properties object, keying each as fragmentID + "." +
 * name. It hands the values out as FragmentComputationProperty objects that parse their string
 * value on demand. Several instances with different IDs can share one Properties.
 */
package solvedex.formats.reports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

public final class FragmentComputationOptions
{

    private final String fragmentID;
    private final Properties allOptions;

    public FragmentComputationOptions(String fragmentID, Properties params)
    {
        this.fragmentID = fragmentID;
        // The given Properties is used directly, not copied, so the setters write into the
        // caller's object.
        allOptions = params != null ? params : new Properties();
    }

    public FragmentComputationOptions(String fragmentID)
    {
        this(fragmentID, new Properties());
    }

    /**
     * An empty stored value reads back as null, matching how setFragmentProperty stores null as an
     * empty string. A missing key also gives null.
     */
    public FragmentComputationProperty getFragmentProperty(String attrName)
    {
        FragmentComputationProperty result = new FragmentComputationProperty(attrName);
        String value = allOptions.getProperty(fragmentID + "." + attrName);
        if (value != null)
            result.value = (value.length() > 0 ? value : null);
        return result;
    }

    public void setFragmentProperty(String attrName, String value)
    {
        allOptions.setProperty(fragmentID + "." + attrName, (value != null ? value : ""));
    }

    public void setFragmentProperty(String attrName, int value)
    {
        setFragmentProperty(attrName, Integer.toString(value));
    }

    public void setAll(Properties p)
    {
        allOptions.putAll(p);
    }

    public Properties getAllProperties()
    {
        return allOptions;
    }

    /**
     * Collects every key with this fragment's prefix and strips the prefix, so with ID "f1" the
     * key "f1.width" becomes name "width". Empty values stay as empty strings here, unlike
     * getFragmentProperty.
     */
    public Collection<FragmentComputationProperty> getAll()
    {
        String startsWith = fragmentID + ".";
        ArrayList<FragmentComputationProperty> result = new ArrayList<>();
        for (Object key : allOptions.keySet())
            if (key.toString().startsWith(startsWith))
            {
                FragmentComputationProperty p = new FragmentComputationProperty(
                        key.toString().substring(startsWith.length()));
                p.value = allOptions.getProperty(key.toString());
                result.add(p);
            }
        return result;
    }

    public String getFragmentID()
    {
        return fragmentID;
    }

    public static class FragmentComputationProperty
    {

        public final String name;
        public String value;

        public FragmentComputationProperty(String name)
        {
            this.name = name;
        }

        public FragmentComputationProperty(String name, String value)
        {
            this(name);
            this.value = value;
        }

        public double asDouble()
        {
            return Double.parseDouble(value);
        }

        /**
         * Returns the default on any parse failure, including a null value.
         */
        public double asDouble(double defaultValue)
        {
            try
            {
                return asDouble();
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }

        /**
         * Rounds with Math.rint, which takes the even neighbour on ties: "2.5" gives 2 and "3.5"
         * gives 4.
         */
        public int asInt()
        {
            return (int) Math.rint(asDouble());
        }

        public int asInt(int defaultValue)
        {
            try
            {
                return asInt();
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }
    }
}
