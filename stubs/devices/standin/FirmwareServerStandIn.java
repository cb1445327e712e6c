// Stands in for the firmware update server that FirmwareDownloader asks: HTTP on 127.0.0.1.
// GET /<brand>/<id> gives stubs/data/firmware/<brand>/<id>/product.json with each version's url made
// absolute; GET /<brand>/<id>/<folder>.zip gives that version folder's files zipped. 404 otherwise.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FirmwareServerStandIn {

    private static final Pattern URL_FIELD = Pattern.compile("(\"url\"\\s*:\\s*\")([^\"]*)\"");

    /**
     * The relative path resolves against the process's working directory, so only firmware data
     * found under that directory is served.
     */
    private final File dataDir = new File("stubs/data/firmware");
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port (0: any free port). */
    public FirmwareServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        if (path.length == 2) {
            File product = new File(dataDir, path[0] + "/" + path[1] + "/product.json");
            if (product.isFile()) {
                body = withAbsoluteUrls(new String(Files.readAllBytes(product.toPath()), StandardCharsets.UTF_8),
                        URI.create(getBaseUrl() + "/" + path[0] + "/" + path[1] + "/")).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.length == 3 && path[2].endsWith(".zip")) {
            File folder = new File(dataDir, path[0] + "/" + path[1] + "/" + path[2].substring(0, path[2].length() - 4));
            if (folder.isDirectory()) {
                body = zip(folder);
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String withAbsoluteUrls(String json, URI productUri) {
        Matcher m = URL_FIELD.matcher(json);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + productUri.resolve(m.group(2)) + "\""));
        }
        return m.appendTail(sb).toString();
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : folder.listFiles(File::isFile)) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the server on its own: args[0] is the port (default 8080). */
    public static void main(String[] args) throws IOException {
        FirmwareServerStandIn server = new FirmwareServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Firmware server stand-in at " + server.getBaseUrl());
    }
}
