/*
 * Stand-in for the workflow server (not the real one: it runs no workflow's work).
 * Run with the built jar on the class path:  java -cp target/dbtools.jar stubs/WorkflowServer.java
 * It listens on the port of workflow.server in database.properties. A POST to a path ending in
 * login.jsp answers a session cookie; any other POST is a workflow submission, refused (403)
 * without that cookie. Each submission is printed with its parameters, gets a new task id that is
 * inserted into the task database's tasks table as RUNNING and turned DONE a few seconds later,
 * and the task id is the answer.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.ucsd.util.DatabaseUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkflowServer {

	static final String SESSION = "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "");
	static final ScheduledExecutorService finisher = Executors.newSingleThreadScheduledExecutor();

	public static void main(String[] args) throws IOException {
		Properties settings = DatabaseUtils.loadDatabaseConfiguration();
		int port = URI.create(settings.getProperty("workflow.server")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", WorkflowServer::handle);
		server.start();
		System.out.println("Workflow server stand-in on port " + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] key_value = pair.split("=", 2);
				if (key_value.length == 2) {
					form.put(URLDecoder.decode(key_value[0], StandardCharsets.UTF_8), URLDecoder.decode(key_value[1], StandardCharsets.UTF_8));
				}
			}
			if (exchange.getRequestURI().getPath().endsWith("login.jsp")) {
				System.out.println("Login of " + form.get("user"));
				exchange.getResponseHeaders().add("Set-Cookie", SESSION + "; Path=/");
				answer(exchange, 200, "OK");
				return;
			}
			String cookies = String.valueOf(exchange.getRequestHeaders().get("Cookie"));
			if (!cookies.contains(SESSION)) {
				answer(exchange, 403, "Not logged in");
				return;
			}
			String task_id = UUID.randomUUID().toString().replace("-", "");
			System.out.println("Workflow " + form.get("workflow") + " as task " + task_id + ": " + form);
			set_status(task_id, form.get("workflow"), "RUNNING");
			finisher.schedule(() -> set_status(task_id, null, "DONE"), 3, TimeUnit.SECONDS);
			answer(exchange, 200, task_id);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			answer(exchange, 500, ex.toString());
		}
	}

	static void set_status(String task_id, String workflow, String status) {
		try (Connection connection = DatabaseUtils.getConnection()) {
			PreparedStatement statement = connection.prepareStatement(workflow != null
				? "INSERT INTO tasks (task_id, workflow, status) VALUES (?, ?, ?)"
				: "UPDATE tasks SET status=? WHERE task_id=?");
			if (workflow != null) {
				statement.setString(1, task_id);
				statement.setString(2, workflow);
				statement.setString(3, status);
			}
			else {
				statement.setString(1, status);
				statement.setString(2, task_id);
			}
			statement.executeUpdate();
			System.out.println("Task " + task_id + " " + status);
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
