/*
 * Compiles a source directory holding one class, first valid and then with a compile error.
 */
package it.melrotra.elite.utilities.file.test;

import it.melrotra.elite.utilities.file.CompilationHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Only the shown call is used: compileDir with a source directory, an output directory and null,
 * run twice on the same files.
 */
public class CompilationHelperTest extends TestCase
{
	public void testCompileErrorThrows() throws Exception
	{
		File src = new File("target/compile/src");
		File out = new File("target/compile/out");
		src.mkdirs();
		out.mkdirs();
		File source = new File(src, "Hello.java");
		Files.write(source.toPath(), "public class Hello {}".getBytes("UTF-8"));
		CompilationHelper.compileDir(src, out, null);
		assertTrue(new File(out, "Hello.class").exists());

		// Hello.class from the first run is still in out, so this half can only pass through the
		// exception, not by looking at the output directory.
		Files.write(source.toPath(), "public class Hello { int x = ; }".getBytes("UTF-8"));
		try
		{
			CompilationHelper.compileDir(src, out, null);
			fail("a compile error must be reported");
		}
		catch (IOException e)
		{
			// A failed compile reaches the caller as an IOException whose message contains
			// "failed".
			assertTrue(e.getMessage().contains("failed"));
		}
	}
}
