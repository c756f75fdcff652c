// Stand-in for the YouTui share SDK's Yixin callback activity: it just closes.
package cn.pelrito.ytcore.yxapi;

import android.app.Activity;
import android.os.Bundle;

public class YXBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
