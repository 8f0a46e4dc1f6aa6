/*
 * Declares the event manager as an ARModule in the trigger module group, alongside the software
 * trigger module.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar.trigger;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModule;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModuleGroup;

public class ARM_eventman extends ARModule {
    
    @Override
    public ARModuleGroup getModuleGroup() {
        return ARModuleGroup.trigger;
    }

    public Object getsources() {
        return null;
    }

    public Object getconfig() {
        return null;
    }

    public Object getformula() {
        return null;
    }

    public Object getstate() {
        return null;
    }
}
