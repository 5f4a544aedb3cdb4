// Stand-in for the host platform: gives the file services.
package kd.bos.fileservice;

import kd.bos.fileservice.impl.MemoryFileService;

public final class FileServiceFactory {

    private static final FileService IMAGE = new MemoryFileService("image");

    private FileServiceFactory() {
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
