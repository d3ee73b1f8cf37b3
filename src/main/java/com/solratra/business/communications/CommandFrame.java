/*
 * Holds one protocol frame as a list of labelled text fields plus a frame type, and converts it to
 * and from the wire string. The parsing constructor checks the ending to tell plain from cyphered
 * frames, reads the type mark and encryption code from the header, decodes the body through
 * Security when needed, and loads each label-value pair through setData. Serialization goes
 * through toString, which picks a short or long form. The long form first writes password,
 * operation number, device data, versions and timestamp into the field list, then encodes that
 * list. AppState supplies the shared operation counter, the worker turn and the versions text.
 */
package com.solratra.business.communications;

import android.util.Log;

import com.solratra.android.enumeration.CommunicationEncryptionType;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.enumeration.OperationType;
import com.solratra.android.utils.AndroidInfo;
import com.solratra.android.utils.Constants;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;
import com.solratra.infraestructure.data.Security;
import com.solratra.infraestructure.utils.Maths;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ListIterator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CommandFrame 
{
	public static final String 	CLASS_TAG = CommandFrame.class.getName();
	
	private FrameType 			myType;
	
	private AppState 			myAppState;
	private Security 			mySecurity;
	private	String				myServerPassword;
	private String				myUserName;
	
	/**
	 * Fields in insertion order. setData removes an existing label before appending, so a label
	 * set only through setData appears once, and re-setting a field moves it to the end.
	 */
	private ArrayList<FrameData>	myFrameElements;
	
	/**
	 * When true, toString emits the short form instead of the long encoded one.
	 */
	private boolean				myIsShortFrame;
	
	
	
	/////////////////////////////////////////////////////////
	////////////// Constructors Part Begin //////////////////
	/////////////////////////////////////////////////////////
	
	/**
	 * method name: Constructor
	 * 
	 * Description: 			Constructor
	 * 
	 */
	public 						CommandFrame(Configuration appConfig, AppState appState)
	{
		super();
		myAppState =			appState;
		// Built once from the configured encryption type, key and init vector; it both encodes
		// outgoing field data and decodes incoming cyphered bodies.
		mySecurity =			new Security(	appConfig.getEncryption(),
												appConfig.getCypherKey(), 
												appConfig.getCypherInitVector());
		
		myServerPassword =		appConfig.getServerPassword();
		myUserName = 			appConfig.getServerUserName();
		
		myFrameElements =		new ArrayList<FrameData>();
		setFrameType(			FrameType.UNDEFINED);
		
		myIsShortFrame =		false;
	}
	
	
	/**
	 * method name: Constructor
	 * Description: 			Builds CMDF with a frame type by calling the simplest constructor
	 * 
	 * @param appConfig
	 * @param appState
	 * @param type
	 * 
	 */
	public 						CommandFrame(Configuration appConfig, 
											 AppState appState,
											 FrameType type)
	{
		// The base constructor runs first, so Security and the empty field list exist before the
		// type is applied.
		this(appConfig, appState);
		setFrameType(type);
	}
	
	
	
	/**
	 * method name: Constructor
	 * Description: Builds CommandFrame with all params
	 * 
	 * @param appConfig
	 * @param appState
	 * @param type
	 * @param isShort - say if is a short frame or not
	 */
	public 						CommandFrame(Configuration appConfig, 
				 							 AppState appState, 
				 							 FrameType type, 
				 							 boolean isShort )
	{
		this(appConfig, appState, type);
		myIsShortFrame = 		isShort;
	}
	
	
	
	/**
	 * method name: Constructor
	 * 
	 * Description: 			CommandFrame constructor from the frame string format
	 * 
	 * @param 		appConfig
	 * @param 		appState
	 * @param 		frameString
	 * 
	 */
	public 						CommandFrame(Configuration appConfig, 
											AppState appState, 
											String frameString)
	{
		// Every early return below leaves the empty frame the base constructor made, with no
		// fields loaded.
		this(appConfig, appState);
		
		String[]				frameParts;
		String					protString;
		boolean					cyphered;
		
		CommunicationEncryptionType			selEncoding;
		
		cyphered = 				false;
		// A frame must end with FRAME_END_DELIMITER (plain) or FRAME_END_STRING (cyphered); any
		// other ending, or a string shorter than the delimiter, stops parsing.
		if(frameString.length() - Constants.FRAME_END_DELIMITER.length() >= 0)
		{
			protString = 			frameString.substring(frameString.length()-Constants.FRAME_END_DELIMITER.length());
			if(protString.equals(Constants.FRAME_END_DELIMITER))
				protString = 		frameString.substring(0, frameString.length()-Constants.FRAME_END_DELIMITER.length());
			else if(frameString.substring(frameString.length()-Constants.FRAME_END_STRING.length()).equals(Constants.FRAME_END_STRING))
			{
				cyphered = 			true;
				protString = 		frameString.substring(0, frameString.length()-Constants.FRAME_END_STRING.length());
			}
			else	return;
		}
		else	return;
		
		Log.v(CLASS_TAG,"Converting String to CMDF");
		
		frameParts = 			protString.split(Constants.FIELD_DELIMITER);
		if (frameParts.length <= 0) 
		{
			Log.v(CLASS_TAG,"ERROR frameParts <= 0");
			return;
		}

		// Check protocol and set frame type
		protString = 			frameParts[0].substring(Constants.CSQ_PROTOCOL_NAME.length(), Constants.CSQ_PROTOCOL_NAME.length()+1);
		if(protString.equals(Constants.CSQ_HEADER_ACK_MARK))
				setFrameType(	FrameType.ACK);
		else if(protString.equals(Constants.CSQ_HEADER_ANSWER_MARK))
			setFrameType(		FrameType.ANSWER);
		else if(protString.equals(Constants.CSQ_HEADER_REQUEST_MARK))
			setFrameType(		FrameType.REQUEST);
		else
			setFrameType(		FrameType.UNDEFINED);
		
		
		// Check ENCODING vs PRIVATE DATA
		protString =			 frameParts[0].substring(Constants.CSQ_PROTOCOL_NAME.length()+1, Constants.CSQ_PROTOCOL_NAME.length()+3);
		selEncoding =			Security.getEncryptionByCode(protString);
		// The encryption code must equal the configured one, and a cyphered ending paired with
		// encryption NONE is rejected.
		if(selEncoding != appConfig.getEncryption())
		{
			Log.v(CLASS_TAG,"ERROR selEncoding cyphering");
			return;
		}
		else if(cyphered && selEncoding == CommunicationEncryptionType.NONE)
		{
			Log.v(CLASS_TAG,"ERROR cyphered but encoding = NONE");
			return;
		}
		
		// In a cyphered frame the second part holds all fields encoded together, so it is decoded
		// and split again and parsing starts at index 0. A plain frame starts at 1 to skip the
		// header.
		if(cyphered)
			frameParts = 		mySecurity.getDecodedCommData(frameParts[1]).split(Constants.FIELD_DELIMITER);
		
		for (int i = (cyphered ? 0 : 1); i < frameParts.length; i++)
		{
			int separatorPos;

			separatorPos = frameParts[i].indexOf(Constants.FIELD_VALUE_SEPARATOR_CHAR);
			// Parts with no separator, or with it at index 0 (no label), are skipped; the log
			// masks the password value.
			if (separatorPos > 0) 
			{
				setData(frameParts[i].substring(0, separatorPos), 
						frameParts[i].substring(separatorPos+1));
				Log.v(CLASS_TAG,"Parts: "+frameParts[i].substring(0, separatorPos)+" / "
						+(frameParts[i].substring(0, separatorPos).equals(String.valueOf(FrameFieldId.PASSWORD.getCode()))
								? "***" : frameParts[i].substring(separatorPos+1)));
			}	
		} 
	}

	/////////////////////////////////////////////////////////
	////////////// Constructors Part End ////////////////////
	/////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////
	////////////// Aux Methods Part Begin ///////////////
	/////////////////////////////////////////////////////
	
	
	/**
	 * method name: toString
	 * Description: Gets the CMDF string
	 * 
	 * @return The string-ified CommandFrame
	 */
	@Override
	public String 				toString()
	{
		String					result;
		
		// Undefined type, or a missing user name or server password, makes the frame serialize to
		// an empty string.
		if (!isValid()) 
		{
			Log.v(CLASS_TAG, "ERROR toString() !isValid)");
			result = "";
			
		}
		else if(myIsShortFrame)
			result = getShortFrameString();
		else
			result = getLongFrameString();
		
		return 	result;
	}

	
	
	/**
	 * method name: getOperationNumber 
	 * Description: Returns operation number
	 * 
	 */
	public int 					getOperationNumber()
	{
		FrameData				fd;
		int						opNum;
		
		opNum = 				-1;
		
		// Gives -1 when the field is absent or not an integer.
		fd =		getData(FrameFieldId.OPERATION_NUMBER);	
		if(fd != null)
		{
			try
			{
				opNum = Integer.parseInt(fd.getValue());
			}
			catch(Exception ex)
			{
			}
		}
		
		return	opNum;
	}

	
	
	/**
	 * method name: setOperationNumber
	 * Description: Sets operation number
	 * 
	 */
	public void 				setOperationNumber(int value)
	{
		// Negative values are ignored, leaving any earlier number in place.
		if(value >= 0) 			setData(FrameFieldId.OPERATION_NUMBER, value);
	}

	
	/**
	 * method name: getOperationType
	 * Description: Get Operation type
	 * 
	 * @return OperationType
	 */
	public OperationType 		getOperationType()
	{
		FrameData				fd;
		int						opType;
		
		fd =		getData(FrameFieldId.OPERATION_TYPE);
		if(fd != null)
		{
			try
			{
				opType = 		Integer.parseInt(fd.getValue());
				// An absent, non-numeric or unknown code gives OperationType.ERROR.
				if(OperationType.isSet(opType))
				{
					return OperationType.get(opType);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return OperationType.ERROR;
				
	}

	public FrameType 			getFrameType()
	{
		return myType;
	}

	public void 				setFrameType(FrameType type)
	{
		// A type whose code FrameType.isSet rejects is ignored, and the previous type is kept.
		if(FrameType.isSet(type.getCode()))
		{
			myType = 			type;
		}
	}
	
	
	/**
	 * method name: isCyphered
	 * Description: Check if Cmdf is cyphered
	 * @return
	 */
	public boolean				isCyphered()
	{
		// Reflects the configured encryption, not how a parsed frame arrived.
		return CommunicationEncryptionType.NONE != mySecurity.getCommEncryption();
	}

	
	/**
	 * method name: isPurchaseFrame
	 * Description: Checks if this is a recharge request with amount and phone number
	 * @return 
	 */
	public boolean				isPurchaseFrame()
	{
		return FrameType.REQUEST == getFrameType() && 
				OperationType.RECHARGE == getOperationType() &&
				hasField(FrameFieldId.AMOUNT) &&
				hasField(FrameFieldId.PHONE_NUMBER);
	}
	
	
	public String 				getTicket()
	{
		FrameData				fdd;
		byte[]					orgData;
		
		fdd =		getData(FrameFieldId.TICKET);
		if(fdd != null)
		{
			try
			{
				// Re-reads the stored text as Windows-1252 bytes and decodes them as UTF-8; an
				// unsupported charset falls through to an empty string.
				orgData = fdd.getValue().getBytes("Windows-1252");
				return new String(orgData, "UTF-8");
			}
			catch(UnsupportedEncodingException ex)
			{
				ex.printStackTrace();
			}
		}
		
		return	"";
	}
	
	public boolean				hasTicket()
	{
		return hasField(FrameFieldId.TICKET); 
	}
	
	
	public String 				getAmount() 
	{
		FrameData fdd =		 getData(FrameFieldId.AMOUNT);
		return 				 fdd != null ? fdd.getValue() : "";
	}

	
	public String 				getPhone()
	{
		FrameData				fdd;
		
		fdd =		getData(FrameFieldId.PHONE_NUMBER);
		return 	 fdd != null ? fdd.getValue() : "";
	}
	
	
	/**
	 * method name: getTimeDate
	 * Description: Return time and date
	 * 
	 * @return DateTime
	 */
	public DateTime 			getTimeDate()
	{
		FrameData				fdHour, fdDate;
		DateTime				dt;
		
		fdHour = 				getData(FrameFieldId.HOUR);
		fdDate = 				getData(FrameFieldId.DATE);
		
		// Without both DATE and HOUR, or when their joined value fails to parse, the current time
		// is returned.
		if(fdHour == null || fdDate == null)
			dt = 				DateTime.now();
		else
		{
			try
			{
				DateTimeFormatter dateTimeFormatter =
					DateTimeFormat.forPattern(Constants.DATE_FORMAT + Constants.TIME_FORMAT);
	
				dt =	DateTime.parse(fdDate.getValue() + fdHour.getValue(),
								 dateTimeFormatter);
			}
			catch(Exception ex)
			{
				dt =		DateTime.now();
			}
		}		
		
		return 				dt;
	}

	
	/* Frame Data */
	public boolean 				setData(int dataLabel, String dataValue)
	{
		boolean 				result;
		int						elemCount;
		FrameData				fd;

		Log.v(CLASS_TAG, "setData("+dataLabel+", "
				+(dataLabel == FrameFieldId.PASSWORD.getCode() ? "***" : dataValue)+")");
		
		result = 				false;

		// Null or empty values and labels of zero or below return false and leave any existing
		// field intact, because removal happens only after this check.
		if (dataValue != null && dataLabel > 0 && dataValue.length() != 0) 
		{
			fd = 				new FrameData(dataLabel, dataValue);
			
			// Remove existing label first
			removeData(			dataLabel); 
			elemCount =			myFrameElements.size();
			myFrameElements.add(fd);
			if (myFrameElements.size() > elemCount) result = true;
		}

		return result;
	}
	
	
	public boolean 				setData(FrameFieldId dataLabel, int dataValue)
	{
		return dataLabel.getCode() <= 0 ? false :
			setData(String.valueOf(dataLabel.getCode()),
								   String.valueOf(dataValue)
								   );
	}
	
	public boolean 				setData(FrameFieldId dataLabel, String dataValue)
	{
		return dataLabel.getCode() <= 0 ? false :
			setData(String.valueOf(dataLabel.getCode()), dataValue);
	}
	

	public FrameData 			getData(FrameFieldId dataLabel)
	{
		return 					getData(String.valueOf(dataLabel.getCode()));
	}
	
	
	private FrameData 			getData(String dataLabel)
	{
		return 					getData(Integer.parseInt(dataLabel));
	}
	
	
	public boolean				removeData(int label)
	{
		boolean					result;
		
		result =				false;
		
		// Only the first match is removed. The loop breaks right after removing because continuing
		// over the modified ArrayList could throw ConcurrentModificationException.
		for(FrameData fd:myFrameElements)
		{
			if(fd.getLabel() == label)
			{
				result = 		myFrameElements.remove(fd);	
				break;
			}
		}
		
		return result;
	}
	
	
	public byte[] 				toISO88591()
	{
		String					stringFrame;
		byte[]					bytes;		
		
		stringFrame = 			toString();
		// An invalid frame or an unsupported charset yields an empty array.
		if (stringFrame == null || stringFrame.length() == 0)
		{
			Log.v(CLASS_TAG , "ERROR toISO88591() frame null or empty");
			bytes = 			new byte[0];
		}
		else
			try
			{
				bytes = 		stringFrame.getBytes("ISO-8859-1");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				bytes = 		new byte[0];
			}
		
		return	bytes;
	}


	public boolean 				loadOperationNum()
	{
		// Takes the shared counter only while the frame lacks a valid number, then advances it.
		// Counter 7 gives the frame 7 and the state 8; a second call returns false. A long frame
		// serialized without this writes "-1".
		if(getOperationNumber() < 0)
		{
			setOperationNumber(myAppState.getOperationNumber());
			myAppState.setOperationNumber(getOperationNumber() + 1);
			return true;
		}
		
		return 	false;
	}
	
	/////////////////////////////////////////////////////
	////////////// Aux Methods Part End /////////////////
	/////////////////////////////////////////////////////
	
	
	
	private boolean				hasField(FrameFieldId dataLabel)
	{
		return hasField(		dataLabel.getCode());
	}
	
	private boolean 			hasField(int dataLabel)
	{
		boolean					result;
		
		result = 				false;
		if(myFrameElements != null && myFrameElements.size() != 0)
		{		
			for(FrameData fd:myFrameElements)
				if(fd.getLabel() == dataLabel)
				{
					result = true;
					break;
				}
		}
		
		return result;
	}
	
	
	private FrameData 			getData(int dataLabel)
	{
		FrameData				result;
		
		result = 				null;
		if(myFrameElements != null && myFrameElements.size() != 0)
		{
			for (FrameData fd: myFrameElements) 
			{
				if (fd.getLabel() == dataLabel)
				{
					// Returns a new FrameData built from the match rather than the stored element.
					result = 	new FrameData(fd);
					break;
				}
			}
		}
		
		return result;
	}
	
	
	private boolean 			setData(String dataLabel, String dataValue)
	{
		// Integer.valueOf throws NumberFormatException for a non-numeric label.
		return dataLabel == null || dataLabel.length() == 0 ? 
			false : 
				setData(Integer.valueOf(dataLabel), dataValue);
	}
	
		
	private boolean 			isValid()
	{
		boolean					result;
		
		result = 				false;
		
		// A missing user name or password returns false without a log entry.
		if(!FrameType.isSet(myType.getCode()))
			Log.v(CLASS_TAG,myType.getDescription()+" is UNDEFINED");
		else if(myUserName == null || myUserName.length() == 0) 
			;
		else if(myServerPassword == null || myServerPassword.length() == 0)
			;
		else 
			result = true;
	        
		return result;
	}
	
	private String 				getShortFrameString() 
	{
		String 					cmdFrame;
		FrameData				fd;

		cmdFrame = Constants.CSQ_PROTOCOL_NAME;
		if (getFrameType().equals(FrameType.ACK)) 
			cmdFrame += 		Constants.CSQ_HEADER_ACK_MARK;
		else if (getFrameType().equals(FrameType.ANSWER))
			cmdFrame += 		Constants.CSQ_HEADER_ANSWER_MARK;
		else if (getFrameType().equals(FrameType.REQUEST)) 
			cmdFrame += 		Constants.CSQ_HEADER_REQUEST_MARK;
		else 
			return 				"";

		// The short form carries only the type mark, the operation number and an optional result
		// code, with no user name, encryption or other fields.
		cmdFrame +=		 		getOperationNumber();

		fd =					getData(FrameFieldId.RESULT_CODE);
		if(fd != null)
		{
			cmdFrame += 		Constants.FIELD_DELIMITER;
			cmdFrame +=			fd.getValue();	
		}
		
		cmdFrame += 			Constants.FRAME_END_DELIMITER;

		return 					cmdFrame;
	}

	
	private String 				getLongFrameString() 
	{
		AndroidInfo				ai;
		String 					result;
		String 					cmdFrame;
		DateTime 				curTime;
		String 					dateStr;
		String 					timeStr;
		String					delim;
		String					dataToEncode;
		
		ai = 					AndroidInfo.getInstance();
		
		// Each long serialization writes these fields into the element list, so they move to the
		// end and stay set afterwards; any failed write gives an empty string.
		if (!setData(FrameFieldId.PASSWORD, myServerPassword)) 
		{
			Log.v(CLASS_TAG, "ERROR getLongFrameString() !setPWD");
			result = 			"";
		}
		else if (!setData(FrameFieldId.OPERATION_NUMBER,getOperationNumber())) 
		{
			Log.v(CLASS_TAG, "ERROR getLongFrameString() !setOpNum");
			result = 			"";
		}
		else if (!setData(FrameFieldId.TERMINAL_SERIAL_NUMBER,ai.getDeviceSerial())) 
		{
			Log.v(CLASS_TAG, "ERROR getLongFrameString() !setSN");
			result = 			"";
		}
		else if (!setData(FrameFieldId.TERMINAL_TYPE, ai.getDeviceModel()))
        {
			Log.v(CLASS_TAG, "ERROR getLongFrameString() !setTerminalType");
			result = 			"";
		}
		else 
		{
			// The worker turn is added only while a turn is open; the versions text is always set,
			// and its result is not checked.
			if (myAppState.getWorkerTurnIsOpen())
				setData(		FrameFieldId.WORKER_TURN_NUMBER, myAppState.getWorkerTurn());
	
			setData(			FrameFieldId.VERSIONS_DATA, myAppState.getVersionsString());
	
			curTime = 			DateTime.now();
			dateStr = 			Constants.DATE_FORMAT;
			timeStr = 			Constants.TIME_FORMAT;
	
			// DATE and HOUR come from the current time only when absent, so a timestamp already in
			// the frame is kept.
			if (!hasField(FrameFieldId.DATE) && !setData(FrameFieldId.DATE, curTime.toString(dateStr))) 
			{
				Log.v(CLASS_TAG, "ERROR getLongFrameString() !setDate");
				result = 		"";
			}
			else if (!hasField(FrameFieldId.HOUR) && !setData(FrameFieldId.HOUR, curTime.toString(timeStr))) 
			{
				Log.v(CLASS_TAG, "ERROR getLongFrameString() !setTime");
				result = 		"";
			}
			else 
			{
				cmdFrame = 		Constants.CSQ_PROTOCOL_NAME;
				if (getFrameType().equals(FrameType.ACK))
					cmdFrame += Constants.CSQ_HEADER_ACK_MARK;
				else if (getFrameType().equals(FrameType.ANSWER)) 
					cmdFrame += Constants.CSQ_HEADER_ANSWER_MARK;
				else if (getFrameType().equals(FrameType.REQUEST))
					cmdFrame += Constants.CSQ_HEADER_REQUEST_MARK;
				else 
				{
					Log.v(CLASS_TAG, "ERROR getLongFrameString() Unknown frame type");
					return "";
				}
	
				// Header layout: protocol name, type mark, encryption descriptor, user name.
				cmdFrame += 	Security.getEncryptionDescriptor(mySecurity.getCommEncryption());
				cmdFrame += 	myUserName;
	
				delim = 		Constants.FIELD_DELIMITER;
				// A trailing delimiter is appended before encoding; the encoded block then follows
				// one more delimiter and ends with FRAME_END_STRING.
				dataToEncode = getFrameDataString() + delim;
	
				dataToEncode = mySecurity.getEncodedCommData(dataToEncode);
				cmdFrame += 	delim + dataToEncode + Constants.FRAME_END_STRING;
	
				result = 		cmdFrame;	
			}
		}
		
		return 					result;
	}

	
	/**
	 * Edits stored elements directly: AMOUNT and FINAL_AMOUNT are converted to cents only for the
	 * output and restored afterwards. If conversion throws, the error mark is written out, and the
	 * second block still restores the original value.
	 */
	private String 				getFrameDataString() 
	{
		FrameData				fd;
		boolean 				firstElement;
		ListIterator<FrameData>	itr;
		String 					originalAmountString;
		String 					originalFinalAmountString;
		String 					dataString;

		firstElement = 			true;
		originalAmountString = 	"";
		originalFinalAmountString = "";
		dataString = 			"";
		
		itr = 					myFrameElements.listIterator();

		while (itr.hasNext()) 
		{
			fd =				itr.next();

			try 
			{
				if (FrameFieldId.AMOUNT.getCode() == fd.getLabel()) 
				{
					originalAmountString = fd.getValue();
					fd.setDataValue(String.valueOf(Maths.getValueInCents(fd.getValue())));
				} 
				else if (FrameFieldId.FINAL_AMOUNT.getCode() == fd.getLabel()) 
				{
					originalFinalAmountString = fd.getValue();
					fd.setDataValue(String.valueOf(Maths.getValueInCents(fd.getValue())));
				}
			} 
			catch (Exception e) 
			{
				fd.setDataValue(Constants.FIELD_ERROR_MARK);
			}

			// The first field gets no leading delimiter. For example, fields 3=a and 7=b give "3",
			// separator, "a", delimiter, "7", separator, "b".
			if (firstElement)
			{
				firstElement = 	false;
				dataString = 	fd.getLabel()+Constants.FIELD_VALUE_SEPARATOR+fd.getValue();
			}
			else 	dataString += Constants.FIELD_DELIMITER + fd.getLabel()+ Constants.FIELD_VALUE_SEPARATOR + fd.getValue();

			try 
			{
				if (FrameFieldId.AMOUNT.getCode() == fd.getLabel())
					fd.setDataValue(originalAmountString);
				else if (FrameFieldId.FINAL_AMOUNT.getCode() == fd.getLabel()) 
					fd.setDataValue(originalFinalAmountString);
			} 
			catch (Exception e) 
			{
				fd.setDataValue(Constants.FIELD_ERROR_MARK);
			}

		}

		return dataString;
	}
	
	
	/**
	 * method name: isQueryData
	 * Description: Checks whether field 11 holds the value 93 or 94
	 * @return
	 */
	public boolean				isQueryData()
	{
		boolean 				returnValue = false;

		// Scans every element without stopping; true if any OPERATION_TYPE entry equals either
		// literal.
		for(int i=0; i < myFrameElements.size();i++)
		{
			FrameData data = myFrameElements.get(i);
			if(data.getLabel() == FrameFieldId.OPERATION_TYPE.getCode())
			{
				if(data.getValue().equals("93") || data.getValue().equals("94"))
					returnValue = true;
			}	
		}

		return returnValue;

	}

}
