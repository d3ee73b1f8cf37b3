/*
 * Checks the rules that the actions rest on. These are how a CommandFrame writes amounts and the
 * device serial, how Configuration returns the cypher key and flags, and how AppState reports the
 * version. They also cover how LocalisedText chooses between texts of one id, and how a
 * POSWindowElement survives being written to a string and read back. Each test installs version 1
 * first, so the configuration exists.
 */
package com.solratra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solratra.android.database.ConfigurationDBHelper;
import com.solratra.android.enumeration.FrameFieldId;
import com.solratra.android.enumeration.FrameType;
import com.solratra.android.enumeration.Language;
import com.solratra.android.utils.Constants;
import com.solratra.business.communications.CommandFrame;
import com.solratra.business.config.AppState;
import com.solratra.business.config.Configuration;
import com.solratra.business.menu.LocalisedText;
import com.solratra.business.menu.POSWindowElement;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the frames, the configuration and the menu's texts and elements that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest extends AppTestSupport {

	@Test
	public void amountsTravelInCentsAndStayAsTyped() {
		installed(1);
		CommandFrame frame = new CommandFrame(new Configuration(context), new AppState(context), FrameType.REQUEST);
		// "10,5" is sent as 1050 cents in field 14, while getAmount keeps the typed text.
		frame.setData(FrameFieldId.AMOUNT, "10,5");
		String sent = frame.toString();
		// The frame opens with a fixed header and the delimiter. It also carries the serial that
		// AppTestSupport set, in field 39.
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
		// The key stored as hex comes back with its first byte one higher, 0x0F as 0x10, and the
		// other bytes unchanged.
		config.setValue("cypher_key", "0F01FF");
		assertArrayEquals(new byte[] { 0x10, 0x01, (byte) 0xFF }, config.getCypherKey());
	}

	@Test
	public void settingsReadAsStored() {
		installed(1);
		// Version text 3.0 is reported as 3.
		assertEquals("3", new AppState(context, "3.0").getApplicationVersion());
		Configuration config = new Configuration(context);
		// Banners are on after installing; storing "0" turns them off.
		assertTrue(config.getDisplayBanners());
		config.setValue("banners", "0");
		assertFalse(config.getDisplayBanners());
		// A key that was never stored reads as an empty string.
		assertEquals("", new ConfigurationDBHelper(context).getDBValue("not_stored"));
	}

	@Test
	public void textsPreferTheLanguageAndElementsSerialiseBack() throws Exception {
		installed(1);
		// Id 900 has rows marked 0 and 1. Spanish finds the row marked 1, and English falls back
		// to the row marked 0.
		Files.write(new File(context.getDir("csq_files", Context.MODE_PRIVATE), "_text_").toPath(),
				"900,0,Generico\n900,1,Especifico\n".getBytes());
		new LocalisedText(context);
		assertEquals("Especifico", new LocalisedText(context, 900, Language.SPANISH).getText());
		assertEquals("Generico", new LocalisedText(context, 900, Language.ENGLISH).getText());

		AppState state = new AppState(context);
		POSWindowElement element = new POSWindowElement(context, state, 311, 31, 1, 6, 141, 14, 6, 142, 141, "", 1, "recargas");
		// toString and the string constructor must be inverses, so the copy keeps the minimum
		// length and the special character.
		POSWindowElement back = new POSWindowElement(context, state, element.toString());
		assertEquals(element.toString(), back.toString());
		assertEquals(1, back.getDataMinLength());
		assertEquals('a', back.getSpecial());
	}
}
