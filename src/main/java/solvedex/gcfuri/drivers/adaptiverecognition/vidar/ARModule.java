package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

import solvedex.gcfuri.drivers.AbstractHttpResponseData;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;

/**
 * A module of a Vidar camera, named by its class: ARM_cff is module "cff". The camera connection
 * is given through service before a command is sent.
 */
public abstract class ARModule {

    private static final String CLASS_PREFIX = "ARM_";

    public Service service;

    public abstract ARModuleGroup getModuleGroup();

    public String getModuleName() {
        // An anonymous subclass has an empty simple name, so its module name is empty.
        String name = getClass().getSimpleName();
        // A class name without the prefix is used whole.
        return name.startsWith(CLASS_PREFIX) ? name.substring(CLASS_PREFIX.length()) : name;
    }

    /**
     * Module endpoints of one camera: &lt;root&gt;/&lt;group&gt;/&lt;module&gt;, e.g.
     * http://camera/lpr/cff.
     */
    public static class Addressing {
        public final String root;

        public Addressing(String root) {
            this.root = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        }

        public String getModuleEndpoint(ARModule module) {
            // The group's enum name is used as the path segment.
            return root + "/" + module.getModuleGroup().name() + "/" + module.getModuleName();
        }
    }

    /**
     * Sends the commands of the modules to one camera.
     */
    public static class Service {
        public final Addressing addressing;
        public String userAgent;

        public Service(Addressing addressing) {
            this.addressing = addressing;
        }

        public void GET(String url, AbstractHttpResponseData response) throws Exception {
            SimpleWebPageLoader.GET(url, userAgent, response);
        }
    }
}
