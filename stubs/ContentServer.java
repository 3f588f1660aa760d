/*
 * Stand-in for the app's content service, which can't be had here. The app reaches it through
 * the JVM's proxy setting, so every URL in the app stays as it is.
 *
 *   java stubs/ContentServer.java PORT [stubs/catalogue.txt]
 *
 * It answers each /xml/sdk/<Name>.php call from the catalogue, serves the catalogue's pages at
 * /page/<id>.html and plain one-colour PNGs at /img/<name>.png (a movie ad's three /video/ URLs
 * are named, not served: Robolectric's VideoView fetches nothing), keeps what each client (by its
 * PhoneNumber) posts (agreement, client info, chosen sub-categories, inquiries) and uses it in
 * later answers. The ad server's SetADClickInfo and ServiceInfoClick only record the click and
 * acknowledge it. Every request is printed as one line: METHOD path body.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContentServer {

	static final String HOST = "http://img.contentservice.example";

	static List<String[]> categories = new ArrayList<>(), subs = new ArrayList<>(),
			contents = new ArrayList<>(), pushes = new ArrayList<>();

	/* what clients posted, by phone number */
	static Map<String, String> agreement = new ConcurrentHashMap<>(), clientInfo = new ConcurrentHashMap<>();
	static Map<String, List<String>> chosen = new ConcurrentHashMap<>(), inquiries = new ConcurrentHashMap<>();
	static List<String> clicks = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.txt"))) {
			String[] f = line.split("\\|");
			if (line.startsWith("category|")) categories.add(f);
			else if (line.startsWith("sub|")) subs.add(f);
			else if (line.startsWith("content|")) contents.add(f);
			else if (line.startsWith("push|")) pushes.add(f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ContentServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ContentServer listening on " + args[0]);
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(ex.getRequestMethod() + " " + path + " " + body);
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/page/")) {
				send(ex, 200, "text/html; charset=UTF-8", page(path.substring(6).replace(".html", "")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/xml/sdk/")) {
				String answer = answer(path.substring(9).replace(".php", ""), body);
				if (answer == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { send(ex, 500, "text/plain", new byte[0]); } catch (Exception ignored) { }
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) ex.getResponseBody().write(data);
		ex.close();
	}

	static String answer(String name, String body) {
		String client = field(body, "PhoneNumber");
		switch (name) {
		case "ItemQuery":
			return "{\"BaseTime\":9,\"itemQuery\":7,\"clientCycle\":1,\"configCycle\":1,\"categoryCycle\":1,\"pushCycle\":30}";
		case "ConfigQuery":
			return "{\"TimeOut\":\"Y\",\"TimeOutSecs\":30,\"FadeOut\":\"N\",\"FadeOutSecs\":5,\"PushDefaultSound\":\"Y\","
					+ "\"PushDefaultVibration\":\"N\",\"PushDefaultLED\":0,\"PushExpFrom\":2300,\"PushExpTo\":700,"
					+ "\"RewardPointDisplay\":\"Y\",\"VideoADExhauTime\":10,\"VideoRewardTime\":15,\"OnlyWifiReceive\":\"N\"}";
		case "SetClientInfo":
			clientInfo.put(client, body);
			return ok();
		case "SetAppInstall":
			agreement.put(client, field(body, "SDKAgree"));
			return ok();
		case "SetCategoryList":
			chosen.put(client, list(body, "SubCategoryList"));
			return ok();
		case "SetClientInquireInfo":
			List<String> sent = inquiries.computeIfAbsent(client, c -> new ArrayList<>());
			sent.add(body);
			return "{\"Result\":\"0000\",\"InquireNo\":" + sent.size() + "}";
		case "SetADClickInfo":
		case "ServiceInfoClick":
			synchronized (clicks) { clicks.add(body); }
			return ok();
		case "CategoryQuery":
			return categoryList();
		case "GetContentsList":
			return contentsList(client, field(body, "SubCategoryID"));
		case "GetContentsViewList":
			return contentsViewList(field(body, "SubCategoryID"));
		case "PushQuery":
			return pushList(client);
		default:
			return null;
		}
	}

	static String ok() {
		return "{\"Result\":\"0000\"}";
	}

	/* the sub-categories a client chose; all of them until it posts a choice */
	static boolean isChosen(String client, String sub) {
		List<String> list = chosen.get(client);
		return list == null || list.contains(sub);
	}

	static String categoryId(String sub) {
		for (String[] s : subs) if (s[2].equals(sub)) return s[1];
		return "";
	}

	static String categoryList() {
		StringBuilder sb = new StringBuilder("{\"CategoryList\":[");
		for (String[] c : categories) {
			if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
			sb.append("{\"CategoryID\":\"").append(c[1]).append("\",\"CategoryName\":").append(quote(c[2])).append(",\"SubCategoryList\":[");
			String sep = "";
			for (String[] s : subs) {
				if (!s[1].equals(c[1])) continue;
				sb.append(sep).append("{\"SubCategoryID\":\"").append(s[2]).append("\",\"SubCategoryName\":").append(quote(s[3])).append('}');
				sep = ",";
			}
			sb.append("]}");
		}
		return sb.append("]}").toString();
	}

	static String contentsList(String client, String askedSub) {
		List<String> items = new ArrayList<>();
		for (String[] c : contents) {
			if (isChosen(client, c[1]) || c[1].equals(askedSub))
				items.add("{\"CategoryID\":\"" + categoryId(c[1]) + "\",\"SubCategoryID\":\"" + c[1] + "\",\"ContentsID\":\"" + c[2]
						+ "\",\"ContentsTitle\":" + quote(c[5]) + ",\"ImageURL\":\"" + HOST + "/img/" + c[2] + ".png\"}");
		}
		return "{\"ContentsList\":[" + String.join(",", items) + "]}";
	}

	/* the fields of a content or push page: its own, its app and its ad (a movie ad opens full screen) */
	static String pageFields(String sub, String id, String ad, String pkg, String title) {
		boolean hasAd = !ad.equals("-"), movie = ad.startsWith("M");
		int reward = hasAd ? Integer.parseInt(ad.substring(1)) : 0;
		String video = HOST + "/video/" + id;
		return "\"SubCategoryID\":\"" + sub + "\",\"ContentsID\":\"" + id + "\",\"ContentsTitle\":" + quote(title)
				+ ",\"ImageURL\":\"" + HOST + "/img/" + id + ".png\",\"ContentsURL\":\"" + HOST + "/page/" + id + ".html\""
				+ ",\"AppPkgName\":\"" + (pkg.equals("-") ? "" : pkg) + "\",\"ADYorN\":\"" + (hasAd ? "Y" : "N") + "\""
				+ ",\"ADID\":\"" + (hasAd ? "AD" + id : "") + "\",\"ADType\":\"" + (hasAd ? "CPVC" : "") + "\""
				+ ",\"ADDisplayType\":\"" + (hasAd ? ad.substring(0, 1) : "") + "\",\"ADFullScreen\":\"" + (movie ? "Y" : "N") + "\""
				+ ",\"ADURL\":\"" + (movie ? video + ".mp4" : hasAd ? HOST + "/img/ad" + id + ".png" : "") + "\""
				+ ",\"ADContentsWidth\":\"" + (hasAd ? 600 : 0) + "\",\"ADContentsHeight\":\"" + (hasAd ? 400 : 0) + "\""
				+ ",\"RewardAmount\":\"[" + reward + "," + reward / 2 + "]\",\"FlashADURL\":\"" + (movie ? video + "_flash.mp4" : "")
				+ "\",\"BigSizeVideoURL\":\"" + (movie ? video + "_big.mp4" : "") + "\""
				+ ",\"LandingPageURL\":\"" + (hasAd ? HOST + "/page/landing" + id + ".html" : "") + "\"";
	}

	static String contentsViewList(String sub) {
		List<String> items = new ArrayList<>();
		for (String[] c : contents) {
			if (c[1].equals(sub)) items.add("{" + pageFields(c[1], c[2], c[3], c[4], c[5]) + "}");
		}
		return "{\"ContentsViewList\":[" + String.join(",", items) + "]}";
	}

	static String pushList(String client) {
		List<String> items = new ArrayList<>();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm");
		long now = System.currentTimeMillis();
		for (String[] p : pushes) {
			if ("N".equals(agreement.get(client)) || !isChosen(client, p[1])) continue;
			int pages = Integer.parseInt(p[4]);
			List<String> guide = new ArrayList<>();
			for (int i = 1; i <= pages; i++) guide.add("\"" + HOST + "/img/guide" + p[2] + "_" + i + ".png\"");
			items.add("{" + pageFields(p[1], p[2], p[3], "-", p[5])
					+ ",\"PushExpFrDate\":\"" + fmt.format(new Date(now - 3600000L)) + "\",\"PushExpToDate\":\"" + fmt.format(new Date(now + 86400000L)) + "\""
					+ ",\"InfoProvider\":\"EvviZa\",\"BriefAppInfo\":\"\",\"AppIconURL\":\"" + HOST + "/img/icon" + p[2] + ".png\""
					+ ",\"ServiceInfoFlag\":\"" + (pages > 0 ? "Y" : "N") + "\",\"ServiceInfoType\":\"" + (pages > 0 ? "I" : "") + "\""
					+ ",\"ServiceInfoID\":\"" + (pages > 0 ? "7" + p[2] : "") + "\",\"ServiceInfoPageList\":[" + String.join(",", guide) + "]}");
		}
		return "{\"PushList\":[" + String.join(",", items) + "]}";
	}

	static String page(String id) {
		String title = id;
		String pkg = "";
		for (String[] c : contents) {
			if (c[2].equals(id)) { title = c[5]; pkg = c[4].equals("-") ? "" : c[4]; }
		}
		for (String[] p : pushes) if (p[2].equals(id)) title = p[5];
		return "<html><head><meta charset='UTF-8'></head><body><h1>" + title + "</h1><p>" + title + "</p>"
				+ (pkg.isEmpty() ? "" : "<a href=\"javascript:Android.sdkLink('" + pkg + "')\">" + pkg + "</a>") + "</body></html>";
	}

	/* a plain PNG in one colour taken from its name */
	static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor(Math.floorMod(path.hashCode() * 0x9E3779B1, 360) / 360f, 0.5f, 0.8f);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}\\]]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	static List<String> list(String json, String key) {
		List<String> ids = new ArrayList<>();
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
		if (m.find()) for (String s : m.group(1).split(",")) if (!s.isBlank()) ids.add(s.replace("\"", "").trim());
		return ids;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
