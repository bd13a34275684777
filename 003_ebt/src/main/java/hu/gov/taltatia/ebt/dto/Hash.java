/*
 * Holds a digest algorithm name and digest value as two mutable strings, with a toString in the
 * form "Algorithm: X, hash: Y" for logging.
 */
package hu.gov.taltatia.ebt.dto;

public class Hash {
	private String algorithm;
	private String hash;
	public Hash(String algorithm,String hash) {
		this.algorithm = algorithm;
		this.hash = hash;
	}
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public String getAlgorithm() {
		return algorithm;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getHash() {
		return hash;
	}
	@Override
	public String toString() {
		return "Algorithm: "+getAlgorithm()+", hash: "+getHash();
	}
	
}
