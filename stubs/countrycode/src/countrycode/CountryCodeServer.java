package countrycode;

import com.belnelor.pluginfree.util.EncryptUtil;
import com.belnelor.pluginfree.util.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the country-code server that country.code.url names (an outside service). It
 * listens on loopback, reads ip=(KEY_NPF-encrypted text), answers "OK" to the health probe and
 * the country code of an address from the range table beside it (ranges.txt), each encrypted
 * the same way; an address in no range gets an empty answer.
 *
 * Run: java -cp (test classpath) countrycode.CountryCodeServer [port]
 */
public class CountryCodeServer implements HttpHandler {

	private final List<long[]> ranges = new ArrayList<long[]>();

	private final List<String> codes = new ArrayList<String>();

	private HttpServer server;

	public CountryCodeServer() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("ranges.txt"), StandardCharsets.US_ASCII));
		for (String line; (line = reader.readLine()) != null;) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && !line.startsWith("#")) {
				ranges.add(new long[] { StringUtil.ip2long(fields[0]), StringUtil.ip2long(fields[1]) });
				codes.add(fields[2]);
			}
		}
		reader.close();
	}

	/**
	 * @return the URL to set as country.code.url
	 */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/country";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String answer = "";
		try {
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String ip = URLDecoder.decode(body.substring(body.indexOf("ip=") + 3), "UTF-8");
			String plain = EncryptUtil.decrypt(EncryptUtil.KEY_TYPE.KEY_NPF, ip, true);
			String code = "health".equals(plain) ? "OK" : lookup(Long.parseLong(plain));
			answer = code == null ? "" : EncryptUtil.encrypt(EncryptUtil.KEY_TYPE.KEY_NPF, code, false, true);
		} catch (Exception e) {
			answer = "";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String lookup(long ip) {
		for (int i = 0; i < ranges.size(); i++) {
			if (ranges.get(i)[0] <= ip && ip <= ranges.get(i)[1]) {
				return codes.get(i);
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		String url = new CountryCodeServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("Country-code stand-in listening: country.code.url=" + url);
	}
}
