package net.taltaria.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.taltaria.bbs.R;

public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setBackButton(this);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
	}
}
