// A stand-in for the autoDeploy deployment server: it keeps apps in memory and deploys nothing.
// Start: java stubs/AutoDeployServer.java <port> <ak/sk properties file>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AutoDeployServer {
	static final String OK = "{\"code\":0}";
	static Properties aksk = new Properties();
	// namespace/appName -> 应用的json和副本数
	static Map<String, String> apps = new HashMap<>();
	static Map<String, String> replicas = new HashMap<>();

	public static void main(String[] args) throws Exception {
		try (InputStream in = new FileInputStream(args[1])) {
			aksk.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/apps/", AutoDeployServer::handle);
		server.start();
		System.out.println("autoDeploy stand-in on http://127.0.0.1:" + args[0]);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		int status = 200;
		String reply = "";
		if (sign(path).equals(ex.getRequestHeaders().getFirst("X-AutoDeploy-Authorization"))) {
			reply = apply(method, path.substring("/apps/".length()).split("/"), body);
		} else {
			status = 401;
		}
		System.out.println(method + " " + path + " " + body.trim() + " -> " + status + " " + reply + " replicas " + replicas);
		byte[] out = reply.getBytes(UTF_8);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// <ak>:<请求路径的HMAC-SHA1签名,以sk为密钥,Base64>
	static String sign(String path) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(aksk.getProperty("sk").getBytes(UTF_8), "HmacSHA1"));
			return aksk.getProperty("ak") + ":" + Base64.getEncoder().encodeToString(mac.doFinal(path.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String apply(String method, String[] path, String body) {
		if (method.equals("POST")) {
			String key = field(body, "namespace") + "/" + field(body, "appName");
			if (apps.containsKey(key)) {
				return fail("app " + key + " already exists");
			}
			apps.put(key, body);
			return OK;
		}
		String key = path[0] + "/" + (path.length > 1 ? path[1] : "");
		if (!apps.containsKey(key)) {
			return fail("app " + key + " not found");
		}
		if (method.equals("DELETE")) {
			apps.remove(key);
			replicas.remove(key);
		} else if (path.length == 4 && path[2].equals("replicas")) {
			replicas.put(key, path[3]);
		} else if (method.equals("PUT")) {
			apps.put(key, body);
		} else {
			return fail("unsupported request");
		}
		return OK;
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String fail(String message) {
		return "{\"code\":1,\"message\":\"" + message + "\"}";
	}
}
