/*
 * Keeps one shared in-memory copy of the BookShelfTable rows in two forms: an ArrayList kept in
 * most-recently-read order, and a SparseArray index keyed by the numeric form of each book's
 * resourceId. Adding, removing and read-status updates write to the table first and change memory
 * only when the write succeeds. The other updates change the cached object and then save it. A
 * separate temporary book stands in for a book being read that is not on the shelf: lookups and
 * read-status updates fall back to it, and commitTempBook moves it onto the shelf through addBook.
 */
package com.gardevo.kuaikan.fragment;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import com.gardevo.kuaikan.download.DownloadTask;
import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.BookShelfTable;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.ReadStatus;

/**  
 * 文件名：BookShelfManager.java 
 * 内容：实现书架相关图书的管理
 */

public final class BookShelfManager {
	// 单例对象
	private static BookShelfManager instance = null;
	// 用列表保存图书
	private ArrayList<CachedBook> books = null;
	// 可基于图书id查找的映射表
	private SparseArray<CachedBook> bookMap = null;
	// 关键字，可用来筛选图书
	private String keyword = "";
	// 临时图书对象
	private CachedBook tempBook = null;
	
	// 解析图书资源id
	public static int parseId(String id) {
		// Turns an id string into the map key. A null or empty string gives 0, and a non-numeric
		// string throws NumberFormatException. Example: "1024" gives key 1024.
		return TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id);
	}
	
	private BookShelfManager() {
		// The map is created before reload so that reload can refill it.
		this.bookMap = new SparseArray<CachedBook>();
		this.reload();
	}
	/**
	 * 单例方法
	 */
	public static synchronized BookShelfManager getInstance() {
		// Created on the first call, which also reads every book from the table.
		if (instance == null) {
			instance = new BookShelfManager();
		}
		return instance;
	}
	/**
	 * 重新加载图书
	 */
	private synchronized void reload() {
		if (this.books != null) {
			this.books.clear();
			this.books = null;
		}
		// When the table gives null, books stays null and the map is emptied; the other methods
		// check books for null.
		this.books = BookShelfTable.getInstance().getAllBooks();
		if (this.books == null) {
			
			if (this.bookMap != null) {
				this.bookMap.clear();
			}
		} else {
			
			if (this.bookMap == null) {
				this.bookMap = new SparseArray<CachedBook>();
			} else {
				
				this.bookMap.clear();
			}
			
			final int size = this.books.size();
			CachedBook book;
			for (int i = 0; i < size; i++) {
				book = this.books.get(i);
				if (book != null) {
					
					// Every book with an empty resourceId gets key 0. A repeated key replaces the
					// earlier map entry, while both books stay in the list.
					this.bookMap.put(parseId(book.resourceId), book);
				}
			}
		}
	}
	/**
	 * 图书排序方法：将最近被阅读的放前面显示
	 */
	private void sortBooks() {
		// 简单排序算法，实现比较器来完成排序：将最近被阅读的放前面
		Collections.sort(this.books, new BookSortComparator(this));
	}
	/**
	 * 添加图书方法：基于json字符串
	 */
	public final synchronized boolean addBookFromJsonString(String jsonStr) {
		JSONObject jo = BookDataSource.parseJson(jsonStr);
		CachedBook book = new CachedBook().parseFromJson(jo);
		return this.addBook(book);
	}
	/**
	 * 添加图书方法：基于json对象
	 */
	public final synchronized boolean addBookFromJson(JSONObject jsonObj) {
		CachedBook book = new CachedBook().parseFromJson(jsonObj);
		return this.addBook(book);
	}
	/**
	 * 添加图书方法：基于图书对象（主要方法），内部整合图书哈希链表、图书链表以及数据库操作以完成同步
	 */
	public final synchronized boolean addBook(CachedBook book) {
		if (book == null) {
			return false;
		}
		// add to map
		
		if (this.bookMap == null) {
			return false;
		}
		
		// A book is matched by key only, so a different object with the same id counts as already
		// present.
		final CachedBook newBook = this.bookMap.get(parseId(book.resourceId), null);
		if (newBook == null) {
			// add to db
			
			if (BookShelfTable.getInstance().insertIfAbsent(book)) {
				// add to list
				
				if (this.books == null) {
					// The list can be null after a reload that found no rows.
					this.books = new ArrayList<CachedBook>();
				}
				// Stamping the current time makes the new book the most recent, so the sort below
				// puts it first.
				book.lastReadTime = BookDataSource.currentTime();
				this.books.add(book);
				this.bookMap.put(parseId(book.resourceId), book);
				
				// sort list
				this.sortBooks();
				
				return true;
			} else {
				// The table refused the row, so memory is left unchanged and the caller gets
				// false.
				return false;
			}
		}
		// The book was already on the shelf, so this returns true without touching the table or
		// the list.
		return true;
	}
	/**
	 * 删除图书方法
	 */
	public final synchronized boolean removeBook(String bookId) {
		// The table row is deleted first, and the in-memory copies change only if that succeeds. A
		// book missing from the map still gives true.
		boolean res = BookShelfTable.getInstance().deleteBook(bookId);
		if (res) {
			if (this.bookMap != null) {
				final CachedBook book = this.bookMap.get(parseId(bookId));
				if (book != null) {
					
					this.books.remove(book);
					this.bookMap.delete(parseId(bookId));
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * 更新图书方法：更新图书摘要
	 */
	public final synchronized void updateBook(BookDetail detail) {
		if (this.bookMap == null) {
			return;
		} else {
			// Books not on the shelf are ignored and cause no table write. Only the summary is
			// copied into the cached object; the full detail goes to the table.
			CachedBook book = this.bookMap.get(parseId(detail.resourceId), null);
			if (book != null) {
				// 更新摘要
				book.summary = detail.summary;
				// 更新数据
				BookShelfTable.getInstance().updateBookDetailInfo(detail);
			}
		}
	}
	/**
	 * 整合可下载(Cache)的章节
	 */
	public final synchronized void collectDownloadable(ArrayList<String> outId, SparseArray<DownloadTask> tasks, 
			boolean reset) {
		// parameter check
		if (this.books == null || outId == null || tasks == null) {
			return;
		}
		// Each book whose cached chapter id is below serialNum is appended to outId and reserved
		// in tasks under its key with a null task, which the caller fills in later. Example:
		// cacheLastChapterId 12 and serialNum 20 selects the book. With reset true, every book
		// whose serialNum is above 0 is selected.
		final int size = this.books.size();
		CachedBook book;
		for (int i = 0; i < size; i++) {
			book = this.books.get(i);
			// 是否需要重置缓存进度
			if (reset) {
				// The reset changes only the in-memory object, not the table.
				book.cacheLastChapterId = 0;
			}
			// 整合需要下载的章节
			if (book.cacheLastChapterId < book.serialNum) {
				// pick out
				outId.add(book.resourceId);
				tasks.put(parseId(book.resourceId), null);
			}
		}
	}
	/**
	 * 更新阅读进度
	 */
	public final synchronized boolean updateReadStatus(String bookId, ReadStatus chapter) {
		// A shelf book is saved to the table first. On a positive row count it is updated in
		// memory and re-sorted, which moves it to the front. A book not on the shelf updates
		// tempBook instead, in memory only.
		if (this.bookMap != null && chapter != null) {
			// 判断是否含有此阅读章节的图书
			final CachedBook book = this.bookMap.get(parseId(bookId), null);
			
			if (book != null) {
				// 保存到数据库
				if (BookShelfTable.getInstance().updateReadStatus(bookId, chapter) > 0) {
					// 更新book对象的阅读章节
					book.readStatus.copyFrom(chapter);
					book.lastReadTime = BookDataSource.currentTime();
					// 排序图书
					sortBooks();
					return true;
				} else {
					return false;
				}
			} else if (tempBook != null){
				// 更新到临时图书
				tempBook.readStatus.copyFrom(chapter);
				tempBook.lastReadTime = BookDataSource.currentTime();
				return true;
			} else {
				return false;
			}
		} else {
			// 更新到临时图书
			if (tempBook != null) {
				// With no map or no chapter given, the temporary book takes the update if there is
				// one.
				tempBook.readStatus.copyFrom(chapter);
				tempBook.lastReadTime = BookDataSource.currentTime();
				return true;
			}
			return false;
		}
	}
	/**
	 * 设置阅读进度
	 */
	public final synchronized boolean setProgress(String bookId, int progress, int downloadStatus) {
		if (this.bookMap == null) {
			return false;
		}
		
		boolean result = false;
		final CachedBook book = this.bookMap.get(parseId(bookId), null);
		if (book != null) {
			// The cached chapter id is always set in memory, but cacheType changes in memory only
			// for status 4. Every status is passed to the table.
			book.cacheLastChapterId = progress;
			if (downloadStatus == 4) {
				
				book.cacheType = downloadStatus;
			}
			// True only when the table reports at least one changed row; the in-memory change
			// stays either way.
			result = BookShelfTable.getInstance().updateCacheChapter(bookId, progress, downloadStatus) > 0;
		}
		return result;
	}
	/**
	 * 记录看到的最新章节序号
	 */
	public final synchronized boolean setLastSerialNum(String bookId, int serialNum) {
		if (this.bookMap == null) {
			return false;
		}
		
		boolean result = false;
		
		// update book
		final CachedBook book = this.bookMap.get(parseId(bookId), null);
		if (book != null) {
			// Memory is updated even if the table update below changes no rows.
			book.lastSerialNum = serialNum;
			// save to db
			result = BookShelfTable.getInstance().updateChapterCount(bookId, serialNum) > 0;
		}
		
		return result;
	}
	/**
	 * 标记正在养肥
	 */
	public final synchronized void startFattening(String bookId) {
		if (this.bookMap == null) {
			return;
		}
		
		// update book
		final CachedBook book = this.bookMap.get(parseId(bookId), null);
		if (book != null) {
			// Sets the flag, records the book's lastSerialId as the starting point, zeroes the
			// count, then saves the whole book row.
			book.fatteningFlag = 1;
			book.fattenStartChapterId = book.lastSerialId;
			book.fattenChapterCount = 0;
			BookShelfTable.getInstance().saveBook(book);
		}
	}
	/**
	 * 停止养肥
	 */
	public final synchronized void stopFattening(String bookId) {
		if (this.bookMap == null) {
			return;
		}
		
		// update book
		final CachedBook book = this.bookMap.get(parseId(bookId), null);
		if (book != null) {
			book.fatteningFlag = 0;
			// Clears all three fattening fields and saves the whole book row.
			book.fattenStartChapterId = 0;
			book.fattenChapterCount = 0;
			BookShelfTable.getInstance().saveBook(book);
		}
	}
	/**
	 * 更新图书信息
	 */
	public final synchronized void updateBookInfo(boolean save, String bookId, int serialNum, 
			int lastSerialId, String lastSerialName, String lastUpdateTime) {
		if (this.bookMap == null) {
			return;
		}
		
		// update book
		final CachedBook book = this.bookMap.get(parseId(bookId), null);
		if (book != null) {
			book.serialNum = serialNum;
			book.lastSerialId = lastSerialId;
			book.lastSerialName = lastSerialName;
			book.lastUpdateTime = lastUpdateTime;
			// check
			if (book.fatteningFlag == 1) {
				
				// Example: fattenStartChapterId 100 and a new serialNum 112 give
				// fattenChapterCount 12.
				book.fattenChapterCount = book.serialNum - book.fattenStartChapterId;
			}
			// When save is false, the new values stay in memory only.
			if (save) {
				// save to db
				BookShelfTable.getInstance().updateFattenCount(book);
			}
		}
	}
	/**
	 * 获取图书对象集合
	 */
	public final synchronized ArrayList<CachedBook> getBooks() {
		// An empty shelf gives null, not an empty list. Otherwise this returns the internal list
		// itself, so callers see later sorts and removals.
		if (this.books == null || this.books.isEmpty()) {
			return null;
		}
		return this.books;
	}
	/**
	 * 获取过滤后的图书对象集合
	 */
	public final synchronized ArrayList<CachedBook> getFilteredBooks() {
		if (this.books == null || this.books.isEmpty()) {
			return null;
		}
		
		// A null or empty keyword turns filtering off.
		final boolean filtering = TextUtils.isEmpty(this.keyword) ? false : true;
		final ArrayList<CachedBook> filteredBooks = new ArrayList<CachedBook>();
		if (this.books != null && this.books.size() > 0) {
			final int size = this.books.size();
			CachedBook book = null;
			for (int i = 0; i < size; i++) {
				book = this.books.get(i);
				// 过滤正在下载状态的数据
				if (!book.isFattening()) {
					if (filtering) {
						// Matching is a case-sensitive substring test on resourceName, so while
						// filtering, a book with no name never matches.
						if (book != null && !TextUtils.isEmpty(book.resourceName) 
								&& book.resourceName.contains(this.keyword)) {
							filteredBooks.add(book);
						}
					} else {
						filteredBooks.add(book);
					}
				}
				
			}
		}
		// A shelf with books but no matches gives an empty list, unlike an empty shelf, which
		// gives null.
		return filteredBooks;
	}
	/**
	 * 获取养肥区的图书对象集合
	 */
	public final synchronized ArrayList<CachedBook> getFatteningBooks() {
		if (this.books == null || this.books.isEmpty()) {
			return null;
		}
		
		final ArrayList<CachedBook> finishedBooks = new ArrayList<CachedBook>();
		if (this.books != null && this.books.size() > 0) {
			final int size = this.books.size();
			CachedBook book = null;
			for (int i = 0; i < size; i++) {
				book = this.books.get(i);
				// 过滤完成下载状态下的数据
				if (book.isFattening()) {
					finishedBooks.add(book);
				}
			}
			if (finishedBooks.size() > 1) {
				// Only this separate list is sorted, with FattenCountComparator, so the main
				// list's recently-read order is untouched.
				Collections.sort(finishedBooks, new FattenCountComparator(this));
			}
		}
		return finishedBooks;
	}
	/**
	 * 根据id查找图书对象
	 */
	public final synchronized CachedBook getBookById(String bookId) {
		// Looks in the shelf map first and falls back to tempBook. The fallback is dropped when
		// the id differs from tempBook's resourceId. Example: with tempBook id "7" and bookId "9"
		// not on the shelf, the result is null; with bookId null, tempBook is returned.
		CachedBook book = null;
		if (this.bookMap == null || bookId == null) {
			// 使用临时图书对象
			book = this.tempBook;
		} else {
			// 首先从书架中查找
			book = this.bookMap.get(parseId(bookId), null);
			if (book == null) {
				// 查找不到则使用临时图书对象
				book = this.tempBook;
			}
		}
		// 临时图书对象只代表它自己的id
		if (book != null && book == this.tempBook && bookId != null && !bookId.equals(book.resourceId)) {
			book = null;
		}
		return book;
	}
	/**
	 * 获取阅读进度
	 */
	public final synchronized int getProgress(String bookId) {
		final CachedBook book = this.getBookById(bookId);
		// A book that cannot be found reports 0 as its cached chapter id.
		return book != null ? book.cacheLastChapterId : 0;
	}
	
	public final void setKeyword(String keyword) {
		// Takes effect on the next getFilteredBooks call.
		this.keyword = keyword;
	}
	
	public final boolean containsBook(String bookId) {
		// Checks the shelf map only, never the temporary book.
		return this.bookMap != null && bookId != null 
			&& this.bookMap.get(parseId(bookId)) != null;
	}
	
	public final void initTempBook(BookDetail book) {
		// Replaces any earlier temporary book with a new CachedBook built from the detail.
		this.tempBook = new CachedBook(book);
	}
	
	public final void setTempBook(CachedBook book) {
		this.tempBook = book;
	}
	
	public final CachedBook getTempBook() {
		return this.tempBook;
	}
	
	public final void clearTempBook() {
		this.tempBook = null;
	}
	
	public final boolean commitTempBook() {
		// addBook stamps the book's read time and puts it on the shelf; tempBook stays set
		// afterwards.
		return this.tempBook != null && this.addBook(this.tempBook);
	}
}
