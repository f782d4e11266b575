/*
 * Content provider that maps every URI to one fixed file, named by
 * AtvTalkWrite.TEMP_PHOTO_FILE_NAME, in the app's private files directory. It opens that file with
 * whatever mode the caller asks for and reports the type as JPEG. Query, insert, delete and update
 * do nothing, so its only use is as a file handle another app can write or read.
 */
package com.calledor.kcc2015.atv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calledor.kcc2015.atv.module.talk.AtvTalkWrite;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 외부 저장소가 없을 때 카메라가 사진을 앱 내부 저장소(files/profile_temp_photo.jpg)에 쓰도록 파일을 열어 준다.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.calledor.kcc2015.internal/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI's path is ignored, so every URI under CONTENT_URI opens this same file.
		File file = new File(getContext().getFilesDir(), AtvTalkWrite.TEMP_PHOTO_FILE_NAME);
		// parseMode turns the caller's mode string into open flags. "w" includes create and
		// truncate, so a write replaces any earlier photo, and an unknown mode string throws
		// IllegalArgumentException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	// 파일만 주고받으므로 나머지는 지원하지 않는다
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
