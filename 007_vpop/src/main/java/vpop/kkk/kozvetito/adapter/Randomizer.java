package vpop.kkk.kozvetito.adapter;

import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Véletlen számokat előállító osztály.
 */
public class Randomizer {
	private static final Log log = LogFactory.getLog(Randomizer.class);
	
	Random rnd = null;
	
	public Randomizer() {
		rnd = new Random();
	}
	
	/**
	 * Egy megadott intervallumon belül megfelelő eltolással véletlen számot előállítva.
	 * @param interval
	 * @param shift
	 * @return
	 */
	public int createRandom(int interval, int shift) {
		// Result lies in [shift*interval, (shift+1)*interval); e.g. interval 10, shift 2 gives
		// 20..29. A non-positive interval makes nextInt throw IllegalArgumentException.
		int result = shift * interval + rnd.nextInt(interval);
		if(log.isDebugEnabled()) {
			log.debug("Interval: " + interval + ", shift: " + shift + ", result: " + result);
		}
		
		return result;
		
	}
	
}
