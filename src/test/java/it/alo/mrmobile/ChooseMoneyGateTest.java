/*
 * Robolectric tests of the gateway chooser. Before each test, the shared companies list holds
 * Demo, with one gateway from saveGateway, and Other, with gateways G1 and G2. The list therefore
 * shows five rows: a header per company followed by its gateways. Tests click rows, header buttons
 * and the add action. They then check the activity started, the companies in
 * AppDelegate.mrmGlobals, and that gateways.xml brings everything back.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.layout.AddMoneyGate;
import it.alo.mrmobile.layout.ChooseMoneyGate;
import it.alo.mrmobile.layout.Login;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ChooseMoneyGateTest extends GatewayTestBase {

    private ChooseMoneyGate choose;
    private ListView list;

    /** Demo (the stand-in server) and Other, with two gateways. */
    @Before
    public void twoCompanies() {
        saveGateway();
        Company other = new Company();
        other.setName("Other");
        for (String key : new String[] { "G1", "G2" }) {
            Gateway gw = new Gateway();
            gw.setKey(key);
            gw.setName("Server " + key);
            gw.setAddress("http://localhost:1/" + key + "/");
            other.getGateway().add(gw);
        }
        AppDelegate.mrmGlobals.getCompanies().add(other);
        // The activity is built after both companies are in the shared list, so its adapter sees
        // all five rows.
        choose = Robolectric.buildActivity(ChooseMoneyGate.class).setup().get();
        list = (ListView) choose.findViewById(R.id.listaMoneyGate);
    }

    /**
     * Asks the adapter for a new view at the position, bypassing the ListView's recycling, so any
     * row can be inspected even if it is not laid out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsEachCompanyWithItsGateways() {
        // Rows are: 0 Demo header, 1 Demo's gateway, 2 Other header, 3 Server G1, 4 Server G2.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Demo", ((TextView) row(0).findViewById(R.id.textSeparator)).getText().toString());
        assertEquals("Other", ((TextView) row(2).findViewById(R.id.textSeparator)).getText().toString());
        assertEquals("Server G2", ((TextView) row(4).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void pickingAGatewaySelectsItAndLoginShowsIt() {
        // Position 4 is Other's second gateway, so Login must show company Other and gateway
        // Server G2.
        list.performItemClick(row(4), 4, 4);

        Login login = follow(choose, Login.class);
        assertEquals("Other", ((TextView) login.findViewById(R.id.azienda)).getText().toString());
        assertEquals("Server G2", ((TextView) login.findViewById(R.id.gateway)).getText().toString());
    }

    @Test
    public void theHeaderRemoveButtonDropsItsCompany() {
        // Row 2 is Other's header. Removing it leaves Demo, so the list shrinks to Demo's header
        // and its one gateway.
        row(2).findViewById(R.id.btnCancellaGateway).performClick();

        assertEquals(1, AppDelegate.mrmGlobals.getCompanies().size());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theAddActionOpensAddMoneyGate() {
        choose.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));

        follow(choose, AddMoneyGate.class);
    }

    @Test
    public void theFirstRowOpensOnlyAddMoneyGate() {
        // Row 0 is a header. Clicking it starts AddMoneyGate and nothing else, and the chooser
        // stays open.
        list.performItemClick(row(0), 0, 0);

        follow(choose, AddMoneyGate.class);
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());
    }

    @Test
    public void everyCompanyAndItsGatewaysComeBackFromTheGatewayFile() throws Exception {
        // Gives Other's second gateway a service, so the round trip also checks that field.
        AppDelegate.mrmGlobals.getCompanies().get(1).getGateway().get(1).setService("mg.asmx");
        AppDelegate.mrmGlobals.writeGateways();
        // After newInstall, starting Login reloads the companies, so the chooser's five rows and
        // the service value must come from the file written above.
        newInstall();
        Robolectric.buildActivity(Login.class).setup();

        ChooseMoneyGate again = Robolectric.buildActivity(ChooseMoneyGate.class).setup().get();
        assertEquals(5, ((ListView) again.findViewById(R.id.listaMoneyGate)).getAdapter().getCount());
        assertEquals("mg.asmx", AppDelegate.mrmGlobals.getCompanies().get(1).getGateway().get(1).getService());
    }
}
