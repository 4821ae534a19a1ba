/*
 * Answers HTTP requests for several hosts by looking up a route keyed by host plus path. On /ajax,
 * the key also includes the m= parameter, or n= when m is absent. Before dispatch, handle gathers
 * the query and any POST form parameters into a Request; an unknown route gets a 404, a runtime
 * error gets a 500, and the exchange is closed in all cases. List methods cut BookData results
 * into pages, where start counts pages from 1 and count is the page size. Most one-book methods
 * answer ret 1 for an unknown id. Uploaded shelves live only in an in-memory map, locked on
 * itself, and they feed guess_you_like. JSON built here goes out as ASCII with non-ASCII
 * characters escaped, and chapter text is pair-swapped by scramble.
 */
package com.gardevo.stubs.server;

import com.gardevo.stubs.server.BookData.Book;
import com.gardevo.stubs.server.BookData.Chapter;
import com.gardevo.stubs.server.BookData.Site;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the content servers the app asks (see ContentServer for the route table): answers
 * each host, path and m= method in the shape the app's parsers read, computed from the request and
 * BookData; the blacklist, ad command and promo config are the data files themselves.
 */
final class ContentHandler implements HttpHandler {

	static final String BOOKSHELF = "bookshelf.html5.qq.com";
	static final String SOSO = "book.soso.com";
	static final String OFFLINE = "offline.html5.qq.com";
	static final String API = "203.0.113.1";
	static final String SHELF_AD = "m.bookapp.example";
	static final String APP = "m.app.example";
	static final String PROMO = "3g.if.qidian.com";

	interface Route {
		void answer(Request request) throws IOException;
	}

	/** One request: where it went and its parameters (query, then form or JSON body). */
	static final class Request {
		final HttpExchange exchange;
		final String scheme;
		final String host;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(HttpExchange exchange, String scheme, String host, String path) {
			this.exchange = exchange;
			this.scheme = scheme;
			this.host = host;
			this.path = path;
		}

		String param(String name) {
			return params.get(name);
		}

		int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final BookData data;
	private final File dataDir;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** Uploaded shelves: device_id → the "bookshelf" array it sent. */
	private final Map<String, JsonArray> shelves = new HashMap<String, JsonArray>();

	ContentHandler(BookData data, File dataDir) {
		this.data = data;
		this.dataDir = dataDir;

		route(BOOKSHELF, "/ajax?m=list_book", this::listBook);
		route(BOOKSHELF, "/ajax?m=list_hotword", this::listHotword);
		route(BOOKSHELF, "/ajax?m=show_bookcatalog", this::bookDetail);
		route(BOOKSHELF, "/ajax?m=show_bookdetail", this::chapterText);
		route(BOOKSHELF, "/ajax?m=list_charpter", this::chapterList);
		route(BOOKSHELF, "/ajax?m=list_detail_source", this::sources);
		route(SOSO, "/ajax?m=list_charpter", this::chapterList);
		route(SOSO, "/ajax?m=show_bookcatalog", this::bookDetail);
		route(OFFLINE, "/ajax?m=get_offfline", this::offlineDownload);
		route(API, "/ajax?m=get_classify_api", this::categories);
		route(API, "/get_blacklist_api.php", r -> file(r, new File(dataDir, "blacklist.json")));
		route(API, "/ajax?n=update_user_bookshelf", this::uploadShelf);
		route(API, "/ajax?m=list_user_bookshelf", this::downloadShelf);
		route(API, "/ajax?m=list_bangdan", this::rankings);
		route(API, "/ajax?m=list_bangdan_detail", this::rankingBooks);
		route(API, "/ajax?m=get_recommend_book", this::recommend);
		route(API, "/ajax?m=guess_you_like", this::guessYouLike);
		route(SHELF_AD, "/ad/get_kk_ad_command.php", r -> file(r, new File(dataDir, "ad_command.json")));
		route(APP, "/ad/get_kk_ad_command.php", r -> file(r, new File(dataDir, "ad_command.json")));
		route(PROMO, "/cooperate/kuaikan.aspx", r -> file(r, ContentServer.promoFile(dataDir)));
	}

	private void route(String host, String pathAndMethod, Route route) {
		routes.put(host + pathAndMethod, route);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				// origin-form (plain /ajax?...): the Host header names the server
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			Request request = new Request(exchange, exchange instanceof HttpsExchange ? "https" : "http", host, path);
			parseForm(uri.getRawQuery(), request.params);
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				readBody(exchange, request.params);
			}

			Route route = null;
			if (path.equals("/ajax")) {
				String m = request.param("m");
				route = routes.get(host + "/ajax?" + (m != null ? "m=" + m : "n=" + request.param("n")));
			} else if (APP.equals(host) && path.startsWith("/apk/") && path.endsWith(".apk")) {
				String name = URLDecoder.decode(path.substring(5, path.length() - 4), "UTF-8");
				route = r -> send(r.exchange, 200, "application/vnd.android.package-archive", GeneratedFiles.apk(name));
			} else if (APP.equals(host) && path.startsWith("/img/") && path.contains(".png")) {
				String name = URLDecoder.decode(path.substring(5, path.indexOf(".png")), "UTF-8");
				route = r -> send(r.exchange, 200, "image/png", GeneratedFiles.png(name));
			} else {
				route = routes.get(host + path);
			}
			if (route == null) {
				send(exchange, 404, "text/plain; charset=utf-8",
						("no such content: " + host + uri.getRawPath()).getBytes(StandardCharsets.UTF_8));
			} else {
				route.answer(request);
			}
		} catch (IOException e) {
			// the client went away
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	// ---- book lists: {datanum, rows:[book]} as model.parser.BookListParser reads them ----

	/** m=list_book: groupid (3 all, 6 finished, 9 serialising, 101.. a category), resourcename keyword, author, start/count pages. */
	private void listBook(Request r) throws IOException {
		List<Book> books = data.group(r.param("groupid"));
		if (books == null) {
			books = new ArrayList<Book>();
		}
		String keyword = r.param("resourcename");
		if (keyword != null && !keyword.trim().isEmpty()) {
			books.retainAll(data.search(keyword));
		}
		String author = r.param("author");
		if (author != null && !author.trim().isEmpty()) {
			books.removeIf(b -> !b.author.equals(author.trim()));
		}
		bookList(r, books, "1".equals(r.param("hotwords")));
	}

	/** m=list_bangdan_detail&name=: the books of one ranking. */
	private void rankingBooks(Request r) throws IOException {
		List<Book> books = data.ranking(r.param("name"));
		bookList(r, books == null ? new ArrayList<Book>() : books, false);
	}

	/** m=get_recommend_book&resourcename=: same author first, then same category, without the book itself. */
	private void recommend(Request r) throws IOException {
		String name = r.param("resourcename");
		List<Book> seeds = new ArrayList<Book>();
		if (name != null && !name.trim().isEmpty()) {
			Book book = data.byName(name.trim());
			if (book != null) {
				seeds.add(book);
			} else {
				seeds.addAll(data.search(name));
			}
		}
		bookList(r, seeds.isEmpty() ? seeds : data.related(seeds), false);
	}

	/** m=guess_you_like&device_id=: books related to the shelf uploaded for that device, then the most read others. */
	private void guessYouLike(Request r) throws IOException {
		List<Book> shelf = new ArrayList<Book>();
		JsonArray stored;
		synchronized (shelves) {
			stored = shelves.get(String.valueOf(r.param("device_id")));
		}
		if (stored != null) {
			for (JsonElement e : stored) {
				if (e.isJsonObject() && e.getAsJsonObject().has("resourceid")) {
					Book b = data.byId(e.getAsJsonObject().get("resourceid").getAsString());
					if (b != null) {
						shelf.add(b);
					}
				}
			}
		}
		List<Book> books = data.related(shelf);
		for (Book b : data.select(b -> true, BookData.BY_READERS)) {
			if (!shelf.contains(b) && !books.contains(b)) {
				books.add(b);
			}
		}
		bookList(r, books, false);
	}

	private void bookList(Request r, List<Book> books, boolean hotwords) throws IOException {
		JsonArray rows = new JsonArray();
		for (Book b : page(r, books, 10)) {
			JsonObject row = bookJson(b);
			if (hotwords) {
				// the suggestion rows: model.parser.SuggestionParser reads rows[].Words
				row.addProperty("Words", b.name);
			}
			rows.add(row);
		}
		listAnswer(r, books.size(), rows);
	}

	/** {ret: 0, datanum, rows}: the answer of the list methods. */
	private static void listAnswer(Request r, int datanum, JsonArray rows) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("ret", 0);
		answer.addProperty("datanum", datanum);
		answer.add("rows", rows);
		json(r, answer);
	}

	/** start is the page number from 1, count the page size. */
	private static <T> List<T> page(Request r, List<T> items, int defaultCount) {
		int start = Math.max(1, r.intParam("start", 1));
		int count = r.intParam("count", defaultCount);
		if (count <= 0) {
			count = defaultCount;
		}
		long from = (long) (start - 1) * count;
		if (from >= items.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(items.subList((int) from, (int) Math.min(items.size(), from + count)));
	}

	/** m=list_hotword: the book names, most read first; rows[].Words, with the book id. */
	private void listHotword(Request r) throws IOException {
		List<Book> books = data.select(b -> true, BookData.BY_READERS);
		JsonArray rows = new JsonArray();
		for (Book b : page(r, books, books.size())) {
			JsonObject row = new JsonObject();
			row.addProperty("Words", b.name);
			row.addProperty("resourceid", b.id);
			rows.add(row);
		}
		listAnswer(r, books.size(), rows);
	}

	/** m=list_bangdan: rows are the names of the rankings that hold books (model.parser.BangdanParser). */
	private void rankings(Request r) throws IOException {
		JsonArray rows = new JsonArray();
		for (String name : BookData.RANKINGS) {
			if (!data.ranking(name).isEmpty()) {
				rows.add(name);
			}
		}
		listAnswer(r, rows.size(), rows);
	}

	/** m=get_classify_api: {boychannel, girlchannel, sepcialchannel} of {groupid, name, desc} (entity.Classify). */
	private void categories(Request r) throws IOException {
		JsonArray boy = new JsonArray();
		JsonArray girl = new JsonArray();
		for (Map.Entry<String, String> category : data.categories().entrySet()) {
			List<Book> books = data.group(category.getKey());
			JsonObject row = classify(category.getKey(), category.getValue(), books);
			("girl".equals(books.get(0).channel) ? girl : boy).add(row);
		}
		JsonArray special = new JsonArray();
		special.add(classify(BookData.GROUP_FINISHED, "全本", data.group(BookData.GROUP_FINISHED)));
		special.add(classify(BookData.GROUP_SERIAL, "连载", data.group(BookData.GROUP_SERIAL)));
		JsonObject answer = new JsonObject();
		answer.add("boychannel", boy);
		answer.add("girlchannel", girl);
		answer.add("sepcialchannel", special);
		json(r, answer);
	}

	private static JsonObject classify(String groupId, String name, List<Book> books) {
		StringBuilder desc = new StringBuilder();
		for (int i = 0; i < books.size() && i < 3; i++) {
			desc.append(i > 0 ? "、" : "").append(books.get(i).name);
		}
		JsonObject row = new JsonObject();
		row.addProperty("groupid", groupId);
		row.addProperty("name", name);
		row.addProperty("desc", desc.toString());
		return row;
	}

	// ---- one book: detail, chapter list, chapter text, sources, offline download ----

	/** m=show_bookcatalog&resourceid=: rows[0][0] is the book (model.BookDetail / model.config.RequestConfig). */
	private void bookDetail(Request r) throws IOException {
		Book book = data.byId(String.valueOf(r.param("resourceid")));
		firstRowAnswer(r, book == null ? null : bookJson(book));
	}

	/** {ret, resourceid}: the head of the one-book answers; ret 1 for an unknown book or chapter. */
	private static JsonObject bookAnswer(Request r, boolean found) {
		JsonObject answer = new JsonObject();
		answer.addProperty("ret", found ? 0 : 1);
		answer.addProperty("resourceid", r.param("resourceid"));
		return answer;
	}

	/** {ret, resourceid, rows:[[item]]}, with no rows when item is null. */
	private static void firstRowAnswer(Request r, JsonObject item) throws IOException {
		JsonObject answer = bookAnswer(r, item != null);
		JsonArray rows = new JsonArray();
		if (item != null) {
			JsonArray first = new JsonArray();
			first.add(item);
			rows.add(first);
		}
		answer.add("rows", rows);
		json(r, answer);
	}

	/** m=list_charpter&resourceid=&start=&count=: {ret, rows:[{serialid, serialname}]} (download.ChapterListTask). */
	private void chapterList(Request r) throws IOException {
		Book book = data.byId(String.valueOf(r.param("resourceid")));
		// "ret" goes before "rows": ChapterListTask stops reading at "rows"
		JsonObject answer = bookAnswer(r, book != null);
		JsonArray rows = new JsonArray();
		if (book != null) {
			answer.addProperty("serialnum", book.chapters.size());
			for (Chapter c : page(r, book.chapters, 200)) {
				JsonObject row = new JsonObject();
				row.addProperty("serialid", c.id);
				row.addProperty("serialname", c.name);
				rows.add(row);
			}
		}
		answer.add("rows", rows);
		json(r, answer);
	}

	/** m=show_bookdetail&resourceid=&serialid=: rows[0][0] is the chapter (model.ChapterContent / entity.parser.ChapterContentParser). */
	private void chapterText(Request r) throws IOException {
		Book book = data.byId(String.valueOf(r.param("resourceid")));
		Chapter chapter = book == null ? null : book.chapter(r.intParam("serialid", 1));
		firstRowAnswer(r, chapter == null ? null : chapterJson(book, chapter));
	}

	/** m=list_detail_source&resourceid=&serialid=: {resourceid, serialid, rows:[{sitename, serialurl}]} (model.parser.BookSourceParser). */
	private void sources(Request r) throws IOException {
		Book book = data.byId(String.valueOf(r.param("resourceid")));
		int serialId = r.intParam("serialid", 1);
		JsonObject answer = bookAnswer(r, book != null);
		answer.addProperty("serialid", serialId);
		JsonArray rows = new JsonArray();
		if (book != null) {
			for (Site site : book.sites) {
				JsonObject row = new JsonObject();
				row.addProperty("sitename", site.name);
				row.addProperty("serialurl", site.url + serialId + ".html");
				rows.add(row);
			}
		}
		answer.add("rows", rows);
		json(r, answer);
	}

	/**
	 * m=get_offfline&resourceid=&serialnum=&serialcount=&serialid=: serialcount chapters from serialid,
	 * {status, resourceid, nextdownloadurl, details:[chapter]} (download.CatalogDownloader); the next url
	 * asks for the following chapters up to serialnum, and is "" on the last page.
	 */
	private void offlineDownload(Request r) throws IOException {
		Book book = data.byId(String.valueOf(r.param("resourceid")));
		JsonObject answer = new JsonObject();
		if (book == null) {
			answer.addProperty("status", "fail");
			answer.addProperty("resourceid", String.valueOf(r.param("resourceid")));
			answer.addProperty("nextdownloadurl", "");
			answer.add("details", new JsonArray());
			json(r, answer);
			return;
		}
		int total = r.intParam("serialnum", 0);
		int last = total > 0 ? Math.min(total, book.chapters.size()) : book.chapters.size();
		int from = Math.max(1, r.intParam("serialid", 1));
		int count = r.intParam("serialcount", 100);
		if (count <= 0) {
			count = 100;
		}
		int to = Math.min(last, from + count - 1);
		JsonArray details = new JsonArray();
		for (int id = from; id <= to; id++) {
			details.add(chapterJson(book, book.chapter(id)));
		}
		String next = "";
		if (to < last) {
			next = r.scheme + "://" + r.host + "/ajax?m=get_offfline&resourceid=" + enc(book.id)
					+ "&serialnum=" + r.intParam("serialnum", 0) + "&serialcount=" + count + "&serialid=" + (to + 1);
		}
		answer.addProperty("status", "success");
		answer.addProperty("resourceid", book.id);
		answer.addProperty("nextdownloadurl", next);
		answer.add("details", details);
		json(r, answer);
	}

	private static JsonObject bookJson(Book b) {
		Chapter last = b.lastChapter();
		JsonObject o = new JsonObject();
		o.addProperty("resourceid", b.id);
		o.addProperty("resourcename", b.name);
		o.addProperty("author", b.author);
		o.addProperty("picurl", b.cover);
		o.addProperty("isfinish", b.finished ? 1 : 0);
		o.addProperty("serialnum", b.chapters.size());
		o.addProperty("lastserialid", last.id);
		o.addProperty("lastserialname", last.name);
		// epoch seconds as a string: util2.TimeUtil.formatTimeAgo parses it so
		o.addProperty("lastupdatetime", String.valueOf(b.updateSeconds));
		o.addProperty("catalogurl", "http://" + SOSO + "/ajax?m=list_charpter&sort=asc&resourceid=" + b.id);
		o.addProperty("from", b.sites.get(0).name);
		o.addProperty("subject", b.category);
		o.addProperty("summary", b.summary);
		return o;
	}

	private static JsonObject chapterJson(Book b, Chapter c) {
		Site site = b.sites.get(0);
		JsonObject o = new JsonObject();
		o.addProperty("serialid", c.id);
		o.addProperty("serialname", c.name);
		o.addProperty("serialcontent", scramble(html(c)));
		o.addProperty("serialurl", site.url + c.id + ".html");
		o.addProperty("sitename", site.name);
		return o;
	}

	/** The chapter as the servers send it: paragraphs joined by <br><br>. */
	private static String html(Chapter c) {
		String html = String.join("<br><br>", c.paragraphs);
		return html.contains("<br>") ? html : html + "<br>";
	}

	/**
	 * The scrambled form that model.ChapterContent.normalizeContent reads: each pair of characters
	 * swapped (an odd last character stays), so the tags show only as "<" and ">" pieces.
	 */
	static String scramble(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i += 2) {
			if (i + 1 < text.length()) {
				out.append(text.charAt(i + 1));
			}
			out.append(text.charAt(i));
		}
		return out.toString();
	}

	// ---- shelf sync: stored per device_id in memory ----

	/** n=update_user_bookshelf (POST user_type, device_id, [user_id, user_site], bs): {"ret_code":"0"}. */
	private void uploadShelf(Request r) throws IOException {
		String deviceId = r.param("device_id");
		String bs = r.param("bs");
		JsonObject answer = new JsonObject();
		JsonArray shelf = null;
		if (deviceId != null && !deviceId.isEmpty() && bs != null) {
			try {
				shelf = JsonParser.parseString(bs).getAsJsonObject().getAsJsonArray("bookshelf");
			} catch (RuntimeException e) {
				shelf = null;
			}
		}
		if (shelf == null) {
			answer.addProperty("ret_code", "1");
			answer.addProperty("msg", "device_id and bs={\"bookshelf\":[...]} are needed");
		} else {
			synchronized (shelves) {
				shelves.put(deviceId, shelf);
			}
			answer.addProperty("ret_code", "0");
			answer.addProperty("datanum", shelf.size());
		}
		json(r, answer);
	}

	/** m=list_user_bookshelf&device_id=: {"ret_code":"0","rows":{"bookshelf":[...]}} of that device's upload, empty for another. */
	private void downloadShelf(Request r) throws IOException {
		JsonArray shelf;
		synchronized (shelves) {
			shelf = shelves.get(String.valueOf(r.param("device_id")));
			shelf = shelf == null ? new JsonArray() : shelf.deepCopy();
		}
		JsonObject rows = new JsonObject();
		rows.add("bookshelf", shelf);
		JsonObject answer = new JsonObject();
		answer.addProperty("ret_code", "0");
		answer.add("rows", rows);
		json(r, answer);
	}

	// ---- answer writing and request reading ----

	/** JSON with every non-ASCII character as \\uXXXX, so any client charset reads it. */
	private static void json(Request r, JsonElement answer) throws IOException {
		String text = GSON.toJson(answer);
		StringBuilder ascii = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				ascii.append(c);
			} else {
				ascii.append(String.format("\\u%04x", (int) c));
			}
		}
		send(r.exchange, 200, "application/json; charset=utf-8", ascii.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static void file(Request r, File file) throws IOException {
		if (!file.isFile()) {
			send(r.exchange, 404, "text/plain; charset=utf-8", ("no data file " + file).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(r.exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) {
				into.put(decode(key), decode(value));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The POST body: a form (k=v&...). */
	private static void readBody(HttpExchange exchange, Map<String, String> into) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim(), into);
	}
}
