/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss;

/** Digest algorithm of a signature, named as the JCA names it. */
public enum DigestAlgorithm {

    SHA256("SHA-256");

    private final String name;

    DigestAlgorithm(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The same algorithm in the served DSS. */
    public eu.europa.esig.dss.enumerations.DigestAlgorithm toDss() {
        return eu.europa.esig.dss.enumerations.DigestAlgorithm.forJavaName(name);
    }
}
