// Stand-in for the host platform: a file service keeping files in memory; each change goes to Journal "file".
package kd.bos.fileservice.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.host.Journal;
import kd.bos.host.Seed;

/**
 * Files are kept by path (leading slashes dropped). Files given in the seed section "files"
 * ({"path": "base64 content"}) are there from the start; loading another seed starts afresh.
 */
public class MemoryFileService implements FileService {

    private final String kind;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile Object seededFrom;

    public MemoryFileService(String kind) {
        this.kind = kind;
    }

    @Override
    public String upload(FileItem item) {
        String path = item.getPath();
        if (path == null || path.trim().isEmpty()) {
            path = item.getFileName();
        }
        if (path == null || path.trim().isEmpty()) {
            throw new IllegalArgumentException("file path is empty");
        }
        byte[] content = read(item.getInputStream());
        seed();
        files.put(key(path), content);
        journal("upload", path, content.length);
        return path;
    }

    @Override
    public InputStream getInputStream(String path) {
        seed();
        byte[] content = path == null ? null : files.get(key(path));
        if (content == null) {
            throw new IllegalStateException("file not found: " + path);
        }
        return new ByteArrayInputStream(content);
    }

    @Override
    public void delete(String path) {
        if (path == null) {
            return;
        }
        seed();
        byte[] removed = files.remove(key(path));
        journal("delete", path, removed == null ? -1 : removed.length);
    }

    private void journal(String op, String path, int size) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("service", kind);
        entry.put("op", op);
        entry.put("path", path);
        entry.put("size", size);
        Journal.add("file", entry);
    }

    /**
     * A newly loaded seed starts the files afresh from its section "files".
     */
    private void seed() {
        Object current = Seed.all();
        if (seededFrom == current) {
            return;
        }
        synchronized (this) {
            if (seededFrom == current) {
                return;
            }
            files.clear();
            JSONObject section = Seed.section("files");
            for (String path : section.keySet()) {
                files.put(key(path), Base64.getMimeDecoder().decode(section.getString(path)));
            }
            seededFrom = current;
        }
    }

    private static String key(String path) {
        String key = path.trim().replace('\\', '/');
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return key;
    }

    private static byte[] read(InputStream in) {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
