package org.jalbevio.dms.rest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.wicket.protocol.http.servlet.ServletWebRequest;
import org.apache.wicket.request.http.WebRequest;

/**
 * Reads the client address and the HTTP Basic credentials ("Authorization: Basic
 * base64(user:password)") of a REST request.
 */
public class RestHelpers
{
	/**
	 * The first address of X-Forwarded-For when a proxy set it, otherwise the remote address.
	 */
	public static String getClientIpAddr(ServletWebRequest request)
	{
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.isEmpty())
		{
			return forwarded.split(",")[0].trim();
		}
		return request.getContainerRequest().getRemoteAddr();
	}

	/**
	 * Null when the request carries no Basic credentials.
	 */
	public static String getUserNameFromRequest(WebRequest request)
	{
		String[] credentials = getBasicCredentials(request);
		return credentials == null ? null : credentials[0];
	}

	/**
	 * Null when the request carries no Basic credentials.
	 */
	public static String getPasswordFromRequest(WebRequest request)
	{
		String[] credentials = getBasicCredentials(request);
		return credentials == null ? null : credentials[1];
	}

	private static String[] getBasicCredentials(WebRequest request)
	{
		String authorization = request.getHeader("Authorization");
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6))
		{
			return null;
		}
		try
		{
			String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			if (colon < 0)
			{
				return null;
			}
			return new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
