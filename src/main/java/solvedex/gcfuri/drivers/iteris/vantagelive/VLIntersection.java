package solvedex.gcfuri.drivers.iteris.vantagelive;

/**
 * An intersection as VantageLive describes it; street holds street1 and street2, each null when
 * the response leaves it out.
 */
public class VLIntersection
{
    public String ID;
    public double latitude;
    public double longitude;
    public String timeZone;
    /**
     * Always two entries; setStreets replaces both.
     */
    public final String[] street = new String[2];

    public void setStreets(String street1, String street2)
    {
        street[0] = street1;
        street[1] = street2;
    }

    /**
     * The streets that meet here, e.g. "brainream rd & radnor lake rd"; a single street alone, or
     * null when neither is known.
     */
    public String getDescription()
    {
        if (street[0] == null) return street[1];
        if (street[1] == null) return street[0];
        // Only reached when both streets are known.
        return street[0] + " & " + street[1];
    }
}
