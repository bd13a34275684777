/*
 * Symmetric cipher choices, all in CBC mode, passed to Encrypter.encryptStream.
 */
package hu.gov.taltatia.ebt.logic.decrypt;

public enum EncryptionAlgorithm {
	AES128_CBC,
	AES256_CBC,
	CAMELLIA128_CBC,
	CAMELLIA192_CBC,
	CAMELLIA256_CBC,
	DES_EDE3_CBC
}
