// Small replacement for outside code that no registry serves: written from the callers in
// src/main/java (file and stream copies, UTF-8 text, strings and properties files).
package com.vaultagemedia.apputils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Static copy helpers. Text is read and written as UTF-8; line numbers handed to OnReadLine start
 * at 1.
 */
public class CopyUtils {

	/**
	 * Receives the lines of a text file one at a time; returning false stops the read.
	 */
	public interface OnReadLine {
		boolean receive(int lineNumber, String line);
	}

	/** Copies the whole stream into the file, then closes both. */
	public static void copy(InputStream in, File toFile) throws IOException {
		try (InputStream src = in; OutputStream out = new FileOutputStream(toFile)) {
			src.transferTo(out);
		}
	}

	/**
	 * Copies a text file to a Writer (e.g. a servlet's PrintWriter) as UTF-8 text; the writer is
	 * flushed but left open.
	 */
	public static void copyAsText(File fromFile, Writer out) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(fromFile), StandardCharsets.UTF_8)) {
			in.transferTo(out);
		}
		out.flush();
	}

	public static void copyStringToFile(String text, File toFile) throws IOException {
		Files.writeString(toFile.toPath(), text, StandardCharsets.UTF_8);
	}

	/** Reads the rest of the stream as UTF-8 text and closes it; a null stream gives null. */
	public static String copyToUTF8String(InputStream in) throws IOException {
		if (in == null)
			return null;
		try (InputStream src = in) {
			return new String(src.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static Properties loadProperties(File f) throws IOException {
		Properties result = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			result.load(in);
		}
		return result;
	}

	/** Writes the properties with an optional comment line (null for none). */
	public static void storeProperties(Properties props, File f, String comment) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			props.store(out, comment);
		}
	}

	public static List<String> loadStrings(File f) throws IOException {
		return loadStrings(new FileInputStream(f), true);
	}

	public static List<String> loadStrings(InputStream in) throws IOException {
		return loadStrings(in, true);
	}

	/**
	 * Reads every line as UTF-8; closeStream false leaves the stream open for a caller that
	 * closes it itself.
	 */
	public static List<String> loadStrings(InputStream in, boolean closeStream) throws IOException {
		ArrayList<String> result = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null)
				result.add(line);
		} finally {
			if (closeStream)
				reader.close();
		}
		return result;
	}

	/** Writes each string as one line. */
	public static void storeStrings(List<String> lines, File f) throws IOException {
		try (PrintWriter out = new PrintWriter(f, StandardCharsets.UTF_8)) {
			for (String line : lines)
				out.println(line);
		}
	}

	/**
	 * Hands each line of the file to the callback, numbered from 1, until the file ends or the
	 * callback returns false.
	 */
	public static void parseStrings(File f, OnReadLine callback) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				if (!callback.receive(++lineNumber, line))
					break;
			}
		}
	}
}
