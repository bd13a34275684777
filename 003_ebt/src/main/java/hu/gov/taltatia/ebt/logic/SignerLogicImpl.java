/*
 * Builds a signed ASiC zip from one input document and writes it to the caller's stream. The zip
 * gets an uncompressed mimetype entry, then the document as content.xml, then a detached XAdES
 * signature as META-INF/signatures.xml. The signature level, time-stamp source, signing token and
 * key alias are injected through setters and read on every call. Signing runs in two passes over
 * two separate streams of the same input. The first pass computes the bytes to be signed, and the
 * second builds the final signature while the content is written into the open content.xml entry.
 */
package hu.gov.taltatia.ebt.logic;

import eu.europa.ec.markt.dss.DigestAlgorithm;
import eu.europa.ec.markt.dss.signature.Document;
import eu.europa.ec.markt.dss.signature.SignatureFormat;
import eu.europa.ec.markt.dss.signature.SignaturePackaging;
import eu.europa.ec.markt.dss.signature.SignatureParameters;
import eu.europa.ec.markt.dss.signature.SignaturePolicy;
import eu.europa.ec.markt.dss.signature.melasz.MelaszService;
import eu.europa.ec.markt.dss.signature.token.DSSPrivateKeyEntry;
import eu.europa.ec.markt.dss.signature.token.SignatureTokenConnection;
import eu.europa.ec.markt.dss.validation.tsp.TSPSource;

import hu.gov.taltatia.ebt.common.signature.token.EbtDSSPrivateKeyEntry;
import hu.gov.taltatia.ebt.dss.CopyToOutputInputStream;
import hu.gov.taltatia.ebt.dss.EbtMultiDocument;
import hu.gov.taltatia.ebt.dss.ProviderInitializator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.security.KeystoreManager;

/**
 * Logic to sign documents in ASIC zip.
 */
public class SignerLogicImpl implements SignerLogic {

    private static final Log log = LogFactory.getLog(SignerLogicImpl.class);

    static {
        // Runs once when the class loads, so the provider setup is in place before any instance
        // can sign.
        ProviderInitializator.initProvider();
    }

    public static final String SIGNATURE_FILE_NAME = "META-INF/signatures.xml";
    public static final String CONTENT_FILE_NAME = "content.xml";
    public static final String MIMETYPE_FILE_NAME = "mimetype";

    private KeystoreManager ebtSignerKeystoreManager;


    private TSPSource tspSource;
    private String defaultSignatureLevel;

    private String signerCertificateAlias;


    private SignatureTokenConnection signatureTokenConnection;

    /** {@inheritDoc} */
    @Override
    public void signDocuments(final DataSource input, final OutputStream output)
            throws IOException, KeyStoreException, NoSuchAlgorithmException {

        // A configured default level must spell a SignatureLevel constant exactly, or valueOf
        // throws IllegalArgumentException. With no default, a null level is passed on and the
        // XAdES_BES format set in createParameters stays.
        SignatureLevel level = null;
        if (getDefaultSignatureLevel() != null) {
            level = SignatureLevel.valueOf(getDefaultSignatureLevel());
        }

        signDocuments(level, input, output);

    }

    /** {@inheritDoc} */
    @Override
    public void signDocuments(final SignatureLevel signatureLevel, final DataSource input, final OutputStream output)
            throws IOException, KeyStoreException, NoSuchAlgorithmException {
        final SignatureParameters parameters = createParameters();

        if(signatureLevel != null) {
            // The level is mapped to SignatureFormat by constant name, so each SignatureLevel name
            // used here must also exist in SignatureFormat.
            parameters.setSignatureFormat(SignatureFormat.valueOf(signatureLevel.name()));
        }
        parameters.setSignaturePackaging(SignaturePackaging.DETACHED);

        // The DataSource must be able to hand out two independent streams of the same content, one
        // for each signing pass.
        final InputStream contentXmlStream1 = input.getInputStream();
        final InputStream contentXmlStream2 = input.getInputStream();
        // The ZipOutputStream wraps the caller's stream, and finish() is used instead of close()
        // below, so the caller keeps ownership of output and must close it.
        final ZipOutputStream out = new ZipOutputStream(output);
        try {
            // mimetype, stored uncompressed as ASiC readers expect
            final byte[] mimetype = CipherXmlConstants.ASIC_MIMETYPE.getBytes("UTF-8");
            final ZipEntry mimetypeEntry = new ZipEntry(MIMETYPE_FILE_NAME);
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // throws a ZipException. For this reason both are computed from the mimetype bytes
            // first.
            mimetypeEntry.setMethod(ZipEntry.STORED);
            mimetypeEntry.setSize(mimetype.length);
            final CRC32 crc = new CRC32();
            crc.update(mimetype);
            mimetypeEntry.setCrc(crc.getValue());
            out.putNextEntry(mimetypeEntry);
            out.write(mimetype);
            // content.xml
            out.putNextEntry(new ZipEntry(CONTENT_FILE_NAME));

            // The content.xml entry is opened before signing starts. Anything the wrapped second
            // stream writes to out during sign therefore goes into that entry.
            EbtMultiDocument documentToSign1 = new EbtMultiDocument(CONTENT_FILE_NAME, contentXmlStream1);
            // The second document reads through a CopyToOutputInputStream that is bound to the zip
            // stream. Its content is consumed only in the second signing pass, which runs after
            // the first pass has read stream 1.
            EbtMultiDocument documentToSign2 = new EbtMultiDocument(CONTENT_FILE_NAME, new CopyToOutputInputStream(contentXmlStream2, out));

            final Document signedDocument = sign(documentToSign1, documentToSign2, parameters, getSignatureTokenConnection());
            // META-INF/signatures.xml
            out.putNextEntry(new ZipEntry(SIGNATURE_FILE_NAME));
            // Opening the new entry closes content.xml, so the signature bytes land only in
            // META-INF/signatures.xml.
            IOUtils.copy(signedDocument.openStream(), out);

            out.finish();
        }
        finally {
            // Both input streams are closed even when signing fails. The zip stream is not closed,
            // so a failure can leave a partial archive in output.
            IOUtils.closeQuietly(contentXmlStream1);
            IOUtils.closeQuietly(contentXmlStream2);
        }
    }

    /**
     * Every call takes a fresh signing date. Defaults are SHA-256 digest, implicit policy and
     * XAdES_BES format, which signDocuments may override.
     */
    public SignatureParameters createParameters() throws KeyStoreException {
        final SignatureParameters parameters = new SignatureParameters();

        parameters.setSigningDate(new Date());
        parameters.setSignatureFormat(SignatureFormat.XAdES_BES);
        parameters.setSignaturePolicy(SignaturePolicy.IMPLICIT);
        parameters.setDigestAlgorithm(DigestAlgorithm.SHA256);

        return parameters;
    }

    /**
     * Selects the signing key, puts its certificate and chain into parameters, and then signs in
     * two steps. First the service derives the bytes to be signed from the first document, and the
     * token signs them. The service then builds the signed document from the second document and
     * that signature value.
     */
    private Document sign(final Document documentToSign1, final Document documentToSign2, final SignatureParameters parameters,
                                 final SignatureTokenConnection signatureTokenConnection) throws KeyStoreException,
                                 NoSuchAlgorithmException, IOException {
        final MelaszService service = new MelaszService();
        service.setTspSource(getTspSource());

        final List<DSSPrivateKeyEntry> keys = signatureTokenConnection.getKeys();
        // An empty key list is rejected before the alias lookup, so keys.get(0) further down never
        // sees an empty list.
        if (keys.size() == 0) {
            throw new KeyStoreException("No signer key found in keystore!");
        }

        DSSPrivateKeyEntry privateKey = null;
        if (getSignerCertificateAlias() != null) {
            // Only EbtDSSPrivateKeyEntry keys take part, and aliases are compared ignoring case.
            // The loop does not stop early, so if several aliases match, the last one is used.
            for (DSSPrivateKeyEntry ke : keys) {
                if (ke instanceof EbtDSSPrivateKeyEntry) {
                    log.debug("Key alias: " + ((EbtDSSPrivateKeyEntry) ke).getAlias());
                    if (getSignerCertificateAlias().equalsIgnoreCase(((EbtDSSPrivateKeyEntry) ke).getAlias())) {
                        privateKey = ke;
                    }
                }
            }
            if (privateKey == null) {
                throw new KeyStoreException(
                        "Keystore does not provide EbtDSSPrivateKeyEntries or signer key not found in keystore, using alias: " + getSignerCertificateAlias());
            }
        }
        else {
            log.warn("No signerCertificateAlias specified, using first key from keystore!");
            // Without an alias the key order of the token decides which key signs.
            privateKey = keys.get(0);
        }

        parameters.setSigningCertificate(privateKey.getCertificate());
        // The chain is optional, and only the signing certificate is always set.
        if(privateKey.getCertificateChain() != null) {
            parameters.setCertificateChain(Arrays.asList((X509Certificate[])privateKey.getCertificateChain()));
        }

        // The digest algorithm given to the token is the one from parameters, so the value it
        // signs matches what the service expects.
        final byte[] signatureValue = signatureTokenConnection.sign(service.toBeSigned(documentToSign1, parameters), parameters.getDigestAlgorithm(),
                privateKey);
        return service.signDocument(documentToSign2, parameters, signatureValue);
    }

    public void setTspSource(final TSPSource tspSource) {
        this.tspSource = tspSource;
    }

    public TSPSource getTspSource() {
        return tspSource;
    }

    public void setDefaultSignatureLevel(final String defaultSignatureLevel) {
        this.defaultSignatureLevel = defaultSignatureLevel;
    }

    public String getDefaultSignatureLevel() {
        return defaultSignatureLevel;
    }

    public void setSignatureTokenConnection(final SignatureTokenConnection signatureTokenConnection) {
        this.signatureTokenConnection = signatureTokenConnection;
    }

    public SignatureTokenConnection getSignatureTokenConnection() {
        return signatureTokenConnection;
    }

    public void setSignerCertificateAlias(final String signerCertificateAlias) {
        this.signerCertificateAlias = signerCertificateAlias;
    }

    public String getSignerCertificateAlias() {
        return signerCertificateAlias;
    }


}
