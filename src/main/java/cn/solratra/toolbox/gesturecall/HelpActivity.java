package cn.solratra.toolbox.gesturecall;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: shows the usage text of layout help; its back button closes it.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.back).setOnClickListener(new HelpCloseListener(this));
	}
}
