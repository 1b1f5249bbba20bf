package in.gov.calvidex.activity;

/**
 * Shows the page a notification links to (extra "url").
 */
public class WebviewnotificationActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
