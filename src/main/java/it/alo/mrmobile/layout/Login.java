/*
 * Runs the login screen for a MoneyGate server. onCreate restores the saved username, PIN and
 * selected gateway from AppDelegate.mrmGlobals, and redirects to AddMoneyGate when launched from
 * outside with no gateway. The login button calls makeLogin, which writes settings, opens the
 * shared progress dialog and sends an asynchronous NetworkTask. Refresh_RunAfterThread then
 * handles the reply. On success it restores the last activation, parses the reply into the globals
 * and starts MyAsyncTask, which downloads images and opens MainActivity. On failure it closes the
 * dialog and shows the error. The dialog field must be set by makeLogin before either path
 * dismisses it.
 */
package it.alo.mrmobile.layout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.NetworkTask;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.mrmclasses.DownloadResource;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.MRM_SoapCall;

public class Login extends AppCompatActivity implements View.OnClickListener {

    private EditText txtGateway;
    private EditText txtSeriale;
    private EditText txtPin;

    private TextView lblVersion;
    private TextView lblCompanyName;
    private TextView lblGatewayAddress;

    private Button buttonSave;
    private Button buttonChooseGateway;
    private Switch swSavePassword;
    /**
     * Created by makeLogin and shared across threads. It is dismissed by the failure branch of
     * Refresh_RunAfterThread or by MyAsyncTask.onPostExecute after a successful login.
     */
    private ProgressDialog dialog;

    /**
     * Overwritten by makeLogin with its argument. The login button always passes true. Within this
     * class the value is only read back through isAutomatic().
     */
    private boolean isAutomatic;

    /**
     * Empty until makeLogin copies the address of the gateway used by the most recent login
     * request.
     */
    private String gatewayAddressForLogin;

    private TextView txtPrivacy;

    private Context mContext;

    //Identifica se l'utente è loggato
    private boolean isUserLogged = false;

    /// <summary>
    /// Smartcage selezionata
    /// </summary>
    private Smartcage smartcageActivated;
    /// <summary>
    /// Scenario selezionato
    /// </summary>
    private Scenario scenarioActivated;


    public TextView getLblCompanyName() {
        return lblCompanyName;
    }
    public void setLblCompanyName(TextView lblCompanyName) {
        this.lblCompanyName = lblCompanyName;
    }

    public TextView getLblGatewayAddress() {
        return lblGatewayAddress;
    }
    public void setLblGatewayAddress(TextView lblGatewayAddress) {
        this.lblGatewayAddress = lblGatewayAddress;
    }

    public boolean isAutomatic() {
        return isAutomatic;
    }
    public void setAutomatic(boolean isAutomatic) {
        this.isAutomatic = isAutomatic;
    }

    public EditText getTxtGateway() {
        return txtGateway;
    }
    public void setTxtGateway(EditText txtGateway) {
        this.txtGateway = txtGateway;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Shown in lblVersion as "Ver: " followed by this value.
        String VERSION_NUMBER = "2.28";

        isAutomatic = false;
        gatewayAddressForLogin = "";
        mContext= this;

        boolean isInternal;

        // The "login" extra marks a launch from inside the app. A missing bundle counts as false,
        // so only such external launches can trigger the redirect below.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            isInternal = extras.getBoolean("login");
        } else {
            isInternal=false;
        }

        txtGateway=(EditText)findViewById(R.id.gateway);
        txtSeriale=(EditText)findViewById(R.id.seriale);
        txtPin=(EditText)findViewById(R.id.pin);

        buttonSave =(Button)findViewById(R.id.loginButton);
        buttonChooseGateway =(Button)findViewById(R.id.chooseGateway);

        lblVersion =(TextView)findViewById(R.id.versionLabel);
        lblCompanyName =(TextView)findViewById(R.id.azienda);
        lblGatewayAddress =(TextView)findViewById(R.id.gatewayAddress);

        swSavePassword =(Switch)findViewById(R.id.pinSwitch);

        buttonChooseGateway.setOnClickListener(this);
        buttonSave.setOnClickListener(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bdc3c7")));
        // Settings must be loaded before the saved username, PIN and switch state are read in the
        // next lines.
        AppDelegate.mrmGlobals.readSettings();
        swSavePassword.setChecked(AppDelegate.mrmGlobals.isSavePassword());
        // The username is always restored, but the PIN only when the save switch was on. Otherwise
        // the PIN field is cleared.
        if(AppDelegate.mrmGlobals.isSavePassword()) {
            txtSeriale.setText(AppDelegate.mrmGlobals.getSavedUsrName());
            txtPin.setText(AppDelegate.mrmGlobals.getSavedPin());
        } else {
            txtSeriale.setText(AppDelegate.mrmGlobals.getSavedUsrName());
            txtPin.setText("");
        }

        lblVersion.setText("Ver: " + VERSION_NUMBER);

        // Restituisce la MoneyGate Selezionata se esiste
        if(isInternal){
            displaySelectedGateway();
        } else {
            displaySelectedGateway();

            // showAddMoneyGate finishes this activity, so an external launch with no gateway never
            // stays on the login screen. An internal launch just shows the placeholder text.
            if(AppDelegate.mrmGlobals.getSelectedGatewayNew() == null)
                showAddMoneyGate();
        }

        txtPrivacy = (TextView)findViewById(R.id.txtPrivacy);
        // Opens the privacy policy page inside a WebView hosted by an AlertDialog, with a single
        // close button.
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Privacy policy");

                WebView wv = new WebView(mContext);
                wv.loadUrl("https://www.vendor.example/index.php/privacy-app/");
                // Returning true after loading the URL into the same view keeps followed links
                // inside the dialog, instead of handing them to another app.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);

                        return true;
                    }
                });
                builder.setView(wv);
                builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action. Any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Visualizza la MoneyGate Selezionata
    public void displaySelectedGateway() {
        //cerca di capire qual è l'azienda selezionata
        Company selectedCompany = MRM_Globals.getSelectedCompany();
        Gateway selectedGateway = AppDelegate.mrmGlobals.getSelectedGatewayNew();

        // Both a company and a gateway are needed. If either is null, the labels are blanked and
        // the gateway field shows a placeholder message in place of a name.
        if(selectedCompany == null || selectedGateway == null){
            lblCompanyName.setText("");
            txtGateway.setText("Nessun server MoneyGate presente");
            lblGatewayAddress.setText("");
            return;
        }

        lblCompanyName.setText(selectedCompany.getName());
        txtGateway.setText(selectedGateway.getName());
        lblGatewayAddress.setText(selectedGateway.getAddress());
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate reach this switch. Any other id is ignored.
        switch (v.getId()){
            case R.id.chooseGateway:
            {
                showChooseGatewayView();
                break;
            }
            case R.id.loginButton:
            {
                makeLogin(true);
                break;
            }
        }
    }

    // Chiama activity per inserire una nuova moneyGate
    public void showAddMoneyGate() {
        // finish() removes Login from the back stack, so going back from the next screen does not
        // return here. The same applies to showChooseGatewayView.
        Intent intent = new Intent(this, AddMoneyGate.class);
        startActivity(intent);
        finish();
    }

    public void showChooseGatewayView(){
        Intent intent = new Intent(this, ChooseMoneyGate.class);
        startActivity(intent);
        finish();
    }

    //Invia Richiesta di Login
    public void makeLogin(boolean isAutomatic){
        // Shadows the field with the parameter. The value is stored before the gateway check, so
        // it changes even when no request is sent.
        this.isAutomatic=isAutomatic;

        Gateway gateway;
        gateway =AppDelegate.mrmGlobals.getSelectedGatewayNew();

        // With no gateway selected, nothing is saved, no dialog opens and no request is sent.
        if (gateway == null)
            return;

        // The PIN is stored only while the switch is on, and cleared when it is off. The username
        // and gateways are written before the request, so they persist even if the login then fails.
        if(swSavePassword.isChecked())
        {
            AppDelegate.mrmGlobals.setSavedPin (txtPin.getText().toString());
            AppDelegate.mrmGlobals.setSavePassword(true);
        }
        else
        {
            AppDelegate.mrmGlobals.setSavedPin("");
            AppDelegate.mrmGlobals.setSavePassword(false);
        }

        AppDelegate.mrmGlobals.setSavedUsrName (txtSeriale.getText().toString());
        AppDelegate.mrmGlobals.writeLocalSettings(false);
        AppDelegate.mrmGlobals.writeGateways();

        // Captured per request so the address reflects the gateway actually used by this login.
        gatewayAddressForLogin = gateway.getAddress();


        String localPath = AppDelegate.mrmGlobals.getSetResourceFolder();

        // The task combines the login web-service method, the typed credentials, the gateway's
        // site key and the local resource folder where downloaded files go.
        NetworkTask task = new NetworkTask(gateway, AppDelegate.WSMethod_LoginToMoneyGate);
        task.setUsername(txtSeriale.getText().toString());
        task.setPassword(txtPin.getText().toString());
        task.setSiteKey(gateway.getSiteKey());

        task.setLocalDevicePath(localPath);
        // The dialog is indeterminate and stays open through the whole request and, on success,
        // the image download as well.
        dialog = ProgressDialog.show(this, "MR Mobile", "Connessione in corso...", true);
        MRM_SoapCall caller=new MRM_SoapCall(this);
        // The call returns at once. Refresh_RunAfterThread takes the success flag and the reply
        // text of this request.
        caller.sendAsyncReq(task);

        //Chiamata Passata ai metodi succesivi
        return;
    }

    // Esegue Azioni di login in base se la chiamata è avvenuta con successo o meno
    public void Refresh_RunAfterThread(boolean Result, String newResult){
        // On success the order is: mark the user as logged in, parse the reply into the globals,
        // persist the gateways, then download resources in the background. The progress dialog is
        // left open until MyAsyncTask finishes.
        if (Result) {
            System.out.println("LOGIN EFFETTUATA");
            loginOnSuccess();
            MRM_Globals.parser(newResult);
            AppDelegate.mrmGlobals.writeGateways();
            new MyAsyncTask().execute();

            return;
        }

        dialog.dismiss();
        System.out.println("IMPOSSIBILE EFFETTUARE LOGIN");

        // Building the error dialog is posted to the UI thread with the server's message, e.g.
        // "Errore: timeout" titled "Errore".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert("Errore: " + newResult, "Errore");

            }
        });
    }

    /**
     * Records the logged-in flag globally. Only when the event info equals "true" does it try to
     * restore the last activation. If either saved code is empty, filters are reset and nothing is
     * activated. Otherwise the smartcage is looked up by code, and an alert names the code when no
     * match exists. The scenario code is only checked for emptiness.
     */
    private void loginOnSuccess() {
        //Setto il flag per indicare che l'utente è loggato
        isUserLogged = true;
        AppDelegate.mrmGlobals.setLastIsUserLogged(isUserLogged);

        if ("true".equals(AppDelegate.event.getInfo())) {
            String smartcageCode = AppDelegate.mrmGlobals.getLastSmartcageCode();
            String scenarioCode = AppDelegate.mrmGlobals.getLastScenarioCode();

            if (smartcageCode.isEmpty() || scenarioCode.isEmpty()) {
                resetFilter();

                //Go Home
                smartcageActivated = null;
            } else {
                //cerca la smartcage selezionata
                smartcageActivated = MRM_Globals.getSmartcageByCode(smartcageCode);
                if (smartcageActivated == null) {
                    showAlert("Impossibile trovare la smartcage [" + smartcageCode + "]","Errore di attivazione smartcage");
                }
            }
        }
    }

    /**
     * Clears the activation and the persisted codes unless keepActivation is true and a smartcage
     * is active. For example, keepActivation true with smartcageActivated null still clears
     * everything.
     */
    private void goHome(boolean keepActivation) {
        if (!keepActivation || smartcageActivated == null) {
            smartcageActivated = null;
            scenarioActivated = null;

            AppDelegate.mrmGlobals.getExtraUrlParms().clearFilters("");
            AppDelegate.mrmGlobals.setLastSmartcageCode("");
            AppDelegate.mrmGlobals.setLastScenarioCode("");
            AppDelegate.mrmGlobals.setLastIsUserLogged(isUserLogged);
        }
    }

    /// <summary>
    /// Reset di tutti i filtri per tutti gli scenari
    /// </summary>
    private void resetFilter() {
        AppDelegate.mrmGlobals.getExtraUrlParms().clearFilters("");
        if (AppDelegate.mrmGlobals.getSmartcages().size() > 0) {
            for (int i = 0; i < AppDelegate.mrmGlobals.getSmartcages().size(); i++) {
                Smartcage sc = (Smartcage) AppDelegate.mrmGlobals.getSmartcages().get(i);
                if (sc.getScenarios().size() > 0) {
                    for (int j = 0; j < sc.getScenarios().size(); j++) {
                        Scenario s = (Scenario) sc.getScenarios().get(j);
                        s.setIgnoreFilterOrderSelectionFromXml(false);
                    }
                }
            }
        }
    }

    /**
     * Builds a message dialog whose only button, OK, cancels it.
     */
    public void showAlert(String messaggio,String titolo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messaggio)
                .setTitle(titolo);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs the resource download off the UI thread. onPostExecute runs on the UI thread, closes
     * the progress dialog and opens MainActivity. Login is not finished here, so it stays in the
     * back stack.
     */
    private class MyAsyncTask extends AsyncTask<String, Void,Void>{
        @Override
        protected Void doInBackground(String... params) {
            DownloadResource dr= new DownloadResource();
            dr.saveBitmapFromUrl();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            Intent intent  = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(intent);
        }
    }
}
