package com.zendavel.apiframework.response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

/**
 * Streams the body into destFile starting at byte offset range and returns the number of bytes
 * read in this call.
 */
public class DownloadResponseExtractor implements ResponseExtractor<Long> {

	private String destFile;
	private long range;
	private DownloadProgressCallback cb;

	public interface DownloadProgressCallback {
		public enum Status {
			Start, InProgress, Finished
		};

		public void downloadStatus(Status status, long totalSize,
				long downloadSize);

		public void downloadFail(Exception e);
	}

	public DownloadResponseExtractor(String destFile, long range,
			DownloadProgressCallback cb) {
		this.destFile = destFile;
		this.range = range;
		this.cb = cb;
	}

	@Override
	public Long extractData(ClientHttpResponse clientHttpResponse) {
		long totalSize = 0;
		long totalRead = 0;
		try {
			// Content length is -1 when the header is missing, so Finished is never reported in
			// that case.
			totalSize = clientHttpResponse.getHeaders().getContentLength();

			// create channel for input
			InputStream is = new BufferedInputStream(
					clientHttpResponse.getBody());
			ReadableByteChannel fcin = Channels.newChannel(is);

			// create channel for output
			FileChannel fcout = new RandomAccessFile(new File(destFile), "rw")
					.getChannel();
			// Opening in read-write mode does not truncate the file, so bytes before range are
			// kept; what lies past range is cut, as it is written again.
			fcout.truncate(range);
			fcout.position(range); // change to offset
			cb.downloadStatus(DownloadProgressCallback.Status.Start, totalSize,
					0);

			// write data to destination file
			ByteBuffer bb = ByteBuffer.allocate(1024);
			int read = 0;
			while ((read = fcin.read(bb)) != -1) {
				totalRead += read;
				// Flip limits the write to the bytes just read; clear then reuses the buffer for
				// the next read.
				bb.flip(); // set size for limit and position 0
				fcout.write(bb);
				bb.clear();
				cb.downloadStatus(
						DownloadProgressCallback.Status.InProgress, totalSize,
						totalRead);
			}
			// notify finish
			if (totalRead == totalSize) {
				cb.downloadStatus(DownloadProgressCallback.Status.Finished,
						totalSize, totalRead);
			}

			// close stream
			fcin.close();
			fcout.close();
		} catch (Exception e) {
			// Every failure goes to the callback instead of being thrown; the channels stay open
			// and the partial count is returned.
			cb.downloadFail(e);
			e.printStackTrace();
		}

		return totalRead;
	}
}
