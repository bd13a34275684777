/*
 * Implements MiscLogic by forwarding both getKonvert overloads to MiscDAO, with the injected
 * DataSource prepended. The result is a raw List, so only the DAO fixes the element types and
 * callers must cast. Set the DAO before use, since a null DAO makes each call throw
 * NullPointerException.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import javax.sql.DataSource;

import vpop.kkk.kozvetito.dao.MiscDAO;

public class MiscLogicImpl implements MiscLogic
{
  private MiscDAO miscDAO;
  private DataSource dataSource;

  public List getKonvert(int semaAzon, int csatornaAzon, long refDateTS)
  {
    return getMiscDAO().getKonvert(getDataSource(), semaAzon, csatornaAzon, refDateTS);
  }

  public List getKonvert(int semaAzon, int csatornaAzon, String doktipusAzon, String doktipusVerzio, long refDateTS)
  {
    return getMiscDAO().getKonvert(getDataSource(), semaAzon, csatornaAzon, doktipusAzon, doktipusVerzio, refDateTS);
  }

  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource()
  {
    return dataSource;
  }

  public void setMiscDAO(MiscDAO miscDAO)
  {
    this.miscDAO = miscDAO;
  }

  public MiscDAO getMiscDAO()
  {
    return miscDAO;
  }


}
