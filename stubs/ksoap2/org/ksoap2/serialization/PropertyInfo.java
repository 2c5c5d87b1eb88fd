/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: only the members
 * that the app calls. A named value sent as a child element of the SOAP method.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
