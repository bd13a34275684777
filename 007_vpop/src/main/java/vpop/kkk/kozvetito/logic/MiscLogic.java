/*
 * Two getKonvert lookups that return raw lists; the longer overload also takes a document type id
 * and version.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

public interface MiscLogic
{

  public List getKonvert(int semaAzon, int csatornaAzon, long refDateTS);
  
  public List getKonvert(int semaAzon, int csatornaAzon, String doktipusAzon, String doktipusVerzio, long refDateTS);
  
}
