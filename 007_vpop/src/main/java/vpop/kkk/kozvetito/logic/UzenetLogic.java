/*
 * Contract for work on messages keyed mostly by a numeric message id. It covers reading and
 * updating messages and their XML parts, recording states and business ids, waiting entries,
 * reporter keys, attachments, and finding and starting a workflow. Several operations come in
 * overloads that add a FeldolgozContext or a stream flag, and the caller picks which variant runs.
 */
package vpop.kkk.kozvetito.logic;

import java.sql.SQLException;
import java.util.List;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.kkk.kozvetito.dto.BejelentoKulcsDTO;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.UzenetVarakozasDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;

public interface UzenetLogic
{
  public UzenetDTO getUzenet(long uzenetId);

  /**
   * Unlike the id lookup, the guid lookup returns a raw List rather than a single UzenetDTO, so
   * callers must cast its elements.
   */
  @SuppressWarnings("unchecked")
  public List getUzenet(String guid);

  public int getUzenetSzamByGuid(String guid);

  public void updateUzenet(UzenetDTO uzenetDTO);

  public void updateUzenetXml(UzenetXmlDTO uzenetXmlDTO);

  /**
   * This overload carries a FeldolgozContext; the one-argument form has none.
   */
  public void updateUzenetXml(UzenetXmlDTO uzenetXmlDTO, FeldolgozContext fcontext);

  public List<UzenetAllapotDTO> getUzenetAllapotok(long uzenetId);

  public void insertUzenetAllapot(UzenetAllapotDTO uzenetAllapot);

  public void insertUzenetUzletiAzon(UzenetUzletiAzonositoDTO uzenetUzletiAzon);

  @SuppressWarnings("unchecked")
  public List getEucUzletiAzonok(int semaId, long timestamp);

  public void insertVarakozas(long uzenetId);

  public UzenetVarakozasDTO getVarakozas(long uzenetId);

  public void activateVarakozas(long varakozoUzenetId, long aktivaloUzenetId);

  public void updateBejelentoKulcs(BejelentoKulcsDTO bejelentoKulcs);

  public BejelentoKulcsDTO getBejelentoKulcs(long uzenetId, long lekeresUzenetId);

  public void insertCsatolmany(CsatolmanyDTO blobDTO);

  public void insertCsatolmany(CsatolmanyDTO blobDTO, FeldolgozContext fcontext);

  public List<CsatolmanyDTO> selectCsatolmany(long uzenetAzon);

  /**
   * The flag asks for the content as a stream; the narrower overload offers no such choice.
   */
  public List<CsatolmanyDTO> selectCsatolmany(long uzenetAzon, boolean getContentAsStream);

  public List<CsatolmanyDTO> selectCsatolmany(long uzenetAzon, String csatolmanyNev, boolean getContentAsStream);

  public List<String> selectCsatolmanyNev(long uzenetAzon);

  public int findWorkflowId(int csatornaAzon, int semaAzon, String transzferIrany, long timestamp);

  public void initializeWorkflow(int csatornaAzon, String msgFrom, int semaAzon, String msgType,
      int workflowAzon, long uzenetAzon, long timestamp);

  public UzenetXmlDTO getUzenetXml(long kozvUzenetId, int pozicio);

  public UzenetXmlDTO getUzenetXml(long kozvUzenetId, int pozicio, boolean getXmlAsStream);

  /**
   * Unlike the other XML lookups, this one takes the message id as a String and declares
   * SQLException, which callers must handle.
   */
  public byte[] getXmlFromCentera(String kozvUzenetId,  int pozicio) throws SQLException;


  /**
   * Selects XML pieces by order tag, user id and position, not by message id.
   */
  public List<UzenetXmlDTO> getUzenetXmlDarabok(String orderTag, int felhasznaloAzon, int xmlPozicio, boolean getXmlAsStream);

}
