/*
 * Receives one file posted under the "Filedata" part, moves it into the configured temp directory
 * and answers with a JSON view that describes where it now lies. The model keys written here
 * (fieldName, fileName, contentType, repository, tempFileName) are the same keys
 * SWFUploadUtil.parseMultipartFileInfo reads back, and repository plus tempFileName together
 * locate the moved file. A request that is not multipart, or a part that is not a
 * CommonsMultipartFile, yields an empty model.
 */
package hone.online.web.multipart.support.swf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Controller that receives an upload call from uploadify(SWFUpload)
 * 
 */
public class SWFUploadController extends MultiActionController {
	private final Logger logger = LoggerFactory.getLogger(SWFUploadController.class);
	
	private static final String FILE_POST_NAME = "Filedata";
	private static final String PARAM_FILESETID = "fileSetId";
	
	/**
	 * Must be set before the first upload; it is both the transfer target and the repository value
	 * reported to the client.
	 */
	private String tempUploadDir;

	/**
	 * Set the repository directory for temporarily uploaded files.
	 * 
	 * @param tempUploadDir (required) directory for temporary uploading service
	 */
	public void setTempUploadDir(String tempUploadDir) {
		this.tempUploadDir = tempUploadDir;
	}

	public ModelAndView upload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map model = new HashMap();
		
		// With no multipart request or no matching part, none of the keys are put and the view
		// renders an empty model.
		if(request instanceof MultipartHttpServletRequest) {
			MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
			MultipartFile file = multipartRequest.getFile(FILE_POST_NAME);
			
			if(file instanceof CommonsMultipartFile) {
				CommonsMultipartFile cFile = (CommonsMultipartFile)file;
				DiskFileItem diskFileItem = (DiskFileItem)cFile.getFileItem();
				
				// temporary saved temp file
				File storeFile = diskFileItem.getStoreLocation();
				// The kept copy reuses the commons-fileupload store file's name, so the
				// tempFileName reported below is the only link between the client and the file on
				// disk.
				file.transferTo(new File(tempUploadDir, storeFile.getName()));
				
				// 1. fieldName
				// 2. contentType
				// 3. fileName
				// 4. repository
				// 5. tempFileName
				String contentType = cFile.getContentType();
				String originalFilename = cFile.getOriginalFilename();
				String tempFileName = storeFile.getName();
				// The fileSetId request parameter becomes fieldName, falling back to "file" when
				// it is absent.
				String name = ServletRequestUtils.getStringParameter(multipartRequest, PARAM_FILESETID, "file");
				
		
				if( logger.isDebugEnabled() ) {
					logger.debug("fieldName : " + name);
					logger.debug("contentType : " + contentType);
					logger.debug("fileName : " + originalFilename);
					logger.debug("repository : " + tempUploadDir);
					logger.debug("tempFileName : " + tempFileName);
				}
				
				model.put("fieldName", name);
				model.put("fileName", originalFilename);
				model.put("contentType", contentType);
				model.put("repository", tempUploadDir.replaceAll("\\\\", "/")); // normalize Windows path separators
				model.put("tempFileName", tempFileName);
			}
		}

		
		return new ModelAndView("hone.web.view.JsonView", model);
	}
}
