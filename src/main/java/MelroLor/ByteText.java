package MelroLor;

import java.nio.charset.StandardCharsets;

/*
 * Text of bytes written by script tags, which write UTF-8 like the RSS output.
 */
public class ByteText {
	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
