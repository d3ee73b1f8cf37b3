package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solratra.android.bean.MenuImage;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.Utils;
import com.solratra.business.config.AppState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: the first start downloads the menu and the configuration. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

	@Test
	public void firstStartDownloadsMenuAndConfigurationThenShowsTheServedMenu() throws Exception {
		MenuActivity menu = updatedMenu().get();
		assertEquals("98", server.requests.get(0).get(11));
		assertEquals("3000\u00B70\u00B70", server.requests.get(0).get(64));
		AppState state = new AppState(context);
		assertEquals(1, state.getMenuVersion());
		assertEquals(1, state.getConfigVersion());
		assertEquals("00042", MenuActivity.myAppConfig.getTpvNum());

		unlock(menu);
		ListView root = menuList(menu);
		assertEquals(8, root.getAdapter().getCount());
		MenuImage first = (MenuImage) root.getAdapter().getItem(0);
		assertEquals("Abrir/cerrar turno", first.getText());
		assertEquals("turno.jpg", first.getUrl());
		assertEquals("Comprobar operación", ((MenuImage) root.getAdapter().getItem(4)).getText());
		root.getAdapter().getView(0, null, root);
		waitFor(() -> updates.iconRequests.contains("/turno.jpg"));
	}

	@Test
	public void aDownloadThatFailsItsChecksumShowsTheRetryScreenAndTheErrorDialog() throws Exception {
		startServers();
		Files.write(new File(updates.getRoot(), "menu/menu1.zip.manifest").toPath(),
				"<manifest><file><name>menu1.zip</name><md5>00</md5></file></manifest>".getBytes());
		assertTrue(Utils.copyConfigToSandBox(context));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(() -> menu.findViewById(R.id.screen_retry).getVisibility() == View.VISIBLE);
		assertEquals(0, new AppState(context).getMenuVersion());
		assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("error_initialize_dialog"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
