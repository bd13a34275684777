package vpop.base.logic;

import javax.servlet.http.HttpServletRequest;

/**
 * Rekordzárolások kezelése.
 */
public interface LockLogic {

	/**
	 * Feloldja a bejelentkezett felhasználó összes zárolását, amelyet ebben az alrendszerben,
	 * ebben a munkamenetben tett.
	 */
	public void unlock(HttpServletRequest request);
}
