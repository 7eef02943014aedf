/*
 * Inflates the help layout on creation, then loads the packaged help page into its web view.
 */
package taldabex.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows assets/help.html.
 */
public class Help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// This lookup only succeeds after setContentView has inflated the layout, so the order
		// matters.
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/help.html");
	}
}
