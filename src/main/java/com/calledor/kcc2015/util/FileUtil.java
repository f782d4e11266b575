package com.calledor.kcc2015.util;

import java.io.File;

public class FileUtil
{
	// 디렉토리와 그 안의 파일을 모두 지운다
	public static void deleteDir(String path)
	{
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isDirectory())
					deleteDir(file.getAbsolutePath());
				else
					file.delete();
			}
		}
		dir.delete();
	}

	// 경로/URL 의 마지막 "/" 뒤 (캐시 파일 이름으로 쓴다)
	public static String getFileName(String url)
	{
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
