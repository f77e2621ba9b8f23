/*
 * Fetches web-view ads and POI ads from the ad server on background threads, reports impressions,
 * errors and clicks, and hands each fetched ad back to its AdView through the caller's Handler.
 * One shared manager, created by getInstance, listens for location updates and keeps the latest
 * latitude, longitude and Location, which every request and report reads. Each request and report
 * method starts a new thread that locks AdManager.class, so network work runs one task at a time.
 * Clicks are appended to an encrypted backlog file before they are sent, and the backlog is
 * emptied only when the server answers with a non-negative status.
 */
package com.evrerio.adon.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.entity.AdRedirectPack;
import com.evrerio.adon.android.entity.RespClick;
import com.evrerio.adon.android.entity.RespClickList;
import com.evrerio.adon.android.exception.ServiceUnavailableException;
import com.evrerio.adon.android.utils.AdOnJsonUtil;
import com.evrerio.adon.android.utils.AdOnServerUtil;
import com.evrerio.adon.android.utils.AdOnUrlUtil;
import com.evrerio.adon.android.utils.CellTowerUtil;
import com.evrerio.adon.android.utils.CryptUtils;
import com.evrerio.adon.android.utils.IOUtils;
import com.evrerio.adon.android.utils.LocationUtil;
import com.evrerio.adon.android.utils.PhoneStateUtils;
import com.evrerio.adon.android.utils.VPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * An Ad manager separates network thread and main thread, sends http requests to
 * the ad server and reads the server responses. When an ad has been fetched, the
 * Ad manager tells the AdView to display it.
 * 
 */
public final class AdManager implements LocationListener {
  public static final String vponServer = "service@adon.example";
  /**
   * The manager returned by getInstance; null before the first call and again after remove().
   */
  private static AdManager sharedInstance;
  private Context context;
  /**
   * Set by onLocationChanged; latitude and longitude stay 0.0 until the first fix arrives, so
   * earlier requests send 0.0 for both.
   */
  private double latitude;
  private double longitude;
  private List<AdView> adViews;
  /**
   * Latest full fix, null before the first update; each redirect pack built by a fetch keeps the
   * reference current at that moment.
   */
  private Location location;
  /**
   * Working copy of the click backlog, shared by both click paths under the class lock; reloaded
   * from the file on each recorded click and replaced with an empty list after a non-negative send
   * status.
   */
  private List<RespClick> respClicks;

  /**
   * Registers for location updates before requesting them; if the request throws, the warning is
   * logged and the manager still works, sending 0.0 coordinates until some fix arrives.
   */
  private AdManager(Context context) {
    adViews = new LinkedList<AdView>();
    this.context = context;
    LocationUtil.instance(context).addLocationListener(this);
    try {
      LocationUtil.instance(context).requestLocationUpdates();
    } catch (Exception e) {
      Log.w("AdManager Permission", "No android.permission.ACCESS_FINE_LOCATION");
    }
  }

  void addAdView(AdView adView) {
    this.adViews.add(adView);
  }

  /**
   * Returns at once; the fetch runs on a new thread, and its result, an ad or null, reaches the
   * view only by a post to handler, so handler should run on the thread that may touch the view.
   */
  void requestWebviewAd(final AdView view, final Handler handler) {
    Runnable req = new Runnable() {

      public void run() {
        // Every network task in this class locks the class, so ad requests, reports and click-list
        // file access run one at a time, even after remove() has cleared the shared instance. They
        // never overlap on the click file or on the respClicks field.
        synchronized (AdManager.class) {
          fetchWebviewAd(view, handler);
        }
      }
    };
    new Thread(req).start();
  }

  /**
   * Status 0 means success and yields a built ad; any other status is logged and the view gets
   * null, and so does any exception thrown on the way.
   */
  private void fetchWebviewAd(final AdView view, final Handler handler) {
    try {
      JSONObject jsonReq =
          AdOnJsonUtil.getWebviewAdReqJson(context, latitude, longitude, view.getLicenseKey());
      VPLog.i("AdManager", "json: " + jsonReq.toString());
      String adReqUrl = AdOnUrlUtil.getAdReqUrl(view.getPlatform());

      HttpResponse response =
          IOUtils.instance().connectJSONServer(jsonReq.toString(), adReqUrl,
              AppConfig.SDKVERSION);
      // getLastHeader returns null when the header is absent, so a response without X-ADON-STATUS
      // throws a NullPointerException here and ends in the final catch, which delivers null.
      int adOnStatus =
          Integer.valueOf(response.getLastHeader("X-ADON-STATUS").getValue());

      if (adOnStatus != 0) {
        AdOnServerUtil.printErrorLog(adOnStatus);
        deliverAd(view, handler, null);
        return;
      }

      // The response body is the ad's HTML, read only after the status check passes.
      String adHtml = EntityUtils.toString(response.getEntity());
      
      final Ad nextAd = new Ad();
      nextAd.setAdHtml(adHtml);
      nextAd.setAdId(response.getLastHeader("X-ADON-AD_ID").getValue());
      // Height, width, refresh time and passed flag are required: a missing or non-numeric header
      // aborts the whole ad through the catch blocks, while the LAT and LON headers below are
      // optional.
      nextAd.setAdHeight(Integer.valueOf(response.getLastHeader("X-ADON-AD_HEIGHT")
          .getValue()));
      nextAd.setAdWidth(Integer.valueOf(response.getLastHeader("X-ADON-AD_WIDTH")
          .getValue()));
      nextAd.setRefreshTime(Integer.valueOf(response
          .getLastHeader("X-ADON-REFRESH_TIME").getValue()));
      // Boolean.valueOf gives true only for "true" in any letter case, so a value such as "yes" or
      // "1" gives false.
      nextAd.setNotPassed(Boolean.valueOf(response
          .getLastHeader("X-ADON-PASSED").getValue()));
      if (response.getLastHeader("X-ADON-LAT") != null) {
        nextAd.setMapLat(Double.valueOf(response
            .getLastHeader("X-ADON-LAT").getValue()));
      }
      if (response.getLastHeader("X-ADON-LON") != null) {
        nextAd.setMapLon(Double.valueOf(response
            .getLastHeader("X-ADON-LON").getValue()));
      }
      // Assemble redirect parameters
      String imei = PhoneStateUtils.getIMEI(context);
      String cellID = CellTowerUtil.instance(context).getCellId();
      String lac = CellTowerUtil.instance(context).getLac();
      String mnc = CellTowerUtil.instance(context).getMnc();
      String mcc = CellTowerUtil.instance(context).getMcc();
      AdRedirectPack adRedirectPack = new AdRedirectPack();
      adRedirectPack.setAdId(nextAd.getAdId());
      adRedirectPack.setCellId(cellID);
      adRedirectPack.setImei(imei);
      adRedirectPack.setLac(lac);
      // Latitude and longitude are copied as numbers at fetch time, so a later location update
      // does not change an ad that has already been built.
      adRedirectPack.setLat(latitude);
      adRedirectPack.setLicensekey(view.getLicenseKey());
      adRedirectPack.setLon(longitude);
      adRedirectPack.setMcc(mcc);
      adRedirectPack.setMnc(mnc);
      adRedirectPack.setLocation(location);
      nextAd.setAdRedirectPack(adRedirectPack);
      deliverAd(view, handler, nextAd);
    } catch (JSONException e1) {
      // Each catch, down to the final Exception one, delivers null, so the view gets exactly one
      // callback whatever fails.
      deliverAd(view, handler, null);
    } catch (InvalidKeyException e1) {
      deliverAd(view, handler, null);
    } catch (ParseException e1) {
      deliverAd(view, handler, null);
    } catch (NoSuchAlgorithmException e1) {
      deliverAd(view, handler, null);
    } catch (NoSuchPaddingException e1) {
      deliverAd(view, handler, null);
    } catch (InvalidKeySpecException e2) {
      deliverAd(view, handler, null);
    } catch (IllegalBlockSizeException e2) {
      deliverAd(view, handler, null);
    } catch (BadPaddingException e3) {
      deliverAd(view, handler, null);
    } catch (NoSuchProviderException e3) {
      deliverAd(view, handler, null);
    } catch (IOException e) {
      deliverAd(view, handler, null);
    } catch (ServiceUnavailableException e) {
      deliverAd(view, handler, null);
    } catch (URISyntaxException e) {
      deliverAd(view, handler, null);
    } catch (Exception e) {
      deliverAd(view, handler, null);
    }
  }

  /**
   * Posts to handler so displayNextAd runs on the handler's thread rather than the network thread;
   * a null ad means no ad this round.
   */
  private void deliverAd(final AdView view, Handler handler, final Ad ad) {
    Runnable callback = new Runnable() {
      public void run() {
        view.displayNextAd(ad);
      }
    };
    handler.post(callback);
  }

  /**
   * Fire-and-forget: the report runs on its own thread and the caller learns nothing of its
   * outcome.
   */
  void reportError(final AdView view, final String errorMessage) {
    Runnable errorReport = new Runnable() {
      public void run() {
        synchronized (AdManager.class) {
          sendErrorReport(view, errorMessage);
        }
      }
    };
    new Thread(errorReport).start();
  }

  /**
   * Prefixes the license key, so key K and message "timeout" become "K generate error: timeout";
   * the response and every exception are ignored, and a lost report is not retried.
   */
  private void sendErrorReport(AdView view, String errorMessage) {
    errorMessage = view.getLicenseKey() + " generate error: " + errorMessage;
    try {
      JSONObject jsonReq = AdOnJsonUtil.getErrorJson(context, latitude, longitude, view.getLicenseKey(),
          errorMessage);
      String url = AdOnUrlUtil.getAdErrorUrl(view.getPlatform());
      IOUtils.instance().connectJSONServer(jsonReq.toString(), url,
          AppConfig.SDKVERSION);
    } catch (JSONException e) {
    } catch (InvalidKeyException e) {
    } catch (ParseException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (NoSuchPaddingException e) {
    } catch (InvalidKeySpecException e) {
    } catch (IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    } catch (NoSuchProviderException e) {
    } catch (IOException e) {
    } catch (ServiceUnavailableException e) {
    } catch (URISyntaxException e) {
    } catch (Exception e) {
    }
  }

  /**
   * Returns at once; recording and sending happen on a new thread under the class lock.
   */
  void reportClick(final AdView view, final Ad ad, final String poiId) {
    Runnable clickReport = new Runnable() {
      public void run() {
        synchronized (AdManager.class) {
          recordClick(view, ad, poiId);
        }
      }
    };
    new Thread(clickReport).start();
  }

  /**
   * Builds one click record, appends it to the backlog file, then sends the whole backlog, not
   * just this click.
   */
  private void recordClick(AdView view, Ad ad, String poiId) {
    // The timestamp uses the device's default time zone, with the zone name written after the
    // time.
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
    Date d = Calendar.getInstance().getTime();
    String time = format.format(d);

    String cellID = CellTowerUtil.instance(context).getCellId();
    String lac = CellTowerUtil.instance(context).getLac();
    String mnc = CellTowerUtil.instance(context).getMnc();
    String mcc = CellTowerUtil.instance(context).getMcc();

    RespClick respClick = new RespClick();
    respClick.setLicenseKey(view.getLicenseKey());
    respClick.setAdId(ad.getAdId());
    respClick.setLat(latitude);
    respClick.setLon(longitude);
    respClick.setCellID(cellID);
    respClick.setLac(lac);
    respClick.setMcc(mcc);
    respClick.setMnc(mnc);
    respClick.setTime(time);
    // The POI id stored on the record comes from the ad; the poiId argument is only used later to
    // pick the endpoint.
    respClick.setClickPoiId(ad.getPoiId());
    String filePath = getClickFilePath();
    File file = new File(filePath);
    // Writes a sealed empty list first, so the load below reads a valid file on the first click.
    if (!file.exists()) {
      saveRespClicks(new RespClickList(new LinkedList<RespClick>()));
    }
    // Reloads from the file, so clicks left over from earlier failed sends go out together with
    // this one.
    respClicks = loadRespClicks().getRespClicks();
    respClicks.add(respClick);
    // Saved before the send, so the click stays in the backlog when the send fails.
    saveRespClicks(new RespClickList(respClicks));
    VPLog.i("respClicks size", String.valueOf(respClicks.size()));
    
    // sendRespClicks reads the respClicks field, so it must run after the load-and-append above.
    sendRespClicks(view, poiId);

  }

  /**
   * A poiId equal to "" selects the ad-click URL; any other value, null included, selects the
   * POI-click URL.
   */
  private void sendRespClicks(AdView view, String poiId) {
    VPLog.i("AdMAnager", "sendRespClicks");

    int reStatus;
    try {
      JSONObject jsonReq = AdOnJsonUtil.getClickJson(context, latitude, longitude, view.getLicenseKey(),
          respClicks);
      String url = "";
      if ("".equals(poiId)) {
        url = AdOnUrlUtil.getAdClickUrl(view.getPlatform());
      } else {
        url = AdOnUrlUtil.getPOICliUrl(view.getPlatform());
      }
      IOUtils ioUtil = IOUtils.instance();
      // When IOUtils.instance() returns null nothing is sent, and the file keeps the backlog the
      // caller saved.
      if (ioUtil != null) {
        HttpResponse response = ioUtil.connectJSONServer(jsonReq.toString(), url,
            AppConfig.SDKVERSION);
        reStatus = Integer.valueOf(response.getLastHeader("X-ADON-STATUS").getValue());
        VPLog.i("AdMAnager", "reStatus: " + String.valueOf(reStatus));
        // Any non-negative status clears the backlog. A negative status keeps it, so it is saved
        // and sent again with the next click.
        if (reStatus >= 0) {
          // For example, a backlog of three clicks with status 0 saves an empty list, while status
          // -1 saves all three again.
          respClicks = new LinkedList<RespClick>();
        }
        // Written in both cases, so field and file agree after each send; if an exception skips
        // this line, the file still holds the backlog saved before the send.
        saveRespClicks(new RespClickList(respClicks));
        VPLog.i("respClicks size", String.valueOf(respClicks.size()));
      }

    } catch (JSONException e) {
    } catch (InvalidKeyException e) {
    } catch (ParseException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (NoSuchPaddingException e) {
    } catch (InvalidKeySpecException e) {
    } catch (IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    } catch (NoSuchProviderException e) {
    } catch (IOException e) {
    } catch (ServiceUnavailableException e) {
    } catch (URISyntaxException e) {
    } catch (Exception e) {
    }
  }

  /**
   * Replaces the click file's contents with the whole list, sealed by CryptUtils; errors are only
   * printed and the caller is not told.
   */
  private void saveRespClicks(RespClickList list) {
    FileOutputStream fileOutputStream = null;
    ObjectOutputStream out = null;
    String filePath = getClickFilePath();
    File file = new File(filePath);
    try {
      fileOutputStream = new FileOutputStream(file);
      out = new ObjectOutputStream(new FileOutputStream(file));
      // The list is sealed with the same key string that loadRespClicks passes to clickListDec.
      // Both must change together, or existing files become unreadable.
      SealedObject sealedObject = CryptUtils.clickListEnc(
          "<click-list-key>", list);
      // Exactly one object is written per save, and loadRespClicks reads exactly one back.
      out.writeObject(sealedObject);
      out.flush();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (fileOutputStream != null) {
            fileOutputStream.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * For a missing, corrupt or unreadable file, or an unknown class, the stack trace is printed and
   * a new empty list is returned, so the next save replaces that file's contents.
   */
  private RespClickList loadRespClicks() {
    File file = new File(getClickFilePath());
    ObjectInputStream in = null;
    RespClickList list = null;
    try {
      in = new ObjectInputStream(new FileInputStream(file));
      Object o = in.readObject();
      // A null read is only logged; decryption is still attempted with it.
      if (o == null) {
        VPLog.i("adManger", "sealedObject null");
      }
      list = CryptUtils.clickListDec("<click-list-key>", (SealedObject) o);
    } catch (StreamCorruptedException e) {
      e.printStackTrace();
      list = new RespClickList(new LinkedList<RespClick>());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      list = new RespClickList(new LinkedList<RespClick>());
    } catch (IOException e) {
      e.printStackTrace();
      list = new RespClickList(new LinkedList<RespClick>());
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      list = new RespClickList(new LinkedList<RespClick>());
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  /**
   * One fixed file one level above getFilesDir(), named appDataFile; both click paths, every save
   * and every load use it.
   */
  private String getClickFilePath() {
    return context.getFilesDir().getParent() + File.separator + "appDataFile";
  }
  
  /**
   * Returns at once; recording and sending happen on a new thread under the class lock.
   */
  void reportPoiClick(final String adId) {
    Runnable clickReport = new Runnable() {
      public void run() {
        synchronized (AdManager.class) {
          recordPoiClick(adId);
        }
      }
    };
    new Thread(clickReport).start();
  }

  /**
   * Follows recordClick, except that the license key comes from AdOnUrlUtil instead of a view, no
   * POI id is set on the record, and sending goes through sendPendingClicks.
   */
  private void recordPoiClick(final String adId) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
    Date d = Calendar.getInstance().getTime();
    String time = format.format(d);

    String cellID = CellTowerUtil.instance(context).getCellId();
    String lac = CellTowerUtil.instance(context).getLac();
    String mnc = CellTowerUtil.instance(context).getMnc();
    String mcc = CellTowerUtil.instance(context).getMcc();

    RespClick respClick = new RespClick();
    respClick.setLicenseKey(AdOnUrlUtil.getLicenseKey());
    respClick.setAdId(adId);
    respClick.setLat(latitude);
    respClick.setLon(longitude);
    respClick.setCellID(cellID);
    respClick.setLac(lac);
    respClick.setMcc(mcc);
    respClick.setMnc(mnc);
    respClick.setTime(time);
    String filePath = getClickFilePath();
    File file = new File(filePath);
    if (!file.exists()) {
      saveRespClicks(new RespClickList(new LinkedList<RespClick>()));
    }
    respClicks = loadRespClicks().getRespClicks();
    respClicks.add(respClick);
    // Saved before the send, so the click stays in the backlog when the send fails.
    saveRespClicks(new RespClickList(respClicks));
    VPLog.i("respClicks size", String.valueOf(respClicks.size()));
    sendPendingClicks();
  }
  
  /**
   * Sends the whole backlog to the ad-click URL for AdOnUrlUtil's platform, whatever kind of click
   * was recorded; status handling matches sendRespClicks, where a non-negative status clears the
   * backlog and a negative one keeps it.
   */
  private void sendPendingClicks() {
    VPLog.i("AdMAnager", "sendRespClicks");

    int reStatus;
    try {
      JSONObject jsonReq = AdOnJsonUtil.getClickJson(context, latitude, longitude, AdOnUrlUtil.getLicenseKey(),
          respClicks);
      String url = AdOnUrlUtil.getAdClickUrl(AdOnUrlUtil.getPlatform());
      IOUtils ioUtil = IOUtils.instance();
      if (ioUtil != null) {
        HttpResponse response = ioUtil.connectJSONServer(jsonReq.toString(), url, AppConfig.SDKVERSION);
        reStatus = Integer.valueOf(response.getLastHeader("X-ADON-STATUS").getValue());
        VPLog.i("AdMAnager", "reStatus: " + String.valueOf(reStatus));
        if (reStatus >= 0) {
          respClicks = new LinkedList<RespClick>();
        }
        // Saved whatever the status, so a kept backlog is resent with the next click from either
        // path.
        saveRespClicks(new RespClickList(respClicks));
        VPLog.i("respClicks size", String.valueOf(respClicks.size()));
      }

    } catch (JSONException e) {
    } catch (InvalidKeyException e) {
    } catch (ParseException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (NoSuchPaddingException e) {
    } catch (InvalidKeySpecException e) {
    } catch (IllegalBlockSizeException e) {
    } catch (BadPaddingException e) {
    } catch (NoSuchProviderException e) {
    } catch (IOException e) {
    } catch (ServiceUnavailableException e) {
    } catch (URISyntaxException e) {
    } catch (Exception e) {
    }
  }
  
  /**
   * Returns at once; the impression is sent on a new thread under the class lock.
   */
  void reportImpression(final AdView view, final Ad ad, final String poiId) {
    Runnable reportImp = new Runnable() {
      public void run() {
        synchronized (AdManager.class) {
          sendImpression(view, ad, poiId);
        }
      }
    };
    new Thread(reportImp).start();
  }
  
  /**
   * Puts the ad's own POI id into the JSON body; the poiId argument, "" or not, only chooses
   * between the ad and POI impression URLs. The response is ignored and errors are only printed.
   */
  private void sendImpression(AdView view, Ad ad, String poiId) {
    try {
      JSONObject jsonReq = AdOnJsonUtil.getWebviewAdImpJson(context, latitude, longitude, view.getLicenseKey(), ad.getAdId());
      jsonReq.put("poiId", ad.getPoiId());
      String url = "";
      if ("".equals(poiId)) {
        url = AdOnUrlUtil.getAdImpUrl(view.getPlatform());
      } else {
        url = AdOnUrlUtil.getPOIImpUrl(view.getPlatform());
      }
      IOUtils.instance().connectJSONServer(jsonReq.toString(), url, AppConfig.SDKVERSION);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchProviderException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ServiceUnavailableException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Creates the manager on first use with that caller's context; later calls return the same
   * manager whatever context they pass, until remove() clears it.
   */
  static AdManager getInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new AdManager(context);
    }
    return sharedInstance;
  }

  /**
   * Stops this manager's location updates and clears the shared reference, so the next getInstance
   * builds a new manager and registers a new location listener.
   */
  public void remove() {
    LocationUtil.instance(context).removeLocationListener(this);
    sharedInstance = null;
  }

  @Override
  public void onLocationChanged(Location location) {
    this.location = location;
    this.latitude = location.getLatitude();
    this.longitude = location.getLongitude();

    Log.v("SDK lat", Double.toString(latitude));
    Log.v("SDK lon", Double.toString(longitude));
  }

  /**
   * Provider and status changes are ignored; the last known coordinates stay in use.
   */
  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }
  
  /**
   * Returns at once; the POI fetch runs on a new thread under the class lock, and results come
   * back by posts to handler.
   */
  void requestPoiAd(final AdView view, final Handler handler, final String poiId) {
    Runnable req = new Runnable() {

      public void run() {
        synchronized (AdManager.class) {
          fetchPoiAd(view, handler, poiId);
        }
      }
    };
    new Thread(req).start();
  }
  
  /**
   * Parses the same headers as fetchWebviewAd, also stores poiId on the ad, and sends a success to
   * displayNextPoiAd. A non-zero status is logged and returns with no callback at all, while an
   * exception posts null through deliverAd, the plain-ad path.
   */
  private void fetchPoiAd(final AdView view, final Handler handler, final String poiId) {
    try {
      JSONObject jsonReq =
          AdOnJsonUtil.getPoiAdReqJson(context, latitude, longitude, view.getLicenseKey(), poiId);
      VPLog.i("AdManager", "json: " + jsonReq.toString());
      String adReqUrl = AdOnUrlUtil.getPOIRequestUrl(view.getPlatform());

      HttpResponse response = IOUtils.instance().connectJSONServer(jsonReq.toString(), adReqUrl, AppConfig.SDKVERSION);
      int adOnStatus = Integer.valueOf(response.getLastHeader("X-ADON-STATUS").getValue());

      if (adOnStatus != 0) {
        AdOnServerUtil.printErrorLog(adOnStatus);
        return;
      }

      String adHtml = EntityUtils.toString(response.getEntity());
      
      final Ad nextAd = new Ad();
      nextAd.setAdHtml(adHtml);
      nextAd.setAdId(response.getLastHeader("X-ADON-AD_ID").getValue());
      nextAd.setAdHeight(Integer.valueOf(response.getLastHeader("X-ADON-AD_HEIGHT").getValue()));
      nextAd.setAdWidth(Integer.valueOf(response.getLastHeader("X-ADON-AD_WIDTH").getValue()));
      nextAd.setRefreshTime(Integer.valueOf(response.getLastHeader("X-ADON-REFRESH_TIME").getValue()));
      nextAd.setNotPassed(Boolean.valueOf(response.getLastHeader("X-ADON-PASSED").getValue()));
      // The POI id is kept on the ad so later impression and click reports can send it to the
      // server.
      nextAd.setPoiId(poiId);
      if (response.getLastHeader("X-ADON-LAT") != null) {
        nextAd.setMapLat(Double.valueOf(response.getLastHeader("X-ADON-LAT").getValue()));
      }
      if (response.getLastHeader("X-ADON-LON") != null) {
        nextAd.setMapLon(Double.valueOf(response.getLastHeader("X-ADON-LON").getValue()));
      }
      // Assemble redirect parameters
      String imei = PhoneStateUtils.getIMEI(context);
      String cellID = CellTowerUtil.instance(context).getCellId();
      String lac = CellTowerUtil.instance(context).getLac();
      String mnc = CellTowerUtil.instance(context).getMnc();
      String mcc = CellTowerUtil.instance(context).getMcc();
      AdRedirectPack adRedirectPack = new AdRedirectPack();
      adRedirectPack.setAdId(nextAd.getAdId());
      adRedirectPack.setCellId(cellID);
      adRedirectPack.setImei(imei);
      adRedirectPack.setLac(lac);
      adRedirectPack.setLat(latitude);
      adRedirectPack.setLicensekey(view.getLicenseKey());
      adRedirectPack.setLon(longitude);
      adRedirectPack.setMcc(mcc);
      adRedirectPack.setMnc(mnc);
      adRedirectPack.setLocation(location);
      nextAd.setAdRedirectPack(adRedirectPack);
      deliverPoiAd(view, handler, nextAd, poiId);
    } catch (JSONException e1) {
      deliverAd(view, handler, null);
    } catch (InvalidKeyException e1) {
      deliverAd(view, handler, null);
    } catch (ParseException e1) {
      deliverAd(view, handler, null);
    } catch (NoSuchAlgorithmException e1) {
      deliverAd(view, handler, null);
    } catch (NoSuchPaddingException e1) {
      deliverAd(view, handler, null);
    } catch (InvalidKeySpecException e2) {
      deliverAd(view, handler, null);
    } catch (IllegalBlockSizeException e2) {
      deliverAd(view, handler, null);
    } catch (BadPaddingException e3) {
      deliverAd(view, handler, null);
    } catch (NoSuchProviderException e3) {
      deliverAd(view, handler, null);
    } catch (IOException e) {
      deliverAd(view, handler, null);
    } catch (ServiceUnavailableException e) {
      deliverAd(view, handler, null);
    } catch (URISyntaxException e) {
      deliverAd(view, handler, null);
    } catch (Exception e) {
      deliverAd(view, handler, null);
    }
  }
  
  /**
   * Posts displayNextPoiAd with the ad and its POI id to handler's thread; only a successful fetch
   * reaches this method.
   */
  private void deliverPoiAd(final AdView view, Handler handler, final Ad ad, final String poiId) {
    Runnable callback = new Runnable() {
      public void run() {
        view.displayNextPoiAd(ad, poiId);
      }
    };
    handler.post(callback);
  }
}
