/*
 * Describes an operation waiting to be cancelled automatically, with its fail time, next retry
 * time and retry count, and keeps it in the cancel table through AutoCancelDBHelper. An entry
 * comes from the frame of a failed operation, from a table row given as a string list, or starts
 * empty. Callers check isValid, or let saveInDataBase check it, before saving. addRetry moves the
 * next try further out, and isOutdated stops the entry once the retry limit is reached.
 */
package com.solratra.business.features;

import android.content.Context;

import com.solratra.android.database.AutoCancelDBHelper;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.OperationType;
import com.solratra.android.utils.Constants;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.communications.FrameData;

import java.util.ArrayList;

public class OperationToCancel {
    /**
     * Timestamps are seconds since the epoch. A value of -1 or an empty string means unset, and
     * isValid rejects it.
     */
    private int myOpNum = -1;
    private int myId = -1;
    private String myDestination = "";
    private String myDate = ""; 
    private long myFailTimestamp = -1;
    private long myNextCancelTryTimestamp = -1;
    private int myCancelRetries = -1;
    private int myOperationType = -1;
    
    /**
     * A new entry failed just now, its first retry is FIRST_WAIT_INTERVAL_SECS away and it has no
     * retries. A missing field or a number that fails to parse keeps -1 or "", which makes the
     * entry invalid, and myId stays -1, so saving adds a row.
     */
    public OperationToCancel(CommandFrame frame){

    	myFailTimestamp = System.currentTimeMillis()/ 1000L;
    	myNextCancelTryTimestamp = myFailTimestamp + Constants.FIRST_WAIT_INTERVAL_SECS;
    	myCancelRetries = 0;

    	FrameData data = frame.getData(FrameFieldId.OPERATION_TYPE);
    	if(data!=null){
    		try {
	            myOperationType = Integer.parseInt(data.getValue());
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
    	}
    	
    	data = frame.getData(FrameFieldId.OPERATION_NUMBER);
    	if(data!=null){
    		try {
	            myOpNum = Integer.parseInt(data.getValue());
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
    	}
    	
    	data = frame.getData(FrameFieldId.PHONE_NUMBER);
    	if(data!=null){
    		myDestination = data.getValue();
    	}
    	
    	data = frame.getData(FrameFieldId.DATE);
    	if(data!=null){
    		myDate = data.getValue();
    	}
    	
    	
    }
    
    public OperationToCancel(ArrayList<String> object) {
        // A null or empty list leaves every field at its default, including operation type -1, so
        // the entry is invalid. Indices 0-6 hold id, operation number, destination, date, fail
        // time, next try time and retry count. Each is read separately, so a bad value or a
        // missing index affects only its own field.
        if (null != object && !object.isEmpty()) {
        	try {
        		myId = Integer.valueOf(object.get(0));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        	try {
        		myOpNum = Integer.valueOf(object.get(1));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        	try {
        		myDestination = object.get(2);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        	try {
        		myDate = object.get(3);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }        	
        	try {
        		 myFailTimestamp= Long.valueOf(object.get(4));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        	try {
        		 myNextCancelTryTimestamp= Long.valueOf(object.get(5));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        	try {
        		 myCancelRetries= Integer.valueOf(object.get(6));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        	// The list has no operation type, so a loaded entry is given RECHARGE, the only type
        	// isValid accepts.
        	myOperationType = OperationType.RECHARGE.getCode();
        }
    }
    
    public OperationToCancel() {
        this.myFailTimestamp = -1;
        this.myCancelRetries = -1;
        this.myDate = "";
        this.myDestination = "";
        this.myNextCancelTryTimestamp = -1;
        this.myOpNum = -1;
        this.myOperationType = -1;
    }
    
    /**
     * Refuses invalid entries, outdated ones included. An id of 0 or more, which only the list
     * constructor sets, updates that row. Otherwise a new row is added, and this object's id stays
     * -1.
     */
    public boolean saveInDataBase(Context context) {
        if (!isValid()) {
            return false;
        }
        AutoCancelDBHelper dbCancel = new AutoCancelDBHelper(context);
        if (myId>=0){
        	return dbCancel.updateDBValue(myId, myOpNum, myDestination, myDate, myFailTimestamp, myNextCancelTryTimestamp, myCancelRetries);
        }else{
        	return dbCancel.addDBValue(myOpNum, myDestination, myDate, myFailTimestamp, myNextCancelTryTimestamp, myCancelRetries);
        }
    }
    
    public boolean deleteFromDataBase(Context context) {
        // Only entries rebuilt from a row have an id that can be deleted.
        if (myId<0) {
            return false;
        }
        AutoCancelDBHelper dbCancel = new AutoCancelDBHelper(context);
        return dbCancel.deleteDBValue(myId);
        
    }
    
    public int getId() {
        return myId;
    }
    
    public int getOperationNumber() {
        return myOpNum;
    }
    
    public String getDestination() {
        return myDestination;
    }
    
    public String getDate() {
        return myDate;
    }
    
    public long getFailTimestampSec() {
        return myFailTimestamp;
    }
    
    public long getNextCancelTryTimestampSec() {
        return myNextCancelTryTimestamp;
    }
    
    public int getCancelRetries() {
        return myCancelRetries;
    }    
    public boolean isOutdated() {
        return (myCancelRetries >= Constants.MAX_RETRIES);
    }
    
    public int getOperationType() {
        return myOperationType;
    }
    
    /**
     * The wait doubles with each retry and counts from now: interval times 2 to the power of the
     * retries. The frame constructor waits one interval, and after one, two and three calls the
     * wait is 2, 4 and 8 intervals.
     */
    public void addRetry() {
        myCancelRetries++;
        myNextCancelTryTimestamp = (long)((System.currentTimeMillis()/ 1000L) + Constants.FIRST_WAIT_INTERVAL_SECS*Math.pow(2, myCancelRetries)); 
    }
    
    public boolean isValid() {
    	// An entry is valid only if it is below the retry limit, has every field set, has
    	// non-negative times and counts, and is a RECHARGE.
    	return (!isOutdated() && (myOpNum >= 0) && (myDestination.length() != 0) &&
                (myDate.length() != 0) && (myFailTimestamp >= 0) && (myNextCancelTryTimestamp >= 0) && (myCancelRetries >= 0) &&
                (OperationType.RECHARGE.getCode() == myOperationType));
    }
   
}
