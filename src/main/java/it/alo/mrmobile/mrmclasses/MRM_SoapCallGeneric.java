package it.alo.mrmobile.mrmclasses;

import it.alo.mrmobile.dataclasses.NetworkTask;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/** Chiamata SOAP sincrona a un MoneyGate: ogni parametro del NetworkTask diventa una property */
public class MRM_SoapCallGeneric
{
    private HttpTransportSE                     androidHttpTransport;                           /* HttpTransportSE per l'invio delle richieste Soap */
    private SoapSerializationEnvelope 	        envelope;                                       /* SoapSerializationEnvelope, necessario per il corretto invio della richiesta */
    private String						        namespace          = "";                        /* namespace per costruire SOAP_ACTION */
    private String						        url				   = "";                        /* URL del servizio */
    private String						        SOAP_ACTION		   = "";                        /* SOAP_ACTION per l'invio della richiesta */
    private SoapObject					        request			   = null;                      /* SoapObject che viene passato al SoapSerializationEnvelope per l'invio al MRM */
    private String						        xmlResult		   = "";                        /* Risposta del server, vuota in caso di errore */

    protected void setEnvelope()    // Inizializza la envelope da cui viene mosso il setOutputSoapObject
    {
        try
        {   // Envelope SOAP versione 1.1 in modalita' dotNet
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);  // imposto il Soap object da inviare

            androidHttpTransport = new HttpTransportSE(url, 10000);
            androidHttpTransport.debug = true;
        }
        catch(Exception e) {
            System.out.println("SetEnvelop Error --> ");
            e.printStackTrace();
        }
    }


    /** sendAsyncRequest(NetworkTask)
     * Invia la richiesta e attende la risposta: va chiamato fuori dal thread della UI */
    public void sendAsyncRequest(NetworkTask compito)
    {
        try
        {
            namespace = compito.getGw().getUri();
            SOAP_ACTION = namespace + "/" + compito.getSOAPAction();
            url = compito.getGw().getAddress() + compito.getGw().getService() + "?wsdl";

            request = new SoapObject(namespace, compito.getSOAPAction());
            for (String[] parametro : compito.getSoapParameters())
            {
                PropertyInfo property = new PropertyInfo();
                property.setName(parametro[0]);
                property.setValue(parametro[1]);
                property.setType(String.class);
                request.addProperty(property);
            }

            setEnvelope();
            androidHttpTransport.call(SOAP_ACTION, envelope);
            xmlResult = androidHttpTransport.responseDump;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            xmlResult = "";
        }
    }

    public String getXmlResult()
    {
        return xmlResult;
    }
}
