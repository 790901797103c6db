/*
 * Checks that a FileExtensionFilter built from " java " (spaces around the extension) accepts a
 * regular file ending in the extension in upper case. It must reject a file with another extension
 * and a folder whose name ends in .java.
 */
package it.melrotra.elite.utilities.file.filters;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class FileExtensionFilterTest extends TestCase
{
	public void testFileExtensionFilterAcceptsFilesOnly() throws Exception
	{
		File dir = Files.createTempDirectory("filter").toFile();
		File upper = new File(dir, "A.JAVA");
		upper.createNewFile();
		File other = new File(dir, "A.txt");
		other.createNewFile();
		File folder = new File(dir, "sub.java");
		folder.mkdir();

		FileExtensionFilter filter = new FileExtensionFilter(" java ");
		assertTrue(filter.accept(upper));
		assertFalse(filter.accept(other));
		assertFalse(filter.accept(folder));
	}
}
