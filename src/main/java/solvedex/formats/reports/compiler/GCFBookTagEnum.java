package solvedex.formats.reports.compiler;

/**
 * Kinds of tags a book source can contain.
 */
public enum GCFBookTagEnum {
    
    // COMPILATION TAGS
    fragment,        // FRAGMENT - within the current files relative path call out another content fragment to be rendered
    /**
     * Comments below describe the intended role of each tag.
     */
    combine,        // COMBINE - within the current files relative path, get another and combine it with this one (resets format)
    multi,        // load/get/exec multiple other items
    include,      // includes a multi in a tag, with or without arguments
    plugin,       // can include stuff rendered in whatever fashion
    init,       // INIT - some code to execute at the very beginning
    filefilter,    // associates a filefilter with an ID.
    stationtable,     // A table of station information--not from external files
    
    info_report,    // Contextual report info about the current file/report (like name, etc.)
    info_station,    // Contextual report info about the current station
    info_content,    // information about this documents production
    
}
