/*
 * Follows an uploaded file from a multipart request into storage and back out for download.
 * SWFUploadController writes the upload into a temp folder and returns its description as a JSON
 * view. That description, posted back as a form parameter, is parsed by SWFUploadUtil into
 * MultipartFile objects over the temp file. A delegator then moves them into a storage root and
 * can undo the move, and BaseFileProvider finds a stored file from a download request. The second
 * test covers BaseFileDelegator, which keeps the original name, and the checks that refuse temp
 * files and stored names lying outside their folders.
 */
package hone.online.web.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import hone.online.web.multipart.support.BaseFileDelegator;
import hone.online.web.multipart.support.BaseFileProvider;
import hone.online.web.multipart.support.HoneFileDelegator;
import hone.online.web.multipart.support.swf.SWFUploadController;
import hone.online.web.multipart.support.swf.SWFUploadUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * J12 and J13: an upload kept in the temp folder, stored from its description, rolled back, and
 * looked up for download.
 */
public class FileUploadTest {

	/**
	 * A non-ASCII name with a space, so that encoding is checked through upload, storage and
	 * download.
	 */
	private static final String NAME = "한글 report.txt";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ModelAndView upload(File tempDir) throws Exception {
		String boundary = "hone-boundary";
		// Two parts: a plain field fileSetId with value attach, and the file part Filedata whose
		// body is the twelve bytes hello upload.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileSetId\"\r\n\r\nattach\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + NAME
				+ "\"\r\nContent-Type: text/plain\r\n\r\nhello upload\r\n--" + boundary + "--\r\n";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload.do");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		// UTF-8 is set so the multipart resolver reads the non-ASCII file name with that encoding.
		request.setCharacterEncoding("UTF-8");
		request.setContent(body.getBytes("UTF-8"));
		SWFUploadController controller = new SWFUploadController();
		controller.setTempUploadDir(tempDir.getPath());
		// The commons resolver parses the raw body into the multipart request the controller
		// reads.
		return controller.upload(new CommonsMultipartResolver().resolveMultipart(request), new MockHttpServletResponse());
	}

	@Test
	public void uploadStoreAndRollback() throws Exception {
		File tempDir = folder.newFolder("temp");
		ModelAndView mav = upload(tempDir);
		Map<String, Object> model = mav.getModel();
		assertEquals("hone.web.view.JsonView", mav.getViewName());
		// The fileSetId field comes back as fieldName, and the temp file holds the body exactly as
		// sent.
		assertEquals("attach", model.get("fieldName"));
		assertEquals(NAME, model.get("fileName"));
		assertEquals("text/plain", model.get("contentType"));
		File temp = new File(tempDir, (String) model.get("tempFileName"));
		assertEquals("hello upload", FileUtils.readFileToString(temp, "UTF-8"));

		MockHttpServletRequest form = new MockHttpServletRequest();
		// The upload's model, wrapped in a JSON array, is what a page posts back under the file
		// parameter for attachFile.
		form.addParameter("hone.web.bind.file.attachFile", new JSONArray().put(new JSONObject(model)).toString());
		// Deleted ids come as a comma-separated list under a parallel parameter name.
		form.addParameter("hone.web.bind.file.delete.attachFile", "3,5");
		List<MultipartFile> files = SWFUploadUtil.parseMultipartFileInfo(form, tempDir.getPath());
		assertArrayEquals(new String[] { "3", "5" }, SWFUploadUtil.parseDeletedFileIds(form));
		// Twelve bytes, the length of hello upload.
		assertEquals(12, files.get(0).getSize());

		File root = folder.newFolder("store");
		HoneFileDelegator delegator = new HoneFileDelegator(root.getPath(), files);
		// Transfer puts the file under the root with a generated name: a hex prefix, an underscore
		// and 36 characters of hex and underscores, inside a folder named with eight digits.
		UploadedFileItem stored = delegator.transfer().get(0);
		assertEquals(NAME, stored.getOriginalFileName());
		assertEquals("text/plain", stored.getContentType());
		assertEquals("hello upload", FileUtils.readFileToString(stored.getFile(), "UTF-8"));
		assertTrue(stored.getFile().getName().matches("[0-9a-f]+_[0-9a-f_]{36}"));
		assertTrue(stored.getFile().getParentFile().getName().matches("\\d{8}"));
		// The temp file no longer exists once transfer has run.
		assertFalse(temp.exists());

		BaseFileProvider provider = new BaseFileProvider();
		provider.setBaseDir(root.getPath());
		MockHttpServletRequest download = new MockHttpServletRequest();
		// The original name arrives URL-encoded, as a download link carries it, and the provider
		// returns it decoded.
		download.addParameter("originalFileName", URLEncoder.encode(NAME, "UTF-8"));
		// The stored name is given relative to the base folder, as folder/name.
		download.addParameter("storeFileName", stored.getFile().getParentFile().getName() + "/" + stored.getFile().getName());
		UploadedFileItem found = provider.getFileItem(download);
		assertEquals(NAME, found.getOriginalFileName());
		assertEquals(stored.getFile().getCanonicalFile(), found.getFile().getCanonicalFile());

		// Rollback deletes what transfer stored.
		delegator.rollback();
		assertFalse(stored.getFile().exists());
	}

	@Test
	public void baseDelegatorKeepsTheNameAndProviderRefusesEscapes() throws Exception {
		File tempDir = folder.newFolder("temp");
		Map<String, Object> model = upload(tempDir).getModel();
		// The name gets ../ in front, yet BaseFileDelegator stores the file under the bare name
		// directly in root.
		model.put("fileName", "../" + NAME);
		MockHttpServletRequest form = new MockHttpServletRequest();
		form.addParameter("hone.web.bind.file.attachFile", new JSONArray().put(new JSONObject(model)).toString());
		// The files folder is not created beforehand; the stored file is still found there after
		// transfer.
		File root = new File(folder.getRoot(), "files");
		BaseFileDelegator delegator = new BaseFileDelegator(root.getPath(), SWFUploadUtil.parseMultipartFileInfo(form, tempDir.getPath()));
		assertEquals(new File(root, NAME), delegator.transfer().get(0).getFile());
		assertEquals("hello upload", FileUtils.readFileToString(new File(root, NAME), "UTF-8"));
		delegator.rollback();
		assertFalse(new File(root, NAME).exists());

		File secret = folder.newFile("secret.txt");
		// The description now points its repository at the folder above temp and its temp file at
		// a file there; parsing throws IOException instead of handing out that file.
		model.put("repository", folder.getRoot().getPath());
		model.put("tempFileName", secret.getName());
		form.setParameter("hone.web.bind.file.attachFile", new JSONArray().put(new JSONObject(model)).toString());
		try {
			SWFUploadUtil.parseMultipartFileInfo(form, tempDir.getPath());
			fail();
		} catch (IOException expected) {
		}

		BaseFileProvider provider = new BaseFileProvider();
		provider.setBaseDir(root.getPath());
		MockHttpServletRequest download = new MockHttpServletRequest();
		download.addParameter("originalFileName", "secret.txt");
		// %2F is an encoded slash, so the name decodes to ../secret.txt, which lies outside the
		// base folder, and the provider refuses it.
		download.addParameter("storeFileName", "..%2Fsecret.txt");
		try {
			provider.getFileItem(download);
			fail();
		} catch (IOException expected) {
		}
		// without a base folder, names stay inside the working directory
		download.setParameter("storeFileName", secret.getPath());
		try {
			new BaseFileProvider().getFileItem(download);
			fail();
		} catch (IOException expected) {
		}
	}
}
