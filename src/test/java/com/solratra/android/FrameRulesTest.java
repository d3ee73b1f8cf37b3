package com.solratra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.utils.Constants;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the frames and the configuration that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest extends AppTestSupport {

	@Test
	public void amountsTravelInCentsAndStayAsTyped() {
		installed(1);
		CommandFrame frame = new CommandFrame(new Configuration(context), new AppState(context), FrameType.REQUEST);
		frame.setData(FrameFieldId.AMOUNT, "10,5");
		String sent = frame.toString();
		assertTrue(sent, sent.startsWith("CSQ01S00csqterm" + Constants.FIELD_DELIMITER));
		assertTrue(sent, sent.contains(Constants.FIELD_DELIMITER + "14:1050" + Constants.FIELD_DELIMITER));
		assertTrue(sent, sent.contains("39:" + SERIAL));
		assertEquals("10,5", frame.getAmount());
		// Serialising again does not convert twice
		assertTrue(frame.toString().contains("14:1050"));
	}

	@Test
	public void cypherKeyComesBackWithItsFirstByteRestored() {
		installed(1);
		Configuration config = new Configuration(context);
		config.setValue("cypher_key", "0F01FF");
		assertArrayEquals(new byte[] { 0x10, 0x01, (byte) 0xFF }, config.getCypherKey());
	}
}
