/*
 * A Fragment that hosts one scenario. It inflates a list-and-web layout plus a separate web layout
 * and hands their views to the shared ViewController, which it creates and stores in MRM_Globals
 * on first use. It then either cancels a pending modification or runs the action held in
 * Global.urlAction. List taps, search submissions and toolbar menu items become Commands run by
 * the controller. When the embedded WebView finishes a URL other than the last one it started,
 * that URL either becomes the next action or, if it carries #ACTIVATE_BARCODE, starts a barcode
 * scan. The scan result is pushed back into the page through the updateobj JavaScript function.
 */
package it.alo.mrmobile.layout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Command;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.MenuElement;
import it.alo.mrmobile.dataclasses.Record;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.ViewController;

import java.util.ArrayList;

public class ActivityScenario extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private WebView mWebview;
    private TextView mFilterText;
    private EditText mSearchBox;
    private ListView mListView;
    private Gateway gw;
    private RelativeLayout footer;
    View rootView;
    View rootWebView;
    private ImageView filterImage;
    private String objectId="";
    private String action;
    private String startUrl="";

    ViewController mViewController;

    /**
     * init runs first because it may create the controller used below; only rootView is returned,
     * and rootWebView supplies just its WebView to the controller.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_scenario, container,
                false);
        rootWebView = inflater.inflate(R.layout.web_layout_principale, container, false);
        init();

        // When the controller reports a cancelled modification, the stored action is not run
        // again.
        if (mViewController.getOnCancelModify()) mViewController.btnModifyCancel();
        else {
            mViewController.executeAction(Global.urlAction);
            Log.e("ACTIVATE SCENARIO", Global.urlAction);
        }

        return rootView;
    }

    private void init() {
        // One controller is shared across fragment instances, so its views are rebound to this
        // fragment's views on every creation.
        if (MRM_Globals.viewController == null) {
            mViewController = new ViewController(rootView.getContext());
            MRM_Globals.viewController = mViewController;
        } else mViewController = MRM_Globals.viewController;

        // This WebView comes from the separate rootWebView layout and becomes the controller's
        // advanced web view; the mWebview field is the one inside rootView.
        WebView mWebView = (WebView) rootWebView.findViewById(R.id.mWebView);
        mListView = (ListView) rootView.findViewById(R.id.myListView);
        mWebview = (WebView) rootView.findViewById(R.id.myWebView);
        mSearchBox = (EditText) rootView.findViewById(R.id.mSearchEditText);
        footer = (RelativeLayout) rootView.findViewById(R.id.footer_layout);
        filterImage = (ImageView) rootView.findViewById(R.id.filterImg);
        mFilterText = (TextView) rootView.findViewById(R.id.mFilterText);


        mViewController.setAdvancedWebView(mWebView);
        mViewController.setListView(mListView);
        mViewController.setWebView(mWebview);
        mViewController.setFilterImage(filterImage);
        mViewController.setSearchBox(mSearchBox);
        mViewController.setmFilterText(mFilterText);

        gw = AppDelegate.mrmGlobals.getSelectedGateway();

        // Together these zoom out pages laid out for a wide viewport so they fit the screen width.
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);

        mWebview.setWebViewClient(new MyWebViewClient());

        mListView.setOnItemClickListener(this);
        mSearchBox.setOnEditorActionListener(this);

        // Required for onCreateOptionsMenu to build the scenario's toolbar items.
        setHasOptionsMenu(true);

        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.filterImg) {
                    startActivity(new Intent(rootView.getContext(), ActivityFiltri.class));
                }
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is used as an index into the global records, so the list must show records in
        // that order.
        ArrayList<Record> itemsR = (ArrayList<Record>) MRM_Globals.getRecords();
        if (itemsR != null) {
            Record r = itemsR.get(position);
            if (r != null) {
                Command c = new Command(Command.Commands.SelectRecord, r);
                mViewController.execInternalCommand(c);
                // Makes onCreateOptionsMenu run again, rebuilding the toolbar from the scenario
                // after the selection.
                getActivity().invalidateOptionsMenu();
            }
        }

    }

    public void onResume() {
        super.onResume();
        // The flag is set by Apply on the filter screen; resetting it first makes the refresh
        // happen once per Apply.
        if (MRM_Globals.updateListView) {
            MRM_Globals.updateListView = false;
            mViewController.execInternalCommand(new Command(Command.Commands.RefreshElenco, null));
        }
        ((MainActivity) Global.mainActivity).setActionBar();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; other actions return false so their default handling
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String filter = mSearchBox.getText().toString();
            if (filter != null) {
                Command c = new Command(Command.Commands.SearchWithText, filter);
                mViewController.execInternalCommand(c);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Scenario s = mViewController.getScenarioActivated();
        if (s != null) {
            if (s.getToolbars() != null) {
                for (int i = 0; i < s.getToolbars().size(); i++) {
                    MenuElement el = s.getToolbars().get(i);
                    if (el != null) {
                        // The toolbar index i is used as both the item id and its order, and
                        // onOptionsItemSelected uses it to find the element again; null entries
                        // are skipped but keep their index.
                        menu.add(0, i, i, el.getName()).setIcon(R.mipmap.cloud_icon);
                    }
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Looks the element up by the id given in onCreateOptionsMenu, so the scenario's toolbar
        // list must not change between building the menu and the tap.
        MenuElement el = mViewController.getScenarioActivated().getToolbars().get(id);
        mViewController.execInternalCommand(el.getCommand());

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the barcode scanner with request code 0. If starting it throws, for example because
     * no app handles the action, the store page for the scanner opens instead.
     */
    private void activateQrCodeReader() {
        Intent i;
        try {
            // Barcode scan implementation
            i = new Intent("com.google.zxing.client.android.SCAN");
            startActivityForResult(i, 0);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by activateQrCodeReader.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // SCAN_RESULT carries the decoded text, and objectId was taken from the URL that
                // asked for the scan.
                String mScanResult = data.getStringExtra("SCAN_RESULT");
                fillHtmlObject(mScanResult);
            }
        }
    }

    // escapes a value placed inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void fillHtmlObject(String scanResult) {
        // Produces a call such as updateobj('field7','text'), with both values escaped because
        // they sit inside single quotes.
        final String mFill = "updateobj('" + escapeJs(objectId) + "','" + escapeJs(scanResult) + "')";
        Log.e("JS_FUNCTION_CALLED", mFill);
        // evaluateJavascript exists from KitKat on; older versions run the call through a
        // javascript: URL. On the newer path the call is made only in the callback after PAGETYPE
        // is evaluated, and the value returned is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mWebview.evaluateJavascript("PAGETYPE", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebview.evaluateJavascript(mFill, null);
                    }
                }
            });
        } else {
            mWebview.loadUrl("javascript:" + mFill);
        }
    }

    private class MyWebViewClient extends WebViewClient {



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("OnPageStarted",url);
            super.onPageStarted(view, url, favicon);
            // onPageFinished acts only when the finished URL differs from the last URL recorded
            // here.
            startUrl=url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("shouldOverrideUrlLoading", url);
            // Returning true stops the WebView from loading any URL the page navigates to.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!startUrl.equals(url)) {
                // URLs containing #SET_BADGE are ignored here.
                if (!url.contains("#SET_BADGE")) {
                    if (!url.contains("#ACTIVATE_BARCODE")) {
                        // Other URLs become the next action, and onCreateView later passes it to
                        // executeAction.
                        Global.urlAction = url;
                        ((MainActivity) Global.mainActivity).displayView(98);
                    } else {
                        // The second piece after splitting on '|' becomes objectId; for example
                        // page#ACTIVATE_BARCODE|field7 gives field7, and a URL without '|' throws
                        // ArrayIndexOutOfBoundsException.
                        String[] parts = url.split("\\|");
                        objectId = parts[1];
                        activateQrCodeReader();
                    }
                }
            }
            super.onPageFinished(view, url);

        }
    }
}
