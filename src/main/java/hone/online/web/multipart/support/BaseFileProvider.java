/*
 * Builds an UploadedFileItem for a download from two request parameters: a display name and a
 * stored file name. The stored name is URL-decoded, resolved against the base directory, and
 * checked in canonical form before any item is returned. The content type is always
 * application/octet-stream.
 */
package hone.online.web.multipart.support;

import hone.online.web.multipart.FileProvider;
import hone.online.web.multipart.UploadedFileItem;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;

/**
 * With baseDir set, served files must canonically lie under it. Without it, storeFileName is
 * resolved against the working directory and must lie under that.
 */
public class BaseFileProvider implements FileProvider {

    private final Logger logger = LoggerFactory.getLogger(BaseFileProvider.class);

    private FileSystemResource baseDir;

    public BaseFileProvider() {
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = new FileSystemResource(baseDir);
    }

    @Override
    public UploadedFileItem getFileItem(HttpServletRequest request) throws IOException {
        String originalFileName = request.getParameter("originalFileName");
        // Parameters are decoded as UTF-8 here, so "%2E%2E%2Fx" becomes "../x" before the path
        // check sees it.
        originalFileName = URLDecoder.decode(originalFileName, "UTF-8");

        String storeFileName = request.getParameter("storeFileName");
        storeFileName = URLDecoder.decode(storeFileName, "UTF-8");

        File file = null;
        File base = null;
        if (baseDir == null) {
            base = new File("").getCanonicalFile();
            file = new File(storeFileName);
        } else {
            base = new File(baseDir.getPath() + File.separator).getCanonicalFile();
            file = new File(baseDir.getPath() + File.separator + storeFileName);
        }
        // Path.startsWith compares whole name elements. With base /data, storeFileName "../etc/x"
        // becomes /etc/x and is rejected, while "a/b.txt" becomes /data/a/b.txt and passes.
        if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name : " + storeFileName);
        }

        return new UploadedFileItem(originalFileName, "application/octet-stream", file);
    }

}
