package vpop.kkk.kozvetito.xml;

/**
 * Constants only, so implementing classes see these names without qualification.
 */
public interface SchemaConstants {

    /*
     * Ezek nem namespace-ek, csak a vpop technologiai konzisztenciajat vezerlo azonositok!
     */
    public static final String VPENVELOPE_TECHNEV = "VPEnvelope_1_0";
    
    public static final String INPUTSTREAM_FACTORY_KEY = "InputStreamFactory";
}
