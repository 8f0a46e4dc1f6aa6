/*
 * Lists the equipment types with their descriptive names and resolves a type from such a name. The
 * group ID is derived from the constant's own identifier, not from its description.
 */
package solvedex.gcfuri.drivers.au.nsw;

public enum EquipmentTypeEnum {
    A("Trafficorder Dual Tube Classifier"),
    B("Trafficorder Loop Counter"),
    C("Trafficorder Tube Axlepair Counter"),
    D("Excel Ll"),
    E("Excel Lpl"),
    F("Excel Pp"),
    M("Metrocount Pp"),
    S("Sensys"),
    T("Tirtl")
    ;
    public final String name;
    public String getGroupID() {
        // For example, M gives "EQ-M".
        return "EQ-"+this.name();
    }
    private EquipmentTypeEnum(String n) {
        this.name = n;
    }
    /**
     * Compares against the descriptive name, ignoring case, so "SENSYS" finds S. It returns null
     * when no name matches, including when n is null.
     */
    public static EquipmentTypeEnum fromName(String n) {
        for (EquipmentTypeEnum dt : values()) {
            if (dt.name.equalsIgnoreCase(n)) {
                return dt;
            }
        }
        return null;
    }
}
