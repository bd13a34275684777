/*
 * Contract for obtaining a new Decrypter from a factory.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

public interface DecrypterFactory {

	public Decrypter createDecrypter();
	
}
