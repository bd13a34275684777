/*
 * Plain holder that pairs an attachment's file name with its content as a DataSource, with no
 * checks on either value.
 */
package hu.gov.taltatia.ebt.client.sdk.model;

import javax.activation.DataSource;

/**
 * A file sent beside a business message.
 */
public class Attachment {

    private String fileName;
    /**
     * The setter stores the reference it gets, so whoever reads the attachment reads the caller's
     * DataSource itself.
     */
    private DataSource contentStream;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public DataSource getContentStream() {
        return contentStream;
    }

    public void setContentStream(DataSource contentStream) {
        this.contentStream = contentStream;
    }
}
