package it.melrotra.elite.utilities.file.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * 
 * {@code FileExtensionFilter} implements the {@code FileFilter} interface to discriminate between
 * different kinds of file.
 * 
 *
 */
public class FileExtensionFilter implements FileFilter
{
	private String fileExtension;
	
	public FileExtensionFilter(String extension)
	{
		super();
		
		// Give the extension without its dot: "java" matches "A.JAVA"; a null extension throws
		// here.
		this.fileExtension = extension.trim().toLowerCase();
	}

	/* (non-Javadoc)
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File pathname)
	{
		String fileName = pathname.getName().toLowerCase();
		
		// Directories whose name ends in the extension are rejected.
		boolean accept = ((fileName.endsWith("." + this.fileExtension)) && (pathname.isFile()));
		
		return accept;
	}	
}
