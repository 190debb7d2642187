package MelroLor;

import java.nio.charset.StandardCharsets;

public class Utf8 {
	public static byte[] encode(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
