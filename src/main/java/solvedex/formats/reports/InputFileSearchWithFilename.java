/*
 * Resolves an ID plus a file name to an input File, possibly throwing.
 */
package solvedex.formats.reports;

import java.io.File;

public abstract interface InputFileSearchWithFilename
{
    public abstract File getInputFile(String ID, final String filename) throws Exception;
}
