package it.melrotra.elite.utilities.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Convenience Java runtime compiler. Runs the external {@code javac} command, so the runtime
 * must provide a JDK instead of a JRE. compileDir throws an IOException when javac fails.
 */
public class CompilationHelper
{	
	public static void compileDir(File sourceDir, File outputDir, String classpathEntries) throws IOException {
		
		ArrayList<File> allJavaFiles = addFiles(sourceDir);
		//chiamata al compilatore
		String cp = ((classpathEntries != null) && (!classpathEntries.isEmpty()) ? "-cp "+classpathEntries:"");
		// This string is only printed; the process runs from the argument list built below.
		String command = "javac "+cp+" -sourcepath "+sourceDir.getAbsolutePath()+" -d "+outputDir.getAbsolutePath()+" ";
		for(File f:allJavaFiles)
			command += f.getAbsolutePath() +" ";
		System.out.println(command);	
		// pass every argument separately so paths containing spaces stay intact
		List<String> commandArgs = new ArrayList<String>();
		commandArgs.add("javac");
		// The -cp option is left out for a null or empty classpath.
		if ((classpathEntries != null) && (!classpathEntries.isEmpty())) {
			commandArgs.add("-cp");
			commandArgs.add(classpathEntries);
		}
		commandArgs.add("-sourcepath");
		commandArgs.add(sourceDir.getAbsolutePath());
		commandArgs.add("-d");
		commandArgs.add(outputDir.getAbsolutePath());
		for(File f:allJavaFiles)
			commandArgs.add(f.getAbsolutePath());
		Runtime r=Runtime.getRuntime(); 
		Process javacProcess=r.exec(commandArgs.toArray(new String[0]));
        // javac writes its diagnostics to standard error; this loop blocks until that stream
        // closes.
        InputStream is = javacProcess.getErrorStream();
        InputStreamReader isr = new InputStreamReader(is);
        try (BufferedReader br = new BufferedReader(isr)) {
            String line;
            while ((line = br.readLine()) != null) { 
                System.out.println(line); 
            } 
        } finally {
            javacProcess.getInputStream().close();
            javacProcess.getOutputStream().close();
        }
		System.out.println("Program terminated!");  
		// a compile error gives javac a non-zero exit status
		try {
			if (javacProcess.waitFor() != 0)
				throw new IOException("javac failed with exit status " + javacProcess.exitValue());
		} catch (InterruptedException e) {
			throw new IOException("interrupted while waiting for javac", e);
		}
	}

	/**
	 * Collects all .java files found in sourceDir and, recursively, in its subdirectories.
	 * @param sourceDir root directory for the compilation
	 * @return the list of all the files to be compiled
	 */
	private static ArrayList<File> addFiles(File sourceDir) {

		ArrayList<File> javaFiles = new ArrayList<File>();
		// listFiles returns null when sourceDir is not a readable directory, and the loop then
		// throws NullPointerException.
		File[] allFiles = sourceDir.listFiles();
		for(int i=0;i<allFiles.length; i++)
		{
			if( allFiles[i].isDirectory() )
					javaFiles.addAll(addFiles(allFiles[i]));
			else
			{
				String fileName = allFiles[i].getName();
				// The last dot decides the extension, matched ignoring case: "A.JAVA" is kept,
				// "A.java.bak" and names without a dot are not.
				int dotIndex = fileName.lastIndexOf(".");
				if (dotIndex < 0)
					continue;
				String ext = fileName.substring(dotIndex);
				if (ext.equalsIgnoreCase(".java"))
					javaFiles.add(allFiles[i]);
			}
		}
		return javaFiles;
	}

}
