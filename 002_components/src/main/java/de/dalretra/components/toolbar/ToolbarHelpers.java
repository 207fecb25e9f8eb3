/*
 * Builds button ids from a random UUID by turning each letter a to f into 0 and each hyphen into
 * 1, leaving only digits.
 */
package de.dalretra.components.toolbar;

import java.util.UUID;

public class ToolbarHelpers {
	public static String getUUID(){
		String temp = UUID.randomUUID().toString().toLowerCase();
		temp=temp.replaceAll("a", "0");
		temp=temp.replaceAll("b", "0");
		temp=temp.replaceAll("c", "0");
		temp=temp.replaceAll("d", "0");
		temp=temp.replaceAll("e", "0");
		temp=temp.replaceAll("f", "0");
		temp=temp.replaceAll( "\\-", "1");

		return temp;
	}
}
