/*
 * Plain serializable bean describing one file. The fields hold whatever a caller sets, and nothing
 * ties them to the file on disk after that.
 */
package hone.online.log.model;

import java.io.Serializable;

/**
 * One file of a monitored log folder; serializable so JMX can return it.
 */
public class LogFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filename;

	/**
	 * Stored as the long it is given; no unit is fixed here.
	 */
	private long lastmodified;

	/**
	 * A long, so sizes above 2 GB fit.
	 */
	private long filesize;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(long lastmodified) {
		this.lastmodified = lastmodified;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
}
