/*
 * Runs each point-of-sale menu action as a request to the server and turns the reply into an
 * ActionResult. Most actions go through connectAndSendFrame. It opens the socket, attaches any
 * pending error report, sends the frame and checks the reply. For a recharge with no valid reply,
 * it asks the server whether that operation went through. It then acknowledges the answer on the
 * same socket, closes it, applies any update or credit data, and saves the ticket. Worker turn,
 * available credit and the reboot flag live in the shared AppState, so other parts of the app see
 * the changes made here.
 */
package com.solratra.business.features;

import android.content.Context;

import com.solratra.android.R;
import com.solratra.android.database.ServerResultCode;
import com.solratra.android.enumeration.Action;
import com.solratra.android.enumeration.CommunicationError;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.enumeration.OperationType;
import com.solratra.android.enumeration.ResultCode;
import com.solratra.android.utils.Constants;
import com.solratra.business.communications.CommError;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.communications.Comms;
import com.solratra.business.communications.FrameData;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;
import com.solratra.business.menu.POSWindowElement;
import com.solratra.business.updates.UpdateDownloader;

import java.util.ArrayList;

public class POSActions {

	private Context context;
	private Configuration myAppConfig;
	private AppState myAppState;
	private Comms myComms;
	private AutoCancelator myAutoCancelator;
	private ErrorManager myErrorManager;
	private CommandFrame myAnswerFrame;
	private UpdateDownloader myUpdateDownloader;
	private SavedTicket myLastTickets;

	/**
	 * The error manager, auto-cancelator, update downloader and ticket store are created here and
	 * owned by this object. Config, state and comms are shared with the auto-cancelator and update
	 * downloader.
	 */
	public POSActions(Context thisContext, Configuration appConfig,
			AppState appState, Comms comms) {
		context = thisContext;
		myAppConfig = appConfig;
		myAppState = appState;
		myErrorManager = new ErrorManager(context);
		myComms = comms;
		myAutoCancelator = new AutoCancelator(context, myAppConfig, myAppState,
				myComms);
		myUpdateDownloader = new UpdateDownloader(context, myAppState, myComms);
		myLastTickets = new SavedTicket(context, myAppConfig);
	}

	public AutoCancelator getAutoCancelator() {
		return myAutoCancelator;
	}

	/**
	 * CHECK_CREDIT replaces the caller's frame with a new available-credit request and falls
	 * through to the plain send. Any function the switch does not handle gives a KO result with
	 * the "not available" message.
	 */
	public ActionResult performAction(POSWindowElement winElement,
			CommandFrame requestFrame) {
		ActionResult result;
		CommandFrame frameToSend = requestFrame;
		switch (Action.get(winElement.getFunction())) {
		case CHECK_CREDIT:
			frameToSend = new CommandFrame(myAppConfig, myAppState,
					FrameType.REQUEST, false);
			frameToSend.setData(FrameFieldId.OPERATION_TYPE,
					OperationType.AVAILABLE_CREDIT_CMD.getCode());
		case CONNECT_AND_SEND_FRAME:
		case ASK_SERVER_DAY_TURN_REPORTS:
			result = connectAndSendFrame(frameToSend);
			break;
		case OPEN_CLOSE_TURN:
			result = manageTurnStateChange(frameToSend);
			break;
		case DISPLAY_LOG:
			result = displayLog();
			break;
		case RESTART_POS:
			// Restart falls through to a file update
		case UPDATE_FILES:
		case UPDATE_CONFIG_FILE:
			result = updateFiles();
			break;
		default:
			result = new ActionResult(ResultCode.KO,
					context.getString(R.string.op_not_available));
			break;
		}
		return result;
	}

	public ActionResult updatePOS() {
		return updateFiles();
	}

	public ActionResult sendFrame(CommandFrame requestFrame) {
		return connectAndSendFrame(requestFrame);
	}

	private ActionResult displayLog() {
		// With offset 0, get returns null only when the configured ticket limit is zero or less.
		ArrayList<CSQTicket> tickets = myLastTickets.get(0, myLastTickets.getNumSaved());
		if (tickets == null) {
			return new ActionResult(ResultCode.OK, context.getString(R.string.no_saved_tickets));
		}
		String log = "";
		for (CSQTicket ticket : tickets) {
			log += ticket.getReadableDateTime() + " Op " + ticket.getOperationNumber() + " "
					+ ticket.getPhone() + " " + ticket.getAmount() + "\n";
		}
		return new ActionResult(ResultCode.OK, log);
	}

	/**
	 * Builds its own request. Opening happens when the state holds the closed-turn id. Closing
	 * sends the current turn number.
	 */
	private ActionResult manageTurnStateChange(CommandFrame frameToSend) {
		boolean openingTurn = false;
		CommandFrame turnFrame = new CommandFrame(myAppConfig, myAppState,
				FrameType.REQUEST, false);
		if (Constants.CLOSED_TURN_ID.equals(myAppState.getWorkerTurn())) {
			openingTurn = true;
			turnFrame.setData(FrameFieldId.OPERATION_TYPE,
					OperationType.OPEN_TURN_CMD.getCode());
		} else {
			turnFrame.setData(FrameFieldId.OPERATION_TYPE,
					OperationType.CLOSE_TURN_CMD.getCode());
			turnFrame.setData(FrameFieldId.WORKER_TURN_NUMBER,
					myAppState.getWorkerTurn());
		}
		ActionResult actionResult = connectAndSendFrame(turnFrame);
		if (actionResult.hasAnswerFrame()) {
			// Reads myAnswerFrame, which connectAndSendFrame has just set on its success path. The
			// parsed reply is not taken from actionResult.
			FrameData turnData = myAnswerFrame
					.getData(FrameFieldId.WORKER_TURN_NUMBER);
			// An open request whose reply has no turn number leaves the turn closed. Any reply to
			// a close request also leaves it closed.
			if (openingTurn && (turnData != null)) {
				myAppState.setWorkerTurn(turnData.getValue());
			} else {
				myAppState.setWorkerTurn(Constants.CLOSED_TURN_ID);
			}

		}
		return actionResult;
	}

	private ActionResult updateFiles() {
		CommandFrame fileUpdateFrame = new CommandFrame(myAppConfig,
				myAppState, FrameType.REQUEST, false);
		fileUpdateFrame.setData(FrameFieldId.OPERATION_TYPE,
				OperationType.REQUEST_FILE_UPDATE_CMD.getCode());
		ActionResult result = connectAndSendFrame(fileUpdateFrame);
		String error103 = context.getString(R.string.comm_error_103);
		String error105 = context.getString(R.string.comm_error_105);
		String error106 = context.getString(R.string.comm_error_106);
		// A connection failure or no-response error is passed on unchanged. Otherwise, files still
		// pending count as a download failure. With nothing pending and no reboot flagged, the
		// result becomes "already up to date". If a reboot is flagged, the server's own result is
		// kept.
		if (result.hasMessage()
				&& (result.getMessage().equals(error103)
						|| result.getMessage().equals(error105) || result
						.getMessage().equals(error106))) {
			// no change;
		} else if (myUpdateDownloader.getPendingFiles() > 0) {
			result = new ActionResult(ResultCode.KO,
					context.getString(R.string.error_downloading_files));
		} else if (!myAppState.getRebootRequired()) {
			result = new ActionResult(ResultCode.OK,
					context.getString(R.string.already_up_to_date));
		}
		return result;
	}

	private ActionResult connectAndSendFrame(CommandFrame requestFrame) {
		ActionResult result;
		// If the socket cannot be opened, a NO_COMM error is logged and the result is KO with
		// message 103.
		if (myComms.openSocket()) {
			String answer;
			CommError errorNotificationAdded = myErrorManager
					.getErrorToNotify();
			if (errorNotificationAdded != null) {
				// The queued error rides along with this request and is deleted only after a valid
				// reply. If the exchange fails, it is sent again next time.
				requestFrame.setData(FrameFieldId.COMM_ERRORS,
						errorNotificationAdded.getFrameInfo());
			}
			String endMark = (requestFrame.isCyphered()) ? Constants.FRAME_END_STRING
					: Constants.FRAME_END_DELIMITER;
			answer = myComms.sendAndReceiveData(requestFrame, endMark);
			if (!isValidResponse(answer, endMark)) {
				myComms.closeSocket();
				// The first socket is closed before the check. autoCheckOperation opens a new one
				// and leaves it open, so the acknowledgement below uses that socket.
				answer = autoCheckOperation(requestFrame);
				if (!isValidResponse(answer, endMark)) {
					myComms.closeSocket();
					// With still no valid reply, the frame goes to the auto-cancelator and a
					// NO_RESPONSE error is logged. Message 106 is returned.
					myAutoCancelator.addFailedOperation(requestFrame);
					myErrorManager
							.addError(new CommError(CommunicationError.NO_RESPONSE
									.toString(), requestFrame));
					return new ActionResult(ResultCode.KO,
							context.getString(R.string.comm_error_106));
				}
			}
			myAnswerFrame = new CommandFrame(myAppConfig, myAppState, answer);
			// The acknowledgement must go out before closeSocket, because it reuses the open
			// connection.
			sendConciliationFrame(myAnswerFrame);
			myComms.closeSocket();
			manageUpdates(myAnswerFrame);
			manageAvailableCredit(myAnswerFrame);
			if (errorNotificationAdded != null) {
				myErrorManager.deleteError(errorNotificationAdded);
			}
			result = new ActionResult(ResultCode.OK, requestFrame,
					myAnswerFrame);
			if (result.hasTicket()) {
				myLastTickets.add(result.getTicket());
			}
		} else {
			myErrorManager.addError(new CommError(
					CommunicationError.NO_COMM.toString(), requestFrame));
			myComms.closeSocket();
			result = new ActionResult(ResultCode.KO,
					context.getString(R.string.comm_error_103));
		}
		return result;
	}

	/**
	 * A reply counts only if it is non-null, non-empty and contains the end mark. For example, a
	 * reply that was cut off before its end mark is rejected.
	 */
	private boolean isValidResponse(String answer, String endMark) {
		if (answer == null) {
			return false;
		} else if (answer.length() == 0) {
			return false;
		} else if (!(answer.indexOf(endMark) >= 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Echoes the answer's operation number and result code in an ACK frame. Nothing is sent if the
	 * answer has no result code. Both the server's reply to the ACK and this method's return value
	 * are ignored.
	 */
	private boolean sendConciliationFrame(CommandFrame answerFrame) {
		boolean conciliated = true;
		CommandFrame conciliationFrame = new CommandFrame(myAppConfig,
				myAppState, FrameType.ACK, true);
		conciliationFrame
				.setOperationNumber(answerFrame.getOperationNumber());
		FrameData resultCodeData = answerFrame.getData(FrameFieldId.RESULT_CODE);
		if (resultCodeData != null) {
			conciliationFrame.setData(FrameFieldId.RESULT_CODE,
					resultCodeData.getValue());
			String endMark = (answerFrame.isCyphered()) ? Constants.FRAME_END_STRING
					: Constants.FRAME_END_DELIMITER;
			myComms.sendAndReceiveData(conciliationFrame, endMark);
		} else {
			conciliated = false;
		}
		return conciliated;
	}

	private void manageAvailableCredit(CommandFrame serverResponse) {
		FrameData frameData = serverResponse.getData(FrameFieldId.CREDIT);
		if (frameData != null) {
			myAppState.setAvailableCredit(frameData.getValue());
		}
	}

	private boolean manageUpdates(CommandFrame answerFrame) {
		FrameData updatesData = answerFrame
				.getData(FrameFieldId.UPDATES_DATA);
		// The value must be longer than three characters and start with "ACT". The downloader gets
		// the text from index 4 on, skipping the one character after "ACT". For "ACT:abc" it
		// receives "abc", and for a four-character value it receives an empty string.
		if ((updatesData != null) && (updatesData.getValue().length() > 3)
				&& updatesData.getValue().substring(0, 3).equals("ACT")) {
			return myUpdateDownloader.startUpdate(updatesData.getValue()
					.substring(4));
		} else {
			return false;
		}
	}

	/**
	 * Only a REQUEST frame with operation type, product, date and operation number set, and type
	 * RECHARGE, is checked. In every other case it returns "", which isValidResponse rejects.
	 */
	private String autoCheckOperation(CommandFrame requestFrame) {
		if (requestFrame.getFrameType() != FrameType.REQUEST) {
			return "";
		}
		FrameData operationType = requestFrame
				.getData(FrameFieldId.OPERATION_TYPE);
		if (operationType == null) {
			return "";
		}
		FrameData productData = requestFrame.getData(FrameFieldId.PRODUCT);
		if (productData == null) {
			return "";
		}
		FrameData operationDate = requestFrame.getData(FrameFieldId.DATE);
		if (operationDate == null) {
			return "";
		}
		FrameData operationNum = requestFrame
				.getData(FrameFieldId.OPERATION_NUMBER);
		if (operationNum == null) {
			return "";
		}
		if (!(operationType.getValue()
				.equals("" + OperationType.RECHARGE.getCode()))) {
			return "";
		}
		// The check refers to the original operation by its date and number and asks for a ticket.
		// The product value is required above but is not copied.
		CommandFrame checkFrame = new CommandFrame(myAppConfig, myAppState,
				FrameType.REQUEST);
		checkFrame.setData(FrameFieldId.OPERATION_TYPE,
				OperationType.AUTO_CHECK.getCode());
		checkFrame.setData(FrameFieldId.REFERENCE_OPERATION_DATE,
				operationDate.getValue());
		checkFrame.setData(FrameFieldId.REFERENCE_OPERATION_NUMBER,
				operationNum.getValue());
		checkFrame.setData(FrameFieldId.TICKET_REQUEST, "TCK");
		if (!myComms.openSocket()) {
			return "";
		}
		String endMark = (checkFrame.isCyphered()) ? Constants.FRAME_END_STRING
				: Constants.FRAME_END_DELIMITER;
		String answer = myComms.sendAndReceiveData(checkFrame, endMark);
		// A null or empty answer is returned as it is. The caller treats it as no response.
		if ((answer == null) || (answer.length() == 0)) {
			return answer;
		}
		CommandFrame responseFrame = new CommandFrame(myAppConfig, myAppState,
				answer);
		FrameData codeData = responseFrame.getData(FrameFieldId.RESULT_CODE);
		if (codeData == null) {
			return "";
		}
		// The check reply is used as the answer only when the server reports CHECK_OK or
		// CHECK_FAILED_OPERATION. It then goes through the normal parse and acknowledgement as if
		// it were the original reply.
		if (codeData.getValue()
				.equals("" + ServerResultCode.CHECK_OK.getCode())
				|| codeData
						.getValue()
						.equals(""
								+ ServerResultCode.CHECK_FAILED_OPERATION
										.getCode())) {
			return answer;
		}
		return "";
	}

}
