/*
 * Holds a company's name and its gateways. A new instance starts with an empty name and an empty
 * mutable list, so callers can add gateways straight to the list returned by getGateway().
 */
package it.alo.mrmobile.dataclasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A company and the MoneyGate servers (gateways) it owns.
 */
public class Company {
    private String name;
    private List<Gateway> gateway;

    public Company(){
        this.name="";
        this.gateway=new ArrayList<Gateway>();
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List<Gateway> getGateway() {
        return gateway;
    }
    /**
     * Replaces the list reference itself, so later changes through getGateway() act on the list
     * passed in here.
     */
    public void setGateway(List<Gateway> gateway) {
        this.gateway = gateway;
    }
}
