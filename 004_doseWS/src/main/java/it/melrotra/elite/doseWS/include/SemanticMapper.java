/*
 * Contract that maps a string in a given language to a Hashtable.
 */
package it.melrotra.elite.doseWS.include;

import java.util.Hashtable;

public interface SemanticMapper {
  public Hashtable map(String str, String lang);
}
