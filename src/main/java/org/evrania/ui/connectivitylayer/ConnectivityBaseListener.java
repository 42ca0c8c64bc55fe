/*
 * Broadcast receiver base that records which Connectivity listener type it serves; its onReceive
 * body is empty, so subclasses supply any handling.
 */
package org.evrania.ui.connectivitylayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class ConnectivityBaseListener extends BroadcastReceiver {

	protected String code;

	Connectivity.ConnectivityListenerType type;

	public ConnectivityBaseListener(Connectivity.ConnectivityListenerType type) {
		this.type = type;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}


}
