package com.wellara.response;

import java.util.List;

/**
 * The list held as JSON text in a model's string field: {"stringList":["a","b"]}.
 */
public class StringListResponse {
	private List<String> stringList;

	public List<String> getStringList() {
		return stringList;
	}
}
