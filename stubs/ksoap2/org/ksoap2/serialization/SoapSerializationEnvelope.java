/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: only the members
 * that the app calls. Writes a SOAP 1.1 envelope around the request through the JDK's DOM and
 * transformer, which escape the property values.
 */
package org.ksoap2.serialization;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET services want the properties in the method's namespace. */
    public boolean dotNet;
    private Object bodyOut;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String toXml() throws Exception {
        SoapObject request = (SoapObject) bodyOut;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        Element envelope = doc.createElementNS(ENV, "soap:Envelope");
        Element body = doc.createElementNS(ENV, "soap:Body");
        String ns = request.namespace == null || request.namespace.isEmpty() ? null : request.namespace;
        Element method = doc.createElementNS(ns, request.name);
        for (PropertyInfo p : request.properties) {
            Element child = doc.createElementNS(dotNet ? ns : null, p.name);
            child.setTextContent(p.value == null ? "" : String.valueOf(p.value));
            method.appendChild(child);
        }
        doc.appendChild(envelope).appendChild(body).appendChild(method);
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
