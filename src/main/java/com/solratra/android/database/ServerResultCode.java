package com.solratra.android.database;

import java.util.HashMap;
import java.util.Map;

public enum ServerResultCode {
	
	INCOMPLETE_TRANSACTION( "INCOMPLETE_TRANSACTION", 0 ),
	OP_SUCCESSFUL( "OP_SUCCESSFUL", 10 ),
	OP_REJECTED( "OP_REJECTED", 11 ),
	OP_DUPLICATED( "OP_DUPLICATED", 12 ),
	CARD_FULLY_CHARGED( "CARD_FULLY_CHARGED", 14 ),
	OP_PENDING_RETRY( "OP_PENDING_RETRY", 15 ),
	PRODUCT_TEMPORARY_UNAVAILABLE( "PRODUCT_TEMPORARY_UNAVAILABLE", 16 ),
	OP_REJECTED_POSSIBLE_DUPLICATE( "OP_REJECTED_POSSIBLE_DUPLICATE", 17 ),
	CANCEL_OK( "CANCEL_OK", 20 ),
	CREDIT_USED( "CREDIT_USED", 21 ),
	CANNOT_CANCEL_OP_NOT_FOUND( "CANNOT_CANCEL_OP_NOT_FOUND", 22 ),
	ALREADY_CANCELED( "ALREADY_CANCELED", 23 ),
	TOO_LATE_TO_CANCEL( "TOO_LATE_TO_CANCEL", 24 ),
	CANCEL_PENDING_RETRY( "CANCEL_PENDING_RETRY", 25 ),
	CANCEL_PENDING_RETRY_2( "CANCEL_PENDING_RETRY_2", 26 ),
	INCOMPLETE_OP_CANCEL_VOID( "INCOMPLETE_OP_CANCEL_VOID", 27 ),
	TOO_MANY_CANCELS( "TOO_MANY_CANCELS", 28 ),
	CANNOT_CANCEL_PRODUCT( "CANNOT_CANCEL_PRODUCT", 29 ),
	CHECK_OK( "CHECK_OK", 30 ),
	CHECK_OP_CANCELED( "CHECK_OP_CANCELED", 31 ),
	CHECK_UNEXISTING_OP( "CHECK_UNEXISTING_OP", 32 ),
	CHECK_CANCELATION_PENDING( "CHECK_CANCELATION_PENDING", 33 ),
	CHECK_OP_NOT_CONFIRMED( "CHECK_OP_NOT_CONFIRMED", 34 ),
	CHECK_OP_PENDING( "CHECK_OP_PENDING", 35 ),
	CHECK_FAILED_OPERATION( "CHECK_FAILED_OPERATION", 36 ),
	UNAVAILABLE_OP( "UNAVAILABLE_OP", 923 ),
	DUPLICATED_TICKET( "DUPLICATED_TICKET", 970 ),
	NOT_SET( "NOT_SET", -1 );
	
	
	private static final Map<Integer,ServerResultCode> codeLookup 
									= new HashMap<Integer,ServerResultCode>();

	private static final Map<String,ServerResultCode> descriptionLookup 
									= new HashMap<String,ServerResultCode>();

	static {
        // The maps are filled here because enum constructors run before static fields are
        // initialised, so the constructor cannot reach them. Codes and descriptions must stay
        // unique, or a later constant replaces an earlier one in the lookup.
        for(ServerResultCode s : ServerResultCode.values()){
            codeLookup.put(s.getCode(), s);
            descriptionLookup.put( s.getDescription(), s );
        }
    }
	
	private int code;
	private String description;
	
	/**
	 * Takes the description first, then the code, matching the order in each constant above.
	 */
	private ServerResultCode( String description, int code ) {
		this.code = code;
		this.description = description;
	}
	
	/**
	 * Returns the description of the enum.
	 * @return The description of the enum.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the code of the enum.
	 * @return The code of the enum.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns an enum from its code.
	 * @param code The code of the querying enum.
	 * @return The enum ServerResultCode or null if no such enum exists.
	 */
	public static ServerResultCode get( int code ) {
		ServerResultCode res;

		try {

			// An unknown code returns null, not NOT_SET, so call isSet first when null is
			// unwelcome.
			res = codeLookup.get( code );

		} catch ( Exception e ) {

			res = codeLookup.get( -1 );

		}

		return res;
	}

	/**
	 * Returns an enum from its description.
	 * @param description The description of the querying enum.
	 * @return The enum ServerResultCode or null if no such enum exists.
	 */
	public static ServerResultCode get( String description ) {
		ServerResultCode res;

		try {

			// An unknown or null description likewise returns null.
			res = descriptionLookup.get( description );

		} catch ( Exception e ) {

			res = descriptionLookup.get( "NOT_SET" );

		}

		return res;
	}
	
	/**
	 * Checks whether an enum with the code exists.
	 * @param code The code that is going to be checked.
	 * @return True if an enum with the code exists.
	 */
	public static boolean isSet( int code ) {
		
		return codeLookup.containsKey( code );
		
	}
	
	/**
	 * Checks whether an enum with the description exists.
	 * @param description The description that is going to be checked.
	 * @return True if an enum with the description exists.
	 */
	public static boolean isSet( String description ) {
		
		return descriptionLookup.containsKey( description );
		
	}
	
	/**
	 * Checks whether 2 ServerResultCode objects are the same.
	 *
	 * @param other the Object that'll be compared for equality.
	 * @return True if they are equal. False otherwise.
	 */
	public boolean equals( ServerResultCode other ) {
		
		// This overloads rather than overrides equals(Object), so collections and Object-typed
		// calls still compare by identity. A null argument throws NullPointerException.
		return this.code == other.getCode() && this.description.equals( other.getDescription() );
		
	}
}
