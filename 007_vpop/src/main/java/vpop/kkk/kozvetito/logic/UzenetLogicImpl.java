/*
 * Implements UzenetLogic by handing each call to an UzenetDAO together with the injected
 * DataSource. Only getXmlFromCentera does work of its own: it builds a tag id from the position.
 * Return values, including raw lists and any null, come back from the DAO unchanged. No exception
 * is caught here, so DAO failures propagate to the caller. Overloads that take a FeldolgozContext
 * or a stream flag pass it to a different DAO overload, so the caller's choice of method decides
 * which DAO variant runs.
 */
package vpop.kkk.kozvetito.logic;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.kkk.kozvetito.dao.UzenetDAO;
import vpop.kkk.kozvetito.dto.BejelentoKulcsDTO;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.UzenetVarakozasDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;

public class UzenetLogicImpl implements UzenetLogic
{

  /**
   * Must be set through setUzenetDAO before any business method is called. Each one dereferences
   * it and otherwise throws NullPointerException.
   */
  private UzenetDAO uzenetDAO;
  /**
   * Passed as the first argument to every DAO call; this class never opens a connection from it.
   */
  private DataSource dataSource;

  public UzenetDTO getUzenet(long uzenetId)
  {
    return getUzenetDAO().getUzenet(getDataSource(), uzenetId);
  }

  /**
   * The DAO's raw List is returned as is, so callers cast its elements themselves.
   */
  public List getUzenet(String guid)
  {
    return getUzenetDAO().getUzenet(getDataSource(), guid);
  }

  public int getUzenetSzamByGuid(String guid)
  {
    return getUzenetDAO().getUzenetSzamByGuid(getDataSource(), guid);
  }

  public void updateUzenet(UzenetDTO uzenet)
  {
    getUzenetDAO().updateUzenet(getDataSource(), uzenet);
  }

  public void updateUzenetXml(UzenetXmlDTO uzenetXml)
  {
    getUzenetDAO().updateUzenetXml(getDataSource(), uzenetXml);
  }

  /**
   * The context travels to the DAO alongside the XML DTO; the one-argument overload calls a DAO
   * method without it.
   */
  public void updateUzenetXml(UzenetXmlDTO uzenetXml, FeldolgozContext fcontext)
  {
    getUzenetDAO().updateUzenetXml(getDataSource(), uzenetXml, fcontext);
  }

  public List<UzenetAllapotDTO> getUzenetAllapotok(long uzenetId)
  {
    return getUzenetDAO().getUzenetAllapotok(getDataSource(), uzenetId);
  }

  public void insertUzenetAllapot(UzenetAllapotDTO uzenetAllapot)
  {
    getUzenetDAO().insertUzenetAllapot(getDataSource(), uzenetAllapot);
  }

  public void insertUzenetUzletiAzon(UzenetUzletiAzonositoDTO uzenetUzletiAzon)
  {
    getUzenetDAO().insertUzenetUzletiAzon(getDataSource(), uzenetUzletiAzon);
  }

  public List getEucUzletiAzonok(int semaId, long timestamp)
  {
    return getUzenetDAO().getEucUzletiAzonok(getDataSource(), semaId, timestamp);
  }

  public void insertVarakozas(long uzenetId)
  {
    getUzenetDAO().insertVarakozas(getDataSource(), uzenetId);
  }

  public UzenetVarakozasDTO getVarakozas(long uzenetId)
  {
    return getUzenetDAO().getVarakozas(getDataSource(), uzenetId);
  }

  /**
   * Argument order matters: varakozoUzenetId goes first and aktivaloUzenetId second, exactly as
   * the DAO receives them. Both are longs, so a swap would still compile.
   */
  public void activateVarakozas(long varakozoUzenetId, long aktivaloUzenetId)
  {
    getUzenetDAO().activateVarakozas(getDataSource(), varakozoUzenetId, aktivaloUzenetId);
  }

  public void updateBejelentoKulcs(BejelentoKulcsDTO bejelentoKulcs)
  {
    getUzenetDAO().updateBejelentoKulcs(getDataSource(), bejelentoKulcs);
  }

  /**
   * Both ids go to the DAO as given, uzenetId first and lekeresUzenetId second.
   */
  public BejelentoKulcsDTO getBejelentoKulcs(long uzenetId, long lekeresUzenetId)
  {
    return getUzenetDAO().getBejelentoKulcs(getDataSource(), uzenetId, lekeresUzenetId);
  }

  public void insertCsatolmany(CsatolmanyDTO blobDTO)
  {
    getUzenetDAO().insertCsatolmany(getDataSource(), blobDTO);
  }

  /**
   * Same pairing as updateUzenetXml: this overload forwards the FeldolgozContext, and the other
   * does not.
   */
  public void insertCsatolmany(CsatolmanyDTO blobDTO, FeldolgozContext fcontext)
  {
    getUzenetDAO().insertCsatolmany(getDataSource(), blobDTO, fcontext);
  }

  public List<CsatolmanyDTO> selectCsatolmany(long uzenetAzon)
  {
    return getUzenetDAO().selectCsatolmany(getDataSource(), uzenetAzon);
  }

  /**
   * getContentAsStream is forwarded to a separate DAO overload; the one-argument version calls a
   * DAO method that takes no flag.
   */
  public List<CsatolmanyDTO> selectCsatolmany(long uzenetAzon, boolean getContentAsStream)
  {
    return getUzenetDAO().selectCsatolmany(getDataSource(), uzenetAzon, getContentAsStream);
  }

  /**
   * The attachment name filters the query; getContentAsStream is forwarded unchanged.
   */
  public List<CsatolmanyDTO> selectCsatolmany(long uzenetAzon, String csatolmanyNev, boolean getContentAsStream)
  {
    return getUzenetDAO().selectCsatolmany(getDataSource(), uzenetAzon, csatolmanyNev, getContentAsStream);
  }

  public List<String> selectCsatolmanyNev(long uzenetAzon)
  {
    return getUzenetDAO().selectCsatolmanyNev(getDataSource(), uzenetAzon);
  }

  public int findWorkflowId(int csatornaAzon, int semaAzon, String transzferIrany, long timestamp)  
  {
    return getUzenetDAO().findWorkflowId(getDataSource(), csatornaAzon, semaAzon, transzferIrany, timestamp);
  }

  /**
   * All seven caller values go to the DAO in the same order after the DataSource, and none is
   * checked here.
   */
  public void initializeWorkflow(int csatornaAzon, String msgFrom, int semaAzon,
                                 String msgType, int workflowAzon, long uzenetAzon, long timestamp)
  {
    getUzenetDAO().initializeWorkflow(getDataSource(), csatornaAzon, msgFrom, semaAzon, msgType,
                                      workflowAzon, uzenetAzon, timestamp);
  }

  public UzenetXmlDTO getUzenetXml(long kozvUzenetId, int pozicio)
  {
    return getUzenetDAO().getUzenetXml(getDataSource(), kozvUzenetId, pozicio);
  }

  public UzenetXmlDTO getUzenetXml(long kozvUzenetId, int pozicio, boolean getXmlAsStream)
  {
    return getUzenetDAO().getUzenetXml(getDataSource(), kozvUzenetId, pozicio, getXmlAsStream);
  }

  public byte[] getXmlFromCentera(String kozvUzenetId, int pozicio) throws SQLException
  {
    // The tag is a fixed prefix plus the position, so pozicio 2 gives KOZV_UZENET_XML.2. There is
    // no range check, so -1 yields KOZV_UZENET_XML.-1.
    final String tagId = "KOZV_UZENET_XML." + pozicio;
    // The message id stays a String here, and SQLException from the lookup is declared rather than
    // caught.
    return getUzenetDAO().getBlobFromCentera(getDataSource(), kozvUzenetId, tagId);
  }

  /**
   * Selection is by order tag, user id and position rather than by message id. The list comes back
   * exactly as the DAO builds it.
   */
  public java.util.List<UzenetXmlDTO> getUzenetXmlDarabok(String orderTag, int felhasznaloAzon, int xmlPozicio, boolean getXmlAsStream)
  {
    return getUzenetDAO().getUzenetXmlDarabok(getDataSource(), orderTag, felhasznaloAzon, xmlPozicio, getXmlAsStream);
  }


  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource()
  {
    return dataSource;
  }

  public void setUzenetDAO(UzenetDAO uzenetDAO)
  {
    this.uzenetDAO = uzenetDAO;
  }

  public UzenetDAO getUzenetDAO()
  {
    return uzenetDAO;
  }


}
