// Stand-in for the download and image hosts (download.example, downloads.example, assets.example, cdn.example): serves
// the files under the folder in system property "standin.files" (default stubs/files), e.g. /apk/lottery.apk or
// /scratch/1.jpg; 404 when absent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileServer implements HttpHandler {
    final File root = new File(System.getProperty("standin.files", "stubs/files")).getAbsoluteFile();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            StandIns.send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        StandIns.send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }
}
