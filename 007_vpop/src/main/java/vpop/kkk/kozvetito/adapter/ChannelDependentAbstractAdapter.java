/*
 * Base for transfer adapters tied to one or more channels. onInit splits the adapter's
 * comma-separated channel technical names and resolves each name to an id through the injected
 * EucSelectLogic. The resulting ids are kept for subclasses, which implement doTransferBatch. Both
 * setters must be called before onInit, and getCsatornaAzonok returns null until onInit has run.
 */
package vpop.kkk.kozvetito.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import vpop.kkk.kozvetito.logic.DataTransfer;
import vpop.kkk.kozvetito.logic.EucSelectLogic;

/**
 * Olyan adapterek őse, melyeknek paraméterül egy vagy több eucsatorna technevet adunk,
 * ahonnan a kimenő és bejövő üzeneteik származnak.
 */
public abstract class ChannelDependentAbstractAdapter extends AbstractTransferAdapter {

	/**
	 * Channel ids in the order their names appear in the list; getCsatornaAzonok hands out this
	 * array itself, not a copy.
	 */
	private int[] csatornaAzonok;
	
	private EucSelectLogic eucSelectLogic;
	
	private DataTransfer dataTransfer;
	
	/**
	 * Kikeresi és eltárolja az itt használatos csatornáknak az azonosítóit.
	 */
	public void onInit() {
		String csatornaNevek = this.getAdapterDTO().getCsatornaTechnev();
		
		ArrayList<Integer> azonList = new ArrayList<Integer>();
		
		// The name list must not be null. Blank tokens are skipped, so " A, ,B" yields two ids,
		// one for A and one for B.
		StringTokenizer st = new StringTokenizer(csatornaNevek, ",");
		while(st.hasMoreTokens()) {
			String csatNev = st.nextToken().trim();
			if(csatNev.length() > 0) {
				// eltároljuk az azonosítót
				int azon = getEucSelectLogic().getCsatornaAzonByTechnev(csatNev, 0L);
				azonList.add(Integer.valueOf(azon));
			}	
		}
		
		csatornaAzonok = new int[azonList.size()];
		
		for(int i = 0 ; i < azonList.size() ; i++) {
			csatornaAzonok[i] = azonList.get(i);
		}
		
	}

	protected abstract List doTransferBatch();
	
	public void setEucSelectLogic(EucSelectLogic eucSelectLogic) {
		this.eucSelectLogic = eucSelectLogic;
	}

	public EucSelectLogic getEucSelectLogic() {
		return eucSelectLogic;
	}

	public int[] getCsatornaAzonok() {
		return csatornaAzonok;
	}

	public void setDataTransfer(DataTransfer dataTransfer) {
		this.dataTransfer = dataTransfer;
	}

	public DataTransfer getDataTransfer() {
		return dataTransfer;
	}

	
}
