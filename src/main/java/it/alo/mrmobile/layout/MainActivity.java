/*
 * Hosts the main screen as a navigation drawer over a fragment container. onCreate builds the
 * drawer list with two fixed entries, Home and Logout, followed by one entry per non-null
 * smartcage in MRM_Globals.smartcages. It shows the Home fragment on first creation. Drawer
 * clicks, the home menu action and other code all go through displayView, which maps a position or
 * a reserved code (97, 98, 99) to a fragment, or to a return to Login. setTitle is overridden to
 * route through setActionBar, so every title is rendered as white HTML text. The back key is
 * forwarded to the current fragment through the menu item titled "Indietro".
 */
package it.alo.mrmobile.layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.ViewController;
import it.alo.mrmobile.slide.model.NavDrawerItem;
import it.alo.mrmobile.slide.model.NavDrawerListAdapter;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private Menu menunavigazione;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    // slide menu items
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    private boolean homeActionBar=false;

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        // Publishes this instance in a static field so other classes can reach the running main
        // activity.
        Global.mainActivity = MainActivity.this;


        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        navDrawerItems = new ArrayList<NavDrawerItem>();

        // These two fixed entries occupy drawer positions 0 and 1. Smartcage entries therefore
        // start at position 2, which displayView relies on.
        navDrawerItems.add(new NavDrawerItem("Home", "STATIC_IC_HOME", "#bdc3c7"));
        navDrawerItems.add(new NavDrawerItem("Logout", "STATIC_IC_LOGOUT", "#bdc3c7"));

        // Null smartcages get no drawer entry.
        for (int i = 0; i < MRM_Globals.smartcages.size(); i++) {
            Smartcage sc = (Smartcage) MRM_Globals.smartcages.get(i);
            if (sc == null)
                continue;
            navDrawerItems.add(new NavDrawerItem(sc.getTitle(), sc.getIcon(), sc.getBgdark()));
        }

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

            // setting the nav drawer list adapter
            adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
            mDrawerList.setAdapter(adapter);



        // enabling action bar app icon and behaving it as toggle button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bdc3c7")));


        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, //nav menu toggle icon
                R.string.app_name, // nav drawer open - description for accessibility
                R.string.app_name // nav drawer close - description for accessibility
        );
        // Each open or close of the drawer invalidates the options menu, so the action bar menu is
        // rebuilt for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Home is shown only on first creation. After a recreation the fragment manager restores
        // the previous fragment instead.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            displayView(0);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        this.menunavigazione = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case R.id.action_home:
                displayView(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* *
     * Called when invalidateOptionsMenu() is triggered
     */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     * */

   public void displayView(int position) {
        // update the main content by replacing fragments
        switch (position) {
            case 0:
                fragment = new WebLayout();
                setActionBar("MR MOBILE");

                break;
            case 1:
                Intent intent  = new Intent(this,Login.class);
                startActivity(intent);
                finish();
                break;
            case 99: //Modifica Web
                fragment = new ModifyWebView();

                break;
            case 98: //scenario
                // Clears the shared filter list before opening the scenario fragment.
                MRM_Globals.currentFilterList=null;
                fragment = new ActivityScenario();
                break;
            case 97: //Calendario
                fragment = new CalendarView();
                break;
             default:
                    // Maps the drawer position back to the list index by subtracting the two fixed
                    // entries. For example, position 4 reads smartcages.get(2), and its code is
                    // appended to the main URL as "#ACTIVATE_SMARTCAGE=" before the scenario
                    // fragment opens.
                    Smartcage smartcage = (Smartcage) MRM_Globals.smartcages.get(position-2);
                    Global.urlAction =MRM_Globals.getUrl(MRM_Globals.mainURL)+ "#ACTIVATE_SMARTCAGE=" + smartcage.getCode();
                    fragment = new ActivityScenario();

                break;
        }

        // The chosen fragment replaces whatever is in frame_container. The drawer item is then
        // marked checked, the title is reset and the drawer closes.
        if (fragment != null) {

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle("MR MOBILE");
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        setActionBar(title.toString());
    }
    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards each drawer row click to displayView with the row position.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            displayView(position);
        }
    }

    /**
     * Uses a fixed grey background and white text, whatever the active smartcage.
     */
    private void setActionBar(String titolo) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bdc3c7")));
        getSupportActionBar().setTitle(Html.fromHtml("<font style=\"text-align:center;\" color=\"" + "#FFFFFF" + "\">" + titolo + "</font>"));
    }

    /**
     * Colours come from the activated smartcage and the title from the activated scenario, each
     * with a fallback. For example, a smartcage with an empty bglight and bgdark "#123456" gives a
     * grey bar with "#123456" text. With no view controller, the bar is grey with white "MR
     * Mobile".
     */
    public void setActionBar() {
        String bgcolor = "#bdc3c7";
        String nome = "MR Mobile";
        String bgdark = "#FFFFFF";
        ViewController viewController = MRM_Globals.viewController;
        if (viewController!=null){
            Smartcage smartcage = MRM_Globals.viewController.getSmartcageActivated();
            if (smartcage!=null){
                bgcolor = smartcage.getBglight();
                if (bgcolor==null || bgcolor.isEmpty()){
                    bgcolor = "#bdc3c7";
                }
                bgdark = smartcage.getBgdark();
                if (bgdark==null || bgdark.isEmpty()){
                    bgdark = "#FFFFFF";
                }
            }
            Scenario scenario = MRM_Globals.viewController.getScenarioActivated();
            if (scenario!=null){
                nome = scenario.getTitle();
                if (nome==null || nome.isEmpty()){
                    nome = "MR Mobile";
                }
            }
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgcolor)));
        getSupportActionBar().setTitle(Html.fromHtml("<font style=\"text-align:center;\" color=\"" + bgdark + "\">" + nome + "</font>"));
    }

    @Override
    public void onBackPressed() {
        for (int i=0;i<menunavigazione.size();i++){
            CharSequence titolo = menunavigazione.getItem(i).getTitle();
            if (titolo.equals("Indietro")){
                fragment.onOptionsItemSelected(menunavigazione.getItem(i));
                }
            }

    }

}
