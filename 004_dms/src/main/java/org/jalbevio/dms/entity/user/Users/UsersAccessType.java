/*
 * Lists the user access types, each carrying a code, a description and a permission number, where
 * every permission is the code plus one. The codes are not contiguous: 0, 1, 6, 7 and 8.
 */
package org.jalbevio.dms.entity.user.Users;

public enum UsersAccessType
{
	USER( 0, "User", 1 )

	, ADMIN( 1, "Administrator", 2 )

	, FTP( 6, "FTP", 7 )

	, SFTP( 7, "SFTP", 8 )

	, SMTP( 8, "SMTP", 9 );

	private final int _code;
	private final String _description;
	private final int _permission;

	private UsersAccessType(int code, String description, int permission)
	{
		_code = code;
		_description = description;
		_permission = permission;
	}

	public String getDescription()
	{
		return _description;
	}

	public int getCode()
	{
		return _code;
	}

	public int getPermission()
	{
		return _permission;
	}

	/**
	 * Scans values() in declaration order; a code no constant carries, such as 3, returns null.
	 */
	public static UsersAccessType getUserAccesTypeByCode( int code )
	{
		for( UsersAccessType ua : UsersAccessType
				.values() )
		{
			if( ua
					.getCode() == code )
			{
				return ua;
			}
		}
		return null;
	}
}
