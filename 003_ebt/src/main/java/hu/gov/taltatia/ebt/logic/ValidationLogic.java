package hu.gov.taltatia.ebt.logic;

import eu.europa.ec.markt.dss.signature.Document;

import java.io.IOException;
import java.io.InputStream;

/**
 * Logic for validation of digital signatures.
 */
public interface ValidationLogic {
    /**
     * Validate asic signature.
     *
     * @param signatureDoc signature (asic)
     * @param signedDocuments signed documents (asic)
     * @return validation result
     * @throws IOException
     */
    ValidationResult validate(final Document signatureDoc, final Document signedDocuments)  throws IOException;

    /**
     * Returns null when the signature XML is well-formed and starts with XAdESSignatures followed
     * by a Signature element. Otherwise it returns the first check that failed.
     */
    AsicFormatError checkAsicFormat(final InputStream input);

    enum AsicFormatError {
        EMPTY_XML, MISSING_XADESSIGNATURES, MISSING_SIGNATURE, XML_FORMAT_ERROR 

    }
}
