/*
 * Lets the user register a new Moneygate server under a company name, either by typing name,
 * address and site key or by entering an OTP that fills those fields from a web service reply.
 * Save checks the OTP field first. A non-empty code starts MyOtpAsyncTask, whose result only fills
 * the form, so the user must press Save again, with the OTP field now empty, to take the manual
 * path. The manual path validates and normalizes the input, builds a Company holding one Gateway
 * in companyToAdd and gatewayToAdd, and sends a ping through MRM_SoapCallSaveMG.
 * Refresh_RunAfterThread then either commits those fields to the global company list or shows the
 * error.
 */
package it.alo.mrmobile.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.alo.mrmobile.R;
import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.NetworkTask;
import it.alo.mrmobile.mrmclasses.DownloadWs;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.MRM_SoapCallSaveMG;
import it.alo.mrmobile.mrmclasses.Rc4Decrypter;

public class AddMoneyGate extends AppCompatActivity implements
        View.OnClickListener {
    private Button buttonAnnulla, buttonSave;
    private EditText txtAddress, txtSiteKey, txtOTP;
    private EditText nomeAzienda;
    /**
     * Pending gateway and company built by btnAddGatewaySave; Refresh_RunAfterThread reads them
     * and then clears them after a successful ping.
     */
    private Gateway gatewayToAdd;
    private Company companyToAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_gate);
        buttonAnnulla = (Button) findViewById(R.id.btnAnnulla);
        buttonSave = (Button) findViewById(R.id.btnSalva);
        txtOTP = (EditText) findViewById(R.id.otpTxt);
        nomeAzienda = (EditText)findViewById(R.id.nomeProfiloTxt);
        txtAddress = (EditText) findViewById(R.id.indirizzoTxt);
        txtSiteKey = (EditText) findViewById(R.id.siteKeyTxt);

        // In debug builds the form is prefilled with a demo profile, so the manual path can be
        // tried without typing.
        if (MRM_Globals.debug) {
            inserimentoManuale();
        }
        buttonAnnulla.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
    }

    private void inserimentoManuale() {
        nomeAzienda.setText("SSL Https");
        txtAddress.setText("https://mrm.demo.example/");
        txtSiteKey.setText("DEMO");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_money_gate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAnnulla:
                showLoginView();
                break;
            case R.id.btnSalva:
                btnAddGatewaySave();
                break;
            default:
                break;
        }
    }

    /**
     * Cancel returns to Login and finishes this activity, so Back does not come back to the form.
     */
    public void showLoginView() {
        startActivity(new Intent(AddMoneyGate.this, Login.class));
        finish();
    }

    public void btnAddGatewaySave() {
        // otpCode stays null when the OTP field is empty; a non-null value sends this press down
        // the OTP branch and the manual fields are ignored.
        String otpCode = null;
        //blocco per gestione inserimento con OTP
        if (!txtOTP.getText().toString().isEmpty() && txtOTP.getText().toString() != null){
            otpCode = txtOTP.getText().toString();
        }if (otpCode != null && !otpCode.isEmpty()){
            /* richiamo ws di deserializzazione */
            new MyOtpAsyncTask().execute(otpCode.toUpperCase());
        }else if (otpCode==null) {
            // Only ASCII letters, digits and spaces survive normalize, and the duplicate check
            // below compares the cleaned name with stored names by exact, case-sensitive equality.
            String nome = normalize(nomeAzienda.getText().toString());
            if (nome.isEmpty()) {
                showAlert("Inserire il nome azienda", "Attenzione");
                return;
            }
            if (AppDelegate.mrmGlobals.getCompanies().size() > 0) {
                for (int i = 0; i < AppDelegate.mrmGlobals.getCompanies().size(); i++) {
                    if (AppDelegate.mrmGlobals.getCompanies().get(i).getName().equals(nome)) {
                        showAlert("Il nome azienda " + nome + " esiste già!", "Attenzione");
                        return;
                    }
                }
            }
            String indirizzo = txtAddress.getText().toString();
            if (indirizzo.isEmpty()) {
                showAlert("Specificare l'indirizzo del Moneygate!", "Attenzione");
                return;
            }
            indirizzo = indirizzo.toLowerCase();
            if (!indirizzo.startsWith("http://") && !indirizzo.toLowerCase().startsWith("https://")) {
                indirizzo = "http://" + indirizzo;
            }
            if (!indirizzo.endsWith("/"))
                indirizzo += "/";
            String sitekey = txtSiteKey.getText().toString();
            if (sitekey.isEmpty()) {
                showAlert("Specificare la sitekey del Moneygate!", "Attenzione");
                return;
            }
            // Site keys are stored uppercased, so "demo" and "DEMO" end up the same.
            sitekey = sitekey.toUpperCase();
            companyToAdd = new Company();
            companyToAdd.setName(nome);
            gatewayToAdd = new Gateway();
            // Every manually added gateway gets the fixed key "GO", which Refresh_RunAfterThread
            // joins with the company name to form the selected-gateway key.
            gatewayToAdd.setKey("GO");
            gatewayToAdd.setName("Server Moneygate");
            gatewayToAdd.setAddress(indirizzo);
            gatewayToAdd.setSiteKey(sitekey);
            companyToAdd.getGateway().add(gatewayToAdd);
            // The gateway is not stored here; storing happens in Refresh_RunAfterThread after the
            // ping request handled by MRM_SoapCallSaveMG.
            NetworkTask task = new NetworkTask(gatewayToAdd, AppDelegate.WSMethod_PingMoneyGate);
            final MRM_SoapCallSaveMG saveMG = new MRM_SoapCallSaveMG(AddMoneyGate.this);
            saveMG.sendAsyncReqSaveMG(task);
        }
    }

    /**
     * Shows a modal alert whose OK button only dismisses it; callers return right after, leaving
     * the form as it was for correction.
     */
    public void showAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddMoneyGate.this);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Keeps only ASCII letters, digits and spaces, dropping accented letters and punctuation; e.g.
     * "Foo-Bar 1!" becomes "FooBar 1". An input with none of these gives an empty string, which
     * the caller rejects.
     */
    private String normalize(String input) {
        String nome = "";
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ')
                nome += c;
        }
        return nome;
    }

    /**
     * On success adds the pending company to the global list, selects its gateway under the key
     * name|key (e.g. "SSL Https|GO"), persists the list with writeGateways and opens Login with
     * the login extra set to true; on failure shows the message as an error alert.
     */
    public void Refresh_RunAfterThread(final boolean esito, final String messaggio) {
        if (esito) {
            System.out.println("ESITO TRUE");
            AppDelegate.mrmGlobals.getCompanies().add(companyToAdd);
            AppDelegate.mrmGlobals.setGatewayKeySelected(companyToAdd.getName() + "|" + gatewayToAdd.getKey());
            companyToAdd = null;
            gatewayToAdd = null;
            AppDelegate.mrmGlobals.writeGateways();

            Intent i = new Intent(AddMoneyGate.this, Login.class);
            i.putExtra("login", true);
            startActivity(i);
            finish();
        } else {
            System.out.println("ESITO FALSE");
            // The alert is posted through runOnUiThread so it is shown on the UI thread whichever
            // thread reports the failure.
            runOnUiThread(new Runnable() {
                public void run() {
                    showAlert(messaggio, "Errore");
                }
            });
        }
    }

    /* classe interna per la chiamata al web service tramite otp */
    private class MyOtpAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read back in onPostExecute, which runs after it on the UI
         * thread.
         */
        DownloadWs downloadWs = null;

        @Override
        protected String doInBackground(String... params) {
            // The OTP arrives already uppercased from btnAddGatewaySave; the return value is
            // unused because the reply stays inside downloadWs.
            downloadWs = new DownloadWs(params[0]);
            downloadWs.postData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply must pass validateXmlWs, decrypt from the part extracted by getWsUrl to
            // non-empty XML, and parse into a Gateway; failing any step leaves valida false and
            // shows the toast.
            String OTPmarker = downloadWs.getResult();
            boolean valida = false;
            if (MRM_Globals.validateXmlWs(OTPmarker)) {
                Rc4Decrypter pd = new Rc4Decrypter();
                String XML = pd.getDecryptedString(MRM_Globals.getWsUrl(OTPmarker));
                if (!(XML == null || XML.isEmpty())) {
                    Gateway gateway = MRM_Globals.getOtpGateway(XML);
                    if (!(gateway == null)) {
                        nomeAzienda.setText(gateway.getName());
                        txtAddress.setText(gateway.getAddress());
                        txtSiteKey.setText(gateway.getSiteKey());
                        // Clearing the OTP field makes the next Save press take the manual path
                        // with these filled-in values.
                        txtOTP.setText("");
                        valida = true;
                    }
                }
            }
            if (!valida) {
                Toast.makeText(getApplicationContext(), "OTP non valido!",
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

}
