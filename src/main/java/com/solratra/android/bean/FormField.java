/*
 * Pairs a FormState with a POSWindowElement, set only in the constructor and read back through two
 * getters.
 */
package com.solratra.android.bean;

import com.solratra.business.menu.FormState;
import com.solratra.business.menu.POSWindowElement;

public class FormField {
	private FormState formState;
	private POSWindowElement winElement;

	public FormField(FormState formState, POSWindowElement winElement) {
		this.formState = formState;
		this.winElement = winElement;
	}

	public FormState getFormState() {
		return formState;
	}

	public POSWindowElement getWinElement() {
		return winElement;
	}
}
