/*
 * Holds the two texts of one list row; the transaction list also stores date-prefixed lines or
 * summary text in phone.
 */
package com.solratra.android.utils;

public class Level{
	
	public String phone;
  	public String info;
  	
  	
  	public Level(){
  		
  	}
    public Level(String phone, String info){
		this.phone = phone;
		this.info = info;
	}
}
