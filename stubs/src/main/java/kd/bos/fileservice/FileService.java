package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the host platform's file service (kd.bos API): writes each file under a folder of
 * the system temp directory and answers the full path it was written to.
 */
public class FileService {
    private final Path root = Paths.get(System.getProperty("java.io.tmpdir"), "kd-fileservice");

    public String upload(FileItem item) {
        Path target = root.resolve(item.getPath().replaceFirst("^/+", ""));
        try (InputStream in = item.getInputStream()) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target.toString();
    }
}
