/*
 * Parses a stored envelope through XmlStreamFeldolgozo and MsgDAO, then reads the message back
 * through UzenetLogicImpl. The same UzenetDAOImpl instance is wired into both, so the read path
 * sees the rows the parse path wrote. The checks cover the body stored without its envelope and
 * both attachments. One attachment is binary and is compared byte for byte; the other is stored in
 * the XML format.
 */
package vpop.comm.egyablak.kkk.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.List;

import javax.sql.DataSource;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.transaction.support.TransactionTemplate;

import testsupport.TestDatabase;
import vpop.comm.egyablak.kkk.dto.BusTransferDTO;
import vpop.comm.egyablak.kkk.stax.XmlStreamFeldolgozo;
import vpop.kkk.kozvetito.dao.UzenetDAOImpl;
import vpop.kkk.kozvetito.dto.CsatolmanyDTO;
import vpop.kkk.kozvetito.logic.UzenetLogicImpl;

public class MsgDAOTest {

    @ClassRule
    public static TestDatabase db = new TestDatabase();

    @Test
    public void envelopeIsStoredWithItsBodyAndAttachmentsWrittenIntoTheReturnedLobs() throws Exception {
        final DataSource ds = db.getDataSource();
        UzenetDAOImpl uzenetDAO = new UzenetDAOImpl();
        // The DAO needs a LobHandler to write the body and attachments into large-object columns.
        uzenetDAO.setLobHandler(new DefaultLobHandler());
        MsgDAO msgDAO = new MsgDAO();
        msgDAO.setUzenetDAO(uzenetDAO);
        final XmlStreamFeldolgozo feldolgozo = new XmlStreamFeldolgozo(ds, msgDAO);
        final BusTransferDTO msg = new BusTransferDTO();
        msg.setTranszferIrany("BE");
        // Processing runs in one transaction on the same DataSource, which commits when the
        // callback returns, before anything is read back.
        new TransactionTemplate(new DataSourceTransactionManager(ds)).execute(status -> {
            try (InputStream in = getClass().getResourceAsStream("/vpop/comm/envelope-attachments.xml")) {
                return feldolgozo.process(msg, in);
            } catch (Exception e) {
                // The lambda cannot throw the checked exceptions from process or stream closing,
                // so they are wrapped. This still fails the test and rolls the transaction back.
                throw new IllegalStateException(e);
            }
        });

        UzenetLogicImpl logic = new UzenetLogicImpl();
        logic.setUzenetDAO(uzenetDAO);
        logic.setDataSource(ds);
        // Only the body element is kept; the envelope around it is stripped before storage.
        assertEquals("<b:Bevallas xmlns:b=\"urn:teszt:bevallas\"><b:Adoszam>12345678</b:Adoszam><b:Osszeg>1000</b:Osszeg></b:Bevallas>",
                new String(logic.getUzenet(msg.getId()).getUzenetXml().getXml(), "UTF-8"));
        List<CsatolmanyDTO> csatolmanyok = logic.selectCsatolmany(msg.getId());
        assertEquals(2, csatolmanyok.size());
        assertEquals("adat.bin", csatolmanyok.get(0).getNev());
        // The byte values above 127 and the line-end bytes must come back unchanged, so a text
        // round trip of the attachment would fail here.
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xFF, (byte) 0x80, 10, 13, 'A'}, csatolmanyok.get(0).getCsatolmany());
        assertEquals(CsatolmanyDTO.FORMATUM_DB_XML, csatolmanyok.get(1).getFormatum());
    }
}
