// Small replacement for outside code that no registry serves: written from its caller
// (CalTransTrafficOpsDownloader), on java.util.zip.
package com.vaultagemedia.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public enum UnzipperFactory {
	zip;

	/**
	 * Extracts every entry of the archive under toDir, keeping the folders the entries name.
	 * An entry whose path would leave toDir is refused.
	 */
	public void unzipTo(File archive, File toDir) throws IOException {
		String root = toDir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(toDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root))
					throw new IOException("Zip entry outside the target folder: " + entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						in.transferTo(out);
					}
				}
			}
		}
	}
}
