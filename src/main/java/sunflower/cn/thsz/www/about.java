/*
 * Displays the about layout as its whole screen and logs each creation to standard output.
 */
package sunflower.cn.thsz.www;

import android.app.Activity;
import android.os.Bundle;

public class about extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("about onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
