/*
 * Serializable holder for one user's display name on the timeline, taken from the user's
 * BenutzerName.
 */
package org.jalbevio.dms.web.documents.page.timeline;

import java.io.Serializable;

import org.jalbevio.dms.entity.user.Users.User;

public class DmsTimeLineUser implements Serializable {
	private static final long serialVersionUID = 1L;	
	private String user;
	
	public DmsTimeLineUser(){}
	
	public DmsTimeLineUser(User userItem){
		// Copies only the name, so later changes to the User are not seen.
		this.user = userItem.getBenutzerName();
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

}
