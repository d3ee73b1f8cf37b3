package com.solratra.business.menu;

import android.content.Context;

import com.solratra.android.R;
import com.solratra.android.database.LocalisedTextDBHelper;
import com.solratra.android.enumeration.Language;
import com.solratra.android.utils.Constants;
import com.solratra.infraestructure.utils.Maths;

import java.io.File;
import java.io.FileInputStream;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/*
 * In the POS, all the menu items (buttons, titles,...) are defined by 
 * a numeric identifier with texts in several languages
 * 
 * This class abstracts the inner working of this data structure
 * giving easy access to curate the translated strings
 * 
 */
public class LocalisedText {
	
	/*	
	 *  Cache of translated texts keyed by "id_language"
	 */
	private static HashMap<String, String> textCache;

	/*
	 * The class only needs the Context as the program runs
	 */
	private Context context;
	
	/*
	 * Variables for loading the new text file from the internal storage
	 */
	private FileInputStream fileInputStream;	
	
	
	/*
	 * Variables related to the localised text managed by the class
	 */
	private String myText;
	private int myTextId;
	private Language myLanguage;
	
	/**
	 * A pending text file is imported into the database before the cache is created.
	 */
	public LocalisedText(Context appContext){
		this.context = appContext;		
		this.myText = "";
		this.myTextId = -1;
		this.myLanguage = Language.UNDEFINED;
		if (newTextFileFound()) {
			parseNewTextFile();
		}
		// The cache is static, so every new instance, including those built by the second
		// constructor, empties it for all.
		textCache = new HashMap<String, String>();
	}
	
	public LocalisedText(Context appContext, int textId, Language language){
		this(appContext);
		
		this.myTextId = textId;
		// The text stays "text not found" unless the database holds a row for this id in the
		// requested language or in language 0.
		this.myText = appContext.getString(R.string.text_not_found);
		this.myLanguage = language;
		
		// Then, try loading from DB
		this.loadTextFromDB(this.myLanguage);
	}
	
	// Class public methods

	/*
	 * Getters
	 */
	public String getText() {
		return myText;
	}

	public int getId() {
		return myTextId;
	}

	public Language getLanguage() {
		return myLanguage;
	}
	
	
	/* 
	 * Method to wipe out text item data from the data base
	 */
	public boolean deleteTableValues() {
		LocalisedTextDBHelper textDBHelper = new LocalisedTextDBHelper(context);
		return textDBHelper.deleteTableValues();
	}
	

	// Class private methods
	private boolean newTextFileFound(){
		File fileToParse = null;		
		// getDir creates the private "csq_files" folder if it does not exist yet.
		File containingFolder = context.getDir("csq_files", Context.MODE_PRIVATE);
		fileToParse = new File(containingFolder, Constants.TEXT_FILE_NAME);		
		return fileToParse.exists();
	}	
	 
	
	/*
	 * Loads every text item stored in the data base into the cache,
	 * keyed by "id_language".
	 */
	private void cacheTextsData() {	
		
		
		int maxTextIdKey = getMaxKeyValue();
		int minTextIdKey = getMinKeyValue();
	
		for (int i=minTextIdKey; i<=maxTextIdKey; i++) {
	
			ArrayList<String> textValues = getLocalisedText(i);
			
			if (textValues == null) {
				continue;
			} else if (textValues.isEmpty()) {
				// An id that yields an empty list is stored under key "0_" plus the all-languages
				// code, with empty text.
				String textCacheNameRaw = "0" + "_" + Language.ALL_LANGUAGES.getCode();
				textCache.put(textCacheNameRaw, "");
			} else {			
				for (int j=0; j<textValues.size(); j+=3) {
					
					String textCacheNameRaw = textValues.get(j) + "_" + textValues.get(j+1);
					
					textCache.put(textCacheNameRaw, textValues.get(j+2));
				}
			}					
		}
	}
	
	private int getMaxKeyValue() {
		LocalisedTextDBHelper textDBHelper = new LocalisedTextDBHelper(context);
		return textDBHelper.getMaxKeyDBValue();
	}
	
	private int getMinKeyValue() {
		LocalisedTextDBHelper textDBHelper = new LocalisedTextDBHelper(context);
		return textDBHelper.getMinKeyDBValue();
	}
	
	private ArrayList<String> getLocalisedText(int keyId) {
		LocalisedTextDBHelper textDBHelper = new LocalisedTextDBHelper(context);
		return textDBHelper.getEntryDBValue(keyId);
	}

	private boolean parseNewTextFile() {
		boolean result = false;
		if (!newTextFileFound()){
			return result;
		}
		
		// Previous DB contents must be wiped out for this to work
		deleteTableValues();
		
		try {
			File fileToParse = null;
			File containingFolder = context.getDir("csq_files", Context.MODE_PRIVATE);
			fileToParse = new File(containingFolder, Constants.TEXT_FILE_NAME);
			
	        fileInputStream = new FileInputStream(fileToParse);
	        FileChannel  fc = fileInputStream.getChannel();
	        MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	
	        /* Instead of using default, pass in a decoder. */
	        CharBuffer cb = Charset.forName("ISO-8859-1").newDecoder().decode(mbb);            
	
	        Scanner sc = new Scanner(cb).useDelimiter("\n");
	        
	        String line;
        	String[] parts;
	        int i, j;
	        
	        while (sc.hasNext()){
		        line = sc.next();
		        
		        parts = line.split(",");
		        
		        // Lines must be exactly "id,language,text". A text containing a comma splits into
		        // more parts and the whole line is skipped.
		        if (parts.length != 3 || !Maths.isNumeric(parts[0])){
		        	continue;
		        }
		        		        
		        i = Integer.parseInt(parts[0]);
		        
		        if (!Maths.isNumeric(parts[1])){
		        	continue;
		        } 
		        
		        j = Integer.parseInt(parts[1]);
		        String auxTextToSave;
		        
		        if (parts[0].length() <= 0 || parts[2].charAt(0) != '\uFFFD') {
		        	// The ISO-8859-1 characters are turned back into the original bytes, which are
		        	// then read as UTF-8.
		        	byte[] ptext = parts[2].getBytes("ISO-8859-1");
		        	auxTextToSave = new String(ptext, "UTF-8");
		        } else {
		        	auxTextToSave = parts[2];
		        }
		        addValue(i, j, auxTextToSave);
	        }
	        
	        fc.close();
	        
	        // File is imported to DB, must be deleted
	        result = fileToParse.delete();
	        
	    } catch (Exception e) {
	    	
	    	// An exception mid-file leaves the rows added so far in the table.
	    	e.printStackTrace();
	    	
	    	return false;
	    }
	    
		return result;
	}
	
	private boolean addValue(int id, int lang, String text) {
		LocalisedTextDBHelper textDBHelper = new LocalisedTextDBHelper(context);
		return textDBHelper.addDBValue(id, lang, text);
	} 
	
	private boolean loadTextFromDB(Language language) {
		boolean result = false;
		
		LocalisedTextDBHelper textDBHelper = new LocalisedTextDBHelper(context);
		ArrayList<String> localText = textDBHelper.getTextDBValue(myTextId);	
		
		if (localText != null && !localText.isEmpty()) {
			// Rows come as pairs (language code, text). A row in the language wins wherever it
			// stands; otherwise the first row of language 0.
			for (int j=0; j<localText.size(); j+=2) {
				int myLang = Integer.valueOf(localText.get(j));
				if (myLang == language.getCode() || (myLang == Language.ALL_LANGUAGES.getCode() && !result)) {
					result = true;
					myText = localText.get(j+1);		
					if (myLang == language.getCode()) break;
				}
			}
		}
		
		return result;
	}
	
}
