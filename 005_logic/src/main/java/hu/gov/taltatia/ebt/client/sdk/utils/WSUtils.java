package hu.gov.taltatia.ebt.client.sdk.utils;

import hu.gov.taltatia.ebt.client.sdk.exception.SdkInternalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis2.AxisFault;
import org.apache.commons.io.IOUtils;

/**
 * Helpers for the web-service client and the client's files.
 */
public class WSUtils {

    /**
     * The text Axis2's HTTP transport gives a fault for an HTTP error answer, e.g.
     * "Transport error: 403 Error: Forbidden".
     */
    private static final Pattern TRANSPORT_ERROR = Pattern.compile("Transport error: (\\d+) Error: .*", Pattern.DOTALL);

    /**
     * Loads a properties file.
     *
     * @throws SdkInternalException when the file cannot be read
     */
    public static Properties loadProperties(File file) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            throw new SdkInternalException("Cannot read properties file: " + file, "sdk_wsutils.load_properties_error", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return properties;
    }

    /**
     * @return the HTTP status of the answer that caused the fault, or null when the fault did not
     *         come from an HTTP error answer
     */
    public static String getReponseCodeFromAxisFault(AxisFault axisFault) {
        Matcher matcher = findTransportError(axisFault);
        return matcher == null ? null : matcher.group(1);
    }

    /**
     * @return the transport's error text ("Transport error: N Error: text"), or else the fault's
     *         own message
     */
    public static String getTransportMessageFromAxisFault(AxisFault axisFault) {
        Matcher matcher = findTransportError(axisFault);
        return matcher == null ? axisFault.getMessage() : matcher.group();
    }

    /**
     * Looks at the fault and its causes, as the transport error may be wrapped.
     */
    private static Matcher findTransportError(Throwable fault) {
        for (Throwable t = fault; t != null; t = t.getCause()) {
            if (t.getMessage() != null) {
                Matcher matcher = TRANSPORT_ERROR.matcher(t.getMessage());
                if (matcher.matches()) {
                    return matcher;
                }
            }
        }
        return null;
    }
}
