/*
 * Describes a resource by name, title, directory and original path, builds its full path and tests
 * whether a string refers to it.
 */
package MelroLor;

class ResourcePath
{
    public String name;
    public String title;
    public String directory;
    public String originalPath;

    // Init
    public ResourcePath()
    {
        name = "";
        title = "";
        directory = "";
        originalPath = "";
    }

    public ResourcePath(String name)
    {
        this.name = name;
        title = "";
        directory = "";
        originalPath = name;
    }

    public ResourcePath(String title, String name, String directory, String originalPath)
    {
        this.name = name;
        this.title = title;
        this.directory = directory;
        this.originalPath = originalPath;
    }

    public String fullPath()
    {
        String fullPath = name;
        // A slash is added only when a non-empty directory lacks one, so "docs" or "docs/" with
        // name "a.txt" both give "docs/a.txt".
        if (directory.length() > 0 && directory.endsWith("/") == false)
        {
            fullPath = "/" + fullPath;
        }
        return directory + fullPath;
    }

    public boolean matchesName(String originalPath)
    {
        // Case-insensitive match against the original path, the bare name or the built full path.
        return this.originalPath.equalsIgnoreCase(originalPath) || name.equalsIgnoreCase(originalPath) || originalPath.equalsIgnoreCase(fullPath());
    }
}
