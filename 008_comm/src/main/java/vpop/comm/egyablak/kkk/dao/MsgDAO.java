package vpop.comm.egyablak.kkk.dao;

import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;
import vpop.comm.egyablak.kkk.dto.BusTransferDTO;
import vpop.comm.egyablak.kkk.stax.XmlData;
import vpop.kkk.kozvetito.dao.UzenetDAO;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.dto.UzenetXmlDTO;

/**
 * Egy beérkező boríték mentése a közvetítő tábláiba, az UzenetDAO eljárásaival: az üzenet sora
 * és üres törzse, majd a csatolmányok üres tartalommal. A kontextus a visszakapott, írható LOB-ot
 * kapja meg, abba kerül a törzs, illetve a csatolmány tartalma. A LOB-ok írásáig a hívásoknak
 * egy tranzakcióban kell futniuk.
 */
public class MsgDAO {

	private static final String UUID_PREFIX = "uuid:";

	private UzenetDAO uzenetDAO;

	/**
	 * Az üzenet sorát beszúrja; ami a msg-ben üres, azt a fejlécből tölti (MessageID, RelatesTo,
	 * From, To, ReplyTo, OnBehalfOf, az OrderTag és Ordinal tulajdonság). Utána egy üres
	 * törzset ír, és a kontextus az üzenet azonosítóját és a törzs LOB-ját kapja.
	 */
	public void insertMsg(DataSource ds, BusTransferDTO msg, XmlData data, FeldolgozContext ctx) {
		Map head = data.getHeadParams();
		if (msg.getGuid() == null) msg.setGuid(stripUuid((String) head.get("MessageID")));
		if (msg.getRefGuid() == null) msg.setRefGuid(stripUuid((String) head.get("RelatesTo")));
		if (msg.getKuldo() == null) msg.setKuldo((String) head.get("From"));
		if (msg.getCimzett() == null) msg.setCimzett((String) head.get("To"));
		if (msg.getValaszCimzett() == null) msg.setValaszCimzett((String) head.get("ReplyTo"));
		if (msg.getKepviseltUgyfel() == null) msg.setKepviseltUgyfel((String) head.get("OnBehalfOf"));
		if (msg.getOrderTag() == null) msg.setOrderTag((String) head.get(XmlData.PROPERTY_PREFIX + "OrderTag"));
		if (msg.getOrdinal() == null) msg.setOrdinal(toInteger(head.get(XmlData.PROPERTY_PREFIX + "Ordinal")));

		UzenetXmlDTO xml = msg.getUzenetXml();
		if (xml == null) {
			xml = new UzenetXmlDTO();
			xml.setPosition(1);
			xml.setContentType("text/xml");
			msg.setUzenetXml(xml);
		}
		xml.setXml(null);
		// a negativ azonosito uj sort jelent: az eljaras altal adott azonositot kapja
		msg.setId(-1);
		uzenetDAO.updateUzenet(ds, msg);
		uzenetDAO.updateUzenetXml(ds, xml, ctx);
		ctx.id = msg.getId();
	}

	/**
	 * A csatolmány sorát szúrja be a kontextus üzenetéhez (ctx.id), üres tartalommal; a
	 * kontextus a tartalom LOB-ját kapja. A pozíció az AttachmentID.
	 */
	public void insertCsatolmany(DataSource ds, AbevCsatolmanyDTO csatolmany, FeldolgozContext ctx) {
		CsatolmanyDTO dto = new CsatolmanyDTO();
		dto.setUzenetId(ctx.id);
		dto.setPozicio(Integer.parseInt(csatolmany.getId().trim()));
		dto.setMimeType(csatolmany.getMimeType());
		dto.setFormatum(CsatolmanyDTO.FORMATUM_TEXT_XML.equalsIgnoreCase(csatolmany.getFormatum())
				? CsatolmanyDTO.FORMATUM_DB_XML : CsatolmanyDTO.FORMATUM_DB_BINARY);
		dto.setNev(csatolmany.getNev());
		dto.setMegjegyzes(csatolmany.getMegjegyzes());
		uzenetDAO.insertCsatolmany(ds, dto, ctx);
	}

	/**
	 * A megírt LOB-ot elengedi, és lezárja a kontextus kapcsolatát, ha van.
	 */
	public void closeContext(FeldolgozContext ctx) throws SQLException {
		if (ctx.blob != null) {
			ctx.blob.free();
			ctx.blob = null;
		}
		if (ctx.conn != null) {
			ctx.conn.close();
			ctx.conn = null;
		}
	}

	private static String stripUuid(String s) {
		return s != null && s.startsWith(UUID_PREFIX) ? s.substring(UUID_PREFIX.length()) : s;
	}

	private static Integer toInteger(Object s) {
		return s == null || ((String) s).trim().length() == 0 ? null : Integer.valueOf(((String) s).trim());
	}

	public void setUzenetDAO(UzenetDAO uzenetDAO) {
		this.uzenetDAO = uzenetDAO;
	}

	public UzenetDAO getUzenetDAO() {
		return uzenetDAO;
	}
}
