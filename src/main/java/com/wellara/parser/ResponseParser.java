/*
 * Turns a raw reply stream into a BaseResponse. The bytes are read whole and decoded as UTF-8,
 * then the text is split into status, message and data; subclasses turn the data text into a
 * model.
 */
package com.wellara.parser;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.async_http.BaseResponse;
import com.common.util.FileManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the envelope {"status":…,"msg":…,"data":…} and hands data, as JSON text, to parseBody.
 * It never returns null: a reply it can't read is a failure with status 5001.
 */
public abstract class ResponseParser extends AbstractParser {

	/**
	 * Receives null when data is missing or JSON null; a string primitive arrives as its raw text,
	 * and an object or array arrives as JSON text.
	 */
	protected abstract Object parseBody(String body);

	/**
	 * Used for null input or text starting with AbstractRequester.preLocal; these skip the
	 * envelope and always count as success.
	 */
	protected abstract Object parseFakeBody(String body);

	@Override
	public BaseResponse parse(InputStream inputs) {
		byte[] bytes = FileManager.getBytes(inputs);
		// A stream that could not be read becomes status 5000 before any parsing.
		if (bytes == null) {
			BaseResponse response = new BaseResponse();
			response.setStatus(5000);
			response.setMsg("网络错误");
			return response;
		}
		return parser(new String(bytes, StandardCharsets.UTF_8));
	}

	@Override
	protected BaseResponse parser(String jsonString) {
		BaseResponse response = new BaseResponse();
		try {
			if (jsonString == null || jsonString.startsWith(AbstractRequester.preLocal)) {
				response.setStatus(0);
				response.setData(parseFakeBody(jsonString));
				return response;
			}
			JsonObject envelope = JsonParser.parseString(jsonString).getAsJsonObject();
			// A missing "status" throws inside the try and ends as status 5001.
			response.setStatus(envelope.get("status").getAsInt());
			JsonElement msg = envelope.get("msg");
			response.setMsg(msg == null || msg.isJsonNull() ? null : msg.getAsString());
			JsonElement data = envelope.get("data");
			String body = null;
			if (data != null && !data.isJsonNull()) {
				// For example, "data":"abc" gives abc, and "data":{"a":1} gives {"a":1}.
				body = data.isJsonPrimitive() ? data.getAsString() : data.toString();
			}
			response.setData(parseBody(body));
		} catch (RuntimeException e) {
			// A fresh object, so a status or message already set from the envelope is dropped;
			// exceptions from parseBody land here too.
			response = new BaseResponse();
			response.setStatus(5001);
			response.setMsg("数据解析错误");
		}
		return response;
	}
}
