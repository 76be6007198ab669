/*
 * Reports whether the device has a connected network by asking the connectivity service for its
 * active network; CheckNetChange stores this result in the activity's NETCONN flag.
 */
package tools.cn.thsz.www;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {
	/**
	 * @Description:true when a network is connected
	 * @param context
	 * @return
	 */
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as disconnected instead of throwing.
		boolean connected = info != null && info.isConnected();
		System.out.println("network connected ==> " + connected);
		return connected;
	}
}
