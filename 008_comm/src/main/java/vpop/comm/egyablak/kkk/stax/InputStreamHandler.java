package vpop.comm.egyablak.kkk.stax;

import java.io.InputStream;

/**
 * Ez az interface írja le, hogy egy osztálynak mit kell tudnia a bejövő
 * adatfolyam (törzs, csatolmány) kezeléséhez. Egy implementáción keresztül
 * adható meg, hogy az adatfolyamot milyen módon kezelje, mentse.
 */
public interface InputStreamHandler {

	/**
	 * Declared with Exception so implementations can pass on any storage failure unchanged.
	 */
	void handleInputStream(InputStream inp) throws Exception;

}
