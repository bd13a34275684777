package vpop.kkk.kozvetito.logic;

import vpop.kkk.kozvetito.KozvetitoException;

 /**
  * Raised when an encrypting key is not recognised; takes a message, a cause, or both.
  */
 public class UnknownEncryptingKeyException extends KozvetitoException
 {
   public UnknownEncryptingKeyException(String msg)
   {
     super(msg);
   }
 
   public UnknownEncryptingKeyException(String msg, Throwable cause)
   {
     super(msg, cause);
   }
 
   public UnknownEncryptingKeyException(Throwable cause)
   {
     super(cause);
   }
 
 }
