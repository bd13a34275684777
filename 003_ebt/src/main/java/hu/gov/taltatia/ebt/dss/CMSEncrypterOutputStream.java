/*
 * Encrypts everything written to it into a CMS enveloped-data structure on the wrapped stream. A
 * static table maps each supported EncryptionAlgorithm to a CMS content-encryption OID and an
 * optional key length. The constructor checks its arguments, adds one key-transport recipient per
 * certificate and opens the BouncyCastle streaming generator. The write, flush and close overrides
 * all go through that generator stream, so bytes reach the wrapped stream only in encrypted form,
 * and close must be called to complete the envelope.
 */
package hu.gov.taltatia.ebt.dss;

import hu.gov.taltatia.ebt.logic.decrypt.EncryptionAlgorithm;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * OutputStream wrapper to encrypt data sent to the wrapped OutputStream
 * 
 */
public class CMSEncrypterOutputStream extends FilterOutputStream {
	
    /**
     * Filled once in the static block. An algorithm absent from this table makes the constructor
     * throw IllegalArgumentException.
     */
    private static Map encAlgorithmMap = new HashMap();
    /**
     * Stream returned by the generator's open. Every write goes here rather than to the inherited
     * out field, which would bypass encryption.
     */
    private OutputStream encrypterOutputStream;
    
    static {
        // Registers the BouncyCastle provider, which every builder below selects by name.
        ProviderInitializator.initProvider();
        encAlgorithmMap.put(EncryptionAlgorithm.AES128_CBC, new CMSAlgorithmWithBitLength(CMSAlgorithm.AES128_CBC, 128));
        encAlgorithmMap.put(EncryptionAlgorithm.AES256_CBC, new CMSAlgorithmWithBitLength(CMSAlgorithm.AES256_CBC, 256));
        // A bit length of -1 means no explicit key size, so the single-argument builder
        // constructor is used and the key size follows from the OID.
        encAlgorithmMap.put(EncryptionAlgorithm.CAMELLIA128_CBC, new CMSAlgorithmWithBitLength(CMSAlgorithm.CAMELLIA128_CBC, -1));
        encAlgorithmMap.put(EncryptionAlgorithm.CAMELLIA192_CBC, new CMSAlgorithmWithBitLength(CMSAlgorithm.CAMELLIA192_CBC, -1));
        encAlgorithmMap.put(EncryptionAlgorithm.CAMELLIA256_CBC, new CMSAlgorithmWithBitLength(CMSAlgorithm.CAMELLIA256_CBC, -1));
        encAlgorithmMap.put(EncryptionAlgorithm.DES_EDE3_CBC, new CMSAlgorithmWithBitLength(CMSAlgorithm.DES_EDE3_CBC, -1));
    }
    
    

    /**
     * Create a new CMSEncrypterOutputStream
     * 
     * @param outputStream stream to write the encrypted data to
     * @param recipientCertificates list of recipient certificates
     * @param encryptionAlgorithm encryption algorithm
     * @throws Exception if errors occur during the encryption process
     */
    public CMSEncrypterOutputStream(final OutputStream outputStream, final Collection<X509Certificate> recipientCertificates, 
    								final EncryptionAlgorithm encryptionAlgorithm) throws Exception {
		super(outputStream);
		// The encrypting stream is set up right away, so a bad argument fails the constructor
		// rather than the first write.
		this.encrypterOutputStream=initEncrypterOutputStream(outputStream, recipientCertificates, encryptionAlgorithm);      
    }
    
    /**
     * Initialize the encrypting process
     * 
     * @param outputStream stream to write on
     * @param recipientCertificates list of recipient certificates
     * @param encryptionAlgorithm encryption algorithm
     * @throws Exception
     */
    private OutputStream initEncrypterOutputStream(final OutputStream outputStream, final Collection<X509Certificate> recipientCertificates, 
    									final EncryptionAlgorithm encryptionAlgorithm) throws Exception {
                
        if (outputStream == null) {
            throw new IllegalArgumentException("OutputStream must be given");
        }
        
        // For example, AES256_CBC yields the AES256_CBC OID with 256 bits. A null algorithm finds
        // no entry either and is rejected below.
        final CMSAlgorithmWithBitLength encryptAlg = (CMSAlgorithmWithBitLength) encAlgorithmMap.get(encryptionAlgorithm);
        if (encryptAlg == null) {
            throw new IllegalArgumentException("Unsupported encryption algorithm: " + encryptionAlgorithm);
        }
        
        if (recipientCertificates == null || recipientCertificates.size() == 0) {
            throw new IllegalArgumentException("RecipientCertificates must not be null or empty");
        }
                
        // Each certificate gets its own recipient info, so the holder of any matching private key
        // can unwrap the one shared content key.
        final CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();      
        for (final X509Certificate recipientCert : recipientCertificates) {
            edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCert).setProvider(BouncyCastleProvider.PROVIDER_NAME));
        }        

        //return depending on the algorithm bit length.
        if (encryptAlg.getBitLength() > 0) {
            // A positive length, such as 128 for AES128_CBC, is passed to the builder explicitly.
            return edGen.open(outputStream, new JceCMSContentEncryptorBuilder(encryptAlg.getAlgorithm(),encryptAlg.getBitLength()).setProvider(BouncyCastleProvider.PROVIDER_NAME).build());
        }
        return edGen.open(outputStream, new JceCMSContentEncryptorBuilder(encryptAlg.getAlgorithm()).setProvider(BouncyCastleProvider.PROVIDER_NAME).build());

    }
    

    
	/* (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(int)
	 */
	public void write(final int b) throws IOException {
		encrypterOutputStream.write(b);		
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(final byte[] b) throws IOException {
		// The whole array is handed to the encrypting stream as one chunk.
		encrypterOutputStream.write(b,0,b.length);	
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(final byte[] b, final int off, final int len)	throws IOException {
		encrypterOutputStream.write(b, off, len);
	}

	/* (non-Javadoc)
	 * @see java.io.FilterOutputStream#flush()
	 */
	public void flush() throws IOException {
		// Flushes the encrypting stream first, so its buffered ciphertext reaches the wrapped
		// stream before that stream is flushed.
		encrypterOutputStream.flush();		
		super.flush();
	}

	/* (non-Javadoc)
	 * @see java.io.FilterOutputStream#close()
	 */
	public void close() throws IOException {
		// The generator stream is closed first, so its final cipher block and closing structure
		// are written before the wrapped stream is closed.
		encrypterOutputStream.close();		
		super.close();
	}
        
    /**
     * Pairs a CMS OID with a key length in bits. A length of zero or less leaves the key size to
     * the builder.
     */
    private static class CMSAlgorithmWithBitLength {
        private ASN1ObjectIdentifier algorithm;
        private int bitLength;
        CMSAlgorithmWithBitLength(final ASN1ObjectIdentifier algorithm, final int bitLength) {
            this.algorithm = algorithm;
            this.bitLength = bitLength;
        }
        public ASN1ObjectIdentifier getAlgorithm() {
            return algorithm;
        }
        public int getBitLength() {
            return bitLength;
        }
    }

}
