package hu.gov.taltatia.ebt.dss;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import vpop.kkk.kozvetito.utils.StringUtils;
import vpop.xml.crypto.UnknownKeyException;

/**
 * InputStream wrapper to decrypt data read from the given InputStream
 */
public class CMSDecrypterInputStream extends FilterInputStream {
	
	//logging
    private static final Log log = LogFactory.getLog(CMSDecrypterInputStream.class);

    //Decrypting input stream to read from
    private InputStream decrypterInputStream;
       
    static {
    	//Make sure BouncyCastle provider is in the provider list
        ProviderInitializator.initProvider();
    }


    /**
     * Create a new DecryptInputStream
     * 
     * @param inputStream stream to read the encrypted data from
     * @param keystoreFile keystore file to read private keys or certificates from. 
     * Corresponding implementation of the JCA/JCE have to be on the classpath for the file type to load.
     * @param keystorepassword password for the keystore
     * @param keystoreType KeyStore type, see {@link KeyStore#getInstance(String)} for details 
     * @param privateKeyAlias private key alias in the keystore if any
     * @param privateKeyPass private key password if any
     * @param provider security Provider 
     * @throws Exception if errors occur on the dectypting process
     */
    public CMSDecrypterInputStream(final InputStream inputStream, final String keystoreFile, final String keystorepassword,
    							   final String keystoreType,final String privateKeyAlias, final String privateKeyPass,
    							   final String provider) throws Exception {
        // The parent keeps the raw encrypted stream as "in", so the inherited close() closes it,
        // while every read goes to the decrypting stream.
        super(inputStream);
        // The CMS header is parsed and a key is chosen here, so a wrong keystore, key or recipient
        // list fails in the constructor rather than on the first read.
        this.decrypterInputStream = initDecryptInputStream(inputStream, keystoreFile, keystorepassword, keystoreType, privateKeyAlias, privateKeyPass, provider);        
    }
    
    /**
     * Initialize the decrypting process
     */
    private InputStream initDecryptInputStream(final InputStream inputStream, final String keystoreFile, final String keystorepassword,
			final String keystoreType, final String privateKeyAlias, final String privateKeyPass, final String provider) throws Exception {
    	
        //load the keystore or open the default keystore if not 
        final KeyStore ks = KeyStoreUtil.getKeystore(keystoreFile, keystorepassword, keystoreType);
        
        //if private key alias is set, load the certificates from the keystore
        X509Certificate privateKeyCert = null;
        Key privateKey = null;
        // With an alias, only that one key may decrypt. Without one, any keystore entry whose
        // certificate matches a recipient is tried.
        if (privateKeyAlias != null && !StringUtils.isEmpty(privateKeyAlias)) {

            // The key is unlocked with privateKeyPass. A missing entry and a non-private entry,
            // such as a secret key, are both rejected below.
            privateKey = ks.getKey(privateKeyAlias, privateKeyPass.toCharArray());
            if (privateKey == null || !(privateKey instanceof PrivateKey)) {
                throw new KeyStoreException("PrivateKey " + privateKeyAlias + " not found");
            }

            // The alias certificate is what links the chosen key to a recipient in the message, by
            // certificate equality.
            privateKeyCert = (X509Certificate)ks.getCertificate(privateKeyAlias);
            if (privateKeyCert == null) {
                throw new KeyStoreException("Certificate for alias " + privateKeyAlias + " not found");
            }
        }

        //read the message and get the envelope and the recipient list
        final CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser(inputStream);
        // This reads only the envelope header and recipient infos; the content is decrypted lazily
        // as the returned stream is read.
        final RecipientInformationStore recipients = ep.getRecipientInfos();
        
        //open a decrypting stream using the first accessible private key
        final Collection rec = recipients.getRecipients();
        for (final Iterator it = rec.iterator(); it.hasNext(); ) {           
            final RecipientInformation recipient = (RecipientInformation) it.next();
            final RecipientId recId = recipient.getRID();
            // Only key-transport recipients, identified by issuer and serial, are tried; other
            // recipient types are skipped silently.
            if (recId instanceof KeyTransRecipientId) {
                final KeyTransRecipientId ktrecId = (KeyTransRecipientId) recId;
                final X500Principal issuer = new X500Principal(ktrecId.getIssuer().getEncoded());
                // A null result means the message was not encrypted for any certificate in this
                // keystore.
                final X509Certificate cert = KeyStoreUtil.findCertificate(ks, issuer, ktrecId.getSerialNumber());
                if (cert != null) {
                    log.info("Recipient cert: " + cert.toString());

                    PrivateKey recipientPrivateKey = null;
                    if (privateKeyCert != null) {
                	// With a fixed alias, a recipient is used only if its certificate equals the
                	// alias certificate.
                	if (privateKeyCert.equals(cert)) {
                	    recipientPrivateKey = (PrivateKey) privateKey;
                	}
                    } else {
                	// Without an alias, the key is fetched under the alias that holds the matched
                	// certificate, using privateKeyPass as the key password.
                	recipientPrivateKey = (PrivateKey)ks.getKey(ks.getCertificateAlias(cert), privateKeyPass.toCharArray());
                    }

                    if (recipientPrivateKey != null) {
                        log.debug("Decrypting with certificate: " + cert);
                        // The given provider unwraps the content key, but the bulk content is
                        // always decrypted with BouncyCastle.
                        final JceKeyTransEnvelopedRecipient teRecipient = new JceKeyTransEnvelopedRecipient(recipientPrivateKey);
                        teRecipient.setProvider(provider);
                        teRecipient.setContentProvider(BouncyCastleProvider.PROVIDER_NAME);
                        final CMSTypedStream recData = recipient.getContentStream(teRecipient);                                
                        // The first recipient with a usable key wins; later recipients are never
                        // examined.
                        return recData.getContentStream();
                    }
                } else {
                    log.debug("No matching certificate found in our keystore for recipientId  " + ktrecId.toString());
                }
            }

        }           
        // This is reached when no key-transport recipient matched a certificate that has an
        // accessible private key.
        throw new UnknownKeyException("No acceptable privateKey found for decrypting the message");
    }
    
    /* (non-Javadoc)
     * @see java.io.FilterInputStream#read()
     */
    public int read() throws IOException {
        return this.decrypterInputStream.read();
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    public int read(final byte[] b) throws IOException {        
        // Delegating to the three-argument form keeps the decrypting stream's offset handling in
        // one place.
        return this.decrypterInputStream.read(b, 0 ,b.length);
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(final byte[] b, final int off, final int len) throws IOException {
        return this.decrypterInputStream.read(b, off, len);
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#skip(long)
     */
    public long skip(final long n) throws IOException {
        return this.decrypterInputStream.skip(n);
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#available()
     */
    public int available() throws IOException {       
        return this.decrypterInputStream.available();
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#markSupported()
     */
    /**
     * Returns false in any case, marking is not supported
     */
    public boolean markSupported() {
        // Mark and reset cannot work because the data is decrypted as it streams.
        return false;
    }
    
    
}
