/*
 * Picks the handler for a link clicked in an ad page: first by exact scheme from a fixed table,
 * then by host and web scheme. Each call makes a new handler, through the no-argument constructor
 * for table entries. The clazz argument only decides whether plain web links are handled in place
 * or fall back to GeneralHandler, which handles nothing.
 */
package com.evrerio.adon.android.webClientHandler;

import android.net.Uri;

import com.evrerio.adon.android.AdDisplayWebChromeClient;

import java.util.HashMap;
import java.util.Map;

public abstract class WebClientHandlerFactory
{
	private final static Map<String, Class<? extends WebClientHandler>> handlerClasses = new HashMap<String, Class<? extends WebClientHandler>>();

	static
	{
		handlerClasses.put("vponappdl", AndroidMarketHandler.class);
		handlerClasses.put("vponcadstart", CrazyAdHandler.class);
		handlerClasses.put("vponcad", CrazyAdHandler.class);
		handlerClasses.put("mailto", MailHandler.class);
		handlerClasses.put("vponqrcode", QRHandler.class);
		handlerClasses.put("redir", RedirectHandler.class);
		handlerClasses.put("vponpictake", ShootHandler.class);
		handlerClasses.put("sms", SmsHandler.class);
		handlerClasses.put("tel", TelHandler.class);

	}

	public final static WebClientHandler createWebClientHandler(Uri url,
			Class<?> clazz) throws IllegalAccessException, InstantiationException
	{
		String urlScheme = url.getScheme();
		// The lookup is case-sensitive, so MAILTO: misses the table and goes on to host matching.
		Class<? extends WebClientHandler> handlerClass = handlerClasses.get(urlScheme);
		
		if (handlerClass != null)
			return handlerClass.newInstance();
		
		// web links are only handled in place for AdDisplayWebChromeClient
		WebClientHandler webClientHandler = resolveHandler(url);
		if (webClientHandler.getClass() == WebAndMapHandler.class 
				&& clazz != AdDisplayWebChromeClient.class)
		{
			return new GeneralHandler();
		}

		return webClientHandler;
		
	}

	private final static WebClientHandler resolveHandler(Uri url)
	{
		// links without a host, such as javascript: or about:blank, match no host below
		String urlHost = url.getHost() == null ? "" : url.getHost();
		
		// Order matters here: Google Maps and YouTube hosts win over the http test, and
		// facebook.com is reached only for non-web schemes.
		if (urlHost.contains("maps.google")||urlHost.contains("ditu.google")) 
			return new GoogleMapHandler();
		
		else if (urlHost.contains("www.youtube.com"))
			return new YoutubeHandler();
		
		else if (url.getScheme().equalsIgnoreCase("http") || url.getScheme().equalsIgnoreCase("https"))
			return new WebAndMapHandler();
		
		else if (urlHost.contains("facebook.com"))
			return new FacebookHandler();
		
		else 
			return new GeneralHandler();
	}

}
