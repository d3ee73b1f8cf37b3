package com.solratra.android.bean;

/**
 * One row of the image menu: the text shown and the image file loaded from the updates host.
 */
public class MenuImage {
	private String text;
	private String url;

	public MenuImage(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
