/*
 * An abstract unchecked base exception whose three constructors pass message and cause straight to
 * RuntimeException.
 */
package vpop.kkk.kozvetito;

public abstract class KozvetitoException extends RuntimeException{

  public KozvetitoException(String s){
	super(s);
  }
  public KozvetitoException(String s, Throwable t){
    super(s, t);
  }
  public KozvetitoException(Throwable t){
    super(t);
  }
}
