package vpop.base;

/**
 * Egy kulcs-érték pár, pl. egy kódtábla sora.
 */
public class Item {

	private Object key;
	private Object value;

	public Item(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
