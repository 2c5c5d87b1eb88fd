package it.alo.mrmobile.mrmclasses;

import it.alo.mrmobile.dataclasses.NetworkTask;
import it.alo.mrmobile.layout.Login;

/** Questa classe fa riferimento a Login, portando il risultato di MG_Login
 * a Refresh_RunAfterThread  */
public class MRM_SoapCall
{
    private Login loginPuntatore = null;                                                        /* Necessario al raggiungimento di Login.Refresh_RunAfterThread */

    public MRM_SoapCall(Login puntatoreLogin)
    {
        loginPuntatore = puntatoreLogin;
    }

    /** sendAsyncReq(NetworkTask)
     * Invia SiteKey, Username e Password su un thread separato, per non arrestare la UI
     * @param compito - Oggetto che contiene i parametri della chiamata al server   */
    public void sendAsyncReq(final NetworkTask compito)
    {
        compito.addSoapParameters("SiteKey", compito.getSiteKey());
        compito.addSoapParameters("Username", compito.getUsername());
        compito.addSoapParameters("Password", compito.getPassword());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                MRM_SoapCallGeneric soapCall = new MRM_SoapCallGeneric();
                soapCall.sendAsyncRequest(compito);
                String risultatoSOAPCall = soapCall.getXmlResult();

                if (risultatoSOAPCall.contains("<LOGIN"))
                {
                    loginPuntatore.Refresh_RunAfterThread(true, risultatoSOAPCall);
                }
                else if (risultatoSOAPCall.isEmpty())
                {
                    loginPuntatore.Refresh_RunAfterThread(false, "Impossibile contattare il server");
                }
                else
                {   // Il messaggio d'errore e' l'ERRORE del MoneyGate o il faultstring SOAP
                    MRM_Globals.parser(risultatoSOAPCall);
                    String errore = MRM_Globals.getERRORE();
                    loginPuntatore.Refresh_RunAfterThread(false, errore.isEmpty() ? MRM_Globals.getFaultstring() : errore);
                }
            }
        }).start();
    }
}
