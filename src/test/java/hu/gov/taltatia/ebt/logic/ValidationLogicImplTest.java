/*
 * Tests signature validation end to end: a trusted list is built once for the class from the files
 * under pki/tsl, and each case signs content.xml with a named key at a given XAdES level, unpacks
 * the resulting zip, optionally corrupts the content and validates META-INF/signatures.xml against
 * it. Validation runs through ValidationLogicImpl over a SignUtils that reads CRL and OCSP answers
 * from a folder, so emptying that folder turns a good signature into an environment error instead
 * of a user error.
 */
package hu.gov.taltatia.ebt.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.gov.taltatia.ebt.common.validation.eval.Result;
import hu.gov.taltatia.ebt.common.validation.lotl.TrustListCertificateSource;
import hu.gov.taltatia.ebt.dss.DirectoryDataLoader;
import hu.gov.taltatia.ebt.dss.SignUtils;
import hu.gov.taltatia.ebt.dss.SingleDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.activation.FileDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;

import standin.pki.TestPki;

public class ValidationLogicImplTest extends SigningTestBase {

    static TrustListCertificateSource trustList;

    @BeforeClass
    public static void loadTrustedList() throws Exception {
        trustList = new TrustListCertificateSource();
        // The trusted lists are read through a DirectoryDataLoader on the pki/tsl folder, the same
        // folder the tests later pass for revocation data.
        trustList.setTslLoader(new DirectoryDataLoader(new File(pki, "tsl").getPath()));
        // With signature checking on, the list of lists must verify against lotl-signer.cer.
        trustList.setCheckSignature(true);
        trustList.setLotlCertificate(new FileSystemResource(new File(pki, "lotl-signer.cer")));
        trustList.setLotlUrl("http://" + TestPki.DEFAULT_HOST + "/lotl.xml");
        // Only the HU list is taken from the list of lists.
        trustList.setLotlTerritoryFilter("HU");
        // Called last, after every setter, as a Spring container would call it on a bean.
        trustList.afterPropertiesSet();
    }

    @AfterClass
    public static void stopTrustedList() {
        // Pairs with afterPropertiesSet so the list is released once all tests of the class are
        // done.
        trustList.destroy();
    }

    /** Signs the content with the key, then validates the signature, over the content altered if asked. */
    static ValidationResult signAndValidate(String signer, SignerLogic.SignatureLevel level, boolean alter,
            String crlFolder) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        signer(signer).signDocuments(level, new FileDataSource(content()), zip);
        Map<String, byte[]> entries = unzip(zip.toByteArray());
        byte[] content = entries.get("content.xml");
        if (alter) {
            // Flips the lowest bit of the third byte from the end after signing, so the digest no
            // longer matches and the validation reports invalid.signature; the content must be at
            // least three bytes long.
            content[content.length - 3] ^= 1;
        }
        SignUtils signUtils = new SignUtils();
        signUtils.setTrustListCertificateSource(trustList);
        // CRL and OCSP lookups share one folder; a folder with no files leaves the validator
        // without revocation data.
        signUtils.setCrlDataLoader(new DirectoryDataLoader(crlFolder));
        signUtils.setOcspDataLoader(new DirectoryDataLoader(crlFolder));
        ValidationLogicImpl validation = new ValidationLogicImpl();
        validation.setSignUtils(signUtils);
        // The content goes in as the array read from the zip, so when alter is true the corrupted
        // bytes are the ones checked.
        return validation.validate(
                new SingleDocument(new ByteArrayInputStream(entries.get("META-INF/signatures.xml")), "signatures.xml"),
                new SingleDocument(new ByteArrayInputStream(content), "content.xml"));
    }

    @Test
    public void acceptsTimestampedSignatureOfATrustedSigner() throws Exception {
        ValidationResult result = signAndValidate("client-sign", SignerLogic.SignatureLevel.XAdES_T, false,
                new File(pki, "tsl").getPath());
        assertTrue(result.toString(), result.getEvaluationResult().isSignatureValid());
        // The first signer certificate must carry the subject of the key the document was signed
        // with.
        assertTrue(result.getSignerCertificates().get(0).getSubjectX500Principal().getName().contains("CN=client-sign"));
    }

    @Test
    public void rejectsAlteredContentUntimestampedUntrustedAndRevokedSignersAndMissingRevocationData()
            throws Exception {
        String crls = new File(pki, "tsl").getPath();
        assertUserError(signAndValidate("client-sign", SignerLogic.SignatureLevel.XAdES_T, true, crls),
                "invalid.signature");
        // An XAdES_BES signature has no timestamp, so a check that requires the T level fails with
        // XAdES.T.notReached.
        assertUserError(signAndValidate("client-sign", SignerLogic.SignatureLevel.XAdES_BES, false, crls),
                "XAdES.T.notReached");
        // An untrusted signer and a revoked one are both reported under the same single code,
        // CertRevocationError.
        assertUserError(signAndValidate("untrusted-sign", SignerLogic.SignatureLevel.XAdES_T, false, crls),
                "CertRevocationError");
        assertUserError(signAndValidate("revoked-sign", SignerLogic.SignatureLevel.XAdES_T, false, crls),
                "CertRevocationError");

        // A new empty folder from SigningTestBase holds no CRL, so the lookup for the CA's CRL
        // fails and is counted as an environment error with code network.error and the CRL URL in
        // the detail.
        Result noCrl = signAndValidate("client-sign", SignerLogic.SignatureLevel.XAdES_T, false,
                folder.newFolder("no-crl").getPath()).getEvaluationResult();
        assertTrue(noCrl.toString(), noCrl.isEnvironmentError());
        assertEquals(Collections.singleton("network.error"), noCrl.getErrorCodes());
        assertEquals("crl.not.available: http://" + TestPki.DEFAULT_HOST + "/ca.crl", noCrl.getErrorDetail());
    }

    private static void assertUserError(ValidationResult result, String... codes) {
        assertTrue(result.toString(), result.getEvaluationResult().isUserError());
        // The code sets must be equal, so an extra code fails the test; order and repeats among
        // the expected codes do not matter.
        assertEquals(result.toString(), new HashSet<String>(Arrays.asList(codes)),
                result.getEvaluationResult().getErrorCodes());
    }
}
