/*
 * An exception type under KozvetitoException whose three constructors hand the message, the cause,
 * or both straight to the superclass.
 */
package vpop.kkk.kozvetito.logic;

import vpop.kkk.kozvetito.KozvetitoException;

public class ABEVDocumentFormatException extends KozvetitoException
{
  public ABEVDocumentFormatException(String msg)
  {
    super(msg);
  }

  public ABEVDocumentFormatException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  public ABEVDocumentFormatException(Throwable cause)
  {
    super(cause);
  }

}
