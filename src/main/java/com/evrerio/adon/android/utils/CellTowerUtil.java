/*
 * Reads the operator code and GSM cell location once and serves them through getters. instance
 * runs the constructor only on its first call. Later calls ignore their context and return that
 * snapshot, so the values do not change as the device moves.
 */
package com.evrerio.adon.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public class CellTowerUtil {

	private String mcc;
	private String mnc;
	private String cellId;
	private String lac;

	private static CellTowerUtil sharedInstance;

	/**
	 * The steps share one try. If the operator string is shorter than three characters, nothing is
	 * set. If the cell location is null or not a GsmCellLocation, mcc and mnc are kept but cellId
	 * and lac stay null.
	 */
	private CellTowerUtil(Context context) {
		try{
			TelephonyManager telMan = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telMan.getNetworkOperator();
			// The first three characters go to mcc and the rest to mnc, so "12345" gives "123" and
			// "45".
			this.mcc = operator.substring(0, 3);
			this.mnc = operator.substring(3);
			
			GsmCellLocation location = (GsmCellLocation)telMan.getCellLocation();	
			this.cellId = String.valueOf(location.getCid());
			this.lac = String.valueOf(location.getLac());
		}catch (Exception e) {
			e.getStackTrace();
		}
	}

	public static CellTowerUtil instance(Context context) {
		if (sharedInstance == null)
			sharedInstance = new CellTowerUtil(context);

		return sharedInstance;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getCellId() {
		return cellId;
	}

	public String getLac() {
		return lac;
	}
}
