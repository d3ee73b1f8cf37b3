/*
 * Copies the bundled config asset into the app's private csq_files directory. The public method
 * opens the streams and reports success, while copyFile moves the bytes.
 */
package com.solratra.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	
	/**
	 * Returns true only when open, copy, flush and close all finish. An IOException from any step
	 * is logged and yields false, and an existing file is overwritten.
	 */
	public static boolean copyConfigToSandBox(Context context) {
		boolean success = false;
		AssetManager assetManager = context.getAssets();
		try {
			InputStream in = assetManager.open(Constants.CONFIG_FILE_NAME);
	        File dirToCopy = context.getDir("csq_files", Context.MODE_PRIVATE);
	        File fileToCopy = new File(dirToCopy, Constants.CONFIG_FILE_NAME);
	        OutputStream out = new FileOutputStream(fileToCopy);
	  
	        copyFile(in, out);
	        in.close();
	        out.flush();
	        out.close();
	        success = true;
	    } catch(IOException e) {
	        Log.e("tag", "Failed to copy asset file: " + Constants.CONFIG_FILE_NAME, e);            
	    }
		return success;
	}
	
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    // Writes only the count just read, so a short last chunk is exact: a 2500-byte asset goes
	    // out as 1024, 1024 and 452 bytes.
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
}
