/*
 * Reads a JSON book set into Book objects, numbering each book's chapters from 1 in file order and
 * reading update times as UTC+8, then answers queries over it. Lookups by id or name return the
 * first match or null. Every list goes through select, which copies the matching books and sorts
 * them by readers or update time, both descending. Category group ids are rebuilt on each call
 * from the order in which categories first appear, starting at 101, so reordering books.json
 * shifts them. related puts books by the same author before books of the same category.
 */
package com.gardevo.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in data for the content servers the app asks (see ContentServer): the book data set read
 * from stubs/data/books.json, and the lists, categories and rankings derived from it.
 */
final class BookData {

	static final class Chapter {
		final int id;
		final String name;
		final List<String> paragraphs = new ArrayList<String>();

		Chapter(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static final class Site {
		final String name;
		final String url;

		Site(String name, String url) {
			this.name = name;
			this.url = url;
		}
	}

	static final class Book {
		String id;
		String name;
		String author;
		String category;
		String channel;
		boolean finished;
		String summary;
		String cover;
		long updateSeconds;
		int readers;
		final List<Site> sites = new ArrayList<Site>();
		final List<Chapter> chapters = new ArrayList<Chapter>();

		Chapter chapter(int serialId) {
			return serialId >= 1 && serialId <= chapters.size() ? chapters.get(serialId - 1) : null;
		}

		Chapter lastChapter() {
			return chapters.get(chapters.size() - 1);
		}
	}

	/** Group ids of the book-list method: 3 every book by readers, 6 finished, 9 serialising by update time. */
	static final String GROUP_ALL = "3";
	static final String GROUP_FINISHED = "6";
	static final String GROUP_SERIAL = "9";

	/** Ranking names (list_bangdan) and what each sorts and keeps. */
	static final String[] RANKINGS = { "人气榜", "更新榜", "完本榜", "男生榜", "女生榜" };

	static final Comparator<Book> BY_READERS = Comparator.comparingInt((Book b) -> b.readers).reversed();
	static final Comparator<Book> BY_UPDATE = Comparator.comparingLong((Book b) -> b.updateSeconds).reversed();

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	final List<Book> books = new ArrayList<Book>();

	static BookData load(File file) throws IOException {
		BookData data = new BookData();
		JsonObject root = JsonParser.parseString(
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : root.getAsJsonArray("books")) {
			JsonObject o = e.getAsJsonObject();
			Book b = new Book();
			b.id = o.get("id").getAsString();
			b.name = o.get("name").getAsString();
			b.author = o.get("author").getAsString();
			b.category = o.get("category").getAsString();
			b.channel = o.get("channel").getAsString();
			b.finished = o.get("finished").getAsBoolean();
			b.summary = o.get("summary").getAsString();
			b.cover = o.get("cover").getAsString();
			b.updateSeconds = LocalDateTime.parse(o.get("updateTime").getAsString(), TIME)
					.toEpochSecond(ZoneOffset.ofHours(8));
			b.readers = o.get("readers").getAsInt();
			for (JsonElement s : o.getAsJsonArray("sites")) {
				b.sites.add(new Site(s.getAsJsonObject().get("name").getAsString(),
						s.getAsJsonObject().get("url").getAsString()));
			}
			JsonArray chapters = o.getAsJsonArray("chapters");
			for (int i = 0; i < chapters.size(); i++) {
				JsonObject c = chapters.get(i).getAsJsonObject();
				Chapter chapter = new Chapter(i + 1, c.get("name").getAsString());
				for (JsonElement p : c.getAsJsonArray("paragraphs")) {
					chapter.paragraphs.add(p.getAsString());
				}
				b.chapters.add(chapter);
			}
			data.books.add(b);
		}
		return data;
	}

	Book byId(String id) {
		for (Book b : books) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	Book byName(String name) {
		for (Book b : books) {
			if (b.name.equals(name)) {
				return b;
			}
		}
		return null;
	}

	List<Book> select(Predicate<Book> filter, Comparator<Book> order) {
		List<Book> result = new ArrayList<Book>();
		for (Book b : books) {
			if (filter.test(b)) {
				result.add(b);
			}
		}
		result.sort(order);
		return result;
	}

	/** Books whose name or author contains the keyword (an empty keyword keeps all), by readers. */
	List<Book> search(String keyword) {
		final String kw = keyword == null ? "" : keyword.trim().toLowerCase();
		return select(b -> b.name.toLowerCase().contains(kw) || b.author.toLowerCase().contains(kw), BY_READERS);
	}

	/** The books of a list group: 3, 6, 9 or a category group id; null for an unknown group. */
	List<Book> group(String groupId) {
		if (groupId == null || groupId.isEmpty() || GROUP_ALL.equals(groupId)) {
			return select(b -> true, BY_READERS);
		}
		if (GROUP_FINISHED.equals(groupId)) {
			return select(b -> b.finished, BY_READERS);
		}
		if (GROUP_SERIAL.equals(groupId)) {
			return select(b -> !b.finished, BY_UPDATE);
		}
		final String category = categories().get(groupId);
		return category == null ? null : select(b -> b.category.equals(category), BY_READERS);
	}

	/** Category group id → category name, in the order the categories first appear; ids 101, 102, ... */
	Map<String, String> categories() {
		Map<String, String> byId = new LinkedHashMap<String, String>();
		List<String> names = new ArrayList<String>();
		for (Book b : books) {
			if (!names.contains(b.category)) {
				names.add(b.category);
				byId.put(String.valueOf(101 + names.size() - 1), b.category);
			}
		}
		return byId;
	}

	/** The books of a ranking; null for an unknown ranking name. */
	List<Book> ranking(String name) {
		if (RANKINGS[0].equals(name)) {
			return select(b -> true, BY_READERS);
		} else if (RANKINGS[1].equals(name)) {
			return select(b -> true, BY_UPDATE);
		} else if (RANKINGS[2].equals(name)) {
			return select(b -> b.finished, BY_READERS);
		} else if (RANKINGS[3].equals(name)) {
			return select(b -> "boy".equals(b.channel), BY_READERS);
		} else if (RANKINGS[4].equals(name)) {
			return select(b -> "girl".equals(b.channel), BY_READERS);
		}
		return null;
	}

	/** Books by the same author first, then of the same category, leaving out the given books. */
	List<Book> related(List<Book> seeds) {
		List<Book> result = new ArrayList<Book>();
		for (Book b : select(b -> true, BY_READERS)) {
			if (seeds.contains(b)) {
				continue;
			}
			for (Book seed : seeds) {
				if (seed.author.equals(b.author)) {
					result.add(b);
					break;
				}
			}
		}
		for (Book b : select(b -> true, BY_READERS)) {
			if (seeds.contains(b) || result.contains(b)) {
				continue;
			}
			for (Book seed : seeds) {
				if (seed.category.equals(b.category)) {
					result.add(b);
					break;
				}
			}
		}
		return result;
	}
}
