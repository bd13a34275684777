/*
 * Exposes a record's key values as a collection, together with the name of its table.
 */
package vpop.base;

import java.util.Collection;

public interface Lockable {

  public Collection getKey();

  public String getTable();
  
  
}
