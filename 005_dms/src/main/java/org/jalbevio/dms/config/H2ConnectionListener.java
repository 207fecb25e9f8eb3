package org.jalbevio.dms.config;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Opens the H2 file database that WebAppConfig keeps the DB settings in and puts the connection
 * into the servlet context attribute "connection" before the Wicket filter starts. The path comes
 * from the context-param h2Database; the system property dms.h2 overrides it.
 */
public class H2ConnectionListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext context = sce.getServletContext();
		String path = System.getProperty("dms.h2", context.getInitParameter("h2Database"));
		try {
			Class.forName("org.h2.Driver");
			Connection connection = DriverManager.getConnection("jdbc:h2:" + path);
			context.setAttribute("connection", connection);
		} catch (Exception e) {
			context.log("H2 config database " + path + " could not be opened", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		try {
			Connection connection = (Connection)sce.getServletContext().getAttribute("connection");
			if(connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			sce.getServletContext().log("H2 config database could not be closed", e);
		}
	}
}
