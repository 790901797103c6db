/*
 * Stores and reads weighted topic annotations of document fragments, along with topic, author,
 * type and synset tables, over one JDBC connection opened in the constructor. Annotation writes go
 * through insertSpectrumCommon: it finds or creates the fragment row by uri and xpath, looks up
 * the author and type ids (0 when absent), then inserts one row per concept inside a transaction.
 * Reads, deletes and topic searches rebuild joins with optional author and type filters. Two
 * annotation tables share these paths, selected by a table name argument. Generic helpers build
 * SQL from column lists, and most failures come back as null or a negative code, with the message
 * kept in lasterror for dbStatus.
 */
package it.melrotra.elite.doseWS.wrappers;

import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.include.Synset;
import it.melrotra.elite.doseWS.include.TopicCoverage;
import it.melrotra.elite.doseWS.include.TopicFrequency;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * wrapper to handle annotations.
 * also provide simple  methods to update other tables
 *
**/


public  class DBWrapperImpl  implements DBWrapper {

    
/**
 * Negative codes returned by the int methods in place of a row or concept count, which is never
 * negative; EBADSQL reports a caught SQL failure.
 */
public static int EBADSQL = -1;
public static int ENOENT  = -2; // no such entry
/**
 * Returned when a new fragment cannot be stored, when a duplicate check yields no row, or when a
 * count query returns nothing.
 */
public static int EAGAIN  = -3; // try again later
public static int EPARAM  = -4; // invalid parameter

//---------------private constants
private static boolean DEBUG=true;
/**
 * When true, insertSpectrumCommon first counts existing rows with the same fragment, author and
 * topic name, and skips those concepts instead of inserting them again.
 */
private boolean checkann = false; //flag to skip duplicated annotations on insert

//---------------private state

private Connection con;
/**
 * Shared by searchXByTopic, getAnySynset, the no-argument countAnnotations and getTopicsCoverage;
 * under JDBC, a new executeQuery on it closes the result set it returned before.
 */
private java.sql.Statement stmt; 
private String  dbdriver;
private String  dburi;
private String  dbuser;
private String dbpassword;
/**
 * Reset to empty at the start of the main operations and set to a message on failure, so dbStatus
 * reports the latest error or an empty string.
 */
private String lasterror = "";
private static Properties config = null;
  
/**
 * instantiate and set up the wrapper. connect to dbdriver as user
 * dbuser with password dbpassword.
 * it can throw an Exception when it cannot connect to the DBMS.
 * @param dbDriver  - the jdbc driver to be loaded
 * @param dbURI - the jdbc connection uri
 * @param dbUser   - the jdbc username
 * @param dbPassword - the jdbc username password
 **/

public DBWrapperImpl(String dbDriver, String dbURI, String dbUser, String dbPassword) throws Exception 
{
     // The parameters are kept so that later error messages can include the driver, uri and user.
     dbdriver=dbDriver;
	dburi=dbURI;
	dbuser=dbUser;
	dbpassword=dbPassword;
	try 
	{
	    // Loading the driver class by name lets DriverManager find the driver for the uri in the
	    // next step.
	    Class.forName(dbdriver).newInstance();
	}
	catch (Exception e)
	{
	    // The message lists the driver, uri and user but leaves out the password.
	    perror(lasterror = "DBWrapperImpl:"+e.getMessage()+";"+"dbdriver="+dbdriver+";dburi="+dburi+";dbuser="+dbuser);
	    throw new Exception(lasterror);
	}

	try 
	{
	    //driver loaded; connect to database

	    con = DriverManager.getConnection(dburi,dbuser,dbpassword);	    
	    DatabaseMetaData dbmd = con.getMetaData();
	    if (DEBUG)
	     {
		System.out.println("DBMS:\t\t"+dbmd.getDatabaseProductName()
		    	+"\n\tRelease:"+dbmd.getDatabaseProductVersion());
		System.out.println("\tDriver: "+dbmd.getDriverName()
		    	+"\n\tVersion:"+dbmd.getDriverVersion());
	     }

	    // This single statement is created once and reused for the life of the wrapper.
	    stmt=con.createStatement();
	}
	catch (Exception SQLe)
	{
	    perror(lasterror = "DBWrapperImpl/connection:"+dburi+";"+SQLe.getMessage());
	    // con is non-null here when the connection opened but reading metadata or creating the
	    // statement failed; it is closed so no connection is left open behind the thrown
	    // exception.
	    if (con!=null) 
	    {
		try { con.close(); }
		catch (Exception e) { }
	    }
	    throw new Exception(lasterror);
	}
}
 
public void setCheckann(boolean b) { checkann=b; }
public boolean getCheckann() { return checkann; }



//------------------the basic methods at the heart of everything

public int insertSpectrum(Spectrum spectrum) throws Exception 
{
	if (DEBUG) System.out.println("DEBUG-DBWrapperImpl: received spectrum"+spectrum.toString());
	// Regular annotations go to wsannotations; insertXSpectrum runs the same path against
	// wsviewannotations.
	return insertSpectrumCommon("wsannotations", spectrum);
}

public int insertXSpectrum(Spectrum spectrum) throws Exception 
{
	return insertSpectrumCommon("wsviewannotations", spectrum);
}

/**
 * Returns the number of concepts walked, including those skipped as duplicates and names with no
 * wstopic row. Example: three concepts with checkann on, one already stored, returns 3 while
 * inserting 2 rows.
 */
private int insertSpectrumCommon(String table, Spectrum spectrum) throws Exception 
{
	PreparedStatement sqlprep = null;
	PreparedStatement sqlprep1 = null;
	String sql = null;
	String name = null;
	Double value = null;

	String[] columns=new String[] {"uri","xpath"};
	String[] values=new String[2];

	int fragID=0;
	int authorID=0;
	int typeID=0;
	int i=0;
       Integer frag;
       ResultSet rs;
	
	lasterror = "";
	// Autocommit is switched off so the concept rows commit or roll back together. insertGeneric
	// commits on success, so a newly created fragment row is already committed before the concepts
	// are written.
	con.setAutoCommit(false);

	values[0]=spectrum.getFragmentURI();
	values[1]=spectrum.getFragmentXPath();

	// look up the fragment or create a new one
	try
	{
	    // selectGeneric returns the first matching id or null, so an existing fragment is reused
	    // rather than duplicated.
	    frag=selectGeneric("wsfragment","idwsfragment",columns,values);
	    if (frag!=null) 
	    {
		fragID=frag.intValue();
		if (DEBUG)  System.out.println("#InsertSpectrumCommon: old fragment #"+fragID);
	    }
	    else
	    {
		frag=insertGeneric("wsfragment","idwsfragment","wsfragment_idwsfragment_seq",columns,values);
		if (frag!=null)
		{
		    fragID=frag.intValue();
		    if (DEBUG)  System.out.println("#InsertSpectrumCommon: fragment #"+fragID);
		}
		else
		{
		    // When insertGeneric saw a row count other than 1, it has already rolled back and
		    // restored autocommit before returning null.
		    con.rollback();
		    perror("InsertSpectrumCommon: Cannot insert a new fragment!");
		    con.setAutoCommit(true);
		    return EAGAIN;
		}
	    }

	    // check for non-existing author
	    
	    sql = "SELECT idwsauthor FROM wsauthor"
		+ " WHERE name = ? ";
	    PreparedStatement authprep = con.prepareStatement(sql);
	    authprep.setString(1, spectrum.getAuthor());
	    rs = authprep.executeQuery();
	    // An unknown author is stored as id 0 and no author row is created here; callers that need
	    // a real author row must call insertAuthor first. The type lookup below follows the same
	    // rule.
	    if (rs.next()) authorID=rs.getInt(1);
	    else	authorID=0;
	    authprep.close();
	    
	    // check for non-existing type
	    
	    sql = "SELECT idwsanntype FROM wsanntype"
		+" WHERE tname = ? ";
	    
	    PreparedStatement typeprep = con.prepareStatement(sql);
	    typeprep.setString(1, spectrum.getType());
	    rs = typeprep.executeQuery();
	    if (rs.next()) typeID=rs.getInt(1);
	    else  typeID=0;
	    typeprep.close();
	    
	    // prepare sql statement and insert concepts weights 
	    
	    sql = "INSERT INTO "+table+" (idwsfragment, idwsauthor, idwstype, date, idwstopic, weight) "
		+"   SELECT "+fragID+","+authorID+","+typeID+","
		+" CURRENT_TIMESTAMP "
		+" , f.idwstopic , ? "
		+"   FROM wstopic f"
		+"   where f.tname = ?";
	    // The INSERT…SELECT adds one row for each wstopic row whose tname equals the concept name.
	    // An unknown name therefore inserts zero rows and raises no error, and the timestamp comes
	    // from the database.
	    sqlprep = con.prepareStatement(sql);
	    
	    if (checkann)
	    {
		// The duplicate test matches on fragment, author and topic only, so the same concept under
		// a different type still counts as a duplicate.
		sql = " SELECT count(*) from "+table+" a, wstopic f "
		    +" WHERE a.idwsfragment ="+fragID
		    +" AND   a.idwsauthor = "+authorID
		    +" AND   a.idwstopic = f.idwstopic "
		    +" AND   f.tname = ? ";
		sqlprep1 = con.prepareStatement(sql);
	    }
	    // Hashtable key order is unspecified, so concepts are written in no fixed order; a value
	    // that is not a Double fails the cast and lands in the catch below, which rolls back and
	    // returns EBADSQL.
	    Hashtable h=spectrum.getConcepts(); 
	    Enumeration en = h.keys();
	    while ( en.hasMoreElements())
	    {
		name=(String) en.nextElement();
		value=(Double) h.get(name);
		if (DEBUG) System.out.println("#InsertSpectrumCommon:(name:"+name+")(value:"+value+")");
		
		if (checkann)
		{
		    sqlprep1.setString(1,name);
		    rs = sqlprep1.executeQuery();
		    
		    if (!rs.next())
		    {
			if (DEBUG) System.out.println("*InsertSpectrumCommon: row must exists bu still not found... giving up"+name);
			return EAGAIN;
		    }
		    if (rs.getInt(1)>0)
		    {
			if (DEBUG) System.out.println("##InsertSpectrumCommon: duplicated annotation "+name);
		    }
		    else
		    {
			// In the SQL text the weight is placeholder 1 and the topic name is placeholder 2,
			// which is why they are bound in this order.
			sqlprep.setString(2,name);
			sqlprep.setDouble(1,value.doubleValue());
			sqlprep.executeUpdate();
		    }
		}
		else
		{
		    sqlprep.setString(2,name);
		    sqlprep.setDouble(1,value.doubleValue());
		    sqlprep.executeUpdate();
		}
		i++;
	    }
	    sqlprep.close();
	    if (checkann) sqlprep1.close();
	}
	catch (Exception SQLe)
	{
	    // The message records the SQL in use and the concept being processed when the failure
	    // happened.
	    lasterror = "InsertSpectrumCommon:"
		+SQLe.getMessage()+"\n(sql:"+sql+")"
		+"\n(value:"+value+")(name:"+name+")";
	    perror(lasterror);
	    con.rollback();
	    con.setAutoCommit(true);
	    return EBADSQL;
	}    
	// The commit and the autocommit restore happen only after every concept is processed, so one
	// failing concept undoes all the rows of this call.
	con.commit();
	con.setAutoCommit(true);
	return i;
}


public Spectrum getSpectrum(String uri, String xPath, String author, String type)
{
    // Reads from wsannotations; getXSpectrum runs the same query against wsviewannotations.
    return selectSpectrum("wsannotations", uri, xPath, author, type);
}
 
public Spectrum getXSpectrum(String uri, String xPath, String author, String type)
{
    return selectSpectrum("wsviewannotations", uri, xPath, author, type);
}
 
/**
 * When author or type is null or empty, its table and join are left out and rows of every author
 * or type merge into one Hashtable keyed by topic name, where a later row overwrites an earlier
 * weight. Returns null when no row matches or on SQL failure.
 */
private Spectrum selectSpectrum(String table, String uri, String xPath, String author, String type)
{
    String sql="";
    lasterror = "";
    
    try
    {
	sql = "SELECT ann.weight,top.tname"
	    +" FROM "+table+" ann, wstopic top, wsfragment frag "
	    + (chkNotNull(author) ? ", wsauthor auth " : " ")
	    + (chkNotNull(type)   ? ", wsanntype typ " : " ")
	    +" WHERE ann.idwsfragment = frag.idwsfragment "
	    +" AND   frag.uri = ? "
	    +" AND   frag.xpath = ? "
	    +" AND   top.idwstopic = ann.idwstopic "
	    +(chkNotNull(author) ? " AND auth.idwsauthor = ann.idwsauthor AND auth.name=? " : " ")
	    +(chkNotNull(type)   ? " AND typ.idwsanntype = ann.idwstype AND typ.tname=? " : " ");

	PreparedStatement sqlprep = con.prepareStatement(sql);
	// p follows the placeholder index, so the optional author and type bind in the same order
	// their clauses were appended. Example: author "x" and type null bind uri, xpath and x,
	// leaving p at 4.
	int p = 1;
	sqlprep.setString(p++, uri);
	sqlprep.setString(p++, xPath);
	if (chkNotNull(author)) sqlprep.setString(p++, author);
	if (chkNotNull(type)) sqlprep.setString(p++, type);
	ResultSet rs = sqlprep.executeQuery();
	        
		// This print is not governed by DEBUG and runs on every call.
		System.out.println("DBWRAPPERIMPL-->"+sql);

	Hashtable H = new Hashtable(20);
	int i=0;
	while (rs.next())
	{
	    i++;
	    String name = rs.getString(2);
	    Double value = new Double(rs.getDouble(1));
	    H.put(name,value);
	}
	// An empty match returns null, not an empty spectrum.
	if (i==0) return null;
	// The spectrum carries the filter values as given, so author or type may be null in the
	// result.
	Spectrum S = new SpectrumImpl(uri, xPath, author, type, H);
	return S;
    }
    catch (Exception SQLe)
	{
	    lasterror = "SelectSpectrum:"+SQLe.getMessage()+"(sql:"+sql+")";
	    perror(lasterror);
	    return null;
	}
         
    
}


public int updateSpectrum(Spectrum spectrum) throws Exception 
{
	// The delete runs before insertSpectrumCommon turns autocommit off, so it is not rolled back
	// if the insert fails, and its return code, including EBADSQL, is ignored.
	deleteSpectrumCommon("wsannotations", spectrum.getFragmentURI(), spectrum.getFragmentXPath(),
			spectrum.getAuthor(), spectrum.getType());
	return insertSpectrumCommon("wsannotations", spectrum);
    }

public int deleteSpectrum(String uri, String xPath, String author, String type) {
	return deleteSpectrumCommon("wsannotations", uri, xPath, author, type);
}

public int deleteXSpectrum(String uri, String xPath, String author, String type) {
	return deleteSpectrumCommon("wsviewannotations", uri, xPath, author, type);
}

/**
 * Returns the number of rows deleted, or EBADSQL on failure. Null or empty author and type filters
 * are replaced by a newline, so rows of all authors and types for the fragment are removed; an
 * unknown uri, xpath, author or type makes its subquery yield no id and deletes nothing.
 */
private int deleteSpectrumCommon(String table, String uri, String xPath, String author, String type){
    
    String sql="";
    int i;
    lasterror = "";
    
    try
    {
	sql = "DELETE FROM "+table
	    +" WHERE idwsfragment = ("
	    +" SELECT idwsfragment FROM wsfragment"
	    +" WHERE uri = ? AND xpath = ? )"
	    +((chkNotNull(author)) ?
		(" AND  idwsauthor = (SELECT idwsauthor FROM wsauthor WHERE name = ?)") : "\n")
	    +((chkNotNull(type)) ?
		(" AND  idwstype = (SELECT idwsanntype FROM wsanntype WHERE tname = ?)") : "\n");
	
	PreparedStatement sqlprep = con.prepareStatement(sql);
	int p = 1;
	sqlprep.setString(p++, uri);
	sqlprep.setString(p++, xPath);
	if (chkNotNull(author)) sqlprep.setString(p++, author);
	if (chkNotNull(type)) sqlprep.setString(p++, type);
	i = sqlprep.executeUpdate();
		
	return i;
	
    }
    catch (Exception SQLe)
	{
	    lasterror = "DeleteSpectrumCommon:"+SQLe.getMessage()+"(sql:"+sql+")";
	    perror(lasterror);
	    return EBADSQL;
	}
    
}

public String dbStatus() { return lasterror; }
 
/**
 * Finds every fragment, author and type group in wsviewannotations with at least level rows among
 * the given topic names, then builds a full spectrum for each group with all its topics. Example:
 * topics {A,B,C} and level 2, where a group holds A, C and D, qualifies with count 2, and its
 * spectrum holds A, C and D. Returns null when no group qualifies or on failure.
 */
public Vector searchXByTopic(Vector topicURIs, int level)
    {
        String sql="";
        Vector iuri=new Vector();
	Vector iauth=new Vector();
	Vector itype=new Vector();
	Vector result=new Vector();
	int i,j;
        lasterror = "";
	String name,uri,xpath,author,type;

        try
        {
	    String virg="";
            sql =
	    "SELECT an.idwsfragment,an.idwsauthor,an.idwstype, COUNT(an.idwstopic)"
            +" FROM wsviewannotations an, wstopic f "
            +" WHERE an.idwstopic = f.idwstopic "
	    +" AND f.tname IN ( ";
	
	    // One placeholder per topic; the binding loop below walks the vector in the same reverse
	    // order, and order inside IN does not change the result.
	    for (i=topicURIs.size()-1;i>=0;i--)
	    {
	    	sql=sql+virg+"?";
	    	virg = ", ";
	    }
	    sql = sql+" )"
	    +" GROUP BY an.idwsfragment,an.idwsauthor,an.idwstype"
	    +" HAVING COUNT(an.idwstopic) >= "+level;

	    PreparedStatement sqlprep = con.prepareStatement(sql);
	    int p = 1;
	    // toString is used, so any object in the vector is bound as its string form.
	    for (i=topicURIs.size()-1;i>=0;i--)
	    {
	    	name = topicURIs.get(i).toString();
	    	sqlprep.setString(p++, name);
	    }
            ResultSet rs = sqlprep.executeQuery();
	    j = 0;
            while (rs.next())
            {
		j++;
	        iuri.add(new Integer(rs.getInt(1)));
		iauth.add(new Integer(rs.getInt(2)));
		itype.add(new Integer(rs.getInt(3)));
            }
            // Groups are processed from last to first, so the result vector is in reverse of the
            // order the grouped query returned them.
            for (i=iuri.size()-1;i>=0;i--)
	    {
		sql = "SELECT ann.weight,top.tname"
		+" FROM wsviewannotations ann, wstopic top "
		+" WHERE ann.idwsfragment = "+iuri.get(i)
		+" AND ann.idwsauthor = "+iauth.get(i)
		+" AND ann.idwstype = "+itype.get(i)
		+" AND ann.idwstopic = top.idwstopic ";

		// These follow-up lookups use the shared stmt, and each result is read fully before the
		// next query on stmt closes it.
		rs = stmt.executeQuery(sql);
		Hashtable H = new Hashtable(20);
		int k=0;
		while (rs.next())
		{
		k++;
		name = rs.getString(2);
		Double value = new Double(rs.getDouble(1));
		H.put(name,value);
		}
	
		sql = "SELECT uri,xpath FROM wsfragment WHERE idwsfragment = "+iuri.get(i).toString();
		rs = stmt.executeQuery(sql);
		// A missing fragment, author or type row leaves the matching fields null in the spectrum
		// instead of skipping it.
		if (rs.next())
		{
	    	uri = rs.getString(1);
	    	xpath = rs.getString(2);
		}
		else { uri = null; xpath = null; }
	
		sql = "SELECT name FROM wsauthor WHERE idwsauthor =  "+iauth.get(i).toString();
		rs = stmt.executeQuery(sql);
		if (rs.next()) author = rs.getString(1);
		else author=null;
	
		sql = "SELECT tname FROM wsanntype WHERE idwsanntype = "+itype.get(i).toString();
		rs = stmt.executeQuery(sql);
		if (rs.next()) type = rs.getString(1);
		else type=null;

		result.add(new SpectrumImpl(uri,xpath, author, type, H));
	    }
	    // j counts grouped rows, so it equals the number of spectra built.
	    if (j==0) return null;
            return result;
        }
        catch (Exception SQLe)
            {
                lasterror = "SearchXbyTopic:"
                    +SQLe.getMessage()+"(sql:"+sql+")";
                perror(lasterror);
                return null;
            }
    }


//---------------private routines and private members

private static boolean chkNotNull(String S)
{
    // Null and the empty string are treated alike; callers use this to decide whether to add a
    // filter clause together with its parameter.
    if (S==null) return false;
    if (S.length()<=0) return false;
    return true;
}

private static void perror(String s)
{
    System.err.println(" *DBWrapper: "+s);
}



//--------------------facility methods

public Integer selectTopic(String topic) throws Exception{
	// Returns the topic id or null; the type and author lookups below work the same way on their
	// tables.
	String[] v=new String[]{"tname"}; 
	String[] w=new String[]{topic};
	return selectGeneric("wstopic","idwstopic" ,v, w);
}

public Integer selectType(String type) throws Exception{
	String[] v=new String[]{"tname"}; 
	String[] w=new String[]{type};
	return selectGeneric("wsanntype","idwsanntype" ,v, w);
}

public Integer selectAuthor(String author) throws Exception{
	String[] v=new String[]{"name"}; 
	String[] w=new String[]{author};
	return selectGeneric("wsauthor","idwsauthor" ,v, w);
}

/**
 * No lookup is done before inserting, so each call tries to add a new row; selectAuthor can check
 * for an existing name first.
 */
public Integer insertAuthor(String author) throws Exception{
	String[] column=new String[1]; 
	column[0]="name";
	String[] val=new String[1];
	val[0]=author;
	return insertGeneric("wsauthor","idwsauthor" ,"wsauthor_idwsauthor_seq", column, val);
}

public Integer insertType(String anntype) throws Exception{
	String[] column=new String[1]; 
	column[0]="tname";
	String[] val=new String[1];
	val[0]=anntype;
	return insertGeneric("wsanntype","idwsanntype" ,"wsanntype_idwsanntype_seq", column, val);
}

public Integer insertTopic(String topic) throws Exception{
	String[] column=new String[1]; 
	column[0]="tname";
	String[] val=new String[1];
	val[0]=topic;
	return insertGeneric("wstopic","idwstopic" ,"wstopic_idwstopic_seq", column, val);
}
/**
 * Runs in two passes: it first collects the words missing from wsmword, then inserts them and
 * commits. Returns the number of new words, or null after a rollback. A word repeated within M is
 * collected once per occurrence, because no insert happens until every lookup is done.
 */
private Integer insertMWord(MWord[] M) throws SQLException
{
	String sql;
	String sql1;
	PreparedStatement sqlprep;
	ResultSet rs;
	String[] parole = new String[M.length];
	int contaparole=0;
	// On success autocommit is left off; loadSynset and updateSynset, the callers, turn it off
	// anyway and restore it when they finish.
	con.setAutoCommit(false);
	try
	{
		sql = "SELECT idwsmword FROM wsmword "
			+" WHERE content = ?";		
		sqlprep=con.prepareStatement(sql);
		for(int i=0;i<parole.length;i++)
		{
			sqlprep.setString(1,M[i].getMWord());
			rs=sqlprep.executeQuery();
			// Missing words are packed at the front of parole. Example: three words where only the
			// second exists gives parole = [w0, w2, null] and contaparole 2.
			if (!rs.next()) parole[contaparole++] = M[i].getMWord();
		    	rs.close();
		}
		sql1=" INSERT INTO wsmword(content) values(?)";
		sqlprep=con.prepareStatement(sql1);
		for(int i=0;i<contaparole;i++)
		{
			sqlprep.setString(1,parole[i]);
			if (sqlprep.executeUpdate()<=0)
			{
				con.rollback();
				con.setAutoCommit(true);
				return null;
			}
		}
		con.commit();
		return  new Integer(contaparole);
	}	
	catch (SQLException E)
	{
		perror(lasterror = "insertMWord:"+E.getMessage());
		con.rollback();
		con.setAutoCommit(true);
		return null;
	}

}

/**
 * The topic must already exist: an unknown topic returns null and no topic is created. The topic
 * id is passed as a string because insertGeneric binds every value with setString.
 */
public Integer insertSynset(String topicURI, String lang) throws Exception
{
	String[] v = new String[]{"tname"};
	String[] w = new String[]{topicURI};
	Integer uriKey=selectGeneric("wstopic","idwstopic",v,w);
	if (uriKey==null) return null;
	
	String[] column=new String[2];
	column[0]="idwstopic";
	column[1]="lang";
	String[] val=new String[2];
	val[0]=uriKey.toString();
	val[1]=lang;
	return insertGeneric("wssynset","idwssynset" ,"wssynset_idsynset_seq", column, val);
}

public Integer selectSynset(String topicURI, String lang) throws Exception{
	String[] v=new String[]{"tname"}; 
	String[] w=new String[]{topicURI};
	// A synset is identified by its topic id plus language, so the topic name is turned into its
	// id first.
	Integer uriKey=selectGeneric("wstopic","idwstopic",v,w);
	if (uriKey==null) return null;

	String[] column=new String[2];
	column[0]="idwstopic";
	column[1]="lang";
	String[] val=new String[2];
	val[0]=uriKey.toString();
	val[1]=lang;
	return selectGeneric("wssynset","idwssynset" ,column, val);
}

/**
 * Returns null when the topic is unknown, and otherwise the count of synset rows deleted for that
 * topic and language.
 */
public Integer deleteSynset(String topicURI, String lang) throws Exception{
	Integer uriKey=selectGeneric("wstopic","idwstopic" ,new String[]{"tname"}, new String[]{topicURI});
	if (uriKey==null)return null;

	String[] column = {"idwstopic","lang"};
	String[] val={uriKey.toString(), lang};
	return deleteGenericValue("wssynset",column, val);
}

public Integer deleteSynset(Integer i) throws Exception{
	return deleteGenericKey("wssynset","idwssynset" ,i);
}

/**
 * A single statement with a subquery: an unknown topic deletes 0 rows and returns 0, not null as
 * in the string overload.
 */
public Integer deleteSynset(Synset S) throws Exception{
	PreparedStatement sqlprep;
	Integer i;
	String sql;
	String topicURI=S.getConcept();
	String lang=S.getLanguage();
	try
	{
		sql = "DELETE FROM wssynset "
		+" WHERE  lang = ? "
		+" AND idwstopic = (SELECT idwstopic FROM wstopic WHERE tname = ?) ";
		sqlprep=con.prepareStatement(sql);
		sqlprep.setString(1,lang);
		sqlprep.setString(2,topicURI);
		i=new Integer(sqlprep.executeUpdate());
		return i;
	}	
	catch (SQLException SQ)
	{
		lasterror = "DeleteSynset:"+SQ.getMessage();
		perror(lasterror);
		return null;
	}

}

/**
 * Finds or creates the synset, makes sure every word exists in wsmword, then adds one wsoccour row
 * per word in one transaction, rolling back and rethrowing on the first SQL error. Existing
 * occurrence rows are not checked, unlike in updateSynset. Returns the synset id, or null when the
 * synset or the words could not be stored.
 */
public Integer loadSynset(Synset S) throws Exception{
		PreparedStatement sqlins;
		Integer idwssynset;
		String TopicURI=S.getConcept();
		String lang=S.getLanguage();
		MWord[] mword=S.getMWords();

		idwssynset=selectSynset(TopicURI, lang);
		// Short-circuit evaluation calls insertSynset only when no synset exists yet.
		if ((idwssynset==null) && ((idwssynset=insertSynset(TopicURI, lang))==null)) return null;
		if (insertMWord(mword)==null) return null; 
		con.setAutoCommit(false);
		// The word id is resolved by a subquery on content, which depends on insertMWord having
		// stored every word beforehand.
		sqlins=con.prepareStatement("INSERT INTO wsoccour"
  			+" (idwssynset, occourence,weight,idwsmword) VALUES(?,?,?,"
  			+"(select idwsmword from wsmword where content=?))");

    		for (int i=0;i<mword.length;i++)
    		{
			try
			{
				sqlins.setInt(1,idwssynset.intValue());
				sqlins.setInt(2,mword[i].getFrequency());
				sqlins.setDouble(3,mword[i].getWeight());
				sqlins.setString(4,mword[i].getMWord());
				sqlins.executeUpdate();
			}
			catch (SQLException sqle)
			{

				con.rollback();
				con.setAutoCommit(true);
				throw sqle;
			}
    		}

                con.commit();
                con.setAutoCommit(true);
    		return idwssynset;
	   
}

/**
 * For each word, an existing occurrence count is replaced by the new frequency, or incremented by
 * it when addMode is true; otherwise a new row is inserted. Example: stored 3 and incoming 2 gives
 * 5 in add mode and 2 otherwise. Existing weights are not updated.
 */
public Integer updateSynset(Synset S,boolean addMode)throws Exception{
		PreparedStatement sqlsel;
		PreparedStatement sqlupd;
		PreparedStatement sqlins;
		Integer idwssynset;
		String TopicURI=S.getConcept();
		String lang=S.getLanguage();
		MWord[] mword=S.getMWords();
	
		idwssynset=selectSynset(TopicURI, lang);
		if (idwssynset==null)
			{
			idwssynset=insertSynset(TopicURI, lang);
			if (idwssynset==null) return null;
			}
		if (insertMWord(mword)==null) return null; 
		con.setAutoCommit(false);
		// FOR UPDATE locks the selected occurrence row until the commit or rollback at the end, so
		// the read count and the written count stay consistent.
		sqlsel=con.prepareStatement("SELECT o.occourence,o.idwsmword FROM wsoccour o, wsmword w"
			+" WHERE o.idwssynset = ? "
			+" AND o.idwsmword=w.idwsmword AND w.content=?"
			+" FOR UPDATE");
			
		sqlupd=con.prepareStatement("UPDATE wsoccour SET occourence = ?"
			+" WHERE idwssynset = ? "
	    		+" AND idwsmword = ?");
		sqlins=con.prepareStatement("INSERT INTO wsoccour (idwssynset, occourence,weight,idwsmword)"
	    		+" VALUES(?,?,?,(select idwsmword from wsmword where content=?))");
    		for (int i=0;i<mword.length;i++)
    		{
			
			int occ;
			int idwsmword;
			try
			{
				ResultSet r;
		
				sqlsel.setInt(1,idwssynset.intValue());
				sqlsel.setString(2,mword[i].getMWord());
		
				r= sqlsel.executeQuery();
				if (!r.next())
				{
					sqlins.setInt(1,idwssynset.intValue());
					sqlins.setInt(2,mword[i].getFrequency());
					sqlins.setDouble(3,mword[i].getWeight());
					sqlins.setString(4,mword[i].getMWord());
					sqlins.executeUpdate();
				}
				else
				{
					occ=addMode ? r.getInt(1) : 0;
					idwsmword=r.getInt(2);
					System.out.println("--->>updating synset with value: "+(occ+mword[i].getFrequency()));
					sqlupd.setInt(1,occ+mword[i].getFrequency());		
					sqlupd.setInt(2,idwssynset.intValue());
					sqlupd.setInt(3,idwsmword);
					// Exactly one occurrence row per synset and word is expected; any other update
					// count rolls back and throws.
					if (sqlupd.executeUpdate()!=1)
					{
						con.rollback();
						con.setAutoCommit(true);
						throw new Exception("updateSynset: too many rows updated!");
					}
					// A second row for the same synset and word content also aborts the whole
					// update.
					if (r.next())
					{
						con.rollback();
						con.setAutoCommit(true);
						throw new Exception("updateSynset: too many rows selected!");
					}
				}
			}
			catch (SQLException sqle)
			{
				con.rollback();
				con.setAutoCommit(true);
				throw sqle;
			}
    		}
                con.commit();
                con.setAutoCommit(true);
    		return idwssynset;
}

/**
 * Joins topic, synset, occurrence and word rows for one topic and language. Returns null when
 * there are no rows, either because the topic or language is unknown or because the synset has no
 * words. Words appear in the order the database returns them.
 */
public Synset getSynset(String TopicURI, String lang) throws Exception {
	Vector V=new Vector();
	int i=0;

	String sql = "SELECT m.content,o.occourence,o.weight,s.content "
		+" FROM wsmword m, wsoccour o, wssynset s, wstopic w "
		+" WHERE w.idwstopic = s.idwstopic "
		+" AND   o.idwssynset = s.idwssynset "
		+" AND   o.idwsmword = m.idwsmword "
		+" AND   w.tname = ? "
		+" AND   s.lang = ? ";

	PreparedStatement sqlprep=con.prepareStatement(sql);
        sqlprep.setString(1,TopicURI);
        sqlprep.setString(2,lang);
        ResultSet rs = sqlprep.executeQuery();
        
	while (rs.next())
	{
		V.add(new MWord(rs.getString(1),rs.getInt(2),rs.getDouble(3)));
		i++;
	}
        if (i==0) return null;
	V.trimToSize();
    	MWord[] tmpmword=new MWord[V.size()];
    	for (int j = 0; j < V.size(); j++)
        	{
            	tmpmword[j] = (MWord) V.elementAt(j);
        	}
	return new Synset(TopicURI, tmpmword, lang );
}

/**
 * Calls getSynset once per topic and skips topics with no synset in lang, so an empty array can
 * come back; null only when wstopic has no rows. The outer result set stays open because getSynset
 * uses its own prepared statements instead of stmt.
 */
public Synset[] getAnySynset(String lang) throws Exception {
	Vector V=new Vector();
	int i=0;
	Synset syn;

        ResultSet rs = stmt.executeQuery("select tname from wstopic");
        
	while (rs.next())
	{
		syn=getSynset(rs.getString(1), lang);
		if (syn!=null) V.add(syn);
		i++;
	}
        if (i==0) return null;
	V.trimToSize();
	
    	Synset[] tmpsynset=new Synset[V.size()];
    	for (int j = 0; j < V.size(); j++)
    	{
			tmpsynset[j] = (Synset) V.elementAt(j);
		}
	return tmpsynset;
}

/**
 * Counts rows in wsannotations only, not in the view annotations table; the aggregate normally
 * yields one row, so EAGAIN comes only when none is returned.
 */
public int countAnnotations(String topicURI) throws Exception{
	String sql = "SELECT COUNT(a.*) "
		+" FROM wsannotations a, wstopic t "
		+" WHERE a.idwstopic=t.idwstopic "
		+" AND t.tname = ?";

	PreparedStatement sqlprep=con.prepareStatement(sql);
	sqlprep.setString(1,topicURI);

	ResultSet rs = sqlprep.executeQuery();

	if (!rs.next()) return EAGAIN;
	return rs.getInt(1);
}

public int countAnnotations() throws Exception{
	ResultSet rs;
	String sql = "select count(*) from wsannotations";
	rs=stmt.executeQuery(sql);
	if (!rs.next()) return EAGAIN;
	return rs.getInt(1);
}

/**
 * Deletes by name only; annotation rows that point to the author id are not touched here.
 */
public Integer deleteAuthor(String author) throws Exception{
	String[] v=new String[]{"name"}; 
	String[] w=new String[]{author};
	return deleteGenericValue("wsauthor",v ,w);
}


public Integer deleteAuthor(Integer idauthor) throws Exception{
	return deleteGenericKey("wsauthor","idwsauthor" ,idauthor);
}

public Integer deleteType(Integer idtype) throws Exception{
	return deleteGenericKey("wsanntype","idwsanntype" ,idtype);
}

public Integer deleteType(String anntype) throws Exception{
	String[] v=new String[]{"tname"}; 
	String[] w=new String[]{anntype};
	return deleteGenericValue("wsanntype",v ,w);
}

public Integer deleteTopic(Integer idtopic) throws Exception{
	return deleteGenericKey("wstopic","idwstopic" ,idtopic);
}

public Integer deleteTopic(String topic) throws Exception{
	String[] v=new String[]{"tname"}; 
	String[] w=new String[]{topic};
	return deleteGenericValue("wstopic",v ,w);
}

//------internal methods
private Integer selectGeneric(String table, String keyColumn, String[] column, String[] value) throws Exception
{
    	String sql;
    	ResultSet rs;
    	Integer i;
    	int j;
    	String virgola="   ";
    	PreparedStatement sqlprep;
    	//prepara lo statement sql
    	sql = "SELECT "+keyColumn+" FROM "+table
        	+" WHERE ";
    	for (j=0;j<column.length;j++)
    	{
        	sql=sql+virgola+column[j] +" = ?";
        	virgola=" AND ";
    	}
    	if (DEBUG) { System.out.println("SelectGenericSQL sql="+sql);  }

    	sqlprep=con.prepareStatement(sql);
    	for (j=0;j<column.length;j++)
		sqlprep.setString(j+1,value[j]);
    	rs=sqlprep.executeQuery();
    	if (rs.next()) 
    	{
        	i=new Integer(rs.getInt(1));
        	return i;
    	}
    	else return null;
}

/**
 * The key is drawn from the sequence first and written explicitly into the insert. On success
 * outside autocommit this method commits, which also commits anything a caller's open transaction
 * had done so far. It
 * returns null when no key is drawn, the insert touches other than one row, or SQL fails.
 */
private Integer insertGeneric(String table, String keyColumn, String seq, String[] column, String[] value) throws Exception
{
    	String sql = "";
    	ResultSet r;
    	// A separate statement is used here, so drawing the key does not close any result set open
    	// on the shared stmt.
    	Statement st=con.createStatement();
    	int j,keyValue,i;
    	try
    	{
        	sql = "select nextval('"+seq+"')";
        	r=st.executeQuery(sql);
        	if (r==null) return null;
        	else if (r.next())
        	{
            	keyValue = r.getInt(1);
            	st.close();
            	//prepara lo statement sql
            	sql = "INSERT INTO "+table+"("+keyColumn;
            	for (j=0;j<column.length;j++)
                	sql+=","+column[j];
            	// The drawn key is written literally into the SQL. Example: for wsauthor with key
            	// 42, the SQL becomes INSERT INTO wsauthor(idwsauthor,name) VALUES (42,?).
            	sql+=") VALUES ("+keyValue;
            	for (j=0;j<column.length;j++)
                	sql+=",?";
            	sql+=")";
            	PreparedStatement sqlprep=con.prepareStatement(sql);
            	for (j=0;j<column.length;j++)
                	sqlprep.setString(j+1,value[j]);
            	i=sqlprep.executeUpdate();
            	if (i!=1)
            	{
                	con.rollback();
                	con.setAutoCommit(true);
                        return null;
			//non considero errore se faccio update
			//di una riga preesistente (in tal caso restituisco null)

            	}
            	if (!con.getAutoCommit()) con.commit();
	    	return new Integer(keyValue);
        	}
        	else return null;
    	}
    	catch (SQLException S)
    	{
        	lasterror = "insertGeneric:"+S.getMessage()+"(sql:"+sql+")";
        	perror(lasterror);
        	return null;
    	}
}

/**
 * Uses the same AND-joined WHERE as selectGeneric and returns the number of rows deleted, or null
 * on SQL failure.
 */
private Integer deleteGenericValue(String table, String[] column, String[] value) throws Exception
{
    	try{
        	String virgola="   ";
        	String sql = "DELETE FROM "+table+" WHERE ";
        	PreparedStatement sqlprep;
        	Integer i;
        	int j;
        	for (j=0;j<column.length;j++)
        	{
            		sql=sql+virgola+column[j] +" = ?";
            		virgola=" AND ";
        	}

        	sqlprep=con.prepareStatement(sql);
    	
		for (j=0;j<column.length;j++)
			sqlprep.setString(j+1,value[j]);
				
		sqlprep=con.prepareStatement(sql);
    	
		for (j=0;j<column.length;j++)
			sqlprep.setString(j+1,value[j]);
				
		i=new Integer(sqlprep.executeUpdate());
        	
		return i;
        }
	catch (SQLException S)
    	{
        	lasterror = S.getMessage();
        	perror(lasterror);
        	return null;
    	}	
}

/**
 * Returns the number of rows deleted for that key; a null value raises a NullPointerException,
 * which is not caught here.
 */
private Integer deleteGenericKey(String table, String keyColumn, Integer value) throws Exception
{
    	try{
        	String sql = "DELETE FROM "+table+" WHERE "+keyColumn+"= ? ";
        	PreparedStatement sqlprep;
        	Integer i;
        	
        	sqlprep=con.prepareStatement(sql);
    	
		sqlprep.setInt(1,value.intValue());
		i=new Integer(sqlprep.executeUpdate());
        	
		return i;
        }
	catch (SQLException S)
    	{
        	lasterror = S.getMessage();
        	perror(lasterror);
        	return null;
    	}	
}
/**
 * A left outer join gives every topic a row, including topics with no rows in wsviewannotations.
 * Rows are sorted by count in ascending order, so the least-covered topics come first. Returns
 * null on failure or when no topics exist.
 */
public TopicCoverage getTopicsCoverage() throws Exception
{
    	String sql = "SELECT w.tname, COUNT(a.*) FROM wstopic w LEFT OUTER JOIN wsviewannotations a "
    		+"ON w.idwstopic = a.idwstopic GROUP BY 1 ORDER BY 2 ASC ";
    	Vector V;
    	TopicCoverage T;
    	ResultSet rs;

    	try
    	{
        	// Query failure and row reading are handled in separate try blocks, so the error
        	// message includes the SQL only when the query itself fails.
        	rs = stmt.executeQuery( sql ); 
    	}
    	catch (Exception SQLe)
    	{
        	lasterror = 
            	SQLe.getMessage()
            	+" sql:"+sql+".";
        	perror(lasterror);
        	return null;
    	}
    	try
    	{
        	V=new Vector();
        	int i=0;
        	while(rs.next())
        	{
            		i++;
            		V.addElement(new TopicFrequency(rs.getString(1),rs.getInt(2)));
        	}
        	if (i==0) return null;
        	T=new TopicCoverage(V);
        	return T;
    	}
    	catch (Exception  E)
    	{
        	lasterror = E.getMessage() ;
        	perror(lasterror);
        	return null;
    	}

}

}
