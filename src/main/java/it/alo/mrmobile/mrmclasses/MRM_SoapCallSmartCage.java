package it.alo.mrmobile.mrmclasses;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MRM_SoapCallSmartCage
{
    private HttpTransportSE                     androidHttpTransport;                           /* HttpTransportSE per l'invio delle richieste Soap */
    private SoapSerializationEnvelope 	        envelope;                                       /* SoapSerializationEnvelope, necessario per il corretto invio della richiesta */
    private String						        namespace          = "";                        /* namespace per costruire SOAP_ACTION */
    private String						        url				   = "";                        /* URL del servizio */
    private String						        SOAP_ACTION		   = "";                        /* SOAP_ACTION per l'invio della richiesta */
    private SoapObject					        request			   = null;                      /* SoapObject che viene passato al SoapSerializationEnvelope per l'invio al MRM */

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

}
