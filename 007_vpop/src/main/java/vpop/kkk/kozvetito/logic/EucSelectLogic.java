/*
 * Lookups that each take a timestamp as their reference point. Callers pass ids or names and get
 * back schemas, a channel, certificate DTOs, a name string or int ids.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import vpop.kkk.euc.dto.Csatorna;
import vpop.kkk.euc.dto.Sema;
import vpop.kkk.kozvetito.dto.TanusitvanyDTO;

public interface EucSelectLogic
{
  public int getCsatornaAzonByTechnev(String technev, long referenceTS);

  public Sema getSema(int semaAzon, String technev, String nev, long referenceTS);

  public List<Sema> selectMSema(int msemaId, long referenceTimestamp);

  public Csatorna selectCsatorna(int csatornaAzon, long timestamp);

  public List<TanusitvanyDTO> selectTanusitvany(int felhAzon, long referenceDate);

  public String getUgyfelNev(String vpid, long referenceDate);

  public int getBejelentoAzon(String adoazon, long referenceDate);

}
