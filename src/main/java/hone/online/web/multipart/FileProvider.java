/*
 * Looks up a stored file named by request data and describes it as an uploaded file item.
 */
package hone.online.web.multipart;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface FileProvider {

    public UploadedFileItem getFileItem(HttpServletRequest request) throws IOException ;
    
}
