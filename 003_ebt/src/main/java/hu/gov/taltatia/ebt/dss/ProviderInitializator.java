package hu.gov.taltatia.ebt.dss;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Puts the BouncyCastle provider in the provider list once.
 */
public class ProviderInitializator {

    public static synchronized void initProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
