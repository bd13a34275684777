/*
 * Contract for converting a message's input stream into an output stream, guided by a converter
 * list.
 */
package vpop.kkk.kozvetito.workflow.engine;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import vpop.kkk.kozvetito.dto.UzenetDTO;

public interface Converter {
	String convert(UzenetDTO uzenetDTO, List konverterList, InputStream input, OutputStream output);
}
