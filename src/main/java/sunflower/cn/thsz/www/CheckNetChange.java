package sunflower.cn.thsz.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tools.cn.thsz.www.NetworkDetector;

/**
 * Registered by SunflowerActivity for connectivity changes; sets NETCONN, which the THENETCONN
 * poll waits on.
 */
public class CheckNetChange extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SunflowerActivity.NETCONN = NetworkDetector.detect(context);
		System.out.println("CheckNetChange NETCONN==>" + SunflowerActivity.NETCONN);
	}
}
