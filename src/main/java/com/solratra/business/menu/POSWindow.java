package com.solratra.business.menu;

import android.content.Context;

import com.solratra.android.database.MenuDBHelper;
import com.solratra.android.enumeration.WindowType;
import com.solratra.android.utils.Constants;
import com.solratra.business.config.AppState;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Houses an array list of window elements (all three types of windows contain
 * elements) Access functions are provided for the window type (based on
 * elements present) and access to the individual elements
 */
public class POSWindow {

	private Context context;
	private ArrayList<POSWindowElement> windowElements;
	private POSWindowElement myData;
	private int mySelected;

	/**
	 * Builds the window for the element with this id, where an id of 0 or less gives the root
	 * element. myData must be set before getChildMenuItems, which reads its id. Each child then
	 * loads its own row from the database.
	 */
	public POSWindow(Context context, AppState appState, int elementId) {
		this.context = context;
		windowElements = new ArrayList<POSWindowElement>();
		// ctor for root menu or window building. Reads the same data from
		// database, but used differently depending on how it was constructed.
		myData = new POSWindowElement(context, appState, elementId);
		// do populate
		ArrayList<Integer> ids = getChildMenuItems();

		// build window elements for each database entry
		for (int j = 0; j < ids.size(); j++) {
			POSWindowElement pwe = new POSWindowElement(context, appState,
					ids.get(j).intValue());
			windowElements.add(pwe);
		}
	}

	// build window elements from the configuration data of the children of
	// fatherElement
	public POSWindow(Context context, AppState appState,
			POSWindowElement fatherElement) {
		// fatherElement is kept as given and not reloaded. All children are built from one query's
		// fields, with no per-child row lookup.
		this.context = context;
		windowElements = new ArrayList<POSWindowElement>();
		myData = fatherElement;
		ArrayList<String> displayData = getChildMenuInfo(myData.getId());
		if (displayData == null || displayData.isEmpty()) {
			// do nothing. windowElements not added to - it stays empty.
		} else {
			// The query returns a flat list of 12 strings per child record. Its size must be a
			// multiple of 12, or get(z + 11) throws IndexOutOfBoundsException. Non-null entries
			// must be integer text, or Integer.valueOf throws NumberFormatException.
			for (int z = 0; z < displayData.size(); z += 12) { // process 12
																// fields at a
																// time
				int id;
				int fatherId;
				int function;
				int dataType;
				int displayTextId;
				int frameFieldId;
				int dataMaxLength;
				int idTextPossibleValues;
				int titleId;
				int minLength;
				String iconName;

				id = -1; // set a negative value as default
				fatherId = -1; // set a negative value as default
				function = -1; // set a negative value as default
				dataType = -1; // set a negative value as default
				displayTextId = -1; // set a negative value as default
				frameFieldId = -1; // set a negative value as default
				dataMaxLength = -1; // set a negative value as default
				idTextPossibleValues = -1;
				titleId = -1;
				iconName = "";

				if (displayData.get(z) != null) {
					id = Integer.valueOf(displayData.get(z)).intValue();
				}
				if (displayData.get(z + 1) != null) {
					fatherId = Integer.valueOf(displayData.get(z + 1))
							.intValue();
				}
				if (displayData.get(z + 2) != null) {
					function = Integer.valueOf(displayData.get(z + 2))
							.intValue();
				}
				if (displayData.get(z + 3) != null) {
					dataType = Integer.valueOf(displayData.get(z + 3))
							.intValue();
				}
				if (displayData.get(z + 4) != null) {
					displayTextId = Integer.valueOf(displayData.get(z + 4))
							.intValue();
				}
				if (displayData.get(z + 5) != null) {
					frameFieldId = Integer.valueOf(displayData.get(z + 5))
							.intValue();
				}
				// 6 contains the frame data, passed on as it is
				if (displayData.get(z + 7) != null) {
					dataMaxLength = Integer.valueOf(displayData.get(z + 7)).intValue();
				}
				// Unlike the other fields, min length defaults to 0, matching POSWindowElement's
				// own default.
				minLength = 0;
				if (displayData.get(z + 8) != null) {
					minLength = Integer.valueOf(displayData.get(z + 8))
							.intValue();
				}
				if (displayData.get(z + 9) != null) {
					idTextPossibleValues = Integer.valueOf(displayData.get(z + 9))
							.intValue();
				}
				if (displayData.get(z + 10) != null) {
					titleId = Integer.valueOf(displayData.get(z + 10))
							.intValue();
				}
				// Field order here (8 min length, 9 possible values, 10 title, 11 icon name)
				// matches POSWindowElement.loadDataFromDatabase. The icon name becomes the
				// element's branch name.
				if (displayData.get(z + 11) != null) {
					iconName = displayData.get(z + 11);
				}
				// now create poswindow element
				windowElements.add(new POSWindowElement(context, appState, id,
						fatherId, function, dataType, displayTextId,
						frameFieldId, dataMaxLength, idTextPossibleValues, titleId,
						displayData.get(z + 6), minLength, iconName));

			}// we've got a loop that goes through all the "records" from the
				// database query.
		}

	}

	public int getId() {
		return myData.getId();
	}

	public int getFatherId() {
		return myData.getFatherId();
	}

	public int getFunction() {
		return myData.getFunction();
	}

	public int getDataType() {
		return myData.getDataType();
	}

	public int getFrameField() {
		return myData.getFrameField();
	}

	public int getDataMaxLength() {
		return myData.getDataMaxLength();
	}

	public String getFrameData() {
		return myData.getFrameData();
	}

	public String getTextPossibleValues() {
		return myData.getPossibleValues();
	}

	public void setSelected(int selection) {
		mySelected = selection;
	}

	public int getSelected() {
		return mySelected;
	}

	public String getText() {
		return myData.getDisplayText();
	}

	public String getTitle() {
		return myData.getTitle();
	}

	public int getNumElements() {
		return windowElements.size();
	}

	public boolean getHasCaducity() {
		return myData.getHasCaducity();

	}

	public char getSpecial() {
		return myData.getSpecial();

	}

	public DateTime getCaducityDate() {
		return myData.getCaducityDate();

	}

	/**
	 * Returns the live list, so changes made by callers alter this window's elements and
	 * getNumElements.
	 */
	public ArrayList<POSWindowElement> getElements() {
		return windowElements;
	}

	/**
	 * Exactly one child with a data type other than -1 or 0 makes a FORM. Exactly one child with
	 * no data type and a function of 10 or more makes an ACTION. Anything else, including no
	 * children or several, is a SUBMENU. Example: one child with data type 0 and function 12 gives
	 * ACTION, but with function 5 it gives SUBMENU.
	 */
	public WindowType getWindowType() {
		if ((getNumElements() == 1)
				&& (getElements().get(0).getDataType() != -1)
				&& (getElements().get(0).getDataType() != 0)) {
			return WindowType.FORM;
		}

		if ((getNumElements() == 1)
				&& ((getElements().get(0).getDataType() == -1) || (getElements().get(0).getDataType() == 0))
				&& (getElements().get(0).getFunction() >= Constants.FUNCTION_ACTION_ID_START)) {
			return WindowType.ACTION;
		}

		return WindowType.SUBMENU;
	}

	private ArrayList<String> getChildMenuInfo(int menuId) {
		MenuDBHelper database = new MenuDBHelper(context);
		return database.getChildEntryDBValues(menuId);

	}

	/*
	 * Returns an ArrayList with the ids of the child items of this window's
	 * menu entry, or an empty list if there are none.
	 */
	private ArrayList<Integer> getChildMenuItems() {
		ArrayList<Integer> data;
		MenuDBHelper database = new MenuDBHelper(context);

		data = database.getChildDBIds(myData.getId());

		// A null from the helper becomes an empty list, so the constructor adds no children.
		if (data == null) {
			return new ArrayList<Integer>();
		}

		return data;
	}

}
