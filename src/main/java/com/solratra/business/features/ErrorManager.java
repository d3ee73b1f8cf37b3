/*
 * Adds, deletes and fetches stored communication errors through ErrorManagerDBHelper. Each call
 * creates a new helper from the Context given at construction.
 */
package com.solratra.business.features;

import android.content.Context;

import com.solratra.android.database.ErrorManagerDBHelper;
import com.solratra.business.communications.CommError;

public class ErrorManager {
    private Context context;
    
    public ErrorManager(Context context) {
        this.context = context;
    }
    
    /**
     * Removes the error by specific error id.
     * @param id
     * @return true if everything went well
     */
    public boolean deleteError(int id){
    	ErrorManagerDBHelper dbError = new ErrorManagerDBHelper(context);
		return dbError.deleteDBError(id);
    }
    
    /**
     * Deletes by the error's id, with the same result as deleteError(int).
     */
    public boolean deleteError(CommError error){
    	return deleteError(error.getId());
    }
    
    
    public boolean addError(CommError error){
    	ErrorManagerDBHelper dbError = new ErrorManagerDBHelper(context);
		return dbError.addDBError(error);   	
    }

    /**
     * Returns the stored error with the lowest id. It returns null when getDBMinId gives 0, which
     * is taken to mean that no error is stored.
     */
    public CommError getErrorToNotify(){
    	ErrorManagerDBHelper dbError = new ErrorManagerDBHelper(context);
    	CommError myError = null;
    	int id = dbError.getDBMinId();
    	if (id != 0){
    		myError = dbError.loadDBValues(id);
    	}

		return myError;
    }
}
