package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import java.io.File;

import org.junit.Test;

public class LoginTest extends GatewayTestBase {

    @Test
    public void rightPinOpensMainWithADrawerRowForEachSmartcage() {
        MainActivity main = login();
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        assertEquals(4, drawer.getAdapter().getCount());
        assertTrue(new File(MRM_Globals.RESOURCE_FOLDER + "clienti.png").exists());
    }
}
