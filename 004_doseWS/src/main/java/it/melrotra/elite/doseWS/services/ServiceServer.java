/*
 * Starts an embedded Jetty server whose /axis context hands every request to Axis, except two
 * exact paths that are served as files. start returns once the server is running; main runs it on
 * port 8080 and blocks until the server stops.
 */
package it.melrotra.elite.doseWS.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Embedded Jetty with Axis's AxisServlet at http://localhost:8080/axis/. The services are deployed by
 * webapp/WEB-INF/server-config.wsdd; ontology.owl (files/ontology/ontology.owl) and
 * stopwordDictionary.xml are served as static files.
 */
public class ServiceServer {

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/axis");
		// The webapp folder is looked up on the classpath; if it is missing, getResource returns
		// null and start fails here with NullPointerException.
		context.setResourceBase(ServiceServer.class.getClassLoader().getResource("webapp").toExternalForm());
		context.addServlet(new ServletHolder(new AxisServlet()), "/*");
		context.addServlet(new ServletHolder(new DefaultServlet()), "/stopwordDictionary.xml");
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("application/rdf+xml");
				// The file is read relative to the process's working directory, on every request.
				Files.copy(Paths.get("files/ontology/ontology.owl"), resp.getOutputStream());
			}
		}), "/ontology.owl");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(8080).join();
	}
}
