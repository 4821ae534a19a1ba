/*
 * Parses a stream into a Gson JsonElement, returning null when parsing throws any exception or
 * error; the reader, and with it the stream, is closed either way.
 */
package com.gardevo.kuaikan.util2;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;

/** Parses json with Gson. */
public final class JsonUtil {
	
	/** 解析json, 失败时返回null */
	public static JsonElement parseJson(InputStream is) {
        JsonElement json=null;
        InputStreamReader inr= null;
		try {
			// Uses the platform default charset.
			inr = new InputStreamReader(is);
			JsonParser jsonParser= new JsonParser();
			json= jsonParser.parse(inr);
		} catch (JsonIOException e){
		} catch (Exception e) {
		}catch(Error err){
			
		} finally {
			if (inr != null) {
				try {
					inr.close();
				} catch (Exception e) {
				}
			}
		}
        return json;
    }
}
