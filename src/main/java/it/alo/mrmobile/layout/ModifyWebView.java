/*
 * Fragment that shows a page in a WebView for editing, with Save and Cancel buttons handed to a
 * ViewController shared through MRM_Globals. It loads Global.urlAction, and MyWebClient inspects
 * each finished load. On the first load it injects iOS_BeginEditing. When the URL contains
 * ACTIVATE_SCENARIO it stores that URL and calls displayView(98) on the main activity. When the
 * URL contains ACTIVATE_BARCODE it reads a field name after '|' and starts an external scanner.
 * The scan result arrives in onActivityResult and is written into that named field by injected
 * JavaScript, which also submits the first form; cameraWork pauses page handling while a scan is
 * pending.
 */
package it.alo.mrmobile.layout;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import it.alo.mrmobile.R;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.ViewController;

public class ModifyWebView extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private WebView mWebView;
    private ViewController mViewController;
    private Button btnSave, btnCancel;
    private RelativeLayout header;
    private ProgressDialog progress;
    private View rootView;
    /**
     * Name of the form field that receives the scan result, taken from the ACTIVATE_BARCODE URL.
     */
    private String objectId = "";
    /**
     * Makes iOS_BeginEditing get injected only once, after the first finished load.
     */
    private boolean firstTime = true;
    /**
     * True while a scan is pending; onPageFinished skips all its URL handling meanwhile.
     */
    private boolean cameraWork = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.web_layout_principale, container, false);

        init();
        mWebView.loadUrl(Global.urlAction);
        if (MRM_Globals.debug) {
            Log.e("URL CARICATA", Global.urlAction);
        }
        // MyWebClient drives the URL-based actions handled in onPageFinished.
        mWebView.setWebViewClient(new MyWebClient());
        header.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Global.mainActivity).setActionBar();
    }

    @Override
    public void onClick(View v) {
        // Save hands the WebView to the controller; Cancel first marks the cancel on the
        // controller, then calls displayView(98) on the main activity.
        switch (v.getId()) {
            case R.id.btn_save:
                mViewController.btnModifySave(mWebView);
                break;
            case R.id.btn_cancel:
                mViewController.setOnCancelModify(true);
                ((MainActivity) Global.mainActivity).displayView(98);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ((WebView) view).getHitTestResult();
        // Returning false leaves the touch to the WebView's own handling.
        return false;
    }

    private void init() {
        mWebView = (WebView) rootView.findViewById(R.id.mWebView);
        btnSave = (Button) rootView.findViewById(R.id.btn_save);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        header = (RelativeLayout) rootView.findViewById(R.id.header);
        //Enabling the javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setOnTouchListener(this);
        btnCancel.setTextColor(getResources().getColor(R.color.red));
        btnSave.setTextColor(getResources().getColor(R.color.green));
        setHasOptionsMenu(false);

        // The first fragment creates the shared controller and later ones reuse it, so the calls
        // below rebind it to this fragment's views.
        if (MRM_Globals.viewController == null) {
            mViewController = new ViewController(rootView.getContext());
            MRM_Globals.viewController = mViewController;
        } else {
            mViewController = MRM_Globals.viewController;
        }

        mViewController.setAdvancedWebView(mWebView);
        mViewController.setBtnCancel(btnCancel);
        mViewController.setBtnSave(btnSave);
        mViewController.setHeader(header);
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only logs; loading continues through the default behaviour.
            if (url.contains("ACTIVATE_SCENARIO"))
                Log.e("ACTIVATE SCENARIO", url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String urlAction) {
            if (!cameraWork) {
                // The injected javascript: URL itself is excluded, and clearing firstTime stops
                // any further injection.
                if (!urlAction.equals("javascript:iOS_BeginEditing()") && firstTime) {
                    mWebView.loadUrl("javascript:iOS_BeginEditing()");
                    firstTime = false;
                }

                // Checked before ACTIVATE_BARCODE, so a URL containing both takes only the
                // scenario branch.
                if (urlAction.contains("#ACTIVATE_SCENARIO")) {
                    Global.urlAction = urlAction;
                    ((MainActivity) Global.mainActivity).displayView(98);
                } else if (urlAction.contains("#ACTIVATE_BARCODE")) {
                    cameraWork = true;
                    // For example "...#ACTIVATE_BARCODE|code1" splits into two parts, and objectId
                    // becomes "code1".
                    String[] url = urlAction.split("\\|");
                    objectId = url[1];
                    activateQrCodeReader();
                }
                if (MRM_Globals.debug) {
                    Log.e("OnPageFinished", urlAction);
                }
            }
            super.onPageFinished(view, urlAction);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }
    }

    private void activateQrCodeReader() {
        try {
            // Implicit scan intent; when no installed app handles it, startActivityForResult
            // throws and the catch opens a market: URI for the scanner's package instead.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // No scan result will come back, so page events are handled again.
            cameraWork = false;
            startActivity(marketIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared for any result, including a cancelled scan, so page handling resumes.
        cameraWork = false;
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 matches the scan started in activateQrCodeReader.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The SCAN_RESULT extra carries the scanned text.
                String contents = intent.getStringExtra("SCAN_RESULT");
                fillHtmlObject(contents);
            }
        }
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private void fillHtmlObject(String contents) {
        // Builds an immediately invoked function that sets the value of the first element named
        // objectId and submits the first form; both values are escaped, so a scan of O'Neil
        // becomes O\'Neil inside the literal.
        final String mFill = "(function callMethods() {" +
                "document.getElementsByName('" + escapeJs(objectId) + "')[0].value = '" + escapeJs(contents) + "';" +
                "document.forms[0].submit();})();";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript exists from KITKAT on; the fill script runs only in the callback
            // after "PAGETYPE" has been evaluated, and the value received is ignored.
            mWebView.evaluateJavascript("PAGETYPE", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(mFill, null);
                    }
                }
            });
        } else {
            // On older versions the same script runs through a javascript: URL.
            mWebView.loadUrl("javascript:" + mFill);
        }
    }
}
