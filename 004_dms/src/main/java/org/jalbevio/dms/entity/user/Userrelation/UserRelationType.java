package org.jalbevio.dms.entity.user.Userrelation;

/**
 * The Enum UserRelationType is used to define wich type of entity relationship is used.
 */
public enum UserRelationType {

     /** Not know relation type. */
UNKNOWN(0, "Unbekannt"),
GROUP_TO_USER(1, "Usergroup <-> User"),
USER_TO_USERLOG(3, "User <-> Log"),
USER_TO_TENANT(4, "User <-> Tenant"),
TENANT_TO_GROUP(5, "Tenant <-> Usergroup"),
TASK_TO_USERLOG(10, "Task <-> Userlog");

private int _code;
private String _description;
	
	/**
	 * Instantiates a new user relation type.
	 * 
	 * @param code The code.
	 * @param description The description.
	 */
	UserRelationType(int code, String description) {
		this._code = code;
		this._description = description;
	}
	
	/**
	 * Gets the description.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return _description;
	}
	
	/**
	 * Gets the code.
	 * 
	 * @return The code.
	 */
	public int getCode() {
		return _code;
	}
	
	/**
	 * Gets the user relation typeby code.
	 * 
	 * @param code the code
	 * @return the user relation typeby code
	 */
	public static UserRelationType getUserRelationTypeByCode(int code) {
		for (UserRelationType ur : UserRelationType.values()) {
			if (ur.getCode() == code) {
				return ur;
			}
		}
		return null;
	}
}
