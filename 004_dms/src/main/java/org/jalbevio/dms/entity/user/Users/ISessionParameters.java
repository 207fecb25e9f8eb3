/*
 * Empty interface giving the type of the session parameters object a User holds.
 */
package org.jalbevio.dms.entity.user.Users;

public interface ISessionParameters 
{

}
