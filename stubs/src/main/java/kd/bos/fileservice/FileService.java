// Stand-in for the host platform: a file service (store, read back, delete by path).
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    /**
     * Stores the item's content under its path and returns that path.
     */
    String upload(FileItem item);

    /**
     * Opens the content stored under the path.
     */
    InputStream getInputStream(String path);

    void delete(String path);
}
