package de.dalretra.os.rest.classes;

public class Mappings {

	/*
	 * This class is only for deserialization and not usable atm.
	 */
	
}
