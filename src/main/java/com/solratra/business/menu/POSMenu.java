package com.solratra.business.menu;

import android.content.Context;

import com.solratra.android.database.MenuDBHelper;
import com.solratra.android.utils.Constants;
import com.solratra.business.config.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * 
 * This class represents the menu tree defined in the POS system
 * 
 * Items within the menu are stored in the database and loaded windows are cached
 * in memory to speed up later accesses.
 * 
 */
public class POSMenu {
	
	/**
	 * Static, so every new POSMenu replaces the state used by all instances.
	 */
	private static AppState ourAppState;
	
	private FileInputStream fileInputStream;

	// Cache used to speed up the operation of the class, at the price of extra memory used
	private static HashMap<Integer, POSWindow> myWindowsCache;

	// As the class needs the Context to work it will most easily be given when instantiating the class
	private Context context;
	
	/*
	 * Constructor: imports a new menu file if present and caches the root window
	 */
	public POSMenu(Context appContext, AppState currentState){
		this.context = appContext;
		ourAppState = currentState;
		// A pending menu file is imported into the database before any window is loaded. A failed
		// import throws, so that the loader shows its retry screen.
		if (newMenuFileFound()) {
			if (!parseNewMenuFile()) {
				throw new IllegalStateException("The menu file could not be imported");
			}
		}
		// The window cache is static and reset on each construction, dropping windows loaded
		// through earlier instances.
		myWindowsCache = new HashMap<Integer, POSWindow>();

		// The root window is cached from the beginning
		cacheWindowsData();
	}
	
	// Class public methods
	
	/* 
	 * Returns the cached window with the given id, loading and caching it if needed
	 */
	public POSWindow getWindow(int myId) {
		// A cache miss builds the window from the database and keeps it, so later changes to the
		// table are not seen for cached ids.
		POSWindow result = null;
		
		if (myWindowsCache.containsKey(myId)) {
			result = myWindowsCache.get(myId);
		} else {
			result = new POSWindow(context, ourAppState, myId);
			if  (!myWindowsCache.containsKey(myId)) {
				myWindowsCache.put(myId, result);
			}
		}
		return result;
	}
	
	/* 
	 * Method to wipe out menu windows data from the data base
	 */
	public boolean deleteTableValues() {
		MenuDBHelper menuDBHelper = new MenuDBHelper(context);
		return menuDBHelper.deleteTableValues();
	}
	
	// Class private methods
	
	/*
	 * Checking for a new menu file in the correct folder
	 */
	private boolean newMenuFileFound(){
		File fileToParse = null;
		File containingFolder = context.getDir("csq_files", Context.MODE_PRIVATE);
		fileToParse = new File(containingFolder, Constants.MENU_FILE_NAME);	
		return fileToParse.exists();
	}
	
	private void cacheWindowsData() {
		POSWindow parentWindow = new POSWindow(context, ourAppState, Constants.ROOT_WINDOW_ID);
		ArrayList<Integer> windowsToAdd = new ArrayList<Integer>();
		
		// A negative id on the root window leaves the cache empty.
		if (parentWindow.getId() >= 0) {
			myWindowsCache.put(Constants.ROOT_WINDOW_ID, parentWindow);
			for (POSWindowElement item: parentWindow.getElements()) {
				if (item.getId() >=0) {
					windowsToAdd.add(item.getId());
				}
			}
		}
	}

	/**
	 * Each "\n"-separated line becomes one POSWindowElement saved to the database. Lines are not
	 * filtered here.
	 */
	private boolean parseNewMenuFile() {
		
		// This method does the following:
		// 0. Check if a the file is present
		// 1. Wipe out all the file data from the DB.
		// 2. Parse the menu file and add each relevant item in the DB
		
		boolean result = false;
		if (!newMenuFileFound()) {
			return result;
		}
		
		// Previous DB contents must be wiped out for this to work
		deleteTableValues();
		
		try {
			File fileToParse = null;
			File containingFolder = context.getDir("csq_files", Context.MODE_PRIVATE);
			fileToParse = new File(containingFolder, Constants.MENU_FILE_NAME);
			
	        fileInputStream = new FileInputStream(fileToParse);
	        FileChannel  fc = fileInputStream.getChannel();
	        MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	
	        /* Instead of using default, pass in a decoder. */
	        Charset charset = Charset.forName("ISO-8859-1");
	        CharsetDecoder decoder = charset.newDecoder();
	        CharBuffer cb = decoder.decode(mbb);            
	
	        Scanner sc = new Scanner(cb).useDelimiter("\n");
	        
	        String line;	        
	        
	        while (sc.hasNext()){
		        line = sc.next();
		        
		        POSWindowElement newElement = new POSWindowElement(this.context, ourAppState, line);
		        newElement.saveInDataBase();
		        
	        }
	        
	        fc.close();
	        
	        // File is imported to DB, must be deleted
	        fileToParse.delete();
	        result = true;
	        
	    } catch (Exception e) {
	    	
	    	// An exception mid-file leaves a partly filled table. The file is dropped, so that the
	    	// retry, which clears the versions, downloads the menu again.
	    	e.printStackTrace();
	    	new File(context.getDir("csq_files", Context.MODE_PRIVATE), Constants.MENU_FILE_NAME).delete();
	    	
	    	return false;
	    } finally {
	    	try {
	    		fileInputStream.close();
	    	} catch (Exception e) {
	    	}
	    }
	    
		return result;
	}	
	
}
