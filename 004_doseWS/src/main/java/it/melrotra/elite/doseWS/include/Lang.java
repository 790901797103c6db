/*
 * Turns a short language code into its full name: the code is trimmed, matched ignoring case
 * against xmlLang, and the xteLang entry at the same index is returned; null or unknown codes
 * print an error and yield "italian".
 */
package it.melrotra.elite.doseWS.include;

public class Lang{
    
	public static String[] xmlLang = {"it","en","de","fr"};
	public static String[] xteLang = {"italian","english","german","french"};
   
    public static String getExtended(String lang){
			 lang = (lang!=null?lang.trim():lang);
			 if(lang!=null){
			  for (int i = 0; i < xmlLang.length; i++){ 
					if(lang.equalsIgnoreCase(xmlLang[i]))return xteLang[i];
			  }
			 }
			  System.out.println("Error, received: "+lang);
			  return "italian";
    }
    
}
