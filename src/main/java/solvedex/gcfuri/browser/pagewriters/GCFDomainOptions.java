/*
 * Loads options from a properties file when it exists. A missing file does nothing, and any
 * exception while reading is swallowed, so callers never see a failure.
 */
package solvedex.gcfuri.browser.pagewriters;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.util.Properties;

/**
 * Read domain options from a properties file.
 *
 */
public class GCFDomainOptions
{
	public void load(final File f)
	{
		if (!f.exists())
			return;
		try
		{
			final Properties p = CopyUtils.loadProperties(f);
			load(p, this);
		}
		catch (Exception e) {} // suppress!!!
	}
	
	private static void load(final Properties p, final GCFDomainOptions result)
	{
	}
	
}
