/*
 * Carries what one SOAP request needs: the target gateway, the method name, login fields and an
 * ordered list of name/value parameters. MRM_SoapCallGeneric turns each parameter, in list order,
 * into a string property of the request. MRM_SoapCall appends SiteKey, Username and Password from
 * the login fields before sending.
 */
package it.alo.mrmobile.dataclasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP request to a gateway: the method (SOAP action), the login data and, in order, the extra
 * parameters sent as properties.
 */
public class NetworkTask {
    private Gateway gw;
    private String SOAPAction;
    private String username;
    private String password;
    private String siteKey;
    private String localDevicePath;
    private List<String[]> soapParameters;

    /**
     * The gateway and action are fixed once built. The login fields default to empty strings and
     * the parameter list starts empty.
     */
    public NetworkTask(Gateway gw, String soapAction){
        this.gw=gw;
        this.SOAPAction=soapAction;
        this.username="";
        this.password="";
        this.siteKey="";
        this.localDevicePath="";
        this.soapParameters=new ArrayList<String[]>();
    }

    public Gateway getGw() {
        return gw;
    }
    public String getSOAPAction() {
        return SOAPAction;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getSiteKey() {
        return siteKey;
    }
    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }
    public void setLocalDevicePath(String localDevicePath) {
        this.localDevicePath = localDevicePath;
    }
    public List<String[]> getSoapParameters() {
        return soapParameters;
    }
    /**
     * Duplicates are kept, so adding the same name twice sends two properties. Order is preserved:
     * MRM_AgendaView adds tag, smartCageCode, scenarioCode, viewType, startOn and keys, and they
     * go out in that order.
     */
    public void addSoapParameters(String name, String value) {
        this.soapParameters.add(new String[] { name, value });
    }
}
