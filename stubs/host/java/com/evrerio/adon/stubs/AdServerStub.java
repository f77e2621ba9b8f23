/*
 * Stand-in for the ad server (an ad service, not rebuilt): a small HTTP server on 127.0.0.1 port 80,
 * which the names in AdOnUrlUtil reach through stubs/hosts. It opens each request with the
 * library's own cipher and prints a line per request: path, license key, POI id, and the number of
 * clicks of a click report. A blank license key gets X-ADON-STATUS -8 (unknown license key) at
 * every endpoint. Ads are a banner with one link for each link handler; a request with a location
 * gets a map ad near it; the POI list holds points inside the asked radius.
 */
package com.evrerio.adon.stubs;

import com.evrerio.adon.android.utils.CryptUtils;
import com.evrerio.adon.android.utils.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServerStub implements HttpHandler {
	private static final String SERVER_KEY = "<server-key>";
	private static final int REFRESH_TIME = 30;
	private static final List<String> lines = new ArrayList<String>();
	private static final AtomicInteger adIds = new AtomicInteger();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new AdServerStub());
		server.start();
	}

	/** Stops answering, as a server that is down. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The lines printed so far, oldest first. */
	public static List<String> lines() {
		synchronized (lines) {
			return new ArrayList<String>(lines);
		}
	}

	public static void clear() {
		synchronized (lines) {
			lines.clear();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (path.equals("/xpon/upload/save_picture.action")) {
				upload(exchange, path, body);
				return;
			}
			JSONObject request = new JSONObject(new String(
					CryptUtils.getCipher(SERVER_KEY, Cipher.DECRYPT_MODE).doFinal(body), "UTF-8"));
			String key = request.optString("licensekey");
			String line = path + " key=" + key;
			if (request.has("poiId"))
				line += " poiId=" + request.getString("poiId");
			if (request.has("adClickItemList"))
				line += " clicks=" + request.getJSONArray("adClickItemList").length();
			log(line);
			boolean known = !StringUtils.isBlank(key);
			exchange.getResponseHeaders().set("X-ADON-STATUS", known ? "0" : "-8");
			if (path.equals("/api/webviewAdReq") || path.equals("/poi_ad/webviewPoiAdReq")) {
				if (!known) {
					send(exchange, 200, "");
				} else {
					ad(exchange, request, key);
				}
			} else if (path.equals("/poi_ad/metaReq")) {
				send(exchange, 200, poiList(request, known).toString());
			} else if (path.equals("/api/webviewAdImp") || path.equals("/poi_ad/webviewAdImp")
					|| path.equals("/api/webviewAdClick") || path.equals("/poi_ad/webviewAdClick")
					|| path.equals("/api/webviewSdkError")) {
				send(exchange, 200, "");
			} else {
				exchange.getResponseHeaders().remove("X-ADON-STATUS");
				send(exchange, 404, "");
			}
		} catch (Exception e) {
			log(path + " unreadable: " + e);
			send(exchange, 400, "");
		}
	}

	private void ad(HttpExchange exchange, JSONObject request, String key) throws IOException {
		String adId = "ad-" + adIds.incrementAndGet();
		exchange.getResponseHeaders().set("X-ADON-AD_ID", adId);
		exchange.getResponseHeaders().set("X-ADON-AD_WIDTH", "320");
		exchange.getResponseHeaders().set("X-ADON-AD_HEIGHT", "50");
		exchange.getResponseHeaders().set("X-ADON-REFRESH_TIME", String.valueOf(REFRESH_TIME));
		exchange.getResponseHeaders().set("X-ADON-PASSED", "false");
		double lat = Double.parseDouble(request.optString("lat", "0.0"));
		double lon = Double.parseDouble(request.optString("lon", "0.0"));
		if (lat != 0.0 || lon != 0.0) {
			exchange.getResponseHeaders().set("X-ADON-LAT", String.valueOf(lat + 0.001));
			exchange.getResponseHeaders().set("X-ADON-LON", String.valueOf(lon + 0.001));
		}
		String market = "market%3A%2F%2Fdetails%3Fid%3Dcom.example.app";
		String crazy = "http%3A%2F%2Ftw.api.adserver.example%2Fcrazy";
		send(exchange, 200, "<html><body><p>" + adId + " for " + key + " " + request.optString("poiId")
				+ "</p>\n<a href='http://www.adnetwork.example/landing'>web</a>"
				+ "\n<a href='http://maps.google.com/?q=" + lat + "," + lon + "'>map</a>"
				+ "\n<a href='http://www.youtube.com/watch?v=ad'>video</a>"
				+ "\n<a href='redir://tw.api.adserver.example/landing?t=i'>redirect</a>"
				+ "\n<a href='tel://5550100'>call</a>"
				+ "\n<a href='sms://5550100?body=hello'>sms</a>"
				+ "\n<a href='mailto:service@adon.example'>mail</a>"
				+ "\n<a href='vponappdl://market?url=" + market + "'>app</a>"
				+ "\n<a href='vponcadstart://start?url=" + crazy + "'>full screen</a>"
				+ "\n<a href='vponcad://stop'>close</a>"
				+ "\n<a href='vponqrcode://decode'>scan</a>"
				+ "\n<a href='vponqrcode://generate?url=tw.api.adserver.example%2Fqr'>qr</a>"
				+ "\n<a href='vponpictake://shoot?cookie=ad%3D" + adId + "'>photo</a>"
				+ "\n</body></html>");
	}

	private JSONObject poiList(JSONObject request, boolean known) throws Exception {
		JSONObject answer = new JSONObject();
		if (!known)
			return answer.put("status", -8);
		JSONObject location = request.getJSONObject("location");
		double lat = location.getDouble("latitude");
		double lon = location.getDouble("longitude");
		int radius = request.getInt("radius");
		JSONArray adList = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			// i quarters of the radius north, east and south of the asked point
			double metres = radius * i / 4.0;
			double dLat = metres / 111320.0 * (i == 2 ? 0 : i == 1 ? 1 : -1);
			double dLon = i == 2 ? metres / (111320.0 * Math.cos(Math.toRadians(lat))) : 0;
			adList.put(new JSONObject().put("poiId", "poi-" + i).put("lat", lat + dLat)
					.put("lon", lon + dLon).put("distance", (int) metres));
		}
		return answer.put("status", 0).put("listSize", adList.length()).put("adList", adList);
	}

	private void upload(HttpExchange exchange, String path, byte[] body) throws IOException {
		String text = new String(body, "ISO-8859-1");
		int part = text.indexOf("name=\"pictureFile\"");
		String line = path + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie");
		if (part >= 0) {
			int start = text.indexOf("\r\n\r\n", part) + 4;
			java.awt.image.BufferedImage image =
					ImageIO.read(new ByteArrayInputStream(body, start, body.length - start));
			line += image == null ? " pictureFile" : " pictureFile " + image.getWidth() + "x" + image.getHeight();
		}
		log(line);
		send(exchange, part >= 0 ? 200 : 400, "");
	}

	private static void log(String line) {
		System.out.println("ad server: " + line);
		synchronized (lines) {
			lines.add(line);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
