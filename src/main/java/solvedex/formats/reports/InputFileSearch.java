/*
 * Resolves an ID to an input File; implementations may throw any exception.
 */
package solvedex.formats.reports;

import java.io.File;

public abstract interface InputFileSearch
{
    public abstract File getInputFile(String ID) throws Exception;
}
