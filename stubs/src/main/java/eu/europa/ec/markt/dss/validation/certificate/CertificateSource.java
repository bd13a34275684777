/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.certificate;

import java.util.List;

import javax.security.auth.x500.X500Principal;

/** Finds certificates by subject name. */
public interface CertificateSource {

    List<CertificateAndContext> getCertificateBySubjectName(X500Principal subjectName);
}
