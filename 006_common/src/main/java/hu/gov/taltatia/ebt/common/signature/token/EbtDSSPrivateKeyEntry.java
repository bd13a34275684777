package hu.gov.taltatia.ebt.common.signature.token;

import eu.europa.ec.markt.dss.signature.token.DSSPrivateKeyEntry;

/**
 * Interface bővítése az ebt specifikus attólumokkal.
 */
public interface EbtDSSPrivateKeyEntry extends DSSPrivateKeyEntry {
    /**
     * Alias of the entry, exposed alongside the key and certificate.
     */
    public String getAlias();
}
