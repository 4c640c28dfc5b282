/*
 * Contract that turns a response body, given as text or as a stream, into a BaseResponse.
 */
package com.common.async_http;

import java.io.InputStream;

public abstract class AbstractParser {
	protected abstract BaseResponse parser(String jsonString);

	protected abstract AbstractParser createParser();
	
	public abstract BaseResponse parse(InputStream inputs);

}
