/*
 * Turns an HTTP response body into a Bitmap for a Spring response extractor.
 */
package com.zendavel.apiframework.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class DownloadImgExtractor implements ResponseExtractor<Bitmap>{

	@Override
	public Bitmap extractData(ClientHttpResponse clientHttpResponse)
			throws IOException {
		// decodeStream returns null for undecodable data, which is passed on unchanged.
		Bitmap result = BitmapFactory.decodeStream(clientHttpResponse.getBody());
		return result;
	}
}
