/*
 * Maps a namespace prefix (rsb, api, arc or any other) to a configured name. getPrefix takes the
 * prefix from a qualified string and defaults to rsb; resolveSource and resolveName pick the name
 * for that prefix; matches tests a bare name against the default name and its extra aliases. The
 * static helpers test for, attach and register the three known prefixes.
 */
package MelroLor;

public class ExtensionSpec {
    private String defaultName = null;
    private String rsbName = null;
    private String apiName = null;
    private String arcName = null;
    private String[] extraPrefixes = null;

    public ExtensionSpec(String defaultName, String rsbName, String apiName, String arcName, String... extraPrefixes) {
        this.defaultName = defaultName;
        this.rsbName = rsbName;
        this.apiName = apiName;
        this.arcName = arcName;
        this.extraPrefixes = extraPrefixes;
    }

    /**
     * A null node, or one without a prefix, resolves as rsb, and an unknown prefix yields
     * prefix:defaultName. If the chosen configured name is empty, the result falls back to the
     * prefix joined with the node's local name: prefix api with apiName null and local name Cube
     * gives api:Cube.
     */
    public String resolveSource(ElementNode node) {
        String prefix = "rsb";
        if (node != null && !StringUtils.isEmpty(node.getPrefix())) {
            prefix = node.getPrefix();
        }

        String result;
        if ("rsb".equals(prefix)) {
            result = this.rsbName;
        } else if ("api".equals(prefix)) {
            result = apiName;
        } else if ("arc".equals(prefix)) {
            result = arcName;
        } else {
            result = prefix + ":" + defaultName;
        }

        if (StringUtils.isEmpty(result)) {
            result = prefix + ":" + (node == null ? defaultName : node.getLocalName());
        }
        return result;
    }

    /**
     * Unlike resolveSource there is no fallback, so a known prefix whose configured name is unset
     * returns that null or empty value.
     */
    public String resolveName(String s) {
        String prefix = getPrefix(s);
        String result;
        if ("rsb".equals(prefix)) {
            result = this.rsbName;
        } else if ("api".equals(prefix)) {
            result = apiName;
        } else if ("arc".equals(prefix)) {
            result = arcName;
        } else {
            result = prefix + ":" + defaultName;
        }
        return result;
    }

    /**
     * Compares case-insensitively against defaultName first and then against each extraPrefixes
     * entry; a null array only skips the alias check.
     */
    public boolean matches(String s) {
        if (s == null) {
            return false;
        }
        if (StringUtils.equalsIgnoreCase(s, defaultName)) {
            return true;
        }
        if (extraPrefixes != null) {
            for (int i = 0; i < extraPrefixes.length; i++) {
                if (StringUtils.equalsIgnoreCase(s, extraPrefixes[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPrefix(String s) {
        String prefix = "rsb";
        if (!StringUtils.isEmpty(s)) {
            // When character code 58 is absent or sits at index 0, the rsb default stands, so only
            // a non-empty text before it becomes the prefix.
            int indexOf = s.indexOf(58);
            if (indexOf > 0) {
                prefix = s.substring(0, indexOf);
            }
        }
        return prefix;
    }

    public static boolean hasKnownPrefix(String s) {
        // The test is case-sensitive and needs the separator too, so a bare "rsb" returns false.
        return s != null && (s.startsWith("rsb:") || s.startsWith("api:") || s.startsWith("arc:"));
    }

    public static String withPrefix(String s, String name) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        return getPrefix(s) + ":" + name;
    }

    public static void registerPrefixes(PrefixRegistry registry) {
        if (registry == null) {
            return;
        }
        registry.addPrefix("rsb:");
        registry.addPrefix("api:");
        registry.addPrefix("arc:");
    }
}
