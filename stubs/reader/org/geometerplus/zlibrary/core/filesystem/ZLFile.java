/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.zlibrary.core.filesystem;

/** A file of the reader, made from a file:// URL. */
public class ZLFile {

    private final String path;

    private ZLFile(String path) {
        this.path = path;
    }

    /** null for a URL that is not a file:// one. */
    public static ZLFile createFileByUrl(String url) {
        return url.startsWith("file://") ? new ZLFile(url.substring("file://".length())) : null;
    }
}
