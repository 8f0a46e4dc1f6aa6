/*
 * Holds a template's identifier plus a set of properties merged into it, and reads named entries
 * from them on demand. getIsPublic treats a missing scope, or any scope other than "private", as
 * public.
 */
package solvedex.formats.reports;

import java.util.Properties;

public class TemplateManifest   {


  public final String templateID;
  public TemplateManifest(String tID) { templateID = tID; };


  private final Properties data = new Properties();

  //----------------------------------------------------------------
  
  public void loadFrom(Properties props) {
    // putAll merges, so a later load overwrites matching keys and keeps all others.
    data.putAll(props);
  }

  public String getName() {
    return data.getProperty("name");
  }
  public String getVersion() {
    return data.getProperty("version");
  }
  public String getCreator() {
    return data.getProperty("creator");
  }
  public String getScope() {
    return data.getProperty("scope");
  }

  public boolean getIsPublic() {
    String value = getScope();
    if (value == null) return true;
    // getID drops the leading underscore, so only the exact string "private" makes a template
    // non-public. "Private" or " private" still counts as public.
    if (ManifestScope._private.matches(value)) return false;
    return true;
  }

  //----------------------------------------------------------------

  @Override
  public String toString() {
    return templateID;
  }

  /**
   * Returns the live Properties, so changes made by the caller show up in the getters.
   */
  public Properties getData() { return data; }

  //----------------------------------------------------------------
  public enum ManifestScope {

    _public, _private;
    
    public String getID() {
      // Drops the first character, so _public gives "public" and _private gives "private".
      return this.name().substring(1);
    }
    
    public boolean matches(String value) {
      return value.equals(getID());
    }
  }

}
