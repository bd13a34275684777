/*
 * Maps Integer values to form text: zero shows as an empty field, and null or blank text reads
 * back as zero.
 */
package vpop.base;

import java.beans.PropertyEditorSupport;

public class IntegerCustomEditor extends PropertyEditorSupport {
  
  public String getAsText() {
    Integer i = (Integer)getValue();
    String s = i.toString();
    return "0".equals(s) ? "" : s;
  }
  
  public void setAsText(String text) throws IllegalArgumentException {
    if( text == null || "".equals(text.trim()) ) {
      setValue(Integer.valueOf(0));
    } else {
      // Text is trimmed before parsing, so " 12 " becomes 12.
      setValue(Integer.valueOf(text.trim()));
    }
  }

}
