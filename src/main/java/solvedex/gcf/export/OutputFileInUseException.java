/*
 * An IOException that carries the output File. The message shows only the file name, while toFile
 * keeps the whole File for callers.
 */
package solvedex.gcf.export;

import java.io.File;
import java.io.IOException;

public class OutputFileInUseException extends IOException {
    private static final long serialVersionUID = 1L;

    public final File toFile;

    public OutputFileInUseException(File toFile) {
        super("This file may be in use " + toFile.getName());
        this.toFile = toFile;
    }
}
