/*
 * Shows the page whose address arrives in the link extra, inside a full-screen WebView. One
 * floating button reloads that address and another closes the screen. A WebChromeClient drives a
 * progress bar and dismisses the initial please-wait dialog once loading is well along. An
 * interstitial is loaded on create and shown when the screen closes, either from the close button
 * or from back when the WebView has no history left.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FacebookPageActivity extends AppCompatActivity {

    WebView webView;
    InterstitialAd interstitialAd;
    ProgressBar progressBar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is removed and full screen is set before setContentView, because window
        // features cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_page);
        final String link = getIntent().getStringExtra("link");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the starting address rather than the current page, so it also leads back
                // home after links have been followed.
                webView.loadUrl(link);
            }
        });

        FloatingActionButton fabClose = (FloatingActionButton) findViewById(R.id.fabClose);
        fabClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish does not end this method, so the interstitial is still shown as the
                // screen closes.
                showInterstitialAd();
            }
        });

        Toast.makeText(this, "Sikhism Android App", Toast.LENGTH_SHORT).show();

        progressBar = (ProgressBar) findViewById(R.id.progress);
        //Set the maximum progress
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.wvnewsdetails);
        // History and cache are cleared and caching is turned off, so each open fetches the page
        // afresh.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");
        // Returning false keeps every followed link inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressDialog.dismiss();

                } else if (newProgress >= 70 && newProgress <= 90) {
                    progressDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        webView.loadUrl(link);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();
        interstitialAd.loadAd(adRequest);

        try {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
            // Cancelable, so back can drop the dialog if the page stalls below 70 percent.
            progressDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the WebView history first. Only when there is no page left to return to does
        // it close the screen and show the interstitial. Returning true stops the default back
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                showInterstitialAd();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
