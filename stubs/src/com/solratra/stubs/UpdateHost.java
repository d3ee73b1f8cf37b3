/*
 * Stand-in for the updates host: Apache FtpServer serves the menu and the terminals' configuration
 * files (the tree UpdateDownloader walks, each file with its md5 manifest), and the JDK's HTTP
 * server serves the menu icons on port 13800. The menu zip is built from the plain text files in
 * stubs/data when the host starts; the icons are plain solid images made on request.
 */
package com.solratra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;

public class UpdateHost implements AutoCloseable {

	public static final int FTP_PORT = 21;
	public static final int HTTP_PORT = 13800;
	/** The app's string resources ftp_updates_user and ftp_updates_pwd. */
	public static final String USER = "csq", PASSWORD = "csq";
	public static final int MENU_VERSION = 1, CONFIG_VERSION = 1;
	static final File DATA = new File("stubs/data");
	static final Color[] ICON_COLOURS = { new Color(0x2E7D32), new Color(0x1565C0), new Color(0xEF6C00),
			new Color(0xC62828), new Color(0x6A1B9A), new Color(0x00838F) };

	private final File root;
	private final FtpServer ftp;
	private final HttpServer http;
	private final List<String> branches = new ArrayList<String>();
	/** The icon paths asked for over HTTP, in order. */
	public final List<String> iconRequests = Collections.synchronizedList(new ArrayList<String>());

	public UpdateHost(String host, int ftpPort, int httpPort) throws Exception {
		root = Files.createTempDirectory("csq-updates").toFile();
		new File(root, "menu").mkdir();
		new File(root, "cfg").mkdir();
		File zip = new File(root, "menu/menu" + MENU_VERSION + ".zip");
		ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip));
		for (String name : new String[] { "_menu_", "_text_" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(Files.readAllBytes(new File(DATA, name).toPath()));
			out.closeEntry();
		}
		out.close();
		writeManifest(zip);
		for (String line : Files.readAllLines(new File(DATA, "_menu_").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split(",");
			if (fields.length > 14 && fields[14].length() != 0) {
				branches.add(fields[14]);
			}
		}

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(host);
		listener.setPort(ftpPort);
		serverFactory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		users.save(user);
		serverFactory.setUserManager(users);
		ftp = serverFactory.createServer();
		ftp.start();

		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveIcon(exchange);
			}
		});
		http.start();
	}

	public static UpdateHost start(String host) throws Exception {
		return new UpdateHost(host, FTP_PORT, HTTP_PORT);
	}

	/** The FTP tree: "menu" and "cfg" folders. */
	public File getRoot() {
		return root;
	}

	@Override
	public void close() {
		ftp.stop();
		http.stop(0);
	}

	/**
	 * The names of what is newer here than the terminal's "app·cfg·menu" versions: "menuN" and
	 * "appcfgN", space-separated. The terminal's configuration is laid out under its serial.
	 */
	public synchronized String newerThan(String versions, String serial) throws IOException {
		String[] parts = versions == null ? new String[0] : versions.split("\u00B7");
		String files = "";
		if (parts.length == 3 && TransactionServer.number(parts[2]) < MENU_VERSION) {
			files += "menu" + MENU_VERSION;
		}
		if (parts.length == 3 && TransactionServer.number(parts[1]) < CONFIG_VERSION && serial != null) {
			File config = new File(root, "cfg/" + serial);
			Files.copy(new File(DATA, "appcfg").toPath(), config.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			writeManifest(config);
			files += (files.length() == 0 ? "" : " ") + "appcfg" + CONFIG_VERSION;
		}
		return files;
	}

	private static void writeManifest(File file) throws IOException {
		String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest><file><name>" + file.getName()
				+ "</name><md5>" + md5(file) + "</md5></file></manifest>\n";
		Files.write(new File(file.getPath() + ".manifest").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** "/<branch>.jpg" for a branch of the menu: a solid square, one colour a branch. */
	private void serveIcon(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		iconRequests.add(path);
		int index = branches.indexOf(path.replaceFirst("^/", "").replaceFirst("\\.jpg$", ""));
		if (index < 0 || !path.endsWith(".jpg")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(ICON_COLOURS[index % ICON_COLOURS.length]);
		graphics.fillRect(0, 0, 48, 48);
		graphics.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.size());
		OutputStream body = exchange.getResponseBody();
		body.write(jpeg.toByteArray());
		body.close();
	}
}
