/*
 * Immutable link between a stored file and the name and content type it was uploaded with. The
 * MultipartFile constructor copies those two values at construction, so the multipart object is
 * not kept. The size is not stored: getSize asks the file each time and gets 0 when the file is
 * missing. OrdersController's store and download read these fields to describe or serve the file.
 */
package hone.online.web.multipart;

import java.io.File;

import org.springframework.web.multipart.MultipartFile;

/**
 * A stored file with the original name and content type it was uploaded with.
 */
public class UploadedFileItem {

    private final String originalFileName;

    private final String contentType;

    private final File file;

    public UploadedFileItem(MultipartFile multipartFile, File file) {
        this(multipartFile.getOriginalFilename(), multipartFile.getContentType(), file);
    }

    public UploadedFileItem(String originalFileName, String contentType, File file) {
        this.originalFileName = originalFileName;
        this.contentType = contentType;
        this.file = file;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getContentType() {
        return contentType;
    }

    public File getFile() {
        return file;
    }

    /**
     * The size of the stored file in bytes.
     */
    public long getSize() {
        return file.length();
    }
}
