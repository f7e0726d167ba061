package com.galtetia.common.util.mail;

import javax.activation.FileDataSource;

/**
 * file data source for mail attachment, always sent as application/octet-stream
 *
 */
final class AttachmentDataSource extends FileDataSource{
    
    /**
     * The sender argument is not used; name is the file path handed to FileDataSource.
     */
    AttachmentDataSource(MailSender sender, String name) {
        super(name);
    }

    /**
     * Overrides the file-type lookup so every attachment goes as generic binary.
     */
    @Override
    public final String getContentType() {
        return "application/octet-stream";
    }
}
