package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

/**
 * The module groups of a Vidar camera; each module's endpoint lies under its group's name.
 */
public enum ARModuleGroup {
    /**
     * The constant names are used as URL path segments, so renaming one changes the endpoint.
     */
    lpr,
    setup,
    trigger
}
