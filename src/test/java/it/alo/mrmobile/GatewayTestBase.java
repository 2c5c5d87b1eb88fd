package it.alo.mrmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Calendario;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.ExtraUrlParms;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.ScenarioEditing;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.layout.Login;
import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GatewayServer;

/**
 * Runs the app under Robolectric against the stand-in gateway server of stubs/ on loopback. The
 * app keeps its state in static fields, which outlive one test: each test starts from a new
 * install (no settings files, empty globals).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {

    protected static GatewayServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new GatewayServer(0, new File("stubs/gateway/data/gateway.xml"));
        }
    }

    @Before
    public void newInstall() throws Exception {
        for (String name : new String[] { "companies", "smartcages", "resources", "records", "filtersOrders" }) {
            setStatic(MRM_Globals.class, name, new ArrayList<Object>());
        }
        for (String name : new String[] { "gatewayKeySelected", "tag", "mainURL", "savedUsrName", "savedPin", "otpUrl", "ERRORE" }) {
            setStatic(MRM_Globals.class, name, "");
        }
        setStatic(MRM_Globals.class, "savePassword", true);
        MRM_Globals.extraUrlParms = new ExtraUrlParms();
        MRM_Globals.scenarioEditing = new ScenarioEditing();
        MRM_Globals.calendar = new Calendario();
        MRM_Globals.viewController = null;
        MRM_Globals.currentFilterList = null;
        MRM_Globals.updateListView = false;
        Global.urlAction = "";
        Global.mainActivity = null;
    }

    @Before
    public void noResourcesYet() {
        new File(MRM_Globals.RESOURCE_FOLDER).mkdirs();
        for (File f : new File(MRM_Globals.RESOURCE_FOLDER).listFiles()) {
            f.delete();
        }
    }

    /** Lets the calls still running finish inside this test, not in the next one. */
    @After
    public void finishNetworkCalls() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (network calls run on their own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Starts the activity that `from` started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** preferences.xml is in the app's own folder, gateways.xml in Documents. */
    protected static String file(String name) throws Exception {
        File folder = name.equals("preferences.xml") ? RuntimeEnvironment.getApplication().getFilesDir()
                : new File(Environment.getExternalStorageDirectory(), "Documents");
        return new String(java.nio.file.Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
    }

    protected static void writeFile(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** The company "Demo" with the stand-in server as its gateway, saved as AddMoneyGate saves it. */
    protected static void saveGateway() {
        Company company = new Company();
        company.setName("Demo");
        Gateway gateway = new Gateway();
        gateway.setKey("GO");
        gateway.setName("Server Moneygate");
        gateway.setAddress(server.getAddress());
        gateway.setSiteKey("DEMO");
        company.getGateway().add(gateway);
        AppDelegate.mrmGlobals.getCompanies().add(company);
        AppDelegate.mrmGlobals.setGatewayKeySelected("Demo|GO");
        AppDelegate.mrmGlobals.writeGateways();
    }

    protected static Fragment fragment(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the drawer row and waits for the scenario view to show its list or page. */
    protected static Fragment openDrawerRow(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        return fragment(main);
    }

    /** The list scenario's rows, once MG_GetElenco has answered with `count` records. */
    protected static ListView list(MainActivity main, int count) {
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.myListView);
            return list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return (ListView) main.findViewById(R.id.myListView);
    }

    /** The url that the scenario's web page loads, once it shows. */
    protected static String webUrl(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.myWebView) != null && main.findViewById(R.id.myWebView).getVisibility() == View.VISIBLE);
        return shadowOf((WebView) main.findViewById(R.id.myWebView)).getLastLoadedUrl();
    }

    /** What the page's WebViewClient hears when the page finishes on this url. */
    protected static void finishPage(MainActivity main, int webViewId, String url) {
        WebView web = (WebView) main.findViewById(webViewId);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    protected static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
    }

    /** Logs in with the sample user and returns the MainActivity that Login opens. */
    protected static MainActivity login() {
        saveGateway();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.seriale, "mario");
        type(login, R.id.pin, "1234");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, MainActivity.class);
    }
}
