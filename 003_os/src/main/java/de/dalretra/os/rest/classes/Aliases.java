package de.dalretra.os.rest.classes;

/**
 * Has no fields, so deserializing into it keeps none of the incoming data.
 */
public class Aliases {

	/*
	 * This class is only for deserialization and not usable atm.
	 */
	
}
