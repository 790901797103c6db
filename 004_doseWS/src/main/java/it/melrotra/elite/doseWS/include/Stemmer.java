package it.melrotra.elite.doseWS.include;

import java.lang.reflect.Method;

import net.sf.snowball.SnowballProgram;

public class Stemmer{
 
  /**
   * Stemmer parameter and language
   */  
  private SnowballProgram stemmer = null;
  private Method stemMethod = null;
  private String language = "";
  
  public boolean initStemmer(String language){
   
   try{ 
      // language is a Snowball name with its first letter capitalised for the class; e.g.
      // "english" loads net.sf.snowball.ext.EnglishStemmer. Any failure returns false and leaves
      // language as it was.
      Class stemClass = Class.forName("net.sf.snowball.ext." + language.substring(0, 1).toUpperCase() + language.substring(1) + "Stemmer"); 
      stemmer = (SnowballProgram) stemClass.newInstance(); 
      stemMethod = stemClass.getMethod("stem", new Class[0]);
    } catch (Exception e) {
     System.out.println(e);
      return false;
    }
    this.language=language;
    return true;
  }
  
  public String stem(String word){
    String stemmed=null;
    try{
        // Returns the input word unchanged if stemming throws, including when stem is called
        // before a successful initStemmer.
        stemmed=word;
		stemmer.setCurrent(word);
		stemMethod.invoke(stemmer);
		stemmed = stemmer.getCurrent();
	}catch(Exception ex){
		System.out.println(ex);
	}
	return stemmed;
  }
  
  public String getLanguage(){
   return language;
  }
}
