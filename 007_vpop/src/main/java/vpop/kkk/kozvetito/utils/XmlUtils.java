package vpop.kkk.kozvetito.utils;

/**
 * Makes text fit to be written into an XML document.
 */
public class XmlUtils {

	/**
	 * Drops the characters XML 1.0 does not allow (control characters, lone surrogates, U+FFFE,
	 * U+FFFF). Markup characters are kept: the XML writer escapes them. Null stays null.
	 */
	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
				sb.append(c).append(s.charAt(++i));
			} else if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
