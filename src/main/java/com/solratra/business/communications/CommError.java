/*
 * Records one communication error: its operation number, error code, port, channel priority and
 * descriptor, and a timestamp. The constructors cover four cases: a default database placeholder,
 * values pulled from a CommandFrame, ready values, and text values that are converted and parsed.
 * In every case -1 marks an unknown number. The getters turn every value into a string, and
 * getFrameInfo joins them into one comma-separated line.
 */
package com.solratra.business.communications;

import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.utils.Constants;
import com.solratra.infraestructure.utils.Conversions;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class CommError
{
	private int			myId;
	private int			myPort;
	private int			myChannelPriority;
	private String		myChannelDescriptor; 
	private DateTime 	myDateTime;
	private int			myOperationNumber;
	private String 		myCode;
	
	
	/**
	 * Placeholder error with -1 for every number, the current time, and "DB_ERROR" as both code
	 * and channel descriptor.
	 */
	public 				CommError() 
	{
		myId =					-1;
		myPort = 				-1;
		myChannelPriority = 	-1;
		myChannelDescriptor = 	"DB_ERROR";
		myDateTime = 			DateTime.now();
		myOperationNumber = 	-1;
		myCode = 				"DB_ERROR";
	}
	
	public 				CommError(String errorCode, CommandFrame cmdFrame) 
	{
		super();
		
		FrameData		fd;
		
		// Every field gets a default before the frame is read. A null frame, or an exception
		// inside the try block, keeps whatever was already set: for example, an operation number
		// parsed before a failing date parse is kept, and the timestamp stays at now.
		myId =					-1;
		myOperationNumber = 	-1;
		myDateTime = 			DateTime.now();
		myPort = 				-1;
		myChannelPriority = 	-1;
		myChannelDescriptor = 	"ERROR";
		myCode = 				errorCode;
		
		if(cmdFrame != null)
		{
			try
			{
				fd =			cmdFrame.getData(FrameFieldId.OPERATION_NUMBER);
				if(fd != null)
					myOperationNumber = Integer.parseInt(fd.getValue());
				
		        fd = 			cmdFrame.getData(FrameFieldId.DATE);
		        if(fd != null)
		        {
			         FrameData timeFd = cmdFrame.getData(FrameFieldId.HOUR);	
			         if (timeFd != null)
			        	 myDateTime =	DateTime.parse(fd.getValue()+timeFd.getValue(),
			        	 					DateTimeFormat.forPattern(Constants.DATE_FORMAT + Constants.TIME_FORMAT));
		        }
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	
	public 				CommError(int id, 
								int port, 
								int channelPriority, 
								String channelDescriptor, 
								DateTime dateTime, 
								int opNum,
								String errorCode)
	{
		myId = 					id;
		myPort =				port;
		myChannelPriority = 	channelPriority;
		myChannelDescriptor = 	channelDescriptor;
		myDateTime = 			dateTime;
		myOperationNumber = 	opNum;
		myCode = 				errorCode;
	}
	
	
	public 				CommError(int id,
								String port, 
								String channelPriority, 
								String channelDescriptor, 
								String errorDate, 
								String errorTime,
								String opNum,
								String errorCode)
	{
		myId = 					id;
		myPort =				Conversions.stringToInt(port);
		myOperationNumber = 	Conversions.stringToInt(opNum);
		myChannelPriority = 	Conversions.stringToInt(channelPriority);
		
		// The date and time strings are joined and parsed with the same combined pattern; if
		// parsing fails, the current time is used instead of throwing.
		try
		{
			myDateTime =		DateTime.parse(errorDate + errorTime,
									DateTimeFormat.forPattern(Constants.DATE_FORMAT + Constants.TIME_FORMAT));
		}
		catch(Exception ex)
		{
			myDateTime =		DateTime.now();
		}
		
		myChannelDescriptor = 	channelDescriptor;
		myCode = 				errorCode;
	}

	////////////// Getters //////////////

	public int 				getId() { return myId; }

	/**
	 * Formats with the same date pattern the constructors parse with, so this output and
	 * getShortTime can be passed back to the text constructor.
	 */
	public String 			getShortDate()
	{
		return myDateTime.toString(Constants.DATE_FORMAT);
	}
	
	public String 			getShortTime()
	{
		return myDateTime.toString(Constants.TIME_FORMAT);
	}

	public String 			getOperationNumber() { return String.valueOf(myOperationNumber); }

	public String 			getErrorCode() { return myCode; }

	public String 			getChannelDescriptor() { return myChannelDescriptor; }
	
	public String 			getChannelPriority() { return String.valueOf(myChannelPriority); }

	public String 			getPort() { return String.valueOf(myPort); }
	
	public String 			getFrameInfo()
	{
		
		// Seven values joined with commas and no escaping: operation number, code, port, short
		// date, short time, priority, descriptor. The default constructor gives "-1,DB_ERROR,-1,"
		// then the date, the time, "-1,DB_ERROR".
		return 	String.valueOf(myOperationNumber)+","+
				myCode+","+
				String.valueOf(myPort)+","+
				getShortDate()+","+
				getShortTime()+","+
				String.valueOf(myChannelPriority)+","+
				myChannelDescriptor;
	}
		
}
