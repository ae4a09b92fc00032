/*
 * Multipart file body that sends a file as application/octet-stream and reports the byte count of
 * each write to an optional listener as the body is streamed.
 */
package com.cytalix.ef.linkmail.stream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.http.entity.mime.content.FileBody;

public class LinkmailFileBody extends FileBody {
	
	private LinkmailStreamListener listener = null;

	public LinkmailFileBody(final File file) {
		super(file, "application/octet-stream");
	}
	
	@Override
	public void writeTo(final OutputStream out) throws IOException {
		// CountingOutputStream calls beforeWrite with the size of each write before passing the
		// bytes to out. Zero-length writes are not reported, and the listener is read at write
		// time, so it must be set before writeTo runs.
		CountingOutputStream output = new CountingOutputStream(out) {
			
			@Override
			protected void beforeWrite(final int n) {
				if(listener != null && n != 0)
					listener.counterChanged(n);
					
				super.beforeWrite(n);
			}
			
		};
		
		super.writeTo(output);
	}
	
	public void setListener(LinkmailStreamListener listener) {
		this.listener = listener;
	}
	
	public LinkmailStreamListener getListener() {
		return this.listener;
	}
}
