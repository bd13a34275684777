package vpop.kkk.kozvetito.dao;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Data Access Object Utilities
 *
 *
 */

public class DAOUtils extends BaseDAO {

	/**
	 * Joins without spaces. For example, {3, 7, 12} gives "3,7,12", an empty array gives "" and
	 * null gives null.
	 */
	public String convertIntList(int[] nums)  {
	    // Null is passed through rather than turned into an empty string, so callers can tell the
	    // two cases apart.
	    if(nums == null) return null;

	    StringBuilder list = new StringBuilder();
	    for(int i = 0; i < nums.length; i++)  {
	      // A separator goes before every element but the first, so there is none at either end.
	      if(i > 0)  {
	        list.append(",");
	      }
	      list.append(nums[i]);
	    }
	    return list.toString();
	}


	  /**
	   * fill and return the IDList oracle.sql.ARRAY container
	   * with the contents of the given array of ids
	   *
	   * @param ids the array of ID numbers to use, can be empty
	   * but must not be null
	   * @return an IDList oracle.sql.ARRAY object that contains
	   *         an appropriate IDList object type
	   * @exception SQLException if the ARRAY could not be filled
	   */
	  public static ARRAY fillIDList(Connection conn, String typeName, Integer[] ids)
	   throws SQLException
	  {
	    /* create an oracle ArrayDescriptor around the IDList type */
	    ArrayDescriptor desc = ArrayDescriptor.createDescriptor(typeName,
	                                                            conn);

	    /* fill the oracle ARRAY container with the contents of the
	     * array, then return it as the filled IDList object
	     */
	    return new ARRAY(desc, conn, ids);
	  }


	  /**
	   * fill and return the IDList oracle.sql.ARRAY container
	   * with the contents of the given array of ids
	   *
	   * @param ids the array of ID numbers to use, can be empty
	   * but must not be null
	   * @return an IDList oracle.sql.ARRAY object that contains
	   *         an appropriate IDList object type
	   * @exception SQLException if the ARRAY could not be filled
	   */
	  public static ARRAY fillIDList(Connection conn, String typeName, int[] ids)
	   throws SQLException
	  {
	    /* create an oracle ArrayDescriptor around the IDList type */
	    ArrayDescriptor desc = ArrayDescriptor.createDescriptor(typeName,
	                                                            conn);

	    /* fill the oracle ARRAY container with the contents of the
	     * array, then return it as the filled IDList object
	     */
	    return new ARRAY(desc, conn, ids);
	  }

	  /**
	   * fill and return the IDList oracle.sql.ARRAY container
	   * with the contents of the given array of ids
	   *
	   * @param ids the array of ID numbers to use, can be empty
	   * but must not be null
	   * @return an IDList oracle.sql.ARRAY object that contains
	   *         an appropriate IDList object type
	   * @exception SQLException if the ARRAY could not be filled
	   */
	  public static ARRAY fillIDList(Connection conn, String typeName, long[] ids)
	   throws SQLException
	  {
	    /* create an oracle ArrayDescriptor around the IDList type */
	    ArrayDescriptor desc = ArrayDescriptor.createDescriptor(typeName,
	                                                            conn);

	    /* fill the oracle ARRAY container with the contents of the
	     * array, then return it as the filled IDList object
	     */
	    return new ARRAY(desc, conn, ids);
	  }

	  /**
	   * Same pattern as fillIDList but for strings. typeName must name a collection type the
	   * connection can resolve, or createDescriptor throws SQLException. The descriptor is looked
	   * up again on every call.
	   */
	  public static ARRAY fillStringList(Connection conn, String typeName, String[] items)
	   throws SQLException
	   {
	     /* create an oracle ArrayDescriptor around the given type */
	     ArrayDescriptor desc = ArrayDescriptor.createDescriptor(typeName,
	                                                             conn);

	     /* fill the oracle ARRAY container with the contents of the
	      * array, then return it
	      */
	     return new ARRAY(desc, conn, items);
	   }




}
