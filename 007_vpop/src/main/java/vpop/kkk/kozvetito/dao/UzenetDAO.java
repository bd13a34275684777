/*
 * Declares the database operations around UzenetDTO and its related records: UzenetXmlDTO parts,
 * UzenetAllapotDTO entries, business identifiers, UzenetVarakozasDTO entries, BejelentoKulcsDTO
 * keys, CsatolmanyDTO attachments and workflow start. Every method takes the DataSource to work
 * against as its first argument, so one implementation can serve several databases. Several reads
 * take a keepStreamOpened flag alongside their lookup keys. getBlobFromCentera is the only method
 * that declares a checked exception.
 */
package vpop.kkk.kozvetito.dao;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import vpop.comm.egyablak.kkk.dao.FeldolgozContext;
import vpop.kkk.kozvetito.dto.BejelentoKulcsDTO;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.UzenetAllapotDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;
import vpop.kkk.kozvetito.dto.UzenetUzletiAzonositoDTO;
import vpop.kkk.kozvetito.dto.UzenetVarakozasDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;

public interface UzenetDAO {
	
	/**
	 * The id overload returns a single UzenetDTO. The guid overload returns a raw List instead,
	 * and getUzenetSzamByGuid gives an int count for the same guid.
	 */
	public UzenetDTO getUzenet(DataSource ds, long id);
	
	public List getUzenet(DataSource ds, String guid);
	
	public int getUzenetSzamByGuid(DataSource ds, String guid);
	
	public void updateUzenet(DataSource ds, UzenetDTO uzenet);
	
	public void updateUzenetXml(DataSource ds, UzenetXmlDTO uzenetXml);
	
	/**
	 * Same as the overload above, but also receives a FeldolgozContext to pass along.
	 */
	public void updateUzenetXml(DataSource ds, UzenetXmlDTO uzenetXml, FeldolgozContext feldolgozContext);

	public List<UzenetAllapotDTO> getUzenetAllapotok(DataSource ds, long kozvetitoUzenetAzon);

	public void insertUzenetAllapot(DataSource ds, UzenetAllapotDTO uzenetAllapot);
	
	void insertUzenetUzletiAzon(DataSource ds, UzenetUzletiAzonositoDTO uzenetUzletiAzon);
	
	void insertVarakozas(DataSource ds, long kozvetitoUzenetAzon);
	
	UzenetVarakozasDTO getVarakozas(DataSource ds, long kozvetitoUzenetAzon);
	
	/**
	 * Takes two message ids: the one that was waiting and the one that activates it.
	 */
	void activateVarakozas(DataSource ds, long varakozoUzenetId, long aktivaloUzenetId);
	
	/**
	 * Returns a raw List for a semaAzon at the reference time given in refDateTS.
	 */
	List getEucUzletiAzonok(DataSource ds, int semaAzon, long refDateTS);
	
	void updateBejelentoKulcs(DataSource ds, BejelentoKulcsDTO kulcs);
	
	/**
	 * The key is looked up by both the message id and the id of the message that requested it.
	 */
	BejelentoKulcsDTO getBejelentoKulcs(DataSource ds, long uzenetId, long lekeresUzenetId);
	
	void insertCsatolmany(DataSource ds, CsatolmanyDTO csatolmany);
	
	void insertCsatolmany(DataSource ds, CsatolmanyDTO csatolmany, FeldolgozContext feldolgozContext);
	
	List<CsatolmanyDTO> selectCsatolmany(DataSource ds, long kozvetitoUzenetAzon);
	
	/**
	 * These three overloads differ only in whether they also take keepStreamOpened and
	 * nev.
	 */
	List<CsatolmanyDTO> selectCsatolmany(DataSource ds, long kozvetitoUzenetAzon, boolean keepStreamOpened);
	
	List<CsatolmanyDTO> selectCsatolmany(DataSource ds, long kozvetitoUzenetAzon, String nev, boolean keepStreamOpened);
	
	List<String> selectCsatolmanyNev(DataSource ds, long kozvetitoUzenetAzon);
	
	/**
	 * Returns an int workflow id chosen by channel, schema, transfer direction and referenceDate.
	 * initializeWorkflow takes a workflowId of the same int type, together with the same channel,
	 * schema and referenceDate inputs.
	 */
	public int findWorkflowId(DataSource ds, int csatornaAzon, int semaAzon, String transzferIrany, long referenceDate);
	
	public void initializeWorkflow(DataSource ds, int csatornaAzon, String msgFrom, int semaAzon, String msgType, int workflowId, long uzenetId, long referenceDate);
	
	/**
	 * Picks a single XML part of a message by its position. The second overload adds the
	 * keepStreamOpened flag.
	 */
	public UzenetXmlDTO getUzenetXml(DataSource ds, long kozvetitoUzenetAzon, int pozicio);

	public UzenetXmlDTO getUzenetXml(DataSource ds, long kozvetitoUzenetAzon, int pozicio, boolean keepStreamOpened);
	
	/**
	 * Callers must handle SQLException, which no other method here declares.
	 */
	public byte[] getBlobFromCentera(DataSource ds, String clipId, String tagId) throws SQLException;
	
	/**
	 * Returns a List of UzenetXmlDTO chosen by felhasznaloAzon and xmlPozicio, unlike getUzenetXml, which
	 * returns a single one.
	 */
	List<UzenetXmlDTO> getUzenetXmlDarabok(DataSource ds, String orderTag, int felhasznaloAzon, int xmlPozicio, boolean keepStreamOpened);
	
}
