/*
 * Command-line options given as pairs of specs: an option with its argument name ("-o file") and
 * its description. Each option is read from the arguments as the flag followed by its value;
 * getValue returns that value, or null when the flag was not given. usage prints the synopsis and
 * one line per option.
 */
package it.melrotra.elite.utilities.cmd;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class Options
{
	// the option specs and their descriptions, in pairs
	private String[] specs;
	// the values given on the command line (key = option letter)
	private Map<Character, String> values;

	public Options(String[] specs, String programName, String[] args)
	{
		this.specs = specs;
		this.values = new HashMap<Character, String>();

		// an option letter is known when a spec starts with "-<letter>"
		for (int i = 0; i < args.length - 1; i++)
		{
			if (args[i].length() == 2 && args[i].charAt(0) == '-' && this.isOption(args[i].charAt(1)))
			{
				this.values.put(args[i].charAt(1), args[i + 1]);
				i++;
			}
		}
	}

	/**
	 * Returns the value given for the option, null if absent
	 * 
	 * @param option
	 *            the option letter
	 * @return the option value
	 */
	public String getValue(char option)
	{
		return this.values.get(option);
	}

	/**
	 * Prints the usage text of the program
	 * 
	 * @param out
	 *            the stream to print on
	 * @param programName
	 *            the program name
	 */
	public void usage(PrintStream out, String programName)
	{
		StringBuffer synopsis = new StringBuffer("Usage: " + programName);
		for (int i = 0; i < this.specs.length; i += 2)
			synopsis.append(" " + this.specs[i]);
		out.println(synopsis);

		for (int i = 0; i + 1 < this.specs.length; i += 2)
			out.println("\t" + this.specs[i] + "\t" + this.specs[i + 1]);
	}

	// true if one of the specs declares the given option letter
	private boolean isOption(char option)
	{
		for (int i = 0; i < this.specs.length; i += 2)
		{
			if (this.specs[i].length() > 1 && this.specs[i].charAt(1) == option)
				return true;
		}
		return false;
	}
}
