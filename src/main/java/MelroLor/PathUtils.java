package MelroLor;

import java.nio.file.Paths;

/* File path helpers. */
class PathUtils {
	/* Both name the same path once made absolute and normalized ("a/./b" = "a/b"). */
	public static boolean equalPaths(String a, String b) {
		return Paths.get(a).toAbsolutePath().normalize().equals(Paths.get(b).toAbsolutePath().normalize());
	}
}
