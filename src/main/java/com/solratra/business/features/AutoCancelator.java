/*
 * Keeps a database-backed queue of failed operations that must be reversed, and talks to the
 * server to reverse them. addFailedOperation stores a request frame as a pending entry.
 * cancelOperation takes the entry found through the smallest stored next-try timestamp and, once
 * that time has passed, sends an automatic cancel frame and acknowledges the answer with a
 * conciliation frame; it then deletes the entry or records a retry. cancelOperationByPetition
 * follows the same open, send, validate, acknowledge and close sequence for a manual cancel, but
 * turns the server result into a user message and leaves the queue untouched.
 */
package com.solratra.business.features;

import android.content.Context;

import com.solratra.android.database.AutoCancelDBHelper;
import com.solratra.android.database.ServerResultCode;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.enumeration.OperationType;
import com.solratra.android.utils.Constants;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.communications.Comms;
import com.solratra.business.communications.FrameData;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;
import com.solratra.infraestructure.utils.Conversions;

import java.util.ArrayList;

public class AutoCancelator {

	private Context context;
	private AppState myAppState;
	private Configuration myAppConfig;
	private Comms myComms;

	public AutoCancelator(Context context, Configuration appConfig, AppState appState, Comms comms) {
		this.context = context;
		myAppState = appState;
		myAppConfig = appConfig;
		myComms = comms;
	}

	/**
	 * Returns true only when the frame forms a valid pending operation and saving it succeeds. An
	 * invalid frame is dropped without being stored.
	 */
	public boolean addFailedOperation(CommandFrame requestFrame) {

        boolean isDone = false;

		// Crear la operación a cancelar
		OperationToCancel failedOp = new OperationToCancel(requestFrame);

        if (failedOp.isValid()) {
            isDone = failedOp.saveInDataBase(context);
        }

		return isDone;
	}

	public int getNumPendingCancelations() {
		AutoCancelDBHelper db = new AutoCancelDBHelper(context);
		int count= db.getTableDBEntries();
		// A negative count from the helper is clamped to zero, so callers can treat the value as a
		// plain count.
		if (count < 0) {
			count = 0;
		}
		return count;
	}

    /**
     * Petición manual de cancelación
     * @param phone
     * @param ticket
     * @param date
     * @return Mensaje de salida
     */
    public String cancelOperationByPetition(String ticket, String phone, String date) {

        CommandFrame cancelFrame = null;
        CommandFrame answerFrame = null;
        // This default text is returned when the socket cannot be opened, when the response is
        // empty or lacks the end mark, or when the answer has no result code. It is also returned
        // when the code matches none of the listed cases.
        String answer = "undefined error";

        // Conecta y cancela el payment
        cancelFrame = new CommandFrame(myAppConfig, myAppState, FrameType.REQUEST);

        // Operación cancel MANUAL
        cancelFrame.setData(FrameFieldId.OPERATION_TYPE, OperationType.CANCEL.getCode());
        // Operación a cancelar = número de ticket
        cancelFrame.setData(FrameFieldId.REFERENCE_OPERATION_NUMBER, ticket);
        // Fecha de la operación, sin separadores
        cancelFrame.setData(FrameFieldId.REFERENCE_OPERATION_DATE, date.replaceAll("/", ""));
        // Número de teléfono
        cancelFrame.setData(FrameFieldId.PHONE_NUMBER, phone);

        boolean commOK = myComms.openSocket();
        if (commOK) {
            String responseEndMark;
            // Ciphered frames end with the frame end string and plain frames with the end
            // delimiter. The same mark goes to the receive call and to isValidResponse, so a
            // response is accepted only when it holds the terminator for the frame's format.
            if (cancelFrame.isCyphered()) {
                responseEndMark = Constants.FRAME_END_STRING;
            } else {
                responseEndMark = Constants.FRAME_END_DELIMITER;
            }
            String response = myComms.sendAndReceiveData(cancelFrame, responseEndMark);

            if (response == null || response.length() == 0) {
                myComms.closeSocket();
            } else {
                if (!isValidResponse(response, responseEndMark)) {
                    myComms.closeSocket();
                } else {
                    answerFrame = new CommandFrame(myAppConfig, myAppState, response);

                    // The acknowledgment goes out on the still-open socket before it is closed,
                    // whatever the result code turns out to be.
                    sendConciliationFrame(answerFrame);
                    myComms.closeSocket();


                    // Comprobar resultados
                    FrameData cancelResultData =
                            answerFrame.getData(FrameFieldId.RESULT_CODE);

                    if (cancelResultData != null) {
                        // Any exception while converting or mapping the result code replaces the
                        // message with the undefined error text instead of propagating.
                        try {
                            // Obtener el resultado del cancel
                            int receivedResult =
                                    Conversions.stringToInt(cancelResultData.getValue());

                            // DUPLICATED_TICKET sets its text and then runs into the empty default
                            // case, which leaves that text unchanged.
                            switch (ServerResultCode.get(receivedResult)) {
                                case CANCEL_OK:
                                    answer = "Operación reversada correctamente";
                                    break;
                                case CREDIT_USED:
                                    answer = "El cliente gasto parte del saldo";
                                    break;
                                case ALREADY_CANCELED:
                                    answer = "Operación ya reversada anteriormente";
                                    break;
                                case TOO_LATE_TO_CANCEL:
                                    answer = "Tiempo de reversión ya alcanzado";
                                    break;
                                case INCOMPLETE_OP_CANCEL_VOID:
                                    answer = "Operación incompleta";
                                    break;
                                case CANNOT_CANCEL_PRODUCT:
                                    answer = "El producto no permite anulación";
                                    break;
                                case UNAVAILABLE_OP:
                                    answer = "Operación no disponible";
                                    break;
                                case DUPLICATED_TICKET:
                                    answer = "Ticket duplicado";
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            answer = "Error no definido";
                        }
                    }
                }
            }
        } else {
            myComms.closeSocket();
        }
        return answer;
    }

	/**
	 * Intenta cancelar la primera operación de la lista de operaciones que
	 * pide ser cancelada.
	 * Si se cancela con éxito la operación se borra de la lista
	 * Si trata de cancelar y no responde el servidor se actualiza su contador
	 *  de reintentos para indicar que la operación ha sido intentada cancelar.
	 *  Una vez una operación ha sido intentada cancelar suficientes veces 
	 *  sin éxito se borra de la lista.
	 * @return "true", si se a conseguido cancelar la operación.
	 */
	
	public boolean cancelOperation() {

		CommandFrame cancelFrame = null;
		CommandFrame answerFrame = null;
		boolean opCancelled = false;

		// Only one queued operation is handled per call.
		IsOperation isOperation = getNextOperationToCancel();
		if (isOperation.isOperation) {
			// If the next-try time, in seconds, is still in the future, the call returns false
			// without contacting the server or counting a retry. For example, a stored value of
			// 1000 with the clock at 999500 ms (999 s) is skipped, while at 1000000 ms it
			// proceeds.
			OperationToCancel failedOp = isOperation.operation;

			// Excluir ya las operaciones incorrectas
			if (failedOp.isValid()) {
				// comprobar si toca
				if (failedOp.getNextCancelTryTimestampSec() <= System
						.currentTimeMillis() / 1000) {
					// Conecta y cancela el payment
					cancelFrame = new CommandFrame(myAppConfig, myAppState,
							FrameType.REQUEST);
					// AUTO_CANCEL marks this as an automatic reversal, unlike the CANCEL type sent
					// by cancelOperationByPetition.
					cancelFrame.setData(FrameFieldId.OPERATION_TYPE,
							OperationType.AUTO_CANCEL.getCode());
					// Operación a cancelar
					cancelFrame.setData(
							FrameFieldId.REFERENCE_OPERATION_NUMBER,
							failedOp.getOperationNumber());
					cancelFrame.setData(FrameFieldId.REFERENCE_OPERATION_DATE,
							failedOp.getDate());
					cancelFrame.setData(FrameFieldId.PHONE_NUMBER,
							failedOp.getDestination());

					boolean commOK = myComms.openSocket();
					if (commOK) {
						String responseEndMark;
						if (cancelFrame.isCyphered()) {
							responseEndMark = Constants.FRAME_END_STRING;
						} else {
							responseEndMark = Constants.FRAME_END_DELIMITER;
						}
						String response = myComms.sendAndReceiveData(
								cancelFrame, responseEndMark);
						if (response == null || response.length() == 0) {
							myComms.closeSocket();
						} else {
							if (!isValidResponse(response, responseEndMark)) {
								myComms.closeSocket();
							} else {
								answerFrame = new CommandFrame(myAppConfig,
										myAppState, response);

								sendConciliationFrame(answerFrame);
								myComms.closeSocket();

								// Comprobar resultados
								FrameData cancelResultData = answerFrame
										.getData(FrameFieldId.RESULT_CODE);

								// A missing result code leaves opCancelled false, so the entry is
								// retried just as after a failed connection.
								if (cancelResultData != null) {
									// Obtener el resultado del cancel
									int receivedResult = Conversions
											.stringToInt(cancelResultData
													.getValue());

									
									// Cancel ok o cancel nok se consideran operaciones cerradas.
									switch (ServerResultCode.get(receivedResult)) {

									// Only codes outside this list, including DUPLICATED_TICKET,
									// leave opCancelled false and keep the entry queued for
									// another try.
									case CANCEL_OK:
										opCancelled = true;
										break;

									case CREDIT_USED:
										opCancelled = true;
										break;

									case ALREADY_CANCELED:
										// marcar operación para borrar
										opCancelled = true;
										break;

									case TOO_LATE_TO_CANCEL:
										opCancelled = true;
										break;

									case INCOMPLETE_OP_CANCEL_VOID:
										opCancelled = true;
										break;

									case CANNOT_CANCEL_PRODUCT:
										opCancelled = true;
										break;

									case UNAVAILABLE_OP:
										opCancelled = true;
										break;

									default:
										break;
									}
								}
							}
						}
					} else {
						myComms.closeSocket();
					}

					// Borrar la operación?
					if (opCancelled) {
						// Removing the row lets the next call pick a different entry through the
						// minimum-timestamp lookup.
						deleteOperation(failedOp);
					} else {
						// Actualizar intentos
						failedOp.addRetry();

						// Si la operación ya excede el número de reintentos
						// borrar la operación
						if (failedOp.isOutdated()) {
							// The retry is counted before this check. An outdated entry is
							// removed; otherwise saving persists the new retry count so later
							// calls see it.
							deleteOperation(failedOp);
						} else {
							// actualizar la base de datos
							failedOp.saveInDataBase(context);
						}
					}
				}
			} else {
				// operación mal formada
				deleteOperation(failedOp);
			}
		}

		// Returns false for an empty queue, an operation not yet due, a failed exchange or a
		// malformed entry, even though a malformed entry is deleted.
		return opCancelled;
	}


	/**
	 * Always returns a pair rather than null. When nothing is pending, the smallest stored
	 * timestamp is zero or below, or no values come back, the flag is false and the pair carries
	 * an empty operation that callers ignore.
	 */
	private IsOperation getNextOperationToCancel() {

		OperationToCancel failedOp = new OperationToCancel();
		IsOperation operation;

		if (getNumPendingCancelations() <= 0) {
			// No hay cancelaciones pendientes
			operation = new IsOperation(false, failedOp);
		} else {

            AutoCancelDBHelper db = new AutoCancelDBHelper(context);
            long minNextCancelTryTimestamp = db.getMinTryTimestampDBValue();
            if(minNextCancelTryTimestamp<=0){
                operation= new IsOperation(false, failedOp);
            }else{
                ArrayList<String> values =
                        db.getDBValues(minNextCancelTryTimestamp);
                if (values != null && !values.isEmpty()) {
                    // operaciones pendientes de cancelar => obtener la
                    // primera operación a cancelar
                    OperationToCancel dbFailedOp = new OperationToCancel(values);
                    operation= new IsOperation(true, dbFailedOp);
                }else{
                    operation= new IsOperation(false, failedOp);
                }
            }

		}
		return operation;
	}

	/**
	 * Pairs a found flag with the operation, so callers test isOperation before using operation.
	 */
	private class IsOperation {

		boolean isOperation;
		OperationToCancel operation;

        public IsOperation(boolean isOperation, OperationToCancel operation) {
            this.isOperation = isOperation;
            this.operation = operation;
        }

	}

	/**
	 * Returns the database helper's result, which cancelOperation does not check.
	 */
	private boolean deleteOperation(OperationToCancel failedOp) {
		return failedOp.deleteFromDataBase(context);
	}

	/**
	 * Echoes the answer's result code back in an ACK frame that carries the answer's operation
	 * number. With no result code, nothing is sent and false is returned. Otherwise the result is
	 * true when the send call returns a non-empty reply.
	 */
	private boolean sendConciliationFrame(CommandFrame answerFrame) {
        String frameSent = "";

		CommandFrame conciliationFrame = null;
		String endMark;
		FrameData resultCodeData;

		// Preparar la trama de conciliación
		conciliationFrame = new CommandFrame(myAppConfig, myAppState,
				FrameType.ACK, true);
		conciliationFrame.setOperationNumber(answerFrame.getOperationNumber());

		// Obtener el campo de resultado de la operación y reenviarlo
		resultCodeData = answerFrame.getData(FrameFieldId.RESULT_CODE);
		if (resultCodeData != null) {
			conciliationFrame.setData(FrameFieldId.RESULT_CODE,
					resultCodeData.getValue());

			// Identificador de fin de trama
			if (answerFrame.isCyphered()) {
				endMark = Constants.FRAME_END_STRING;
			} else {
				endMark = Constants.FRAME_END_DELIMITER;
			}

			// Enviar y recibir respuesta
			frameSent = myComms.sendAndReceiveData(conciliationFrame, endMark);
		}
        return frameSent.length() != 0;
	}


    /**
     * Accepts a response only when it is non-null, non-empty and contains the end mark anywhere.
     * Both callers already handle null or empty responses before calling it.
     */
    private boolean isValidResponse(String response, String responseEndMark){
        boolean wrongResponse = false;

        if (response==null ||
                response.length()==0 ||
                response.indexOf(responseEndMark)<0) {
            wrongResponse = true;
        }
        return !wrongResponse;
    }
}
