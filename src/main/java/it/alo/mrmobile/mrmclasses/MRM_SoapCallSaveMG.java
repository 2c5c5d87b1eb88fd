package it.alo.mrmobile.mrmclasses;

import it.alo.mrmobile.dataclasses.NetworkTask;
import it.alo.mrmobile.layout.AddMoneyGate;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/** Questa classe fa riferimento ad AddMoneyGate, portando il proprio risultato
 * a Refresh_RunAfterThread  */
public class MRM_SoapCallSaveMG
{
    private HttpTransportSE 			    androidHttpTransport;                                    /* HttpTransportSE per l'invio delle richieste Soap */
    private SoapSerializationEnvelope 	    envelope;                                               /* SoapSerializationEnvelope, necessario per il corretto invio della richiesta */
    private String						    namespace          = "";                               /* namespace per costruire SOAP_ACTION */
    private String						    url				   = "";                               /* URL del servizio */
    private String						    SOAP_ACTION		   = "";                               /* SOAP_ACTION per l'invio della richiesta */
    private SoapObject					    request			   = null;                             /* SoapObject che viene passato al SoapSerializationEnvelope per l'invio al MRM */
    private AddMoneyGate                    addMoneyGatePuntatore = null;                           /* Necessario al raggiungimento di AddMoneyGate.Refresh_RunAfterThread */

    public MRM_SoapCallSaveMG(AddMoneyGate puntatoreAddMoneyGate)
    {
        addMoneyGatePuntatore = puntatoreAddMoneyGate;
    }

    /** setEnvelope()
     * Setta la Envelope, la DOTNET e l'androidHTTPTransport, stampando eventuali errori  */
    protected void setEnvelope()
    {
        try
        {
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(url, 10000);
            androidHttpTransport.debug = true;
        }
        catch(Exception e)
        {
            System.out.println("SetEnvelop Error --> ");
            e.printStackTrace();
        }
    }

    /** sendAsyncReqSaveMG(NetworkTask)
     * Prepara l'ambiente per effettuare la SoapCall asincrona
     * @param compito - Oggetto che contiene, per l'appunto, tutti i parametri strettamente necessari per effettuare la giusta chiamata al server   */
    public void sendAsyncReqSaveMG(NetworkTask compito)
    {
        try
        {
            namespace = compito.getGw().getUri();
            SOAP_ACTION = namespace + "/" + compito.getSOAPAction();
            url = compito.getGw().getAddress() + compito.getGw().getService() + "?wsdl";

            request = new SoapObject(namespace, compito.getSOAPAction());/* Inizializza la request inserendo la Soap_Action come Soap_Object */

            PropertyInfo paramsMG 	= new PropertyInfo();
            paramsMG.setName("SiteKey");
            paramsMG.setValue(compito.getGw().getSiteKey());
            paramsMG.setType(String.class);
            request.addProperty(paramsMG);

            setEnvelope();

            // Crea un runnable multithread per non arrestare la UI
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        /* Metodo sincrono fondamentale per l'invio della nostra richiesta SOAP */
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        String risultatoSOAPCall = androidHttpTransport.responseDump;
                        String risultatoAnalizzato = ParseXmlResult(risultatoSOAPCall);

                        // Nel caso fosse un PING, passa il dump cosi' com'e'
                        if (risultatoSOAPCall.contains("<PING"))
                        {
                            addMoneyGatePuntatore.Refresh_RunAfterThread(true, risultatoSOAPCall);
                        }
                        else
                        {   // In alternativa, richiamo il metodo Refresh_RunAfterThread con il risultato analizzato
                            addMoneyGatePuntatore.Refresh_RunAfterThread(false, risultatoAnalizzato);
                        }

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        System.out.println("IOEXCEPTION");
                        addMoneyGatePuntatore.Refresh_RunAfterThread(false, "Impossibile contattare il server");
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();
                        System.out.println("XMLPULLPARSEREXCEPTION");
                        addMoneyGatePuntatore.Refresh_RunAfterThread(false, "Errore nel parsing XML");
                    }
                }
            }).start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("EXCEPTION");
        }
    }

    /** ParseXmlResult(String)
     * Stampa il dump della SOAPCall e restituisce una stringa vuota */
    public String ParseXmlResult(String risultatoXML)
    {
        System.out.println(risultatoXML);
        return "";
    }
}
