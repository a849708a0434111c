// Stands in for the Cognito identity service that hands the app its storage credentials.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** GetId and GetCredentialsForIdentity of the AWS JSON 1.1 protocol, with fresh random values. */
public class Identity {

    private static final SecureRandom random = new SecureRandom();

    public static void register(HttpServer server) {
        server.createContext("/cognito", Identity::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        if (target.endsWith(".GetId")) {
            // Cognito rejects an identity pool it does not know, but this stub accepts any pool id
            // and takes the region from the text before its colon.
            String pool = field(body, "IdentityPoolId");
            String region = pool.substring(0, pool.indexOf(':'));
            answer = "{\"IdentityId\":\"" + region + ":" + UUID.randomUUID() + "\"}";
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            // Cognito checks that the IdentityId was issued and validates any Logins; this stub
            // echoes the id unchecked and returns random keys that AWS itself would reject.
            long expiration = System.currentTimeMillis() / 1000 + 3600;
            answer = "{\"IdentityId\":\"" + field(body, "IdentityId") + "\",\"Credentials\":{"
                    + "\"AccessKeyId\":\"ASIA" + hex(8).toUpperCase() + "\","
                    + "\"SecretKey\":\"" + hex(20) + "\","
                    + "\"SessionToken\":\"" + hex(64) + "\","
                    + "\"Expiration\":" + expiration + "}}";
        } else {
            status = 400;
            answer = "{\"__type\":\"InvalidActionException\",\"message\":\"Unknown action " + target + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
