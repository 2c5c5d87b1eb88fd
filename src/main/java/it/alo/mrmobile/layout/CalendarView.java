/*
 * Fragment that shows the agenda in a WebView and adds the active scenario's toolbar commands to
 * the options menu. init takes the shared ViewController from MRM_Globals, creating and publishing
 * one if none exists. It then gives the agenda view the active scenario, smartcage and this
 * WebView before asking it to draw. Each toolbar command becomes a menu item whose id is its
 * index, and onOptionsItemSelected uses that id to look the command up again.
 */
package it.alo.mrmobile.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.dataclasses.MenuElement;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.mrmclasses.MRM_AgendaView;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.ViewController;

public class CalendarView extends Fragment {

    private WebView mWebView;
    private ViewController mViewController;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.web_layout_principale, container, false);

        init();
        setHasOptionsMenu(true);
        return rootView;
    }

    /***
     * Inizializzo il layout della calendario con una webview
     */
    private void init() {
        mWebView = (WebView) rootView.findViewById(R.id.mWebView);
        // JavaScript and DOM storage are switched on before the agenda view receives this WebView,
        // so they apply to whatever it loads.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true);

        // The controller is shared through MRM_Globals, so later calls of init reuse the one
        // created here instead of building another.
        if (MRM_Globals.viewController == null) {
            mViewController = new ViewController(rootView.getContext());
            MRM_Globals.viewController = mViewController;
        } else {
            mViewController = MRM_Globals.viewController;
        }
        MRM_AgendaView mAgendaView = mViewController.getmAgendaView();

        // Without an agenda view the WebView is left empty.
        if (mAgendaView != null) {
            mAgendaView.setScenario(mViewController.getScenarioActivated());
            mAgendaView.setSmartcage(mViewController.getSmartcageActivated());
            mAgendaView.setCalView(mWebView);
            mAgendaView.displayCalendar();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /**************** Comandi Toolbar *************/
        Scenario scenario = mViewController.getScenarioActivated();
        if (scenario != null) {
            if (scenario.getToolbars() != null) {
                for (int i = 0; i < scenario.getToolbars().size(); i++) {
                    MenuElement toolbar = scenario.getToolbars().get(i);
                    if (toolbar != null) {
                        // Item id and order both equal the toolbar index i, so menu order follows
                        // the scenario's list.
                        MenuItem menuItem = 	menu.add(0, i, i, toolbar.getName());
                                menuItem.setIcon(R.mipmap.cloud_icon);
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Gestione menuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is the index of the toolbar command
        int id = item.getItemId();

        // The item id is used as an index into the same toolbar list, so the active scenario must
        // be unchanged since the menu was built; the command's info is stored in Global.urlAction
        // before the main activity is asked to display view 98.
        Global.urlAction = (String) mViewController.getScenarioActivated().getToolbars().get(id).getCommand().getInfo();
        ((MainActivity)Global.mainActivity).displayView(98);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) Global.mainActivity).setActionBar();

    }

}
