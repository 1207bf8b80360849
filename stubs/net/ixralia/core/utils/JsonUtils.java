// Stand-in for the core module's JSON helper, handing on to Jackson.
package net.ixralia.core.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class JsonUtils {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T read(String json, Class<T> type) {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
