/*
 * Command-line tool that inserts, looks up and deletes topics, authors, annotation types and
 * synsets through DBWrapperImpl. main picks a branch by argument count: two arguments give a flag
 * and one value, and three give a flag, a topic and a language. Each branch builds a DBWrapperImpl
 * from the connection settings and calls the one wrapper method that matches the flag. It then
 * prints the returned Integer, or the wrapper's dbStatus() when that result is null.
 */
package it.melrotra.elite.doseWS.wrappers;

public class topicadm {
	private static final String dbDriver = "org.postgresql.Driver";
	/**
	 * Connection settings come from the db.url, db.user and db.password system properties, read
	 * once at class load, with the literals used only when a property is unset.
	 */
	private static final String dbURI = System.getProperty("db.url", "jdbc:postgresql://db.example/pass3/");
	private static final String dbUser = System.getProperty("db.user", "pass3");
	private static final String dbPass = System.getProperty("db.password", "DB_PASSWORD");

	public static void main(String[] args)
	{
		try
		{
			String command;
			String value;
			String value1;
			Integer ret;
			Integer key;

			System.out.println("topicadm v. 0.1");

			if (args.length==2)
			{
				// The wrapper is built before the flag is checked, so an unknown flag still opens
				// it.
				DBWrapperImpl DB=new DBWrapperImpl(dbDriver,dbURI,dbUser,dbPass);

				command= new String(args[0]);
				value = new String(args[1]);

				// Flags match case-sensitively: a lowercase final letter works on a name, and an
				// uppercase D deletes by numeric key, e.g. "-Td news" versus "-TD 42".
				if (command.equals("-Ti"))
				{
					ret = DB.insertTopic(value);
				}
				else if (command.equals("-Ai"))
				{
					ret = DB.insertAuthor(value);
				}
				else if (command.equals("-Ni"))
				{
					ret = DB.insertType(value);
				}
				else if (command.equals("-Ts"))
				{
					ret = DB.selectTopic(value);
				}
				else if (command.equals("-As"))
				{
					ret = DB.selectAuthor(value);
				}
				else if (command.equals("-Ns"))
				{
					ret = DB.selectType(value);
				}
				else if (command.equals("-Td"))
				{
					ret = DB.deleteTopic(value);
				}
				else if (command.equals("-Ad"))
				{
					ret = DB.deleteAuthor(value);
				}
				else if (command.equals("-Nd"))
				{
					ret = DB.deleteType(value);
				}
				else if (command.equals("-TD"))
				{
					try
					{
						// A non-numeric value such as "abc" throws here, so the message is printed
						// and main returns without a database call.
						key = new Integer(value);
					}
					catch(Exception e)
					{
						System.out.println("key must be integer:" + e.getMessage());
						return;
					}

					ret = DB.deleteTopic(key);
				}
				else if (command.equals("-AD"))
				{
					try
					{
						key = new Integer(value);
					}
					catch(Exception e)
					{
						System.out.println("key must be integer:" + e.getMessage());
						return;
					}

					ret = DB.deleteAuthor(key);
				}
				else if (command.equals("-ND"))
				{
					try
					{
						key = new Integer(value);
					}
					catch(Exception e)
					{
						System.out.println("key must be integer:" + e.getMessage());
						return;
					}

					ret = DB.deleteType(key);
				}
				else if (command.equals("-SD"))
				{
					try
					{
						key = new Integer(value);
					}
					catch(Exception e)
					{
						System.out.println("key must be integer:" + e.getMessage());
						return;
					}

					ret = DB.deleteSynset(key);
				}
				else
				{
					showhelp("unknown option " + command);
					return;
				}

				// A null result is reported through the wrapper's status text instead of a number.
				if (ret != null)
				{
					System.out.println(ret.toString());
				}
				else
				{
					System.out.println(DB.dbStatus());
				}

				return;
			}

			// Synset commands by name need both topic and language, so they take three arguments.
			if (args.length==3)
			{
				DBWrapperImpl DB=new DBWrapperImpl(dbDriver,dbURI,dbUser,dbPass);

				command=new String(args[0]);
				value = new String(args[1]);
				value1 = new String(args[2]);

				if (command.equals("-Si"))
				{
					ret = DB.insertSynset(value, value1);
				}
				else if (command.equals("-Ss"))
				{
					ret = DB.selectSynset(value,value1);
				}
				else if (command.equals("-Sd"))
				{
					ret = DB.deleteSynset(value, value1);
				}
				else
				{
					showhelp("unknown option " + command);
					return;
				}

				if (ret!=null)
				{
					System.out.println(ret.toString());
				}
				else
				{
					System.out.println(DB.dbStatus());
				}

				return;
			}

			// Reached with zero, one, or more than three arguments.
			showhelp("too few parameters");
		}
		catch(Exception E)
		{
			// Catches failures from building the wrapper or from any call, prefixing the message
			// with the first argument.
			System.out.println("topicadm generated an exception: " +args[0] + E.getMessage());
			E.printStackTrace();
		}

	}

	/**
	 * Prints the reason and then the full usage list; each caller returns right after.
	 */
	private static void showhelp(String message)
	{
		System.out.println("topicadm error: "+ message);

		System.out.println("Usage:\n" +
				" \t -Ti topic  inserts a topic\n" +
				"\t -Td topic  deletes a topic\n" +
				"\t -TD key    deletes a topic by key\n" +
				"\t -Ts topic  returns a topic key\n" +
				"\t -Ai author inserts an author\n" +
				"\t -Ad author deletes an author\n" +
				"\t -AD key    deletes an author by key\n" +
				"\t -As author returns an author key\n" +
				"\t -Ni type   inserts an annotation type\n" +
				"\t -Nd type   deletes an annotation type\n" +
				"\t -ND key    deletes an annotation type by key\n" +
				"\t -Ss topic language   returns a Synset key\n" +
				"\t -Si topic language   inserts an empty Synset\n" +
				"\t -Sd topic language   deletes a Synset\n" +
				"\t -SD key              deletes a Synset by key\n");

	}
}
