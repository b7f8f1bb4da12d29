/*
 * Screen that reads the title and url extras from its starting intent. It puts the title in the
 * header, loads the url into the page view and wires the back button to finish.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseActivity;

/**
 * Shows the page at the extra "url" under the extra "title".
 */
public class WebViewActivity extends LCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginregister_webview);
        super.setBackButton(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.wv_content)).loadUrl(getIntent().getStringExtra("url"));
    }
}
