/*
 * Implements EucSelectLogic as a thin pass-through. Each of the seven lookups calls the matching
 * EucSelectDAO method with the injected DataSource first and the caller's arguments after it, in
 * the same order. Nothing is cached, checked or converted here, so whatever the DAO returns,
 * including null, reaches the caller unchanged.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import javax.sql.DataSource;

import vpop.kkk.euc.dto.Csatorna;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dao.EucSelectDAO;
import vpop.kkk.kozvetito.dto.TanusitvanyDTO;

public class EucSelectLogicImpl implements EucSelectLogic
{

  /**
   * Set through setEucSelectDAO before use. Every lookup dereferences it, so an unset DAO makes
   * each call throw NullPointerException.
   */
  private EucSelectDAO eucSelectDAO;
  /**
   * Handed to the DAO on every call, without being opened or inspected in this class.
   */
  private DataSource dataSource;

  public int getCsatornaAzonByTechnev(String technev, long referenceTS)
  {
    return getEucSelectDAO().getCsatornaAzonByTechnev(getDataSource(), technev, referenceTS);
  }

  public Sema getSema(int semaAzon, String technev, String nev, long referenceTS)
  {
    return getEucSelectDAO().getSema(getDataSource(), semaAzon, technev, nev, referenceTS);
  }

  public List<Sema> selectMSema(int esemaId, long referenceTS)
  {
    return getEucSelectDAO().selectMSema(getDataSource(), esemaId, referenceTS);
  }

  public Csatorna selectCsatorna(int csatornaAzon, long referenceTS)
  {
    return getEucSelectDAO().selectCsatorna(getDataSource(), csatornaAzon, referenceTS);
  }

  public List<TanusitvanyDTO> selectTanusitvany(int felhAzon, long referenceTS)
  {
    return getEucSelectDAO().selectTanusitvany(getDataSource(), felhAzon, referenceTS);
  }

  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource()
  {
    return dataSource;
  }

  public void setEucSelectDAO(EucSelectDAO eucSelectDAO)
  {
    this.eucSelectDAO = eucSelectDAO;
  }

  public EucSelectDAO getEucSelectDAO()
  {
    return eucSelectDAO;
  }
  
  public String getUgyfelNev(String vpid, long referenceDate)
  {
    return getEucSelectDAO().getUgyfelNev(getDataSource(), vpid, referenceDate);
  }
  
  public int getBejelentoAzon(String adoazon, long referenceDate){
    return getEucSelectDAO().getBejelentoAzon(getDataSource(), adoazon, referenceDate);
  }

}
