// Stands in for the S3 image storage: path-style /s3/<bucket>/<key>, objects kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** PUT and GET of stored images. */
public class Storage {

    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/s3/", Storage::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/s3/".length());
        String method = ex.getRequestMethod();
        try (ex) {
            if (method.equals("PUT")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                // Chunk signatures are skipped and never verified in this stub, unlike S3, which
                // rejects an upload whose chunk signature does not match.
                if (String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) {
                    body = dechunk(body);
                }
                objects.put(key, body);
                ex.getResponseHeaders().set("ETag", etag(body));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            byte[] data = objects.get(key);
            if (data == null || !method.equals("GET")) {
                ex.sendResponseHeaders(data == null ? 404 : 405, -1);
                return;
            }
            // Every object is served as image/jpeg in this stub, whereas S3 returns the
            // Content-Type that was stored with the PUT.
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
        }
    }

    /** Joins the data of "hex-size;chunk-signature=...\r\n<data>\r\n" chunks up to the 0-size one. */
    private static byte[] dechunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (body[eol] != '\r') {
                eol++;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            return "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
