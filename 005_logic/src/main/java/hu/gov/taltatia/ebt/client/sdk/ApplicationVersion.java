package hu.gov.taltatia.ebt.client.sdk;

/**
 * Version of the EBT client, as it also goes to the message handler in the user agent.
 */
public class ApplicationVersion {

    private static final String VERSION = "7";
    private static final String BUILD_DATE = "2013. 06. 25. 17:52";

    public static String getVersioninfo() {
        return "ebt_client version: " + VERSION + ", built: " + BUILD_DATE;
    }
}
