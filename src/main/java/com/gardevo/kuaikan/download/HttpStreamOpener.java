package com.gardevo.kuaikan.download;

import com.gardevo.kuaikan.util.OnlineConfig;
import com.gardevo.libs.http.HttpManager;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class HttpStreamOpener {
	
	/**
	 * Returns null for a non-200 status, a missing entity, or any exception or OutOfMemoryError.
	 * gzip and deflate are unwrapped; any other encoding is returned as received. The caller owns
	 * closing the stream.
	 */
	public static InputStream openStream(String url){
		InputStream input = null;
		HttpGet get = new HttpGet(url);
		get.addHeader("Accept", "application/json");
		get.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		get.addHeader("Referer", OnlineConfig.getInstance().getBookshelfHost());
		get.addHeader("X-Requested-With", "XMLHttpRequest");
		try{
			HttpClient client = HttpManager.getInstance().getHttpClient();
			HttpResponse response = client.execute(get);
			if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = response.getEntity();
				if(entity != null){
					Header header = response.getFirstHeader("Content-Encoding");
					if(header != null && header.getValue().equalsIgnoreCase("gzip")) {
						input = new GZIPInputStream(entity.getContent());
					} else if(header != null && header.getValue().equalsIgnoreCase("deflate")) {
						input = new InflaterInputStream(entity.getContent());
					} else {
						input = entity.getContent();
					}
				}
			} else if(response != null){
				// The unread body of any other status is dropped, so the shared client gets its
				// connection back.
				EntityUtils.consumeQuietly(response.getEntity());
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return input;
	}
}
