/*
 * Stand-in for the transaction server that the terminal talks to (TCP port 13003, the CSQ01 line
 * protocol that business/communications/CommandFrame builds and parses). The real server cannot be
 * had here, so this small server computes every answer from the request and its own state: turns,
 * credit, recharges, cancellations, checks, reports and update requests. Plain frames only.
 */
package com.solratra.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionServer implements AutoCloseable {

	public static final int PORT = 13003;
	static final String DELIMITER = "\u00B6";
	static final String END = DELIMITER + ".";

	// Field ids (FrameFieldId) and operation types (OperationType) of the protocol
	static final int OPERATION_NUMBER = 6, DATE = 7, HOUR = 8, OPERATION_TYPE = 11, PHONE = 12,
			PRODUCT = 13, AMOUNT = 14, REFERENCE_NUMBER = 17, REFERENCE_DATE = 18, RESULT_CODE = 22,
			CREDIT = 28, WORKER_TURN = 38, SERIAL = 39, TICKET = 48, MESSAGE = 50, VERSIONS = 64,
			UPDATES = 70;

	/** A recharge or a cancellation recorded by the server. */
	static class Operation {
		int number;
		String date, hour, phone, turn, ticket;
		long cents;
		boolean cancelled;
	}

	private final ServerSocket server;
	private final UpdateHost updates;
	private long creditCents = 50000;
	private int lastTurn = 0;
	private String openTurn = null;
	private String turnOpened = "-", turnClosed = null;
	private final List<Operation> operations = new ArrayList<Operation>();

	/** Every request received, its fields by id, in order of arrival. */
	public final List<Map<Integer, String>> requests = Collections.synchronizedList(new ArrayList<Map<Integer, String>>());
	/** Operation types whose requests are read and dropped unanswered, as if lost; only a test's call sets them. */
	public final Set<Integer> unanswered = ConcurrentHashMap.newKeySet();

	/** Listens on host:port; updates, when given, answers the update requests (98). */
	public TransactionServer(String host, int port, UpdateHost updates) throws IOException {
		this.updates = updates;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptConnections();
			}
		}, "transaction-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public synchronized long getCreditCents() {
		return creditCents;
	}

	private void acceptConnections() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread worker = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				});
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One request per connection: the request, its answer, then the ACK and a short answer. */
	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String request = readFrame(in);
			if (request == null) {
				return; // a connection probe
			}
			String user = request.substring(8, request.indexOf(DELIMITER));
			Map<Integer, String> fields = parseFields(request);
			requests.add(fields);
			if (unanswered.contains(number(fields.get(OPERATION_TYPE)))) {
				readFrame(in);
				return;
			}
			Map<Integer, String> answer = answer(fields);
			out.write(frame("CSQ01R00" + user, answer).getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String ack = readFrame(in);
			if (ack != null) {
				// "CSQ01O<operation>" + delimiter + result: answered in the same short form
				out.write(("CSQ01R" + ack.substring(6)).getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		} catch (IOException e) {
			// the terminal gave up on this connection
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** The bytes up to and including the end mark, or null when the connection ends first. */
	static String readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			buffer.write(b);
			String text = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
			if (text.endsWith(END)) {
				return text;
			}
		}
		return null;
	}

	/** "label:value" fields of a plain frame, the header left out. */
	static Map<Integer, String> parseFields(String frame) {
		Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
		String[] parts = frame.substring(0, frame.length() - END.length()).split(DELIMITER);
		for (int i = 1; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			if (colon > 0) {
				fields.put(number(parts[i].substring(0, colon)), parts[i].substring(colon + 1));
			}
		}
		return fields;
	}

	static String frame(String header, Map<Integer, String> fields) {
		StringBuilder text = new StringBuilder(header);
		for (Map.Entry<Integer, String> field : fields.entrySet()) {
			text.append(DELIMITER).append(field.getKey()).append(':').append(field.getValue());
		}
		return text.append(END).toString();
	}

	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static String money(long cents) {
		return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100);
	}

	/** Texts travel as UTF-8 bytes, which the terminal decodes after reading ISO-8859-1. */
	static String text(String value) {
		return new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	static String readableDate(String date, String hour) {
		String d = date == null ? "" : date, h = hour == null ? "" : hour;
		if (d.length() != 8 || h.length() != 6) {
			return d + " " + h;
		}
		return d.substring(0, 2) + "/" + d.substring(2, 4) + "/" + d.substring(4) + " "
				+ h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4);
	}

	private synchronized Map<Integer, String> answer(Map<Integer, String> request) throws IOException {
		Map<Integer, String> answer = new LinkedHashMap<Integer, String>();
		answer.put(OPERATION_NUMBER, request.containsKey(OPERATION_NUMBER) ? request.get(OPERATION_NUMBER) : "-1");
		switch (number(request.get(OPERATION_TYPE))) {
		case 10:
			recharge(request, answer);
			break;
		case 20:
		case 21:
			cancel(request, answer);
			break;
		case 30:
		case 31:
			check(request, answer);
			break;
		case 90:
			openTurn = String.valueOf(++lastTurn);
			turnOpened = readableDate(request.get(DATE), request.get(HOUR));
			turnClosed = null;
			answer.put(WORKER_TURN, openTurn);
			result(answer, 10, "Turno " + openTurn + " abierto");
			break;
		case 91:
			if (openTurn != null && openTurn.equals(request.get(WORKER_TURN))) {
				turnClosed = readableDate(request.get(DATE), request.get(HOUR));
				result(answer, 10, "Turno " + openTurn + " cerrado");
				openTurn = null;
			} else {
				result(answer, 11, "No hay turno abierto");
			}
			break;
		case 92:
			answer.put(CREDIT, money(creditCents));
			result(answer, 10, "Saldo disponible: " + money(creditCents) + " EUR");
			break;
		case 93:
		case 94:
			answer.put(TICKET, text(report(request)));
			answer.put(CREDIT, money(creditCents));
			result(answer, 10, "Informe enviado");
			break;
		case 98:
			String files = updates == null ? "" : updates.newerThan(request.get(VERSIONS), request.get(SERIAL));
			if (files.length() != 0) {
				answer.put(UPDATES, "ACT " + files);
				result(answer, 10, "Actualizaciones disponibles");
			} else {
				result(answer, 10, "Sin actualizaciones");
			}
			break;
		default:
			result(answer, 923, "Operacion no disponible");
			break;
		}
		return answer;
	}

	private static void result(Map<Integer, String> answer, int code, String message) {
		answer.put(RESULT_CODE, String.valueOf(code));
		answer.put(MESSAGE, text(message));
	}

	private Operation record(Map<Integer, String> request, long cents) {
		Operation op = new Operation();
		op.number = number(request.get(OPERATION_NUMBER));
		op.date = request.get(DATE);
		op.hour = request.get(HOUR);
		op.phone = request.get(PHONE);
		op.turn = request.get(WORKER_TURN);
		op.cents = cents;
		operations.add(op);
		return op;
	}

	private void recharge(Map<Integer, String> request, Map<Integer, String> answer) {
		long cents = number(request.get(AMOUNT));
		String phone = request.get(PHONE);
		if (cents <= 0 || phone == null) {
			result(answer, 11, "Datos de la recarga incompletos");
		} else if (cents > creditCents) {
			result(answer, 11, "Saldo insuficiente");
		} else {
			creditCents -= cents;
			Operation op = record(request, cents);
			op.ticket = "\\C\\BRECARGA\\b\\c\\nTelefono: " + phone
					+ (request.containsKey(PRODUCT) ? "\\nProducto: " + request.get(PRODUCT) : "")
					+ "\\nImporte: " + money(cents) + " EUR\\nOperacion: " + op.number
					+ "\\nFecha: " + readableDate(op.date, op.hour) + "\\n";
			answer.put(TICKET, text(op.ticket));
			answer.put(CREDIT, money(creditCents));
			result(answer, 10, "Recarga realizada");
		}
	}

	private Operation find(Map<Integer, String> request) {
		for (Operation op : operations) {
			if (op.cents > 0 && op.number == number(request.get(REFERENCE_NUMBER))
					&& op.date != null && op.date.equals(request.get(REFERENCE_DATE))) {
				return op;
			}
		}
		return null;
	}

	private void cancel(Map<Integer, String> request, Map<Integer, String> answer) {
		Operation op = find(request);
		if (op == null) {
			result(answer, 22, "Operacion no encontrada");
		} else if (op.cancelled) {
			result(answer, 23, "Operacion ya anulada");
		} else {
			op.cancelled = true;
			creditCents += op.cents;
			Operation cancellation = record(request, -op.cents);
			cancellation.phone = op.phone;
			cancellation.ticket = "\\C\\BANULACION\\b\\c\\nOperacion anulada: " + op.number
					+ "\\nImporte: " + money(-op.cents) + " EUR\\n";
			answer.put(TICKET, text(cancellation.ticket));
			answer.put(CREDIT, money(creditCents));
			result(answer, 20, "Operacion anulada");
		}
	}

	private void check(Map<Integer, String> request, Map<Integer, String> answer) {
		Operation op = find(request);
		if (op == null) {
			result(answer, 32, "Operacion desconocida");
		} else if (op.cancelled) {
			result(answer, 31, "Operacion anulada");
		} else {
			answer.put(TICKET, text(op.ticket));
			result(answer, 30, "Operacion correcta");
		}
	}

	/**
	 * The report in the layout the terminal's report list reads: five heading lines, then per
	 * date a date line, and per operation an hour line and a right-aligned row "phone Tk number
	 * Imp amount", then the totals. Lines end with the ticket's line break code.
	 */
	private String report(Map<Integer, String> request) {
		boolean turnOnly = number(request.get(OPERATION_TYPE)) == 94;
		String turn = turnOnly ? request.get(WORKER_TURN) : (openTurn != null ? openTurn : String.valueOf(lastTurn));
		StringBuilder text = new StringBuilder();
		text.append(turnOnly ? "INFORME DEL TURNO" : "INFORME DEL DIA").append("\\n");
		text.append("Terminal ").append(request.get(SERIAL)).append("\\n");
		text.append("Saldo disponible: ").append(money(creditCents)).append(" EUR\\n");
		text.append("Turno ").append(turn == null ? "-" : turn).append("\\n");
		text.append("Abierto ").append(turnOpened).append("\\n");
		if (turnClosed != null) {
			text.append("Cerrado ").append(turnClosed).append("\\n");
		}
		String lastDate = null;
		int count = 0;
		long sum = 0;
		for (Operation op : operations) {
			boolean inReport = turnOnly ? turn != null && turn.equals(op.turn)
					: op.date != null && op.date.equals(request.get(DATE));
			if (!inReport) {
				continue;
			}
			String readable = readableDate(op.date, op.hour);
			if (!readable.substring(0, 10).equals(lastDate)) {
				lastDate = readable.substring(0, 10);
				text.append(lastDate).append("\\n");
			}
			text.append("Hora ").append(readable.substring(11)).append("\\n");
			text.append("\\R").append(op.phone).append(" Tk ").append(op.number).append(" Imp ")
					.append(money(op.cents)).append("\\r\\n");
			count++;
			sum += op.cents;
		}
		text.append("Total operaciones: ").append(count).append("\\n");
		text.append("Suma importes: ").append(money(sum)).append(" EUR\\n");
		return text.toString();
	}

	/** Starts the stand-ins on this machine until the process is stopped. */
	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		UpdateHost updates = UpdateHost.start(host);
		new TransactionServer(host, PORT, updates);
		System.out.println("Transaction server stand-in on " + host + ":" + PORT);
		Thread.currentThread().join();
	}
}
