/*
 * Drives the main screen after the login in @Before: the home page, the drawer, the list
 * smartcage, search, the toolbar items and the back key. Actions reach MRM_Globals.viewController,
 * and the tests read the smartcage or scenario that it activated from there. list() and webUrl()
 * run the main looper until the gateway's reply shows, so each step waits for the network before
 * the next one.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.alo.mrmobile.layout.ActivityScenario;
import it.alo.mrmobile.layout.Login;
import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.layout.WebLayout;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ScenarioTest extends GatewayTestBase {

    private MainActivity main;

    @Before
    public void logIn() {
        main = login();
    }

    @Test
    public void homeShowsTheMainUrlAndHandsItsActionsToTheScenarioView() {
        // Home is a web fragment that loads home.html from the server, with the device and the
        // session tag in the query.
        assertTrue(fragment(main) instanceof WebLayout);
        String url = shadowOf((WebView) main.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getAddress() + "home.html?DEVICE=ANDROID&tag="));
        assertTrue(url, url.contains("&tag=" + MRM_Globals.getTag()));

        // The url of the finished page ends in an action after "#", which the page's WebViewClient
        // hands to the scenario view; it activates the smartcage CLI, whose list then shows 4
        // records.
        finishPage(main, R.id.mWebView, url + "#ACTIVATE_SMARTCAGE=CLI");
        list(main, 4);
        assertEquals("Clienti", MRM_Globals.viewController.getSmartcageActivated().getTitle());
    }

    @Test
    public void drawerRowsShowTheSmartcagesAndLogoutGoesBackToLogin() {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Drawer row 2 is the first smartcage row; rows 0 and 1 come before it.
        View row = drawer.getAdapter().getView(2, null, drawer);
        assertEquals("Clienti", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(0xff1a5276, ((ColorDrawable) row.findViewById(R.id.slideLayout).getBackground()).getColor());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());

        // getChildAt takes the row already laid out, unlike the fresh views built by getView
        // elsewhere.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        follow(main, Login.class);
    }

    @Test
    public void aListSmartcageShowsItsRecordsAndTappingOneOpensItsScenarioWithTheKey() {
        openDrawerRow(main, 2);
        ListView list = list(main, 4);
        assertEquals("Rossi Mario\nMilano\nattivo", row(list, 0));
        assertEquals("Filtra per: Nessun filtro", ((TextView) main.findViewById(R.id.mFilterText)).getText().toString());

        // Tapping the second record opens scheda.html; the record's key is appended last as ID=2,
        // and the tag sits in the middle, followed by "&".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        String url = webUrl(main);
        assertTrue(url, url.startsWith(server.getAddress() + "scheda.html?DEVICE="));
        assertTrue(url, url.contains("&tag=" + MRM_Globals.getTag() + "&"));
        assertTrue(url, url.endsWith("&ID=2"));
        assertEquals("Scheda cliente", MRM_Globals.viewController.getScenarioActivated().getTitle());
    }

    @Test
    public void searchAsksTheListAgainWithTheText() {
        openDrawerRow(main, 2);
        list(main, 4);
        EditText search = (EditText) main.findViewById(R.id.mSearchEditText);
        search.setText("bianchi");
        // The search key asks the list again with the text, and the reply holds a single record.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals("Bianchi Anna\nRoma\nsospeso", row(list(main, 1), 0));
    }

    @Test
    public void toolbarItemsRunTheirActions() {
        ActivityScenario scenario = (ActivityScenario) openDrawerRow(main, 2);
        ListView list = list(main, 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        webUrl(main);

        // The RoboMenuItem ids pick the toolbar items named in the comments; Chiama starts a dial
        // intent with the tel: number of the open record.
        scenario.onOptionsItemSelected(new RoboMenuItem(2)); // Chiama
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        scenario.onOptionsItemSelected(new RoboMenuItem(3)); // Scrivi
        // Scrivi starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Richiesta", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        scenario.onOptionsItemSelected(new RoboMenuItem(0)); // Indietro
        list(main, 4);

        // A plain url without an action is loaded as it is in the web view.
        MRM_Globals.viewController.executeAction("http://127.0.0.1:1/plain.html");
        assertEquals("http://127.0.0.1:1/plain.html", webUrl(main));
    }

    @Test
    public void backRunsTheScenariosIndietroItem() {
        openDrawerRow(main, 2);
        ListView list = list(main, 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        webUrl(main);
        // The menu is rebuilt and the looper idled so that the scenario's items exist before the
        // back key; back then runs Indietro and returns to the scenario "elenco".
        main.invalidateOptionsMenu();
        fragment(main);

        main.onBackPressed();
        list(main, 4);
        assertEquals("elenco", MRM_Globals.viewController.getScenarioActivated().getCode());
    }
}
