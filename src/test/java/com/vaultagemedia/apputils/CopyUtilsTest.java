package com.vaultagemedia.apputils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopyUtilsTest {

	@TempDir
	Path dir;

	@Test
	void parseStringsNumbersLinesFromOneAndStopsWhenTheCallbackSaysSo() throws Exception {
		File f = dir.resolve("page.html").toFile();
		Files.writeString(f.toPath(), "<html>\n<table class='siteDetails x'>\nMüller\nnever read\n");
		List<String> seen = new ArrayList<>();
		CopyUtils.parseStrings(f, (lineNumber, line) -> {
			seen.add(lineNumber + ":" + line);
			return lineNumber < 3;
		});
		assertEquals(List.of("1:<html>", "2:<table class='siteDetails x'>", "3:Müller"), seen);
	}
}
