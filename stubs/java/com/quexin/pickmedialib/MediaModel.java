// Small stand-in for the media picker library's MediaModel, written for this project.
package com.quexin.pickmedialib;

import java.io.File;
import java.io.Serializable;

/** One picked file, known by its local path. */
public class MediaModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;

    public MediaModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The file name, without folders. */
    public String getName() {
        return new File(path).getName();
    }

    /** The file size in bytes (0 when the file is missing). */
    public long getSize() {
        return new File(path).length();
    }

    @Override
    public String toString() {
        return path;
    }
}
