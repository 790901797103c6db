/*
 * Compiles every Java source found under a directory tree with the JDK's system compiler, writing
 * class files into an output directory. compileDir first gathers sources through the recursive
 * addFiles walk, then builds javac options and runs a single compilation task over all of them,
 * throwing an IOException when that compilation fails.
 */
package it.melrotra.elite.utilities.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class CompilationHelper 
{


	public static void compileDir(File sourceDir, File outputDir, String classpathEntries) 
	throws IOException
	{
		ArrayList<File> allJavaFiles = CompilationHelper.addFiles(sourceDir);

		// getSystemJavaCompiler returns null when no javac is available, for example on a plain
		// JRE, so the next line would throw.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);

		Iterable<? extends JavaFileObject> compilationUnits1 = fileManager
				.getJavaFileObjectsFromFiles(allJavaFiles);
		
		ArrayList<String>  options = new ArrayList<String>();
		
		// With a null classpath no -cp option is passed, so javac falls back to its default class
		// path.
		if (classpathEntries != null)
		{
			options.add("-cp");
			options.add(classpathEntries);
		}
		
		options.add("-d");
		options.add(outputDir.getAbsolutePath()+"/");
		
		// call() reports a failed compilation by returning false; the file manager is closed
		// either way.
		try
		{
			if (!compiler.getTask(null, fileManager, null, options, null, compilationUnits1).call())
				throw new IOException("compilation of " + sourceDir + " failed");
		}
		finally
		{
			fileManager.close();
		}

		
	}
	
	// recursively collects all .java files below the given directory
	private static ArrayList<File> addFiles(File sourceDir)
	{
		ArrayList<File> javaFiles = new ArrayList<File>();
		// listFiles returns null when sourceDir is not a readable directory, so the loop requires
		// a valid directory.
		File[] allFiles = sourceDir.listFiles();
		for (int i = 0; i < allFiles.length; i++)
		{
			if (allFiles[i].isDirectory())
				javaFiles.addAll(CompilationHelper.addFiles(allFiles[i]));
			else
			{
				String fileName = allFiles[i].getName();
				int dotIndex = fileName.lastIndexOf(".");
				if (dotIndex < 0)
					continue;
	            String ext = fileName.substring(dotIndex);
	            // The match ignores case, so "Foo.JAVA" is collected, while a name without a dot,
	            // such as "Makefile", is skipped above.
	            if(ext.equalsIgnoreCase(".java"))
				   javaFiles.add(allFiles[i]);
			}
		}
		
		return javaFiles;
	}

	

}
