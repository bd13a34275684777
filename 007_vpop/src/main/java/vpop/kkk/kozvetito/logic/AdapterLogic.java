/*
 * Contract for reading one adapter by id or all of them as a list, and for saving one.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import vpop.kkk.kozvetito.dto.AdapterDTO;

public interface AdapterLogic
{
  public AdapterDTO getAdapter(int adapterId);
  
  public List<AdapterDTO> getAdapters();
  
  public void insertUpdateAdapter(AdapterDTO adapter, boolean doInsert);
  
}
