/*
 * Builds a PDF from the message stream using every converter record. Each record's template bytes
 * become an input stream and its conversion parameter becomes a record path. Both lists are handed
 * to the print logic's genPdf together with the input and output streams. The content type
 * returned is always "application/pdf".
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import vpop.kkk.kozv.logic.ConvertException;
import vpop.kkk.kozv.logic.NyomtatasLogic;
import vpop.kkk.kozvetito.dto.KonvertDTO;
import vpop.kkk.kozvetito.dto.UzenetDTO;

public class JasperConverter implements Converter {

    private NyomtatasLogic nyomtatasLogic;

    public String convert(UzenetDTO uzenet, List konverterList, InputStream inp, OutputStream out) throws ConvertException {
        ArrayList jasperStreams = new ArrayList();
        ArrayList recordPaths = new ArrayList();
        // Both lists are filled in the same order, so index i of the template list and of the path
        // list always belong to the same converter record.
        for (int i = 0; i < konverterList.size(); i++) {
            KonvertDTO konvert = (KonvertDTO) konverterList.get(i);
            jasperStreams.add(new ByteArrayInputStream(konvert.getSablon()));
            recordPaths.add(konvert.getKonverzioParam());
        }
        getNyomtatasLogic().genPdf(jasperStreams, inp, out, recordPaths);
        return "application/pdf";
    }

    public void setNyomtatasLogic(NyomtatasLogic nyomtatasLogic) {
        this.nyomtatasLogic = nyomtatasLogic;
    }

    public NyomtatasLogic getNyomtatasLogic() {
        return nyomtatasLogic;
    }

}
