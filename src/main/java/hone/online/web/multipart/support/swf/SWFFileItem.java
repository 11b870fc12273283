/*
 * Adapts a file already on disk to commons-fileupload's FileItem, so code that expects an uploaded
 * part can use it without holding the content in memory. Every read goes to the file:
 * getInputStream opens a new stream on each call, and getSize, get and getString read the file's
 * current length and bytes. write moves or copies the file, delete removes it and getOutputStream
 * overwrites it, so each of these affects every later call. The constructor never sets headers, so
 * they stay null until setHeaders.
 */
package hone.online.web.multipart.support.swf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.io.FileUtils;

/**
 * A FileItem over a file that an earlier upload already stored on disk, so that it can be handed
 * on as a CommonsMultipartFile.
 */
public class SWFFileItem implements FileItem {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private final String contentType;

	private boolean formField;

	private final String fileName;

	private final File file;

	private FileItemHeaders headers;

	public SWFFileItem(String fieldName, String contentType, boolean isFormField, String fileName, File file) {
		this.fieldName = fieldName;
		this.contentType = contentType;
		this.formField = isFormField;
		this.fileName = fileName;
		this.file = file;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return fileName;
	}

	public boolean isInMemory() {
		// Always false: the data lives only in the file, so callers read it through the stream or
		// get.
		return false;
	}

	public long getSize() {
		return file.length();
	}

	public byte[] get() {
		try {
			return FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			return null;
		}
	}

	public String getString(String encoding) throws UnsupportedEncodingException {
		return new String(get(), encoding);
	}

	public String getString() {
		// Decodes with the platform default charset.
		return new String(get());
	}

	/**
	 * Moves the file to the given one, or copies it where it cannot be moved.
	 */
	public void write(File dest) throws Exception {
		// renameTo can fail, for example across file systems; the copy then leaves the source file
		// in place.
		if (!file.renameTo(dest)) {
			FileUtils.copyFile(file, dest);
		}
	}

	public void delete() {
		file.delete();
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String name) {
		this.fieldName = name;
	}

	public boolean isFormField() {
		return formField;
	}

	public void setFormField(boolean state) {
		this.formField = state;
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	public FileItemHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(FileItemHeaders headers) {
		this.headers = headers;
	}
}
