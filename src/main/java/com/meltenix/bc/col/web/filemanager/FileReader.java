/*
 * Reads the one file uploaded in a multipart servlet request into memory and serves it as a
 * character Reader. The constructor checks the declared request size against the limit, lets the
 * upload component write the parts into a fresh temporary directory, reads the first file listed,
 * and in a finally block deletes every file there and the directory, so nothing stays on disk even
 * when reading fails. read and close pass straight to the in-memory reader, so the object holds no
 * file or stream after construction.
 */
package com.meltenix.bc.col.web.filemanager;

import atae.es.web.bin.servidor.upload.ATAEFileNameGenerator;
import atae.es.web.bin.servidor.upload.ATAEFileTransferRequest;
import atae.es.web.bin.servidor.upload.ATAETransferedFileDetail;

import com.meltenix.ii.sf.base.BbvaException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Lee el fichero que llega en una peticion multipart. Se guarda en un directorio temporal
 * y se borra en cuanto se ha leido. El tamano maximo se da en KB.
 */
public class FileReader extends Reader {

	private final Reader reader;

	public FileReader(HttpServletRequest request, int maximoKb) throws BbvaException, IOException {
		// The limit is given in KB. Multiplying by 1024L keeps the product a long, so a large
		// maximoKb cannot overflow int. A request whose length is unknown (-1) passes this check.
		if (request.getContentLength() > maximoKb * 1024L) {
			throw new BbvaException("0235");
		}
		// createTempFile reserves a unique name. Deleting that file leaves a free path for the
		// upload to use as its target directory.
		final File dir = File.createTempFile("upload", "");
		dir.delete();
		byte[] datos;
		try {
			ATAEFileTransferRequest upload = new ATAEFileTransferRequest(request, new ATAEFileNameGenerator() {
				public String getDirTarget() {
					return dir.getPath();
				}
			});
			Enumeration ficheros = upload.getFiles().elements();
			if (!ficheros.hasMoreElements()) {
				throw new BbvaException("0234");
			}
			// Only the first file in enumeration order is read. Any other uploaded files are
			// deleted unread in the finally block.
			ATAETransferedFileDetail fichero = (ATAETransferedFileDetail) ficheros.nextElement();
			datos = Files.readAllBytes(new File(fichero.getPath(), fichero.getFileNameTarget()).toPath());
		} finally {
			File[] copias = dir.listFiles();
			for (int i = 0; copias != null && i < copias.length; i++) {
				copias[i].delete();
			}
			dir.delete();
		}
		// ISO-8859-1 maps each byte to exactly one char, so no input byte can fail to decode.
		reader = new InputStreamReader(new ByteArrayInputStream(datos), "ISO-8859-1");
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	public void close() throws IOException {
		reader.close();
	}
}
