/*
 * Maps a response-observations setting to one of three values, each with a boolean view.
 */
package solvedex.gcfuri.protocol;

public enum ResponseObservationsEnum {
  none {
    public String toString() {
      return "false";
    }

    public boolean asBoolean() {
      return false;
    }
  },
  all {
    public String toString() {
      return "true";
    }

    public boolean asBoolean() {
      return true;
    }
  },
  /**
   * Keeps the default toString, the name noaxles, while counting as true.
   */
  noaxles {
    public boolean asBoolean() {
      return true;
    }
  };

  public abstract boolean asBoolean();

  /**
   * null or "false" gives none and "true" gives all; any other value matching a constant name
   * case-insensitively, such as "NoAxles", gives that constant, and anything else gives none.
   */
  public static ResponseObservationsEnum parse(String value) {
    if (value == null || value.toLowerCase().equals("false"))
      return none;
    if (value.toLowerCase().equals("true"))
      return all;
    try {
      return ResponseObservationsEnum.valueOf(value.toLowerCase());
    } catch (Throwable e) {
      return none;
    }

  }
}
