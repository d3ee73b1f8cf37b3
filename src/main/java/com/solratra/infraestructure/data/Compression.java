/*
 * Extracts a zip archive from the app's private csq_files folder into that same folder, then
 * deletes the archive. Before anything is written, every entry's canonical path must resolve
 * inside the folder; one escaping entry aborts the whole extraction, and true needs both
 * extraction and delete to succeed.
 */
package com.solratra.infraestructure.data;

import android.content.Context;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class Compression
{
	public Compression()
	{
	}

	public static boolean unzip(Context context, String zipFile)
	{
		boolean result = false;
		File destDir = context.getDir("csq_files", Context.MODE_PRIVATE);
		File myFile = new File(destDir, zipFile);
		if (myFile.exists())
		{
			try
			{
				ZipFile zFile = new ZipFile(myFile);
				String destPath = destDir.getCanonicalPath() + File.separator;
				for (Object header : zFile.getFileHeaders())
				{
					String entryName = ((FileHeader) header).getFileName();
					String entryPath = new File(destDir, entryName).getCanonicalPath();
					if (!entryPath.startsWith(destPath))
					{
						return result;
					}
				}
				zFile.extractAll(destDir.getAbsolutePath());
			} catch (Exception e)
			{
				return result;
			}
			if (myFile.delete())
			{
				result = true;
			}
		}
		return result;
	}
}
