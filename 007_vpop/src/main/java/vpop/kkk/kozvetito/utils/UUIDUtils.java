package vpop.kkk.kozvetito.utils;

import java.util.UUID;

public class UUIDUtils {

	/**
	 * @return a unique ID
	 */
	public static String newUUID() {
		// A random UUID: 36 characters with uppercased hex digits.
		return UUID.randomUUID().toString().toUpperCase();
	}

}
