/*
 * Checks CompilationHelper.compileDir on temporary folders: a class in a package subfolder must
 * come out as p/A.class in the output folder, with a file named B.java.bak lying beside it, and a
 * source with a syntax error must make the call throw IOException.
 */
package it.melrotra.elite.utilities.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestCase;

public class CompilationHelperTest extends TestCase
{
	public void testCompileDirCompilesNestedSourcesOnly() throws Exception
	{
		File src = Files.createTempDirectory("src").toFile();
		File out = Files.createTempDirectory("out").toFile();
		File pkg = new File(src, "p");
		pkg.mkdirs();
		FileWriter w = new FileWriter(new File(pkg, "A.java"));
		w.write("package p; public class A {}");
		w.close();
		// not a .java file: must not be handed to javac
		new File(pkg, "B.java.bak").createNewFile();

		CompilationHelper.compileDir(src, out, null);

		assertTrue(new File(out, "p/A.class").isFile());
	}

	public void testCompileErrorIsReported() throws Exception
	{
		File src = Files.createTempDirectory("src").toFile();
		FileWriter w = new FileWriter(new File(src, "Bad.java"));
		w.write("public class Bad { int x = ; }");
		w.close();

		// Only an IOException counts as a pass. Any other exception propagates and fails the test,
		// and a normal return reaches fail.
		try {
			CompilationHelper.compileDir(src, Files.createTempDirectory("out").toFile(), null);
			fail("a source with a compile error must not pass as compiled");
		} catch (IOException expected) {
		}
	}
}
