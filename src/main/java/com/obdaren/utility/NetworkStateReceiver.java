package com.obdaren.utility;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obdaren.knotmaps.ObdaRenApplication;

/**
 * Follows connectivity changes for the services manager: when the network comes back while the
 * Jabber connection is down, it signs in again the way the app does at start.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkStateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ObdaRenServicesManager services = ObdaRenApplication.getInstance()._servicesManager;
		// The extra defaults to false, so a broadcast without it counts as connected.
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (!noConnectivity && services._jabberConnection != null
				&& !services._jabberConnection.isOnline() && !services._jabberConnection.isConnecting()) {
			services._jabberConnection.autoLogin();
		}
	}
}
