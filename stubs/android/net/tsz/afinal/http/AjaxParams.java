package net.tsz.afinal.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for afinal's request parameters (afinal is not served): the files of a multipart
 * upload, built by httpmime. A file is read when it is put, so it may be deleted while the upload
 * runs.
 */
public class AjaxParams {
	private final MultipartEntityBuilder entity = MultipartEntityBuilder.create();

	public void put(String key, File file) throws FileNotFoundException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			entity.addBinaryBody(key, out.toByteArray(), ContentType.APPLICATION_OCTET_STREAM, file.getName());
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	public HttpEntity getEntity() {
		return entity.build();
	}
}
