package hu.gov.taltatia.ebt.common.validation.eval;

/**
 * A hibatípus 3 szintje.
 */
enum Error {
    
    /** A felhasználó által orvosolható hiba.
     * <li>invalid.signature</li> Nem valid az aláírás struktúrája ill. a tartalom módosult.
     * <li>XAdES.T.notReached</li> Nem fogadjuk el a LEVEL-T nélküli aláíráskészítést.
     * <li>CertRevocationError</li> Lejárt, vagy visszavont tanúsítvány miatt hibás az aláírás.
     */
    USER, 
    /** Nem a felhasználó ill. az EBT szolgáltatás oldaláról azonosítható hiba.
     * <li>network.error</li> Hálózati hiba?
     * <li>XAdES.T.undetermined</li> Az EBT oldalán létező tanúsítványlánccal rendelkezős aláírónak nincs time stamp-je?
     */
    ENVIRONMENT, 
    /** Minden egyéb eset. */
    OTHER ;
}
