package it.alo.mrmobile.mrmclasses;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Command;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.MenuSection;
import it.alo.mrmobile.dataclasses.NetworkTask;
import it.alo.mrmobile.dataclasses.Record;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.dataclasses.WrappedFunction;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.slide.model.FiltersListModels;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller delle viste del Layout Main
 */
public class ViewController {

    /** A CHE TIPO DI VISTA SI RIFERISCE LO SCENARIO SELEZIONATO */
    private static final int SCENARIO_NONE = 0;
    /**
     * These values are compared with Scenario.typeToInt(), so they must stay in step with it.
     */
    private static final int SCENARIO_WEB = 1;
    private static final int SCENARIO_LIST = 2;
    private static final int SCENARIO_CALENDAR = 3;
    private static final int SCENARIO_MAP = 4;

    /** PER INDICARE IL TIPO DI SCENARIO SELEZIONATO */
    private int scenarioTipoSelezionato = SCENARIO_NONE;
    private boolean isDebug = true;
    /** Contesto dell'activity chiamante */
    private Context context;
    /** Lo scenario attualmente attivato (quello visualizzato nel main) */
    private Scenario scenarioActivated;
    /** La smartcage attualmente attivata (quella visualizzata nel main) */
    private Smartcage smartcageActivated;
    /** Quando è attivo mostra il calendario. */
    private MRM_AgendaView mAgendaView;
    /** Variabile di servizio */
    private Scenario scenarioAttivato = null;
    /** LISTA DEI RECORD DA VISUALIZZARE */
    private ListView mListView;
    /* WEB VIEW */
    private WebView mWebView;
    private WebView advancedWebView;
    /** TEXTBOX DI RICERCA */
    private EditText searchBox;
    /** TESTO CHE MOSTRA I FILTRI APPLICATI */
    private TextView mFilterText;
    /** IMMAGINE DI FILTRI/ORDINAMENTI */
    private ImageView filterImage;
    private RelativeLayout header;
    /** BOTTONI modifica + salvataggio */
    private Button btnCancel;
    private Button btnSave;
    private boolean onCancelModify;

    /**
     * @param context
     *            contesto dell'activity chiamante
     */
    public ViewController(Context context) {
        this.context = context;
    }

    /**
     * Informazione binaria che indica se il controller si trova nella vista di
     * modifica del record, dunque se è stato cliccato il bottone "modifica"
     */
    public boolean getOnCancelModify() {
        // This is set to true once the save script's page has finished loading, and back to false
        // by btnModifyCancel.
        return onCancelModify;
    }

    public void setOnCancelModify(boolean onCancelModify) {
        this.onCancelModify = onCancelModify;
    }

    public MRM_AgendaView getmAgendaView() {
        return mAgendaView;
    }

    public void setHeader(RelativeLayout header) {

        this.header = header;
    }

    public void setSearchBox(EditText searchBox) {

        this.searchBox = searchBox;
    }

    public void setmFilterText(TextView mFilterText) {

        this.mFilterText = mFilterText;
    }

    public void setFilterImage(ImageView filterImage) {

        this.filterImage = filterImage;
    }

    public void setListView(ListView mListView) {

        this.mListView = mListView;
    }

    public void setAdvancedWebView(WebView advancedWebView) {

        this.advancedWebView = advancedWebView;
    }

    public void setBtnSave(Button btnSave) {

        this.btnSave = btnSave;
    }

    public void setBtnCancel(Button btnCancel) {

        this.btnCancel = btnCancel;
    }

    public void setWebView(WebView mWebView) {

        this.mWebView = mWebView;
    }

    /**
     * Restituisce la Smartcage attualmente visualizzata
     */
    public Smartcage getSmartcageActivated() {
        return smartcageActivated;
    }

    /**
     * Restituisce lo scenario attualmente visualizzata
     */
    public Scenario getScenarioActivated() {
        return scenarioActivated;
    }

    /**
     * Setta i parametri della query internamente.
     *
     * @param scenario
     *            Scenario selezionato
     */
    private void queryForList(Scenario scenario) {

        // Nothing is sent unless a gateway, an active smartcage and a scenario are all present.
        // The parameters are read from scenarioActivated rather than from the argument, so callers
        // pass the active scenario. The list is shown later by MyAsyncCall.onPostExecute.
        Gateway gw = AppDelegate.mrmGlobals.getSelectedGateway();
        if (gw != null && smartcageActivated != null && scenario != null) {

            NetworkTask networkTask = new NetworkTask(gw, AppDelegate.WSMethod_GetElencoFromMoneyGate);

            networkTask.addSoapParameters("tag", MRM_Globals.getTag());
            networkTask.addSoapParameters("smartCageCode", smartcageActivated.getCode());
            networkTask.addSoapParameters("scenarioCode", scenarioActivated.getCode());
            networkTask.addSoapParameters("filtersAndOrder", MRM_Globals.extraUrlParms.getXMLParametersCDATA(scenarioActivated.getCode()));
            Log.e("Filtri applicati",  MRM_Globals.extraUrlParms.getXMLParametersCDATA(scenarioActivated.getCode()));
            networkTask.addSoapParameters("keys", MRM_Globals.extraUrlParms.getUrlParametersKeysCDATA());

            MyAsyncCall asyncTask = new MyAsyncCall();
            asyncTask.setNetworkTask(networkTask);
            asyncTask.execute();
        }
    }

    /**
     * Attiva la smartcage caricando lo scenario home
     */
    private void activateSmartcage(Smartcage smartcage) {
        activateSmartcage(smartcage, false, null);
    }

    /**
     * Attiva la smartcage passata
     *
     * @param smartcage
     *            SmartCage attiva
     * @param loadIntro
     *            Se true, il sistema carica la prima scheda
     * @param scenarioCode
     *            Se specificato, carica lo scenario con codice come scenario
     *            principale.
     */
    private void activateSmartcage(Smartcage smartcage, boolean loadIntro, String scenarioCode) {
        // A null code is treated as empty. An empty code selects the intro scenario when loadIntro
        // is true, otherwise the home scenario. If no scenario has that code, scenarioActivated
        // stays null.
        if (scenarioCode == null) {
            scenarioCode = "";
        }

        smartcageActivated = smartcage;
        scenarioActivated = null;

        String scenCode = "";
        if (scenarioCode.isEmpty()) {
            if (loadIntro) {
                scenCode = smartcageActivated.getIntro();
            } else {
                scenCode = smartcageActivated.getHome();
            }
        } else {
            scenCode = scenarioCode;
        }

        Scenario scenario = smartcageActivated.getScenarioByCode(scenCode);
        if (scenario != null) {
            activateScenario(scenario);
        } else {
            Log.e("ERRORE", "Impossibile trovare lo scenario");
        }

    }

    /**
     * Attiva lo scenario passato, caricandolo nella corretta vista
     */
    private void activateScenario(Scenario scenario) {

        // Precondition: smartcageActivated is not null, since its code is written to the URL
        // parameters below.
        scenarioActivated = scenario;

        MRM_Globals.getScenarioEditing().isScenarioInEditingMode();
        MRM_Globals.extraUrlParms.setParm("smartCageCode", smartcageActivated.getCode());
        MRM_Globals.extraUrlParms.setParm("scenarioCode", scenarioActivated.getCode());

        scenarioTipoSelezionato = scenario.typeToInt();
        // All views are hidden first so that only the one chosen by the type becomes visible. A
        // list is shown only when MyAsyncCall finishes, and SCENARIO_MAP and unknown types show
        // nothing.
        clearAllView();
        switch (scenarioTipoSelezionato) {
            case SCENARIO_LIST:
                smartcageActivated.setLastScenarioListCode(scenario.getCode());
                queryForList(scenario);
                break;
            case SCENARIO_WEB:
                if (!MRM_Globals.getScenarioEditing().isScenarioInEditingMode()) {
                    // Non fare la richiesta al server se siamo in edit
                    setWebView(scenario.getUrl());
                }
                break;
            case SCENARIO_CALENDAR: {
                setCalendar();
                break;
            }
            case SCENARIO_NONE:
            default:
                break;
        }

    }

    /**
     * <p>Passa i parametri ai filtri contenuti in MRM_Globals prima di richiamare
     * {@link #queryForList(Scenario)}</p>
     */
    private void updateFilterOrderQueryParameters() {
        // Copies the selected value of each filter and order section into the URL parameters of
        // the active scenario. Sections with no items are skipped, and nothing is copied while no
        // scenario is active. Filters use "FA" and orders "OA", and the fourth argument marks the
        // order ones.
        for (int i = 0; i < MRM_Globals.getFiltersOrders().size(); i++) {
            MenuSection menuSection = (MenuSection) MRM_Globals.getFiltersOrders().get(i);
            if (menuSection != null) {

                // inserisci filtri
                if (menuSection.getType() == MenuSection.MenuType.filter && menuSection.getItems().size() > 0 && scenarioActivated != null) {
                    MRM_Globals.extraUrlParms.setParm(menuSection.getField(), menuSection.getValueOfSelected("FA"), true, false, scenarioActivated.getCode());
                }

                // inserisci ordinamenti
                if (menuSection.getType() == MenuSection.MenuType.order && menuSection.getItems().size() > 0 && scenarioActivated != null) {
                    MRM_Globals.extraUrlParms.setParm(menuSection.getField(), menuSection.getValueOfSelected("OA"), true, true, scenarioActivated.getCode());
                }
            }
        }
    }

    /**
     * <p>Esegue i comandi interni al programma</p>
     * @param command
     */
    public void execInternalCommand(Command command) {

        switch (command.getCommandIndex()) {
            case 3: { // aggiornamento della lista

                // The calendar branch needs mAgendaView, which setCalendar or the agenda action
                // creates beforehand.
                Scenario scenario = scenarioActivated;
                if (scenario != null) {

                    scenario.setIgnoreFilterOrderSelectionFromXml(false);
                    int scenType = scenario.typeToInt();

                    switch (scenType) {

                        case SCENARIO_CALENDAR:
                            mAgendaView.setScenario(scenario);
                            mAgendaView.setSmartcage(smartcageActivated);
                            setCalendar();
                            break;
                        case SCENARIO_LIST:
                            updateFilterOrderQueryParameters();
                            queryForList(scenario);
                            break;
                        default:
                            break;
                    }

                }
                break;
            }
            case 5: { // gestione di un record
                // The first field of the record is taken as the primary key and stored under the
                // scenario's action key name before the scenario action runs. A record with no
                // fields, or a scenario with an empty action, does nothing.
                Record r = (Record) command.getInfo();
                List<String> pks = r.getFields();
                if (pks != null && pks.size() > 0) {

                    String primaryKeyValue = pks.get(0);
                    if (scenarioActivated != null) {
                        if (!scenarioActivated.getAction().isEmpty()) {
                            MRM_Globals.extraUrlParms.setParm(scenarioActivated.getActionPK(), primaryKeyValue);
                            executeAction(scenarioActivated.getAction());
                        }
                    }
                }
                break;
            }
            case 2: { // esecuzione di una action

                String urlAction = (String) command.getInfo();
                executeAction(urlAction);

                break;
            }
            case 6: { // testo di ricerca

                // The text is wrapped in TR tags and stored per scenario code, then the filters
                // are reapplied and the list is fetched again. Without an active scenario the
                // search is ignored.
                String prompted = (String) command.getInfo();

                if (scenarioActivated != null) {
                    MRM_Globals.extraUrlParms.setParm("searchText", "<TR>" + prompted + "</TR>", true, false,
                            scenarioActivated.getCode());
                    updateFilterOrderQueryParameters();
                    queryForList(scenarioActivated);
                }

                break;
            }
        }

    }

    /**
     * Elabora la stringa action secondo i formati amessi
     *
     * @param urlAction
     * @return sempre true
     */
    public boolean executeAction(String urlAction) {

        // Scans MRM_Globals.wrappedFunctions in order and runs the first matching function that
        // sets hasSuccess. The return value is always true.
        MRM_Globals.scenarioEditing.setScenarioInEditingMode(false);
        String actionParts[] = null;
        boolean hasSuccess = false;

        for (int i = 0; i < MRM_Globals.wrappedFunctions.size(); i++) {

            WrappedFunction function = (WrappedFunction) MRM_Globals.wrappedFunctions.get(i);

            if (function != null) {

                // A function matches only if its name appears all in lower case, all in upper case
                // or exactly as stored. A mixed-case spelling such as "fOo" for "Foo" is not
                // recognised.
                if (urlAction.contains(function.getName().toLowerCase()) || urlAction.contains(function.getName().toUpperCase())
                        || urlAction.contains(function.getName())) {

                    // The cut point is found case-insensitively, so everything after the first
                    // occurrence of the name becomes the argument. With a function named "Foo" and
                    // the action "x:FOO42|a|b", fallback is "42|a|b" before the split below.
                    String fallback = urlAction.substring(urlAction.toUpperCase().indexOf(function.getName().toUpperCase())
                            + function.getName().length());

                    if (fallback.contains("|")) { // Separo gli eventuali parametri aggiuntivi
                        // The first piece replaces fallback and the rest are extra arguments:
                        // "42|a|b" gives fallback "42" and actionParts {"42","a","b"}.
                        // String.split drops trailing empty pieces, so "42||" gives length 1, and
                        // only separators give an empty array and an empty fallback.
                        // Without a "|" the array stays null.
                        actionParts = fallback.split("\\|");
                        fallback = actionParts.length > 0 ? actionParts[0] : "";
                    }

                    switch (function.getId()) {
                        case MRM_Globals.ANCHOR_FUNC_ACTIVATE_SMARTCAGE_ID: // attivazione di una smartcage
                            Smartcage smartcage = MRM_Globals.getSmartcageByCode(fallback);
                            if (smartcage != null) {
                                activateSmartcage(smartcage);
                            }
                            hasSuccess = true;
                            break;

                        case MRM_Globals.ANCHOR_FUNC_ACTIVATE_SCENARIO_ID: // visualizzazione di uno scenario
                            if (smartcageActivated != null) {
                                Scenario scenario = smartcageActivated.getScenarioByCode(fallback);
                                if (scenario != null) {

                                    // Se c'è una specifica l'associo
                                    if (actionParts != null && actionParts.length > 2) {
                                        MRM_Globals.extraUrlParms.setParm(actionParts[1], actionParts[2]);
                                    }
                                    MRM_Globals.scenarioEditing.setScenarioInEditingMode(false);
                                    activateScenario(scenario);
                                }
                            }
                            hasSuccess = true;
                            break;

                        case MRM_Globals.ANCHOR_FUNC_MODIFY_SCENARIO_ID: // visualizzazione di uno scenario in modifica
                            if (scenarioActivated != null) {

                                setToolbarButtons();
                                MRM_Globals.scenarioEditing.setJavascriptToLaunchOnSaveModify(fallback);

                                // In "script|code" the second piece is the scenario to show after
                                // save or cancel. fallback, the first piece, is the JavaScript
                                // that btnModifySave runs.
                                if (actionParts != null && actionParts.length > 1) {
                                    MRM_Globals.scenarioEditing.setScenarioCodeOnSaveCancel(actionParts[1]);
                                }

                                ((MainActivity) Global.mainActivity).displayView(99);

                            }
                            hasSuccess = true;
                            break;

                        case MRM_Globals.ANCHOR_FUNC_MAKE_CALL_ID: // chiamata
                            String url = "tel:" + fallback;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));

                            ((Activity) context).startActivity(intent);
                            break;

                        case MRM_Globals.ANCHOR_FUNC_MAKE_IMMEDIATE_CALL_ID: // telefono
                            String phone = "tel:" + fallback;
                            Intent intentTel = new Intent(Intent.ACTION_DIAL);
                            intentTel.setData(Uri.parse(phone));

                            ((Activity) context).startActivity(intentTel);
                            break;

                        case MRM_Globals.ANCHOR_FUNC_SEND_EMAIL_ID: // invio mail

                            // Mail needs a "|" in the argument, otherwise actionParts is null
                            // and nothing is sent. The pieces are address, subject and body in
                            // that order, and missing or empty pieces are left out of the intent.
                            if (actionParts != null) {

                                String ccAddresses = "";
                                String ccSubject = "";
                                String ccBody = "";

                                if (actionParts.length > 0 && actionParts[0] != null) {
                                    ccAddresses = actionParts[0];
                                }
                                if (actionParts.length > 1 && actionParts[1] != null) {
                                    ccSubject = actionParts[1];
                                }
                                if (actionParts.length > 2 && actionParts[2] != null) {
                                    ccBody = actionParts[2];
                                }

                                Intent intent2 = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                                intent2.setType("message/rfc822");

                                if (!ccAddresses.isEmpty()) {
                                    intent2.putExtra(Intent.EXTRA_EMAIL, new String[] { ccAddresses });
                                }
                                if (!ccSubject.isEmpty()) {
                                    intent2.putExtra(Intent.EXTRA_SUBJECT, ccSubject);
                                }
                                if (!ccBody.isEmpty()) {
                                    intent2.putExtra(Intent.EXTRA_TEXT, ccBody);
                                }

                                // If no app can handle the chooser, the exception is swallowed and
                                // the action ends silently.
                                try {
                                    ((Activity) context).startActivity(Intent.createChooser(intent2, "Seleziona un client mail"));
                                } catch (ActivityNotFoundException ex) {

                                }
                            }
                            break;

                        case MRM_Globals.ANCHOR_FUNC_REFRESH_CALENDAR_ID: { // visualizzazione dell'agenda

                            // This needs "viewType|start". The agenda is created here if the
                            // calendar was never shown, then a refresh command is run through
                            // execInternalCommand.
                            if (actionParts != null && actionParts.length > 1 && scenarioActivated != null) {
                                if (mAgendaView == null) {
                                    mAgendaView = new MRM_AgendaView();
                                }
                                mAgendaView.setLastViewType(actionParts[0]);
                                mAgendaView.setLastStartOn(actionParts[1]);
                                Command refreshViewCommand = new Command(Command.Commands.RefreshElenco, "");
                                execInternalCommand(refreshViewCommand);
                            }
                            hasSuccess = true;
                            break;
                        }

                        default:
                            break;
                    }

                    // Only cases 1, 3, 4 and 13 set hasSuccess and stop the scan, and they set it
                    // even when the smartcage or scenario is not found. Cases 6, 7, 8 and unknown
                    // ids let the loop go on, and the action string is then also loaded in the
                    // direct web view below.
                    if (hasSuccess) {
                        break;
                    }

                }

            }
        }

        if (!hasSuccess) {
            // se non trovo nessun comando di MRM mobile carico direttamente l'action
            setWebViewDiretta(urlAction);
        }

        return true;
    }

    /* GESTIONE FILTRI EFFETTIVAMENTE APPLICATI */
    private String getFiltriApplicati() {
        // First pushes the selections held in currentFilterList back into the menu sections,
        // skipping section header rows, then joins the names of filter sections that have a
        // selection. With "Stato" and "Zona" selected the result is "Stato, Zona", and with none
        // it is empty. The two base sections named below are never listed.
        String filtroApplicato = "";

        if (MRM_Globals.currentFilterList != null) {
            if (MRM_Globals.currentFilterList.size() > 0) {
                List<MenuSection> listaFiltri = MRM_Globals.getFiltersOrders();
                for (int m = 0; m < MRM_Globals.currentFilterList.size(); m++) {
                    FiltersListModels f = MRM_Globals.currentFilterList.get(m);
                    if (!f.isSection()) {
                        listaFiltri.get(f.getSectionPosition()).setMenuSelection(f.getItemPosition(), f.isSelected());
                    }
                }

                if (listaFiltri != null) {

                    for (int i = 0; i < listaFiltri.size(); i++) {
                        MenuSection menuSection = listaFiltri.get(i);

                        if (menuSection.getType() == MenuSection.MenuType.filter) {

                            String filtroString = menuSection.getValueOfSelected("");

                            if (!filtroString.isEmpty()) {

                                // non utilizzo la ricerca e il filtro iniziale
                                // fatto a priori, sono quelli di base
                                if (!menuSection.getName().equalsIgnoreCase("Ricerca testuale:") && !menuSection.getName().equalsIgnoreCase("carica i primi")) {
                                    filtroApplicato += (filtroApplicato.isEmpty() ? "" : ", ") + menuSection.getName();
                                }

                            }

                        }

                    }

                }

            }
        }

        return filtroApplicato;
    }

    /**
     * AGGIORNA LA LISTVIEW IN BASE AI RECORD RELATIVI A QUELLA VISTA XML MOSTRATA
     */
    private void setListView() {

        clearAllView();

        List<Record> records = MRM_Globals.getRecords();
        // The cast requires MRM_Globals.getRecords() to return an ArrayList; any other List throws
        // ClassCastException.
        MRM_AdapterList mAdapter = new MRM_AdapterList(context, (ArrayList<Record>) records);

        String textLabel = "Filtra per: " + (getFiltriApplicati().isEmpty() ? "Nessun filtro" : getFiltriApplicati());

        searchBox.setVisibility(View.VISIBLE);
        filterImage.setVisibility(View.VISIBLE);

        mListView.setVisibility(View.VISIBLE);
        mFilterText.setVisibility(View.VISIBLE);

        mFilterText.setText(textLabel);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        ((MainActivity) Global.mainActivity).setActionBar();
    }

    /**
     * Carica la pagina indicata nel WebView statico
     *
     * @param actionToInvoke
     *            url da caricare
     */
    private void setStaticWebView(String actionToInvoke) {

        advancedWebView.setVisibility(View.VISIBLE);
        advancedWebView.clearFormData();
        advancedWebView.getSettings().setJavaScriptEnabled(true);
        advancedWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        advancedWebView.loadUrl(actionToInvoke);
    }

    private void setWebViewDiretta(String urlAction) {

        // The action is loaded as given, without MRM_Globals.getUrl, and the URL is also kept in
        // Global.urlAction.
        clearAllView();
        mWebView.setVisibility(View.VISIBLE);

        mWebView.clearFormData();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Software layer rendering turns off hardware acceleration for this view.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Global.urlAction = urlAction;
        mWebView.loadUrl(urlAction);
    }

    /**
     * CARICA UNO SCENARIO WEB PASSANDO I PARAMETRI OPPORTUNI
     */
    private void setWebView(String scenariUrl) {

        clearAllView();

        // Unlike setWebViewDiretta, the scenario URL goes through MRM_Globals.getUrl before
        // loading.
        String url = MRM_Globals.getUrl(scenariUrl);
        mWebView.setVisibility(View.VISIBLE);

        mWebView.clearFormData();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (MRM_Globals.debug) {
            Log.e("URL CARICATA", url);
        }
        Global.urlAction = url;
        mWebView.loadUrl(url);

    }

    /**
     * Nasconde lista e web view, lasciando visibili ricerca e filtri
     */
    private void clearAllView() {

        // Only the list and the main web view are hidden; advancedWebView and the filter text keep
        // their state. The list, web view, search box and filter image setters must be called
        // before any scenario is activated.
        mListView.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        searchBox.setVisibility(View.VISIBLE);
        filterImage.setVisibility(View.VISIBLE);
    }

    /**
     * Metodo da eseguire più direttamente dopo aver ricevuto l'XML da GetElenco wepsvc
     */
    private void queryForListOnSuccess() {

        if (MRM_Globals.getERRORE().equals("")) { // se non ci sono errori

            MRM_Globals.getFaultstring().equals("");

        }
    }

    /** GESTIONE DEL CALENDARIO */
    // Mostra il CalendarView
    private void setCalendar() {

        if (mAgendaView == null) {
            mAgendaView = new MRM_AgendaView();
        }

        ((MainActivity) Global.mainActivity).displayView(97);
    }

    // permette di avviare un fragment con id specificato
    private void startFragment(int fragmentId) {
        ((MainActivity) Global.mainActivity).displayView(fragmentId);
    }

    /**
     * ESECUZIONE ASINCRONA DELLE QUERY
     */
    public class MyAsyncCall extends AsyncTask<String, Void, Void> {

        /**
         * doInBackground runs the SOAP call on a worker thread and onPostExecute runs on the UI
         * thread, which is why the view updates happen there.
         */
        MRM_SoapCallGeneric soapCall;
        private NetworkTask networkTask;

        public void setNetworkTask(NetworkTask networkTask) {
            this.networkTask = networkTask;
        }

        @Override
        protected Void doInBackground(String... params) {

            soapCall = new MRM_SoapCallGeneric();
            soapCall.sendAsyncRequest(networkTask);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (MRM_Globals.debug) {
                Log.e("XML_LISTA", soapCall.getXmlResult());
            }

            // The reply is parsed into MRM_Globals before the list is rebuilt from
            // MRM_Globals.getRecords().
            MRM_Globals.parser(soapCall.getXmlResult());

            // con il risultato avvio la vista dello scenario
            switch (scenarioTipoSelezionato) {
                case SCENARIO_WEB:
                    break;
                case SCENARIO_LIST:
                    clearAllView();
                    setListView();
                    break;
                case SCENARIO_CALENDAR:
                    ((MainActivity) Global.mainActivity).displayView(97);
                    break;
                case SCENARIO_NONE:
                default:
                    break;
            }

            super.onPostExecute(result);
        }

    }

    /**
     * <p>WebViewClient che, a pagina caricata, mostra la vista di modifica</p>
     */
    private class JSWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // This runs after the page loaded by the save script finishes, and from then on the
            // cancel flag is true.
            setOnCancelModify(true); // una volta finito, ogni pressione sarà un cancel
            ((MainActivity) Global.mainActivity).displayView(98);
            super.onPageFinished(view, url);
        }
    }

    /**
     * <p>Mostra la toolbar in alto, con la barra di salvataggio contenente due pulsanti: salva/annulla</p>
     */
    private void setToolbarButtons() {

        // The header and button colours change only when all three views have been set.
        if (btnCancel != null && (btnSave != null & header != null)) {

            header.setVisibility(View.VISIBLE); // Mostro il menu presente in alto sopra la pagina web

            btnCancel.setTextColor(context.getResources().getColor(R.color.red)); // colore del pulsante - cancella
            btnSave.setTextColor(context.getResources().getColor(R.color.green)); // colore del pulsante - conferma
        }

    }

    /**
     * Esegue l'onclick di conferma modifiche
     *
     * @param webView
     *            WebView su cui eseguire il javascript di salvataggio
     */
    public void btnModifySave(WebView webView) {
        // The JSWebClient is attached before the script runs so that onPageFinished can switch
        // view afterwards. With no script set, the button does nothing.
        if (!MRM_Globals.scenarioEditing.getJavascriptToLaunchOnSaveModify().isEmpty()) {

            if (MRM_Globals.debug) {
                Log.e("JS_METHOD", MRM_Globals.scenarioEditing.getJavascriptToLaunchOnSaveModify());
            }

            webView.setWebViewClient(new JSWebClient());
            webView.loadUrl("javascript:" + MRM_Globals.scenarioEditing.getJavascriptToLaunchOnSaveModify());
        }
    }

    /**
     * Esegue l'onclick di cancella modifiche
     */
    public void btnModifyCancel() {

        // Clears the cancel flag, then returns to the scenario code saved by the edit action if
        // there is one, otherwise reloads the current scenario. An unknown saved code leaves the
        // view as it is. Editing mode is turned off last in every case.
        setOnCancelModify(false);
        if (scenarioActivated != null) {

            if (!MRM_Globals.scenarioEditing.getScenarioCodeOnSaveCancel().isEmpty()) {

                Scenario s = smartcageActivated.getScenarioByCode(MRM_Globals.scenarioEditing.getScenarioCodeOnSaveCancel());
                if (s != null) {
                    activateScenario(s);
                }

            } else {
                activateScenario(scenarioActivated);

            }
        }

        MRM_Globals.scenarioEditing.setScenarioInEditingMode(false);
    }
}
