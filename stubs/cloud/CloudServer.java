/*
 * Stand-in for the WorldVibe cloud server, which cannot be had here. It is not the real server:
 * a small HTTP server on 127.0.0.1 that keeps, in memory, the accounts, one login session per
 * client (a cookie), the shared programs with their ratings, and the uploaded vibrator
 * configurations, and answers in the line format the app's tasks in utils/ parse
 * (ID=, NAME=, COMMENT=, LENGTH=, RANKING=, BLOB=, RT=, NR=).
 * Start it alone with: java stubs/cloud/CloudServer.java [port]   (default 18089)
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudServer {

	public static final int PORT = 18089;

	public static class Account {
		public int id;
		public String name, email, password;
		public final List<Map<String, String>> configurations = new ArrayList<Map<String, String>>();
	}

	public static class Program {
		public int id;
		public String name, comment, date, blob;
		public int length;
		public float sharedRating;
		public final List<Float> ratings = new ArrayList<Float>();

		public float rating() {
			if (ratings.isEmpty())
				return sharedRating;
			float sum = 0;
			for (float r : ratings)
				sum += r;
			return sum / ratings.size();
		}
	}

	public final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	public final List<Program> programs = new ArrayList<Program>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private HttpServer server;

	public synchronized Account register(String name, String email, String password) {
		Account account = new Account();
		account.id = accounts.size() + 1;
		account.name = name;
		account.email = email;
		account.password = password;
		accounts.put(account.id, account);
		return account;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/register", handler(false, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				if (!form.get("desired_password").equals(form.get("desired_password1")))
					return null;
				for (Account taken : accounts.values())
					if (taken.email.equals(form.get("desired_username")))
						return null;
				return "ID=" + register(form.get("desired_name"), form.get("desired_username"), form.get("desired_password")).id;
			}
		}));
		server.createContext("/login", handler(false, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				Account account = accounts.get(parseId(form.get("user")));
				if (account == null || !account.password.equals(form.get("password")))
					return null;
				String session = UUID.randomUUID().toString();
				sessions.put(session, account);
				ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
				return "OK";
			}
		}));
		server.createContext("/share", handler(true, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				Program prg = new Program();
				prg.id = programs.size() + 1;
				prg.name = form.get("name");
				prg.comment = form.get("comment");
				prg.length = Integer.parseInt(form.get("length"));
				prg.date = form.get("date");
				prg.sharedRating = Float.parseFloat(form.get("rating"));
				prg.blob = form.get("data");
				programs.add(prg);
				return "ID=" + prg.id;
			}
		}));
		server.createContext("/list", handler(true, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				List<Program> list = new ArrayList<Program>(programs);
				String order = form.get("order");
				if ("popular".equals(order))
					list.sort(new Comparator<Program>() {
						public int compare(Program a, Program b) {
							return Float.compare(b.rating(), a.rating());
						}
					});
				else if ("alphabetic".equals(order))
					list.sort(new Comparator<Program>() {
						public int compare(Program a, Program b) {
							return a.name.compareToIgnoreCase(b.name);
						}
					});
				else
					list.sort(new Comparator<Program>() {
						public int compare(Program a, Program b) {
							return b.id - a.id;
						}
					});
				StringBuilder out = new StringBuilder();
				for (Program prg : list)
					out.append(describe(prg));
				return out.toString();
			}
		}));
		server.createContext("/program", handler(true, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				Program prg = find(form.get("id"));
				return prg == null ? "" : describe(prg) + "BLOB=" + prg.blob;
			}
		}));
		server.createContext("/rate", handler(true, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				Program prg = find(form.get("id"));
				if (prg == null)
					return "";
				prg.ratings.add(Float.parseFloat(form.get("rating")));
				return "RT=" + prg.rating();
			}
		}));
		server.createContext("/config", handler(true, new Action() {
			public String run(Account self, Map<String, String> form, HttpExchange ex) {
				self.configurations.add(form);
				return "NR=" + self.configurations.size();
			}
		}));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private interface Action {
		/** The answer's body, or null to refuse the request. */
		String run(Account self, Map<String, String> form, HttpExchange ex);
	}

	private HttpHandler handler(final boolean loginNeeded, final Action action) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body;
				synchronized (CloudServer.this) {
					Account self = sessions.get(session(ex));
					body = loginNeeded && self == null ? null : action.run(self, form(ex), ex);
				}
				byte[] out = (body == null ? "ERROR=refused\n" : body + "\n").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(body == null ? 403 : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		};
	}

	private static String session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String header : cookies)
				for (String cookie : header.split(";"))
					if (cookie.trim().startsWith("SESSION="))
						return cookie.trim().substring("SESSION=".length());
		return null;
	}

	/** The form in the charset its content type names; ISO-8859-1, HTTP's default, where it names none. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.toLowerCase().indexOf("charset=");
		String charset = at < 0 ? "ISO-8859-1" : type.substring(at + 8).split(";")[0].trim();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buffer);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buffer.toString(charset).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return form;
	}

	private static int parseId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private Program find(String id) {
		for (Program prg : programs)
			if (prg.id == parseId(id))
				return prg;
		return null;
	}

	private static String describe(Program prg) {
		return "ID=" + prg.id + "\nNAME=" + prg.name + "\nCOMMENT=" + prg.comment + "\nLENGTH=" + prg.length
				+ "\nRANKING=" + prg.rating() + "\n";
	}

	public static void main(String[] args) throws IOException {
		new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("WorldVibe cloud stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
	}
}
