/*
 * Holds a growing list of traffic projects, each created and appended by addProject and read back
 * by index.
 */
package solvedex.gcfuri.protocol;

import java.util.ArrayList;

public class ProjectCoverageData {
  private ArrayList<GCTrafficProject> projects = new ArrayList<GCTrafficProject>();

  public int size() {
    return this.projects.size();
  }

  public GCTrafficProject getProject(int index) {
    return this.projects.get(index);
  }

  public String toString() {
    return this.size() + " projects";
  }

  public GCTrafficProject addProject(String ID, double[] latLng, String name, Number yearmin,
      Number yearmax) {
    GCTrafficProject result = new GCTrafficProject();
    result.ID = ID;
    // latLng must hold latitude at index 0 and longitude at index 1.
    result.lat = latLng[0];
    result.lng = latLng[1];
    result.name = name;
    // Year bounds are truncated to int, so 2019.0 becomes 2019; a null bound throws.
    result.yearmin = yearmin.intValue();
    result.yearmax = yearmax.intValue();
    projects.add(result);
    return result;
  }

  /**
   * Non-static inner class, so each instance is tied to an enclosing ProjectCoverageData.
   */
  public class GCTrafficProject {
    public String ID;
    public double lat;
    public double lng;
    public String name;
    public int yearmin;
    public int yearmax;
  }
}
