/*
 * Holds the DeviceOrientation enum, which pairs a device type with an orientation.
 */
package it.alo.mrmobile.dataclasses;

public class DataEnum {
	
	public enum DeviceOrientation {
		PortraitIPHONE,
		LandscapeIPAD
	}

}
