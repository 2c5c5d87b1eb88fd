/*
 * Stores one gateway's identity and connection data as plain strings. MRM_SoapCallGeneric builds
 * its endpoint from address + service + "?wsdl" and uses uri as the SOAP namespace, so changing
 * these fields changes where every call for this gateway goes.
 */
package it.alo.mrmobile.dataclasses;

/**
 * A MoneyGate server: the SOAP call goes to address + service, with the action uri + "/" + method.
 */
public class Gateway {
    private String key;
    private String name;
    private String address;
    private String siteKey;
    private String uri;
    private String service;

    /**
     * Every field starts as an empty string, not null, so joining address, service and uri into a
     * request never produces the text "null" for a field that was never set.
     */
    public Gateway(){
        this.key="";
        this.name="";
        this.address="";
        this.siteKey="";
        this.uri="";
        this.service="";
    }

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getSiteKey() {
        return siteKey;
    }
    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }
    public String getUri() {
        return uri;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }
    public String getService() {
        return service;
    }
    public void setService(String service) {
        this.service = service;
    }
}
