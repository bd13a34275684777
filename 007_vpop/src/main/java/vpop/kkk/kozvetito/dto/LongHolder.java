package vpop.kkk.kozvetito.dto;

/**
 * A mutable long that a callee fills in for its caller, e.g. the id of the message being
 * processed, so that the caller can name it when the call fails.
 */
public class LongHolder {

	private long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
