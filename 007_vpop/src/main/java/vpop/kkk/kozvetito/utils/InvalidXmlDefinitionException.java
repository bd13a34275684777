/*
 * Checked exception BaseXmlLoader throws for missing, duplicated or badly prefixed elements and
 * ids.
 */
package vpop.kkk.kozvetito.utils;

public class InvalidXmlDefinitionException extends Exception {

	public InvalidXmlDefinitionException(String message) {
		super(message);
	}
}
