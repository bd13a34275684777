package vpop.kkk.kozvetito.mq.utils;

/**
 * Names of the MQ message descriptor codes (feedback and message type) for logs and DTOs.
 */
public class MQUtils {

	/**
	 * The MQFB_ name of a feedback code; unknown codes give their number, null gives null.
	 */
	public static String lookupFeedbackCode(Integer feedback) {
		if (feedback == null) {
			return null;
		}
		switch (feedback.intValue()) {
			case 0: return "MQFB_NONE";
			case 256: return "MQFB_QUIT";
			case 258: return "MQFB_EXPIRATION";
			case 259: return "MQFB_COA";
			case 260: return "MQFB_COD";
			case 275: return "MQFB_PAN";
			case 276: return "MQFB_NAN";
			default: return String.valueOf(feedback);
		}
	}

	/**
	 * The MQMT_ name of a message type; unknown types give their number.
	 */
	public static String lookupMsgTypeCode(int msgType) {
		switch (msgType) {
			case 1: return "MQMT_REQUEST";
			case 2: return "MQMT_REPLY";
			case 4: return "MQMT_REPORT";
			case 8: return "MQMT_DATAGRAM";
			default: return String.valueOf(msgType);
		}
	}
}
