package com.solratra.business.menu;

import android.content.Context;

import com.solratra.android.R;
import com.solratra.android.enumeration.FormType;
import com.solratra.android.enumeration.FormValidation;
import com.solratra.android.utils.Constants;
import com.solratra.business.config.AppState;
import com.solratra.infraestructure.utils.Maths;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 * This class gives all the information of a formatted input field by the POS needed to do the proper form validation
 * 
 */
public class FormState {
	private FormType myType = null;
	//descriptive value of the field only used to render to screen
	private String formTitle = null; 
	private boolean isValidated = false;
	//value of the field that will be rendered to screen when opening the window
	private String formValue = null;
	//initial value of the field
	private String initialValue = null;
	private int maxLength = 0;
	private int minLength = 0;
	private Context context = null;
	//mask to apply to the field
	private String myMask = null;
	private FormValidation myValidation = null;
	//all the possible fields if the validation is single
	private ArrayList<String> possibleValues;
	//window element that originate the object
	private POSWindowElement posWindowElement = null;
		
	/**
	 * Derives length limits, mask, initial value and validation rule from the window element.
	 * Frame data becomes the mask or the initial value depending on its content.
	 */
	public FormState(Context context, POSWindowElement posWindowElement, AppState appState) {			
		
		this.posWindowElement = posWindowElement;
		
		this.context = context;
		
		this.formValue = posWindowElement.getFrameData();
		
		this.myValidation = FormValidation.NO_VALIDATION;
		
		this.isValidated = false;
			
		this.maxLength = posWindowElement.getDataMaxLength();			
		this.minLength = posWindowElement.getDataMinLength();			
		
		// An unknown data type becomes UNDEFINED. hasValidData then accepts any non-empty value
		// within the length limits.
		if (FormType.isSet(posWindowElement.getDataType())) {				
			this.myType = FormType.get(posWindowElement.getDataType());
		} else {
			this.myType = FormType.UNDEFINED;
		}
		
		this.formTitle = posWindowElement.getDisplayText();
		
		this.possibleValues = new ArrayList<String>();
		
		switch (this.myType)
		{				
			case DATE:
				// DATE fields get a fixed mask and an empty initial value. Possible values are
				// never read for them, so their validation stays NO_VALIDATION.
				this.myMask = "2.2.4";
				this.initialValue = "";
				break;
			default:
				String possibleValuesRaw = posWindowElement.getPossibleValues();
				if (possibleValuesRaw != null) {
					// The single-value mark is checked before "%", so a raw string holding both is
					// treated as a list, not an interval. String.split reads the mark as a regular
					// expression and drops trailing empty entries.
					if (possibleValuesRaw.contains(Constants.VALIDATE_SINGLE_MARK)) {
						this.myValidation = FormValidation.SINGLE_VALUE;
						for (String word: possibleValuesRaw.split(Constants.VALIDATE_SINGLE_MARK)) {
							this.possibleValues.add(word);
						}
					} else if (possibleValuesRaw.contains(Constants.VALIDATE_INTERVAL_MARK)) {
						// Interval limits are not stored here. hasValidData and getHintValues
						// split the raw string on "%" again and read fields 1 to 3.
						this.myValidation = FormValidation.INTERVAL;
					}
				}
				
				String frameData = posWindowElement.getFrameData();
				if (frameData == null || frameData.length() == 0) {
					this.myMask = "";
					this.initialValue = "";
				} else if (frameData.contains(Constants.MASK_START_CHARACTER)) {
					this.initialValue = "";
					// The first character is dropped whatever it is, so the mask mark is expected
					// at position 0.
					this.myMask = frameData.substring(1);
				} else if (frameData.contains(Constants.TELF_START_CHARACTER)) {
					this.initialValue = frameData;
					this.myMask = "";
				} else {
					this.initialValue = frameData;
					this.myMask = "";
				}
				break;		
		}
		
		// Non-digit characters of the initial value do not count towards the length limits
		this.maxLength = this.maxLength + this.initialValue.length() - replacedNumberString(this.initialValue).length();			
		// Same widening for the minimum. With initial value "+(34) 600" (9 characters, 5 digits)
		// both limits grow by 4.
		this.minLength = this.minLength + this.initialValue.length() - replacedNumberString(this.initialValue).length();
				
	}
	
	/**
	 * 
	 * @return the type of the form
	 */
	public FormType getType(){
		return this.myType;
	}
	
	/**
	 * 
	 * @return if the field has an initial value cause there are cases there is no initial value
	 */
	public boolean hasInitialValue() {
		return this.initialValue.length() != 0;
	}
	
	/**
	 * 
	 * @return the max length to introduce
	 */
	public int getMaxLength() {
		return this.maxLength;
	}
	
	/**
	 * 
	 * @return the min length to introduce
	 */
	public int getMinLength() {
		return this.minLength;
	}
	
	/**
	 * 
	 * @return allowed values to introduce in the field
	 */
	public String getPossibleValues() {
		return getHintValues();
	}
	
	/**
	 * 
	 * @return if the field has a mask
	 */
	public boolean hasMaskedData() {
		return this.myMask.length() != 0;
	}
	
	/**
	 * 
	 * @return if the field has specific values in values info
	 */
	public boolean hasPossibleValues() {
		// A SINGLE_VALUE or INTERVAL rule derived in the constructor makes this true.
		return !this.myValidation.equals(FormValidation.NO_VALIDATION) || (!this.possibleValues.isEmpty() && this.posWindowElement.getPossibleValues().split(Constants.VALIDATE_INTERVAL_MARK).length > 3);
	}
	
	/**
	 * 
	 * @return boolean value that indicate if the value has been validated
	 */
	public boolean isValidData() {			
		return this.isValidated;
	}
	
	/**
	 * 
	 * @return boolean value that indicate if the value introduced is a valid one according to the rules of the field
	 */
	public boolean isValidData(String value) {
		// The result is kept so that isValidData() returns it later. Before the first call it
		// returns false.
		this.isValidated = hasValidData(value);			
		return this.isValidated;
	}
	
	/**
	 * set a new frame value
	 * @param value
	 */
	public void setFormValue(String value){
		this.formValue = value;
	}
	
	/**
	 * 
	 * @return the actual value of the field
	 */
	public String getFormFrameValue() {			
		// Strips spaces, parentheses and plus signs, e.g. "+(34) 600" gives "34600". A null
		// formValue throws here.
		return this.formValue.replace(" ", "").replace("(", "").replace(")", "").replace("+", "");
	}
	
	/**
	 * 
	 * @return the title to the field
	 */
	public String getFormTitle() {
		return this.formTitle;
	}
	
	/**
	 * 
	 * @return the value to the field
	 */
	public String getFormValue() {
		return this.formValue;
	}
	
	/**
	 * 
	 * @return the initial value the field
	 */
	public String getInitialValue() {
		return this.initialValue;
	}
	
	/**
	 * 
	 * @return the masked value of the field
	 */
	public String getMaskedData(String value){			
		return value;
	}		
		
	/**
	 * 
	 * @param value
	 * @return if it's a validated number according to the type of the field
	 */
	private boolean hasValidData(String value){			
		// Only spaces are removed before measuring length. Other separators count, which is why
		// the constructor widened both limits.
		boolean validation = false;
		
		String compactValue = value.replace(" ", "");
		int myValueLength = compactValue.length();
		
		// An empty value is invalid for every type, whatever the limits.
		if (myValueLength != 0 
				&& (myValueLength >= this.minLength
						&& myValueLength <= this.maxLength)) {
			switch (this.myType) {
				case NUMERIC:
				case NUMERIC_WITH_DECIMALS:
					// NUMERIC
					switch (this.myValidation) {
						case SINGLE_VALUE:
							validation = this.possibleValues.contains(compactValue);
							break;
						case INTERVAL:
							// START%MIN%MAX%MOD
							String[] limits = this.posWindowElement.getPossibleValues().split(Constants.VALIDATE_INTERVAL_MARK);
							try {
								double start = Double.parseDouble(limits[1]);
								double up = Double.parseDouble(limits[2]);
								double mod = Double.parseDouble(limits[3]);
								double myValue = Double.parseDouble(compactValue);
								if (myValue < start || myValue > up) {
									validation = false;
								} else if (Maths.doublesAreEqual(Maths.doubleModule(myValue - start, mod), 0)) {
									validation = true;
								}
							} catch (Exception e) {
								break;
							}
							break;
						default:
							validation = true;
					}
					break;
				case MAGNETIC_CARD:
					// A magnetic card value passes only when no single-value list was set.
					validation = this.possibleValues.isEmpty();
					break;
				default:
					validation = true;
					break;
			}
		}
		
		return validation;
	}
	
	/**
	 * 
	 * @param wordToReplace
	 * @return replaced number only
	 */
	private String replacedNumberString(String wordToReplace) {
		
	    return wordToReplace.replaceAll("[^\\d]", "");
	}
	
	/**
	 * 
	 * @return the hint values for each field
	 */
	private String getHintValues() {			
		// Builds a hint such as "<values> 10, 15, 20... <up_to> 50" from the localised strings.
		// Non-numeric types and fields without a rule give "".
		String result = this.context.getString(R.string.values) + " ";
		
		switch (this.myType)
		{				
			case NUMERIC:
			case NUMERIC_WITH_DECIMALS:
				// NUMERIC
				
				switch (this.myValidation)
				{
					case SINGLE_VALUE:
						// Single values are joined with ", " in their order in the raw string.
						result += this.possibleValues.get(0);
						for (int i=1; i <this.possibleValues.size(); i++) {
							result += ", " + this.possibleValues.get(i);
						}
						break;
					case INTERVAL:
						//START%MIN%MAX%MOD
						String[] limits = this.posWindowElement.getPossibleValues().split(Constants.VALIDATE_INTERVAL_MARK);
						DecimalFormat twoDForm = new DecimalFormat("#.00");
						DecimalFormat oneDForm = new DecimalFormat("#");
						
						
						try {
							// Integer parsing is tried first. A decimal falls back to "#.00",
							// which formats 0.5 as ".50".
							result += oneDForm.format(Integer.parseInt(limits[1]));
						} catch (Exception e) {
							try {
								result += twoDForm.format(Double.parseDouble(limits[1]));
							} catch (Exception e1) {
								// Any field that parses as neither kind empties the whole hint.
								return "";
							}
						}
						result += ", ";
						
						try {
							// If start or step is decimal, the integer sum throws and the sum is
							// redone in doubles.
							result += oneDForm.format(Integer.parseInt(limits[1]) + Integer.parseInt(limits[3]));
						} catch (Exception e) {
							try {
								result += twoDForm.format(Double.parseDouble(limits[1]) + Double.parseDouble(limits[3]));
							} catch (Exception e1) {
								return "";
							}
						}
						result += ", ";
						
						try {
							result += oneDForm.format(Integer.parseInt(limits[1]) + 2*Integer.parseInt(limits[3]));
						} catch (Exception e) {
							try {
								result += twoDForm.format(Double.parseDouble(limits[1]) + 2*Double.parseDouble(limits[3]));
							} catch (Exception e1) {
								return "";
							}
						}
						result += "... " + this.context.getString(R.string.up_to) + " ";
						
						try {
							result += oneDForm.format(Integer.parseInt(limits[2]));
						} catch (Exception e) {
							try {
								result += twoDForm.format(Double.parseDouble(limits[2]));
							} catch (Exception e1) {
								return "";
							}
						}
						
						
						break;
					default:
						result = "";
				}
				break;
			default:
				result = "";
				break;
		}
			
		return result;
	}
	
}
