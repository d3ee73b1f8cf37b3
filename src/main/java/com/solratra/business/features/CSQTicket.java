/*
 * Holds one ticket's text and details, and sends the text to a printer stream or renders it as
 * readable text. The details come from a command and answer frame pair, from the text alone or
 * from explicit values. print and getReadableTicket both run printData. printData turns
 * two-character backslash codes into printer commands and wraps plain text at 31 characters, or 15
 * in bold, breaking at the last space. printData overwrites myTicketData with its cleaned form,
 * and isBold carries over between runs; writeFailed collects write errors for print's result.
 */
package com.solratra.business.features;

import android.content.Context;

import com.solratra.android.enumeration.OperationType;
import com.solratra.android.enumeration.TicketType;
import com.solratra.android.utils.Constants;
import com.solratra.android.utils.Printer;
import com.solratra.business.communications.CommandFrame;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;

public class CSQTicket {
    private DateTime myDateTime;
    private int myOperationNum;
    private String myAmount;
    private String myPhone;
    /**
     * Ticket text with two-character codes, each a backslash followed by one letter or digit;
     * printData replaces it with the cleaned text.
     */
    private String myTicketData;
    private TicketType myType;

    /**
     * Set by \B and cleared by \b in printSpecialChar; it selects the narrower wrap width. It is
     * not reset between runs, so a bold mode left on carries into the next print.
     */
    private boolean isBold = false;
    // set when a write to the printer fails, for print's result
    private boolean writeFailed = false;

    /**
     * The time, number, amount, phone and type come from the command frame and the text comes from
     * the answer frame. Any operation type other than RECHARGE, CANCEL or CHECK gives OTHERS.
     */
    public CSQTicket(CommandFrame commandFrame, CommandFrame answerFrame) {
        myDateTime = commandFrame.getTimeDate();
        myOperationNum = commandFrame.getOperationNumber();
        myTicketData = answerFrame.getTicket();
        myAmount = commandFrame.getAmount();
        myPhone = commandFrame.getPhone();
        OperationType type = commandFrame.getOperationType();
        switch (type) {
            case RECHARGE:
                myType = TicketType.RECHARGE;
                break;
            case CANCEL:
                myType = TicketType.CANCELATION;
                break;
            case CHECK:
                myType = TicketType.CHECK;
                break;
            default:
                myType = TicketType.OTHERS;
                break;
        }
    }

    /**
     * Used when only the text is known: the time is the moment of creation, amount and phone are
     * empty, the operation number is -1 and the type is OTHERS.
     */
    public CSQTicket(String ticket) {
        myTicketData = ticket;
        myDateTime = DateTime.now();
        myAmount = "";
        myPhone = "";
        myOperationNum = -1;
        myType = TicketType.OTHERS;
    }

    public CSQTicket(String ticket, DateTime timeDate, int operationNumber, String amount, String phone, TicketType type) {
        myTicketData = ticket;
        myDateTime = timeDate;
        myAmount = amount;
        myPhone = phone;
        myOperationNum = operationNumber;
        myType = type;
    }

    public DateTime getTimeDate() {
        return myDateTime;
    }

    public String getHour() {
        return myDateTime.toString(Constants.TIME_FORMAT);
    }
    public String getDate() {
        return myDateTime.toString(Constants.DATE_FORMAT);
    }
    public String getReadableDateTime() {
        return myDateTime.toString(Constants.DATE_TIME_FORMAT_READABLE);
    }

    public DateTime getDateTime() {
        return  myDateTime;
    }

    public int getOperationNumber() {
        return myOperationNum;
    }

    public String getAmount() {
        return myAmount;
    }

    public String getPhone() {
        return myPhone;
    }

    public String getData() {
        return myTicketData;
    }
    public TicketType getTicketType() {
        return myType;
    }



    /**
     * Returns false without writing when there is no text. Otherwise it returns true only if every
     * write in this call succeeded, which is why writeFailed is cleared first.
     */
    public boolean print(Context context, OutputStream out) {
        if (myTicketData == null || myTicketData.length() == 0) {
            return false;
        }

        writeFailed = false;
        printData(context, out);

        return !writeFailed;
    }

    /**
     * Layout codes are removed before writing. printData rewrites myTicketData in place, so the
     * text is put back afterwards for a later print.
     */
    public String getReadableTicket(Context context) {
        if (myTicketData == null || myTicketData.length() == 0) {
            return null;
        }
        ContentStream stream = new ContentStream();
        String ticketData = myTicketData;
        printData(context, stream, true);
        myTicketData = ticketData;

        return stream.getContent();
    }

    private void printData(Context context, OutputStream out) {
        printData(context, out, false);        
    }

    private void printData(Context context, OutputStream out, boolean stripFormatting) {
        // The codes \1 to \4 are always dropped. With stripFormatting the alignment, bold and
        // inverted codes are dropped as well, so only \n, \h, \g and unknown codes still reach
        // printSpecialChar.
        ArrayList<String> symbolsToWipe = new ArrayList<String>(Arrays.asList("\\1", "\\2", "\\3", "\\4"));
        if (stripFormatting) {
            symbolsToWipe.addAll(Arrays.asList("\\C", "\\c", "\\B", "\\b", "\\I", "\\i", "\\L", "\\l", "\\R", "\\r"));
        }
        for (String symbol : symbolsToWipe) {
            myTicketData = myTicketData.replace(symbol, "");
        }
        // replace accented characters with their printable counterparts
        for (int i = 0; i < Printer.ACCENTS_ON.length; i++) {
            myTicketData = myTicketData.replace(Printer.ACCENTS_ON[i], Printer.ACCENTS_OFF[i]);
        }
        // \c and \r each write their own line break, so "\r\n" is cut to "\r" to avoid a blank
        // line. The other swaps move a \n ahead of the mode codes, keeping the same number of
        // breaks while the mode ends after the break.
        myTicketData = myTicketData.replace("\\n\\c\\n", "\\n\\n\\c");
        myTicketData = myTicketData.replace("\\r\\n", "\\r");
        myTicketData = myTicketData.replace("\\b\\c\\n", "\\n\\b\\c");
        myTicketData = myTicketData.replace("\\b\\i\\n", "\\n\\b\\i");

        // previousBreakLine is where the unprinted text starts and lastBreakLine is where scanned
        // text ends. newLine is the last space in the current line, equal to previousBreakLine
        // when there is none. charsInLine counts the characters on the current printed line.
        final int ticketLen = myTicketData.length();
        int lastBreakLine = 0;
        int previousBreakLine = 0;
        int newLine = 0;
        int charsInLine = 0;

        int i = 0;
        while (i < ticketLen) {

            // A backslash flushes the pending text, hands the next character to printSpecialChar
            // and skips both. Every position restarts after a code, so even a bold toggle, which
            // writes no break, starts a fresh character count.
            if (myTicketData.charAt(i) == '\\') {
                if (previousBreakLine != lastBreakLine) {
                    printLine(out, previousBreakLine, lastBreakLine);
                }
                printSpecialChar(context, out, myTicketData.charAt(i + 1));

                i += 2;
                previousBreakLine = i;
                lastBreakLine = i;
                newLine = i;
                charsInLine = 0;
                continue;
            }
            // wrap at the last space once the line is full (fewer chars fit in bold)
            if ((isBold && charsInLine == 15) || (!isBold && charsInLine == 31)) {
                if (newLine == previousBreakLine) {
                    // no space in the line: it is cut here, keeping every character
                    printLine(out, previousBreakLine, i);
                    printBreak(out);
                    // The character at i is the first one of the new line, hence a count of 1
                    // rather than 0.
                    charsInLine = 1;
                    previousBreakLine = i;
                    newLine = i;
                } else {
                    // Example in normal mode with text from 0 and a space at 20: at i = 31 the
                    // count is 31, so characters 0-19 print and a break follows. The space is
                    // dropped (previousBreakLine becomes 21), and the count becomes 11 for
                    // characters 21-31.
                    printLine(out, previousBreakLine, newLine);
                    printBreak(out);
                    charsInLine = i - newLine;
                    previousBreakLine = newLine + 1;
                    newLine = previousBreakLine;
                }
            } else {
                charsInLine++;
            }
            // The most recent space is the next wrap point. This check runs after a wrap, so a
            // space at the wrap position becomes the new wrap point.
            if (myTicketData.charAt(i) == ' ') {
                newLine = i;
            }
            i++;
            // Keeping lastBreakLine one past the scanned character lets a code or the end of the
            // text flush everything up to here.
            lastBreakLine = i;

        }
        // the text after the last code or wrap
        if (previousBreakLine != lastBreakLine) {
            printLine(out, previousBreakLine, lastBreakLine);
        }
    }

    /**
     * Writes the characters from start up to, but not including, end.
     */
    private void printLine(OutputStream out, int start, int end) {
        try {
            // Uses the platform default charset. IOExceptions are printed and noted for print's
            // result, and writing goes on.
            out.write(myTicketData.substring(start, end).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        }
    }

    /**
     * Writes a fixed string instead of part of the ticket; the \g code uses it.
     */
    private void printLine(OutputStream out, String line) {
        try {
            out.write(line.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        }
    }

    private void printBreak(OutputStream out) {
        try {
            out.write(Printer.LINE_BREAK);
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        }
    }

    /**
     * Returns whether the code wrote a line break: false for the bold and inverted toggles, for
     * unknown codes and after a failed write. Nothing here reads the result. Upper-case R and C
     * switch right or centre alignment on, lower-case switches it off, and each is followed by a
     * break.
     */
    private boolean printSpecialChar(Context context, OutputStream out, char charToPrint) {
        boolean breakLine = true;
        try {
            switch (charToPrint) {
                case 'n':
                    //new line
                    out.write(Printer.LINE_BREAK);
                    break;
                case 'r':
                    //end right alignment
                    out.write(Printer.RIGHT_OUT);
                    out.write(Printer.LINE_BREAK);
                    break;
                case 'R':
                    //Right
                    out.write(Printer.RIGHT_IN);
                    out.write(Printer.LINE_BREAK);
                    break;
                case 'c':
                    //end centred alignment
                    out.write(Printer.CENTER_OUT);
                    out.write(Printer.LINE_BREAK);
                    break;
                case 'C':
                    //Centred
                    out.write(Printer.CENTER_IN);
                    out.write(Printer.LINE_BREAK);
                    break;
                case 'b':
                    //to normal mode
                    breakLine = false;
                    isBold = false;
                    out.write(Printer.BOLD_OUT);
                    break;
                case 'B':
                    //to bold mode
                    breakLine = false;
                    isBold = true;
                    out.write(Printer.BOLD_IN);
                    break;
                case 'i':
                    //leave inverted mode
                    breakLine = false;
                    out.write(Printer.INVERTED_OUT);
                    break;
                case 'I':
                    //to inverted mode
                    breakLine = false;
                    out.write(Printer.INVERTED_IN);
                    break;
                case 'h':
                    out.write(Printer.LINE);
                    out.write(Printer.LINE_BREAK);
                    break;
                case 'g': {
                    out.write(Printer.BOLD_IN);
                    printLine(out, "CSQ");
                    out.write(Printer.INVERTED_OUT);
                    break;
                }
                // An unknown letter writes nothing, but printData still consumes it together with
                // its backslash.
                default:
                    breakLine = false;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
            breakLine = false;
        }

        return breakLine;
    }
    /**
     * Collects output in memory, one char per byte written, so printer command bytes from codes
     * such as \n or \h also appear in the readable text.
     */
    private class ContentStream extends OutputStream {

        StringBuilder content = new StringBuilder();

        @Override
        public void write(int oneByte) throws IOException {
            content.append((char) oneByte);
        }
        public String getContent() {
            return content.toString();
        }
    }

}
