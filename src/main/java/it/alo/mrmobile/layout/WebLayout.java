package it.alo.mrmobile.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.alo.mrmobile.R;
import it.alo.mrmobile.dataclasses.WrappedFunction;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

/**
 * Home: la pagina principale del MoneyGate (mainURL). Le azioni dell'app (#ACTIVATE_SMARTCAGE=...)
 * passano alla vista scenario attraverso Global.urlAction.
 */
public class WebLayout extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_layout_principale, container, false);
        rootView.findViewById(R.id.header).setVisibility(View.GONE);

        WebView mWebView = (WebView) rootView.findViewById(R.id.mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ActionWebViewClient());
        mWebView.loadUrl(MRM_Globals.getUrl(MRM_Globals.mainURL));
        return rootView;
    }

    /**
     * Una pagina che finisce su un'ancora d'azione (i nomi di MRM_Globals.wrappedFunctions) viene
     * eseguita dalla vista scenario, come in ActivityScenario.
     */
    public static class ActionWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            for (int i = 0; i < MRM_Globals.wrappedFunctions.size(); i++) {
                if (url.contains(((WrappedFunction) MRM_Globals.wrappedFunctions.get(i)).getName())) {
                    Global.urlAction = url;
                    ((MainActivity) Global.mainActivity).displayView(98);
                    return;
                }
            }
        }
    }
}
