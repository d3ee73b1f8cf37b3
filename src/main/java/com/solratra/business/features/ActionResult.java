/*
 * Holds the outcome of an action: a result code, an optional message and, when built from a server
 * answer, a flag for that answer and an optional ticket. The three-argument constructor builds the
 * ticket from the request and answer frames when the answer carries one. It also reads the
 * answer's result message field. Callers check hasTicket or hasMessage before relying on the
 * ticket or the message.
 */
package com.solratra.business.features;

import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.communications.FrameData;

import java.io.UnsupportedEncodingException;

public class ActionResult {

	private boolean myHasTicket = false;
	
	CSQTicket myTicket;
	
	private boolean myHasAnswerFrame = false;
	
	private ResultCode myResultCode;
	
	private String myMessage = "";
	
	public ActionResult(ResultCode result) {
		myResultCode = result;
	}

    public ActionResult(ResultCode result, String message) {
        myMessage = message;
        myResultCode = result;
    }

	public ActionResult(ResultCode result, CommandFrame requestFrame, CommandFrame answerFrame) {
		myHasAnswerFrame = true;
		myResultCode = result;

		if (answerFrame.hasTicket()) {
			myHasTicket = true;
			myTicket = new CSQTicket(requestFrame, answerFrame);
		}
		FrameData frameData = answerFrame.getData(FrameFieldId.RESULT_MESSAGE);
		if (frameData != null) {
			// Se recuperan los bytes en windows-1252 y se reinterpretan como UTF-8.
			try {
				// The text is turned back into windows-1252 bytes and decoded as UTF-8. This
				// restores text whose UTF-8 bytes were read one byte per character. If either
				// charset is unsupported, the message stays empty.
				byte [] dataBytes =
						frameData.getValue().getBytes("windows-1252");
				myMessage = new String(dataBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean hasAnswerFrame() {
		return myHasAnswerFrame;
	}
	
	public boolean hasMessage() {
		return myMessage != null && myMessage.length() != 0;
	}
	
	public boolean hasTicket() {
		return myHasTicket;
	}
	
	public CSQTicket getTicket() {
		// Without a ticket, a fresh placeholder is returned rather than the unset field, so
		// callers never receive null here.
		return myHasTicket ? myTicket : new CSQTicket("");
	}
	
	public ResultCode resultCode() {
		return myResultCode;
	}
	
	public String getMessage() {
		return myMessage;
	}
}
