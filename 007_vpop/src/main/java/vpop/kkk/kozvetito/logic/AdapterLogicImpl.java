/*
 * Implements AdapterLogic by forwarding all three calls to an AdapterDAO, with the DataSource held
 * here as the first argument. Both collaborators arrive through setters. The DAO must be set
 * before any business method runs, or the call throws NullPointerException. The DataSource is
 * passed on as is.
 */
package vpop.kkk.kozvetito.logic;

import java.util.List;

import javax.sql.DataSource;

import vpop.kkk.kozvetito.dao.AdapterDAO;
import vpop.kkk.kozvetito.dto.AdapterDTO;

public class AdapterLogicImpl implements AdapterLogic
{
  private AdapterDAO adapterDAO;
  private DataSource dataSource;
  
  public AdapterDTO getAdapter(int adapterId)
  {
    return getAdapterDAO().getAdapter(getDataSource(), adapterId);
  }
  
  public List<AdapterDTO> getAdapters()
  {
    return getAdapterDAO().getAdapters(getDataSource());
  }
  
  public void insertUpdateAdapter(AdapterDTO adapter, boolean doInsert)
  {
    getAdapterDAO().insertUpdateAdapter(getDataSource(), adapter, doInsert);
  }

  public void setAdapterDAO(AdapterDAO adapterDAO)
  {
    this.adapterDAO = adapterDAO;
  }

  public AdapterDAO getAdapterDAO()
  {
    return adapterDAO;
  }

  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource()
  {
    return dataSource;
  }

}
