/*
 * Implements AkcioHelperLogic by passing both addressing actions to an AkcioHelperDAO together
 * with the injected DataSource, and returns the DAO's AkcioRunnerResult unchanged. The DAO has to
 * be set through its setter first, or each call throws NullPointerException.
 */
package vpop.kkk.kozvetito.logic;

import javax.sql.DataSource;

import vpop.kkk.kozvetito.dao.AkcioHelperDAO;
import vpop.kkk.kozvetito.workflow.engine.AkcioRunnerResult;

public class AkcioHelperLogicImpl implements AkcioHelperLogic
{

  private AkcioHelperDAO akcioHelperDAO;
  private DataSource dataSource;

  public AkcioRunnerResult executeAddressingValidationAkcio(long uzenetId, String onBehalfOf)
  {
    // The message id and onBehalfOf pass through untouched, and this layer does no checking of
    // them.
    return getAkcioHelperDAO().executeAddressingValidationAkcio(getDataSource(), uzenetId, onBehalfOf);
  }

  public AkcioRunnerResult executeAddressingUsingToFieldAkcio(long uzenetId, String sentTo)
  {
    return getAkcioHelperDAO().executeAddressingUsingToFieldAkcio(getDataSource(), uzenetId, sentTo);
  }

  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  public DataSource getDataSource()
  {
    return dataSource;
  }

  public void setAkcioHelperDAO(AkcioHelperDAO akcioHelperDAO)
  {
    this.akcioHelperDAO = akcioHelperDAO;
  }

  public AkcioHelperDAO getAkcioHelperDAO()
  {
    return akcioHelperDAO;
  }

}
