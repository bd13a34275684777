/*
 * Builds a count query and a paged row query over the inherited SQL prefix. Both share one WHERE
 * clause made from the base clause plus the non-empty filter parameters.
 */
package vpop.kkk.kozv.lov;

import java.util.HashMap;
import java.util.Map;

import vpop.arureg.AruregLovController;
import vpop.base.Util;

public abstract  class  KozvLovController 
        extends AruregLovController {

    /**
     * Returns the filter column list itself. osszeallitSql reads parameter keys from
     * getSzurendoOszlopok but SQL expressions from here, so an override can change one without the
     * other.
     */
    public String[] getSzurendoOszlopokEredeti() {
        return getSzurendoOszlopok();
    }
    
    public Map osszeallitSql(Map parameterek,String order,int minIndex,
                             int maxIndex) {
        Map map=new HashMap();
        StringBuffer sql=new StringBuffer();
        boolean appended=false;
        if (getSqlWhereClause()!=null){
            sql.append(getSqlWhereClause());
            appended=true;
        }
        for (int i=0;i<getSzurendoOszlopok().length;i++){
            if(!Util.valueIsNull(parameterek.get(getSzurendoOszlopok()[i]))){
                if (appended){
                    sql.append(" AND ");
                }
                sql.append("UPPER("+getSzurendoOszlopokEredeti()[i]+") LIKE UPPER( ");
                // Placeholders follow column position, not the number of conditions: if only the
                // third column is filtered, its condition uses :3.
                sql.append(":"+Integer.toString(i+1)+" )");
                appended=true;
            }
        }
        String filteredSql = getSqlPrefix()
        + (appended?" WHERE ":"") + sql.toString();
        // Built before ORDER BY is appended, since sorting does not change the count.
        map.put("selCount","SELECT count(*) from ( "+filteredSql+" )");
        if (!Util.valueIsNull(order) && rendezesEngedelyezett(order)){
            sql.append(" ORDER BY "+order);
        } else if (!Util.valueIsNull(getRendezoOszlop())){
            sql.append(" ORDER BY "+getRendezoOszlop());
        }
        String selCursor = getSqlPrefix()
        + (appended?" WHERE ":"") + sql.toString();
        String sMinIndex = Integer.toString(minIndex);
        String sMaxIndex = Integer.toString(maxIndex);
        // An Oracle rownum window: minIndex 20 and maxIndex 40 keep rows 21 to 40 of the sorted
        // result.
        selCursor =  "select * from ( select a.*, rownum rnum from ( "+selCursor+" ) a where rownum <= "+sMaxIndex+" ) where rnum > "+sMinIndex+" ";
        map.put("selCursor",selCursor);
        return map;
    }

}
