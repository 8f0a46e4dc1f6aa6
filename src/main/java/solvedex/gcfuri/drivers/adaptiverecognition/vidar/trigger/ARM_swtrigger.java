/*
 * Declares the software trigger as an ARModule whose getModuleGroup reports ARModuleGroup.trigger.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar.trigger;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModule;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModuleGroup;

public class ARM_swtrigger extends ARModule {

    @Override
    public ARModuleGroup getModuleGroup() {
        return ARModuleGroup.trigger;
    }
    
}
