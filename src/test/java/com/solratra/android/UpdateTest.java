package com.solratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solratra.android.bean.MenuImage;
import com.solratra.android.ui.MenuActivity;
import com.solratra.android.utils.Utils;
import com.solratra.business.config.AppState;
import com.solratra.business.updates.UpdateDownloader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The loader and the first start's download of the menu and the configuration. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

	@Test
	public void firstStartDownloadsMenuAndConfigurationThenShowsTheServedMenu() throws Exception {
		MenuActivity menu = updatedMenu().get();
		// Field 11 is the operation type, and type 98 is the update request, which is the first
		// request the terminal sends.
		assertEquals("98", server.requests.get(0).get(11));
		// Field 64 carries the versions as app·cfg·menu. A configuration and menu version of 0 are
		// both below the host's version of 1, so the host answers with "menu1 appcfg1".
		assertEquals("3000\u00B70\u00B70", server.requests.get(0).get(64));
		AppState state = new AppState(context);
		// Both versions are stored only after their files have been downloaded and installed.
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
		// Getting the first row's view loads its icon over HTTP, and the icon host records the
		// path of every request it receives.
		waitFor(() -> updates.iconRequests.contains("/turno.jpg"));

		// A later update on the same downloader counts only its own files
		UpdateDownloader downloader = new UpdateDownloader(context, state, null);
		assertTrue(downloader.startUpdate("menu1"));
		assertTrue(downloader.startUpdate("appcfg1"));
	}

	@Test
	public void anUpdateWithNothingNewShowsTheEntryScreen() throws Exception {
		startServer();
		// The update request is still sent first. Its answer names no files, so the menu goes
		// straight to the entry screen.
		assertTrue(Utils.copyConfigToSandBox(context));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(() -> menu.findViewById(R.id.screen_entry).getVisibility() == View.VISIBLE);
		assertEquals("98", server.requests.get(0).get(11));
	}

	@Test
	public void aMenuFileThatCannotBeImportedShowsTheRetryScreenAndTheRetryDownloadsTheMenu() throws Exception {
		startServers();
		assertTrue(Utils.copyConfigToSandBox(context));
		File menuFile = new File(context.getDir("csq_files", Context.MODE_PRIVATE), "_menu_");
		// This line cannot be imported, so the import fails and the retry screen appears.
		Files.write(menuFile.toPath(), "99999999999,0,20,0,101,-1,,0,-1,100,,,a,0,turno\n".getBytes());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(() -> menu.findViewById(R.id.screen_retry).getVisibility() == View.VISIBLE);
		assertTrue(MenuActivity.isCancelableAction);
		// The failed import deletes the menu file, which lets the retry download it again.
		assertFalse(menuFile.exists());

		menu.findViewById(R.id.screen_retry).performClick();
		// The retry click starts a fresh MenuActivity, so the intent it started is used to build
		// and run that activity.
		MenuActivity again = Robolectric.buildActivity(MenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		waitFor(() -> again.findViewById(R.id.screen_entry).getVisibility() == View.VISIBLE);
		unlock(again);
		// The menu downloaded on retry imports normally and shows the same 8 root entries.
		assertEquals(8, menuList(again).getAdapter().getCount());
	}

	@Test
	public void aDownloadThatFailsItsChecksumShowsTheRetryScreenAndTheErrorDialog() throws Exception {
		startServers();
		// The md5 "00" cannot match the zip's real digest, so the downloaded menu fails its check.
		Files.write(new File(updates.getRoot(), "menu/menu1.zip.manifest").toPath(),
				"<manifest><file><name>menu1.zip</name><md5>00</md5></file></manifest>".getBytes());
		assertTrue(Utils.copyConfigToSandBox(context));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(() -> menu.findViewById(R.id.screen_retry).getVisibility() == View.VISIBLE);
		// The menu version stays 0 because the failed file is never installed.
		assertEquals(0, new AppState(context).getMenuVersion());
		assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("error_initialize_dialog"));

		// The failed download ended its session, so the next one starts in the root folder; with no
		// host nothing counts as downloaded
		UpdateDownloader downloader = new UpdateDownloader(context, new AppState(context), null);
		assertFalse(downloader.downloadFile("menu1"));
		assertTrue(downloader.downloadFile("appcfg1"));
		// Closing the host makes the same download fail.
		updates.close();
		assertFalse(downloader.downloadFile("appcfg1"));

		// Pressing the error dialog's positive button starts MenuActivity again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
