/*
 * Holds the year.month.day hours:minutes:seconds date pattern, both as a string and as a
 * SimpleDateFormat built from it.
 */
package vpop.base.constant;

import java.text.SimpleDateFormat;

public final class BaseConstant {
  /** yyyy.MM.dd HH:mm:ss */
  public static final String S_HUN_DATETIMESEC_FORMAT = "yyyy.MM.dd HH:mm:ss";
  /** SimpleDateFormat for S_HUN_DATETIMESEC_FORMAT */
  public static final SimpleDateFormat SDF_HUN_DATETIMESEC_FORMAT =
          new SimpleDateFormat(S_HUN_DATETIMESEC_FORMAT);
}
