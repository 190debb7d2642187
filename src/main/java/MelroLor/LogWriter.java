package MelroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/* Appends a logger's text to <directory>/<filename><extension>; nothing is written while no directory is set. */
class LogWriter {
	private String directory = "";
	private String filename = "";

	public LogWriter(MessageLogger logger) {
	}

	public void setDirectory(String directory) throws ConfigException {
		if (!StringUtils.isEmpty(directory) && !new File(directory).isDirectory())
			throw new ConfigException("The log directory does not exist: " + directory + ".");
		this.directory = directory == null ? "" : directory;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename == null ? "" : filename;
	}

	public void write(String extension, String text) {
		if (directory.isEmpty())
			return;
		try (OutputStream out = new FileOutputStream(new File(directory, filename + extension), true)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new ContentException(ex);
		}
	}
}
