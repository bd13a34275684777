/*
 * Defines the steps a client run can perform, from connection checks and downloads to upload and
 * certificate handling, each reporting its result as a BackendConstants.StatusCode value.
 */
package hu.gov.taltatia.ebt.client.backend.logic;

import hu.gov.taltatia.ebt.client.backend.BackendConstants;

public interface ClientExample {

    public BackendConstants.StatusCode connectionTest();
    public BackendConstants.StatusCode download();
    public BackendConstants.StatusCode processDownloaded();
    public BackendConstants.StatusCode prepareForUpload();
    public BackendConstants.StatusCode upload();
    public BackendConstants.StatusCode signTest();
    public BackendConstants.StatusCode encryptTest();
    public BackendConstants.StatusCode downloadCertificates();

}
