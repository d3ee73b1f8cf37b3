package com.solratra.business.menu;

import android.content.Context;

import com.solratra.android.database.MenuDBHelper;
import com.solratra.android.enumeration.Language;
import com.solratra.android.utils.Constants;
import com.solratra.business.config.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * This class holds all the data required for building and caching text displayed
 * in one "window" of items. Texts are cached and only reloaded when the user
 * language changes. Used by pos front-end, so we go straight to database
 */
public class POSWindowElement {

	private Context context;

	private AppState myAppState;

	private int myId;
	private int myFatherId;
	private int myFunction; // menuitem, action or form
	private int myDataType; // kind of data the user enters
	private int myDisplayTextId;
	private int myFrameField; // read from where
	private int myDataMaxLength; // limit for string fields
	private int myIdTextValidValues; // id_text of the list of possible values
	private int myTitleId; // id_title for window (may be shared across all
							// elements in the window)
	private int myDataMinLength; // for fixed length or min length strings
	private String myFrameData;
	private String myBranchName;
	private boolean myHasCaducity;
	private DateTime myStartDate;
	private DateTime myCaducityDate;
	private char mySpecial; // flag for custom processing in the interface.
							// specific values have specific meaning

	private LocalisedText myText;
	private LocalisedText myValidValues;
	private LocalisedText myTitle;

	private Language myTextLanguages;

	// base ctor, sets the defaults used by the other ctors.
	// default contents indicate that no data was loaded
	public POSWindowElement(Context context, AppState appState) {
		this.context = context;
		myAppState = appState;
		myId = -1;
		myFatherId = -1;
		myFunction = -1; // indicate no data loaded.
		myDataType = -1;
		myDisplayTextId = -1;
		myFrameField = -1;
		myBranchName = "";
		myDataMinLength = 0;
		myDataMaxLength = -1; // the - indicates no length set (usually, from
								// database)
		myIdTextValidValues = -1;
		myTitleId = -1;
		myFrameData = "";

		myHasCaducity = false;
		myStartDate = new DateTime();
		myCaducityDate = new DateTime();
		mySpecial = 'a'; // Default 'none'
	}

	public POSWindowElement(Context context, AppState appState, String dataString) {
		this(context, appState);
		parseDataFromString(dataString);
	}

	/**
	 * An id of 0 or less builds the root element (id 0, father 0, function 1) without reading the
	 * database. A positive id not found in the database leaves every field at -1.
	 */
	public POSWindowElement(Context context, AppState appState, int id) {
		this(context, appState);
		if (id > 0) {
			loadDataFromDatabase(id);
		} else {

			// no database entry: root element
			myId = 0;
			myFunction = 1;
			myFatherId = 0;

		}// if element exists.

		loadTexts();
	}

	/**
	 * Values are stored as given, without clamping. Texts are loaded last because loadTexts reads
	 * the ids set above.
	 */
	public POSWindowElement(Context context, AppState appState, int id, int fatherId, int function, int dataType, int displayTextId,
			int frameField, int dataMaxLength, int idTextPossibleValues, int titleId, String frameData, int dataMinLength, String branchName) {
		this(context, appState);

		myId = id;
		myFatherId = fatherId;
		myFunction = function;
		myDataType = dataType;
		myDisplayTextId = displayTextId;
		myFrameField = frameField;
		myDataMaxLength = dataMaxLength;
		myDataMinLength = dataMinLength;
		myIdTextValidValues = idTextPossibleValues;
		myTitleId = titleId;
		myFrameData = frameData;
		myBranchName = branchName;
		loadTexts();
	}

	/**
	 * An element with a negative id serialises to an empty string. Fields are joined by commas, so
	 * a comma inside frame data or branch name would shift every later field when parsed.
	 */
	public String toString() {
		String result;
		result = "";

		if (myId < 0)
			return "";
		result = Integer.toString(myId) + ",";
		result += Integer.toString(myFatherId) + ",";
		result += Integer.toString(myFunction) + ",";
		result += Integer.toString(myDataType) + ",";
		result += Integer.toString(myDisplayTextId) + ",";
		result += Integer.toString(myFrameField) + ",";

		if (myFrameData != null)
			result += myFrameData;
		result += ",";
		result += Integer.toString(myDataMaxLength) + ",";
		result += Integer.toString(myIdTextValidValues) + ",";
		result += Integer.toString(myTitleId) + ",";
		result += ",,";// leave empty spots for the two ignored fields and the special
						// value, to serialise back to.
		result += "," + Integer.toString(myDataMinLength) + ",";

		result += myBranchName;

		return result;
	}

	public void setId(int id) {
		this.myId = id;
	}

	public int getId() {
		return this.myId;
	}

	public int getFatherId() {
		return this.myFatherId;
	}

	public int getFunction() {
		return this.myFunction;
	}

	public int getDataType() {
		return this.myDataType;
	}

	public int getDisplayTextId() {
		return this.myDisplayTextId;
	}

	public int getFrameField() {
		return this.myFrameField;
	}

	public int getDataMaxLength() {
		return this.myDataMaxLength;
	}

	/**
	 * A negative stored min length, possible through the full constructor, reads as 0.
	 */
	public int getDataMinLength() {
		return this.myDataMinLength < 0 ? 0 : this.myDataMinLength;
	}

	public int getIdTextPossibleValues() {
		return this.myIdTextValidValues;
	}

	public int getTitleId() {
		return this.myTitleId;
	}

	public String getFrameData() {
		return this.myFrameData;
	}

	public boolean getHasCaducity() {
		return this.myHasCaducity;
	}

	public DateTime getStartDate() {
		return this.myStartDate;
	}

	public DateTime getCaducityDate() {
		return this.myCaducityDate;
	}

	public char getSpecial() {
		return this.mySpecial;
	}

	/*
	 * Returns the display text in the user's language, reloading the texts if
	 * the language has changed.
	 */

	public String getDisplayText() {
		// Compares enum identity. All three texts are reloaded once the user language differs from
		// the one they were loaded in.
		Language language = myAppState.getUserLanguage();

		if (this.myTextLanguages != language) {
			this.loadTexts();
		}

		return this.myText.getText();
	}

	/* showtitle */
	public String getTitle() {
		Language language = myAppState.getUserLanguage();
		if (this.myTextLanguages != language) {
			this.loadTexts();
		}

		return this.myTitle.getText();
	}

	public String getPossibleValues() {
		try {
			// An id of 0 or less, or any exception from the text lookup, yields an empty string.
			if (this.myIdTextValidValues > 0) // Some elements don't have a
												// possible values field
				return this.myValidValues.getText();
		} catch (Exception e) {
		}
		return "";
	}

	public String getBranch() {
		return myBranchName;
	}

	public String getIconFile() {
		return myBranchName.length() != 0 ? myBranchName + Constants.FILE_IMAGE_EXTENSION : "";
	}

	/**
	 * Integer and Double count as numeric, while null and DateTime never do. Anything else is
	 * tested by parsing its text as a double, so "12" and "-3.5" pass and "abc" fails.
	 */
	public boolean isNumeric(Object str) {
		boolean result = true;
		String test;
		if (str == null || str instanceof DateTime)
			return false;
		if (str instanceof Integer || str instanceof Double) {
			return true;
		}
		try {
			if (str instanceof String) {
				test = (String) str;
				Double.parseDouble(test);

			} else {
				test = str.toString();
				Double.parseDouble(test);

			}

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public boolean saveInDataBase() {
		boolean result;
		result = false;

		// invalid element. Couldn't load data. Don't save to database.
		if (myId < 0)
			return false;

		// Negative father ids are rewritten to 0 on this object itself, so the change outlasts the
		// call.
		if (myFatherId < 0)
			myFatherId = 0;

		if (isSet(myId)) {
			result = updateDataBase();
		} else {
			result = insertInDataBase();

		}

		return result;

	}

	/*
	 * Determines if the element with the given id has previously been saved to
	 * the database.
	 */
	public boolean isSet(int id) {
		MenuDBHelper database = new MenuDBHelper(context);
		return database.isDBSet(id);
	}

	private boolean loadTexts() {
		this.myTextLanguages = this.myAppState.getUserLanguage();

		// Ids of 0 or less get an empty LocalisedText, so myText, myTitle and myValidValues are
		// never null after this runs.
		if (this.myTitleId > 0)
			this.myTitle = new LocalisedText(context, this.myTitleId, this.myTextLanguages);
		else
			this.myTitle = new LocalisedText(context);
		if (this.myDisplayTextId > 0)
			this.myText = new LocalisedText(context, this.myDisplayTextId, this.myTextLanguages);
		else
			this.myText = new LocalisedText(context);
		if (this.myIdTextValidValues > 0)
			this.myValidValues = new LocalisedText(context, this.myIdTextValidValues, this.myTextLanguages);
		else
			this.myValidValues = new LocalisedText(context);

		return true;
	}

	private boolean parseDataFromString(String dataString) {
		boolean result;
		result = false;

		String separator = ",";
		String[] dataFields;
		// String.split drops trailing empty fields, so a string ending in empty fields can come
		// out shorter than 13 and be rejected. That leaves every field at its default and returns
		// false.
		dataFields = dataString.split(separator);
		if ((dataFields.length >= 13) && (isNumeric(dataFields[0]))) {
			myId = Integer.parseInt(dataFields[0]);
			if (isNumeric(dataFields[1]))
				myFatherId = Integer.parseInt(dataFields[1]);
			else
				myFatherId = 0;
			// If the function field is not numeric, only id and father id are kept and the method
			// returns false.
			if (isNumeric(dataFields[2])) {
				myFunction = Integer.parseInt(dataFields[2]);
				if (isNumeric(dataFields[3]))
					myDataType = Integer.parseInt(dataFields[3]);
				if (isNumeric(dataFields[4]))
					myDisplayTextId = Integer.parseInt(dataFields[4]);
				if (isNumeric(dataFields[5]))
					myFrameField = Integer.parseInt(dataFields[5]);
				myFrameData = dataFields[6];
				if (isNumeric(dataFields[7]))
					myDataMaxLength = Integer.parseInt(dataFields[7]);
				if (isNumeric(dataFields[8]))
					myIdTextValidValues = Integer.parseInt(dataFields[8]);
				if (isNumeric(dataFields[9]))
					myTitleId = Integer.parseInt(dataFields[9]);
				// ignore dataFields[10] and dataFields[11]
				if ((dataFields[12] != null) && (dataFields[12].length() != 0)) {
					// Special is taken only from a single-character field. Longer values keep the
					// default 'a'.
					if (dataFields[12].length() == 1)
						mySpecial = dataFields[12].charAt(0);
				}

				// the following fields are optional, so check array size
				// before reading them

				if (dataFields.length > 13) {
					if (isNumeric(dataFields[13]))
						myDataMinLength = Integer.parseInt(dataFields[13]);
					// Window code expects min length to be either 0 or
					// positive.
					if (myDataMinLength < 0)
						myDataMinLength = 0;
				}

				if (dataFields.length > 14) {
					// NULL DATA VALUE -- substitute empty string.
					myBranchName = "";
					if ((dataFields[14] != null) && (dataFields[14].length() != 0)) {
						if (dataFields[14].length() > 0)
							myBranchName = dataFields[14];
					}
				}

				result = true;

			} // data was successfuly read

		} // deserialise

		return result;

	}

	private boolean updateDataBase() {
		boolean result;
		if (myId < 0)
			return false;

		result = false;

		if (myFatherId < 0) {
			myFatherId = 0;
		}

		if (isSet(myId)) {
			HashMap<String, String> records;

			// Only non-negative ids and non-empty strings go into the map. A field still at -1 or
			// empty is left out of the update.
			records = new HashMap<String, String>();
			// protect from saving an invalid values

			if (myFunction < 0) {
				myFunction = 1;
			}
			// only fields with a valid value are put in the list of values
			// to update.

			if (myDataType >= 0)
				records.put("data_type", String.valueOf(myDataType));
			if (myDisplayTextId >= 0)
				records.put("display_text_id", String.valueOf(myDisplayTextId));
			if (myFrameField >= 0)
				records.put("frame_field_id", String.valueOf(myFrameField));
			if ((myFrameData != null) && (myFrameData.length() != 0))
				records.put("frame_data", myFrameData);
			if (myDataMaxLength >= 0)
				records.put("data_max_length", String.valueOf(myDataMaxLength));
			if (myIdTextValidValues >= 0)
				records.put("id_text_possible_values", String.valueOf(myIdTextValidValues));
			if (myTitleId >= 0)
				records.put("id_title", String.valueOf(myTitleId));
			if (myDataMinLength >= 0)
				records.put("data_min_length", String.valueOf(myDataMinLength));
			if ((myBranchName != null) && (myBranchName.length() != 0))
				records.put("branch_name", myBranchName);

			MenuDBHelper database = new MenuDBHelper(context);
			result = database.updateDBValue(myFatherId, myFunction, records, myId);
		}

		return result;

	}

	private boolean insertInDataBase() {
		boolean result;
		if (myId < 0)
			return false;

		result = false;

		if (myFatherId < 0) {
			myFatherId = 0;
		}
		// Father and function go in as separate arguments rather than through the map. So they are
		// forced to 0 and 1 when unset, instead of being left out.
		if (myFunction < 0) {
			myFunction = 1;
		}

		HashMap<String, String> records;

		records = new HashMap<String, String>();
		if (myDataType >= 0)
			records.put("data_type", String.valueOf(myDataType));
		if (myDisplayTextId >= 0)
			records.put("display_text_id", String.valueOf(myDisplayTextId));
		if (myFrameField >= 0)
			records.put("frame_field_id", String.valueOf(myFrameField));
		if ((myFrameData != null) && (myFrameData.length() != 0))
			records.put("frame_data", myFrameData);
		if (myDataMaxLength >= 0)
			records.put("data_max_length", String.valueOf(myDataMaxLength));
		if (myIdTextValidValues >= 0)
			records.put("id_text_possible_values", String.valueOf(myIdTextValidValues));
		if (myTitleId >= 0)
			records.put("id_title", String.valueOf(myTitleId));
		if (myDataMinLength >= 0)
			records.put("data_min_length", String.valueOf(myDataMinLength));
		if ((myBranchName != null) && (myBranchName.length() != 0))
			records.put("branch_name", myBranchName);

		MenuDBHelper database = new MenuDBHelper(context);
		result = database.addDBValue(String.valueOf(myId), String.valueOf(myFatherId), String.valueOf(myFunction), records);

		return result;

	}

	/*
	 * Data has a fixed format: each group of 12 fields is an element.
	 * elementId is the numerical id of the element to load from the database.
	 */
	private boolean loadDataFromDatabase(int elementId) {

		boolean result;
		// All fields are reset first, so an id missing from the database leaves myId at -1, which
		// saveInDataBase refuses to save. Special and caducity are not read here and keep their
		// constructor defaults.
		myId = -1;
		myFatherId = -1;
		myFunction = -1; // indicate no data loaded.
		myDataType = -1;
		myDisplayTextId = -1;
		myFrameField = -1;
		myFrameData = "";
		myDataMaxLength = -1; // the - indicates no length set (usually, from
								// database)
		myIdTextValidValues = -1;
		myTitleId = -1;
		myDataMinLength = 0;
		myBranchName = "";

		result = false;

		// element has previously been saved to the database
		if (isSet(elementId)) {
			MenuDBHelper database = new MenuDBHelper(context);
			ArrayList<String> supportedRecords = database.getEntryDBValues(elementId);
			if ((supportedRecords != null) && (!supportedRecords.isEmpty())) {
				// If more than one 12-field group comes back, each overwrites the fields and the
				// last group wins. Here index 8 is min length, unlike the string format, where min
				// length is field 13.
				for (int z = 0; z < supportedRecords.size(); z += 12) { // process
																	// 12
																	// fields
																	// at a
																	// time
					if (supportedRecords.get(z) != null)
						myId = Integer.valueOf(supportedRecords.get(z)).intValue();

					if (supportedRecords.get(z + 1) != null)
						myFatherId = Integer.valueOf(supportedRecords.get(z + 1)).intValue();
					if (supportedRecords.get(z + 2) != null)
						myFunction = Integer.valueOf(supportedRecords.get(z + 2)).intValue();

					if (supportedRecords.get(z + 3) != null)
						myDataType = Integer.valueOf(supportedRecords.get(z + 3)).intValue();

					if (supportedRecords.get(z + 4) != null)
						myDisplayTextId = Integer.valueOf(supportedRecords.get(z + 4)).intValue();

					if (supportedRecords.get(z + 5) != null)
						myFrameField = Integer.valueOf(supportedRecords.get(z + 5)).intValue();

					if (supportedRecords.get(z + 6) != null)
						myFrameData = supportedRecords.get(z + 6);

					if (supportedRecords.get(z + 7) != null)
						myDataMaxLength = Integer.valueOf(supportedRecords.get(z + 7)).intValue();
					if (supportedRecords.get(z + 8) != null)
						myDataMinLength = Integer.valueOf(supportedRecords.get(z + 8)).intValue();

					if (supportedRecords.get(z + 9) != null)
						myIdTextValidValues = Integer.valueOf(supportedRecords.get(z + 9)).intValue();
					if (supportedRecords.get(z + 10) != null)
						myTitleId = Integer.valueOf(supportedRecords.get(z + 10)).intValue();
					// NULL DATA VALUE -- substitute empty string.
					if (supportedRecords.get(z + 11) != null) {
						myBranchName = supportedRecords.get(z + 11);
					} else {
						myBranchName = "";
					}
					result = true;
				}

			}

		} // if is known value

		return result;

	}// of finding database record

} // class
