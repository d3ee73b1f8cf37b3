/*
 * Checks that a request frame built with a configured cipher setting, key and initial vector turns
 * into an encrypted string and parses back to the same data. assertRoundTrip writes the three
 * settings into a fresh Configuration and encodes a frame with a phone and an amount. It checks
 * the clear header, the final dot and that the phone no longer appears, then decodes the string
 * with the same configuration and state.
 */
package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encrypted frames with the configured key and vector. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AppTestSupport {

	@Test
	public void tripleDesAndAesFramesSurviveEncodeAndDecode() {
		installed(1);
		// Keys and vectors are hex: here a 24-byte key with an 8-byte vector, below a 16-byte key
		// with a 16-byte vector.
		assertRoundTrip("31", "0F1E2D3C4B5A69788796A5B4C3D2E1F00112233445566778", "0102030405060708");
		assertRoundTrip("11", "0F1E2D3C4B5A69788796A5B4C3D2E1F0", "00CF3BA3E3CC6CC2887CA4115725F521");
	}

	private void assertRoundTrip(String encryption, String key, String vector) {
		Configuration config = new Configuration(context);
		config.setValue("encryption", encryption);
		config.setValue("cypher_key", key);
		config.setValue("cypher_init_vector", vector);
		AppState state = new AppState(context);
		CommandFrame frame = new CommandFrame(config, state, FrameType.REQUEST);
		frame.setData(FrameFieldId.PHONE_NUMBER, "600111222");
		// The amount is given with a comma and reads back after decoding as the cents digits 1050.
		frame.setData(FrameFieldId.AMOUNT, "10,50");
		String sent = frame.toString();
		assertTrue(sent, sent.startsWith("CSQ01S" + encryption + "csqterm"));
		assertTrue(sent, sent.endsWith("."));
		assertFalse(sent, sent.contains("600111222"));

		CommandFrame received = new CommandFrame(config, state, sent);
		assertEquals(FrameType.REQUEST, received.getFrameType());
		assertEquals("600111222", received.getPhone());
		assertEquals("1050", received.getAmount());
	}
}
