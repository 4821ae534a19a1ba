/*
 * Rebuilds a Novel from a Parcel by reading twenty-one fields in a fixed sequence of strings, ints
 * and longs, and returns it as a plain Object.
 */
package com.gardevo.kuaikan.data.oldversion;

import android.os.Parcel;
import android.os.Parcelable;

// 小说Parcelable生成器
final class NovelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel( Parcel parcel ) {
		Novel novel = new Novel();
        // Parcel reads are positional: each call takes the next value written, so this sequence
        // and its types must match the writing side exactly, or every later field is shifted or
        // misread.
        novel.id = parcel.readString();
        novel.name = parcel.readString();
        novel.author = parcel.readString();
        novel.cover = parcel.readString();
        novel.status = parcel.readInt();
        novel.chapterCount = parcel.readInt();
        novel.readChapterIndex = parcel.readInt();
        novel.category = parcel.readString();
        novel.intro = parcel.readString();
        novel.url = parcel.readString();
        novel.lastChapterName = parcel.readString();
        novel.updateTime = parcel.readLong();
        novel.readTime = parcel.readLong();
        novel.source = parcel.readString();
        novel.lastChapterUrl = parcel.readString();
        novel.readChapterUrl = parcel.readString();
        novel.readChapterName = parcel.readString();
        novel.catalogUrl = parcel.readString();
        novel.localPath = parcel.readString();
        novel.readOffset = parcel.readLong();
        novel.type = parcel.readInt();

        return novel;
	}
	
	@Override
	public final Object[] newArray( int size ) {
		return null;
	}
}
