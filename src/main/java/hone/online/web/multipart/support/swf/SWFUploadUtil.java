/*
 * Rebuilds MultipartFile objects from the JSON file descriptions produced by SWFUploadController,
 * pointing each one at the file already kept on disk instead of reading new upload data. Every
 * described file must resolve inside the given temp directory, or the whole call fails. A second
 * helper splits the comma-separated ids of attachments marked for deletion.
 */
package hone.online.web.multipart.support.swf;

import hone.core.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 *  Utility class to process the uploadify(SWFUpload)
 */
public class SWFUploadUtil {
	/**
	 * Reads the files that SWFUploadController kept back from their descriptions.
	 * 
	 * @param tempUploadDir the controller's temp upload directory; a described file outside it is refused
	 */
	public static List<MultipartFile> parseMultipartFileInfo(HttpServletRequest request, String tempUploadDir) throws JSONException, IOException {
		List<MultipartFile> resultList = new ArrayList<MultipartFile>();
		
		// A missing or blank parameter returns the empty list without parsing anything.
		String jsonFileInfo = ServletRequestUtils.getStringParameter(request, "hone.web.bind.file.attachFile", "");

		if (!StringUtils.hasText(jsonFileInfo))
			return resultList;	
		
		JSONArray array = new JSONArray(jsonFileInfo);
		// The canonical form resolves ".." and symbolic links, so the containment check below
		// compares real locations.
		Path tempDir = new File(tempUploadDir).getCanonicalFile().toPath();
		int len = array.length();		
		for(int i=0;i<len;++i) {
			JSONObject obj = array.getJSONObject(i);
			
			// Entries without fieldName are skipped; entries with it must carry all five keys, or
			// getString throws JSONException.
			if( obj.has("fieldName") ) {
				// 1. fieldName
				// 2. contentType
				// 3. fileName
				// 4. repository
				// 5. tempFileName
				String fieldName = obj.getString("fieldName");
				String fileName = obj.getString("fileName");
				String contentType = obj.getString("contentType");
				String repository = obj.getString("repository");
				String tempFileName = obj.getString("tempFileName");
				
				File tempFile = new File(repository, tempFileName);
				// Path.startsWith compares whole name elements, so with tempDir /tmp/up a
				// repository /tmp/up and name ../etc/x resolves to /tmp/etc/x and is refused, as
				// is /tmp/up2/x. One refused entry aborts the whole list.
				if (!tempFile.getCanonicalFile().toPath().startsWith(tempDir)) {
					throw new IOException("Invalid temp file : " + tempFileName);
				}
				
				// wrap the already uploaded temp file as a file item
				SWFFileItem sfi = new SWFFileItem(fieldName,
														contentType,
														false,
														fileName,
														tempFile);

				// Each entry is wrapped as a CommonsMultipartFile around the SWFFileItem, in the
				// order the JSON array lists them.
				resultList.add(new CommonsMultipartFile(sfi));
			}
		}
		return resultList;
	}
	
	public static String[] parseDeletedFileIds(HttpServletRequest request) {
		String deletedFileIds = ServletRequestUtils.getStringParameter(request, "hone.web.bind.file.delete.attachFile", "");
		
		if( !StringUtils.hasText(deletedFileIds) )
			return new String[0];
		
		// Elements are not trimmed, "a,,b" gives three elements including an empty one, and
		// trailing empty elements are dropped by split.
		return deletedFileIds.split(",");
	}
}
