/*
 * Lists the saved Moneygate servers grouped by company and lets the user pick one, remove a
 * company or go to AddMoneyGate. The list is built from the AppDelegate.mrmGlobals companies; each
 * company with at least one gateway adds a section header followed by its gateways. Picking a
 * gateway marks its company and key as selected in the globals, persists them with writeGateways
 * and opens Login. Removing a company edits the same global list and rebuilds the adapter in the
 * same way.
 */
package it.alo.mrmobile.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.gw.Adapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseMoneyGate extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled only by generateListViewElementsTest.
     */
    private List<Company> lc = new ArrayList<Company>();
    private Context context;
    private ListView listaV;
    private Adapter adapter;
    /**
     * Starting list handed to the adapter; btnRemove also passes it to setLista to reset the
     * adapter before rebuilding.
     */
    private List<Object> emptyList = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_money_gate);
        setTitle("Seleziona Moneygate");
        listaV = (ListView)findViewById(R.id.listaMoneyGate);
        listaV.setOnItemClickListener(this);
        context=this;
        // layout item mg
        generateList();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bdc3c7")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_money_gate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            // The add action replaces this screen with AddMoneyGate, whereas the add row in
            // onItemClick keeps this screen on the back stack.
            Intent i=new Intent(ChooseMoneyGate.this,AddMoneyGate.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Companies without gateways get no header, so they do not appear at all.
     */
    private void generateList() {
        adapter= new Adapter(context,emptyList );
        for (int i = 0; i < AppDelegate.mrmGlobals.getCompanies().size(); i++) {
            Company c = AppDelegate.mrmGlobals.getCompanies().get(i);

            if (c.getGateway().size() > 0){
                adapter.addSectionHeaderItem(c);
                for (int j = 0; j < c.getGateway().size(); j++) {
                    Gateway gateway = c.getGateway().get(j);
                    adapter.addItem(gateway);
                }
            }
        }
        if (listaV.getAdapter() != null){
            adapter.notifyDataSetChanged();
        }
        listaV.setAdapter(adapter);
    }


    /**
     * Receives the clicked view, whose tag must hold the Company of that section; a view without a
     * tag does nothing.
     */
    public void btnRemove(View view){
        Company com=(Company)view.getTag();
        if (com!=null){
            AppDelegate.mrmGlobals.getCompanies().remove(com);
            // The adapter is reset and reattached before being refilled with the remaining
            // companies, in the same header-then-gateways order as generateList.
            adapter.setLista((ArrayList<Object>) emptyList);//svuoto adapter
            adapter.clear();
            listaV.setAdapter(adapter);
            //rigenero l'adapter
            for (int i = 0; i < AppDelegate.mrmGlobals.getCompanies().size(); i++) {
                Company c = AppDelegate.mrmGlobals.getCompanies().get(i);

                if (c.getGateway().size() > 0){
                    adapter.addSectionHeaderItem(c);
                    for (int j = 0; j < c.getGateway().size(); j++) {
                        Gateway gateway = c.getGateway().get(j);
                        adapter.addItem(gateway);
                    }
                }
            }
            if (listaV.getAdapter() != null){
                adapter.notifyDataSetChanged();
            }
            listaV.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is treated as the add entry and opens AddMoneyGate without finishing this
        // screen.
        if (position > 0){
            //click sugli elementi della lista
            TextView elementTitle = (TextView)view.findViewById(R.id.text);
            TextView elementAddress = (TextView)view.findViewById(R.id.azienda);
            for (int i = 0; i < AppDelegate.mrmGlobals.getCompanies().size(); i++) {
                Company c = AppDelegate.mrmGlobals.getCompanies().get(i);
                for (int j = 0; j < c.getGateway().size(); j++) {
                    Gateway gateway = c.getGateway().get(j);
                    // Rows carry no model object, so the gateway is found by comparing its name
                    // and address with the texts shown in the row; each match selects its company
                    // and gateway by name and key and saves the selection.
                    if (gateway.getName().equals(elementTitle.getText()) && gateway.getAddress().equals(elementAddress.getText())){
                        AppDelegate.mrmGlobals.selectCompanyByName(c.getName());
                        AppDelegate.mrmGlobals.selectGatewayByKey(gateway.getKey());
                        AppDelegate.mrmGlobals.writeGateways();
                    }
                }
            }
        }else{
            //click sul piu permette di aggiungere moneygate alla lista
            Intent i=new Intent(ChooseMoneyGate.this,AddMoneyGate.class);
            startActivity(i);
            return;
        }
        // After a pick, Login opens with the login extra set and this screen finishes.
        Intent i=new Intent(ChooseMoneyGate.this,Login.class);
        i.putExtra("login", true);
        startActivity(i);
        finish();
    }

    /**
     * Builds two sample companies, one with two gateways and one with a single gateway, and
     * replaces the global company list with them.
     */
    private void generateListViewElementsTest() {
        Company c = new Company();
        c.setName("Company1");
        Gateway g = new Gateway();
        g.setName("Gateway1");
        g.setAddress("http://203.0.113.1");
        List<Gateway> lg = new ArrayList<Gateway>();
        lg.add(g);
        g = new Gateway();
        g.setName("Gateway1-1");
        g.setAddress("http://203.0.113.2");
        lg.add(g);
        c.setGateway(lg);
        lc.add(c);

        List<Gateway> lg1 = new ArrayList<Gateway>();
        c = new Company();
        c.setName("Company2");
        g = new Gateway();
        g.setName("Gateway2");
        g.setAddress("http://203.0.113.3");
        lg1.add(g);
        c.setGateway(lg1);
        lc.add(c);
        AppDelegate.mrmGlobals.setCompanies(lc);
    }
}
