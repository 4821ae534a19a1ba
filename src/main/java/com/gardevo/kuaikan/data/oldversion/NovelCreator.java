package com.gardevo.kuaikan.data.oldversion;

import android.os.Parcel;
import android.os.Parcelable;

// 小说Parcelable生成器
final class NovelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel( Parcel parcel ) {
		// Values carry no names in a Parcel, so these reads must keep the exact order and types
		// (String, int, long) the writer uses. A single swapped or missing field shifts every
		// field after it.
		Novel novel1 = new Novel();
        novel1.id = parcel.readString();
        novel1.name = parcel.readString();
        novel1.author = parcel.readString();
        novel1.cover = parcel.readString();
        novel1.status = parcel.readInt();
        novel1.chapterCount = parcel.readInt();
        novel1.readChapterIndex = parcel.readInt();
        novel1.category = parcel.readString();
        novel1.intro = parcel.readString();
        novel1.url = parcel.readString();
        novel1.lastChapterName = parcel.readString();
        novel1.updateTime = parcel.readLong();
        novel1.readTime = parcel.readLong();
        novel1.source = parcel.readString();
        novel1.lastChapterUrl = parcel.readString();
        novel1.readChapterUrl = parcel.readString();
        novel1.readChapterName = parcel.readString();
        novel1.catalogUrl = parcel.readString();
        novel1.localPath = parcel.readString();
        novel1.readOffset = parcel.readLong();
        novel1.type = parcel.readInt();

        return novel1;
	}
	
	@Override
	public final Object[] newArray( int i ) {
		return null;
	}
}
