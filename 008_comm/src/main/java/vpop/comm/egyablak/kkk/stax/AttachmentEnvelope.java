package vpop.comm.egyablak.kkk.stax;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.comm.egyablak.kkk.dto.AbevCsatolmanyDTO;

/**
 * A csatolmany környékén tartozó adatok: az transzformációk listája, a csatolmányok
 * és az aktuális csatolmány indexének megörzésére, lekérdezésére szolgál.
 */
public class AttachmentEnvelope {
	
	private static final Log log = LogFactory.getLog(AttachmentEnvelope.class);

	private List<TransformationTag> transformations;
	private List<AbevCsatolmanyDTO> csatolmanyok;
	/**
	 * A value of -1 means there is no current attachment, and getCurrentCsatolmany then throws
	 * IndexOutOfBoundsException.
	 */
	private int currInd;
	
	private void init() {
		transformations = null;
		csatolmanyok = new ArrayList<AbevCsatolmanyDTO>();
		currInd = -1;
	}
	
	public AttachmentEnvelope() {
		init();
	}

	public void setTransformations(List<TransformationTag> transformations) {
		this.transformations = transformations;
	}
	public List<TransformationTag> getTransformations() {
		return transformations;
	}
	
	public List<AbevCsatolmanyDTO> getCsatolmanyok() {
		return csatolmanyok;
	}
	
	public void addCsatolmany (AbevCsatolmanyDTO csatolmany) {
		csatolmanyok.add(csatolmany);
		// The most recently added attachment becomes current; for example, the third add sets 2.
		currInd = csatolmanyok.size() - 1;
		if (log.isDebugEnabled()) {
			log.debug("Current csatolmany set to: " + currInd);
		}
	}
	
	/**
	 * There is no range check here. An out-of-range value fails only when getCurrentCsatolmany is
	 * called.
	 */
	public void setCurrInd(int currInd) {
		this.currInd = currInd;
	}
	public int getCurrInd() {
		return currInd;
	}

	public AbevCsatolmanyDTO getCurrentCsatolmany() {
		if (log.isDebugEnabled()) {
			log.debug("Getting current csatolmany: " + currInd);
		}
		
		return csatolmanyok.get(currInd);
	}
	
	/**
	 * Megadja az összetartozó Attachment tag csatolmány adatait tartalmazó
	 * AbevCsatolmanyDTO index-ét a csatolmányok listában, az id alapján.
	 * Ismeretlen id esetén -1-et ad vissza.
	 */
	public int getCsatolmanyIndex(String id) {
		int index = -1;
		
		// Linear scan that returns the first match, so with duplicate ids the earlier attachment
		// wins.
		for (index = 0; index < csatolmanyok.size(); index++) {
			if (csatolmanyok.get(index).getId().equals(id)) {
				return index;
			}
		}
		log.warn("Ismeretlen csatolmany id: " + id);
				
		return -1;
	}
}
