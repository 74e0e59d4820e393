/*
 * Three public entry points each name a workflow and its parameters as name/value pairs and pass
 * them to submit_workflow. submit_workflow logs in and then posts the workflow form, using the
 * same client for both posts. The two posts must run on that one HttpClient, login first, because
 * its CookieManager carries the session from the first post to the second. post builds each
 * URL-encoded body from alternating name/value arguments and throws IOException on any status
 * other than 200, so a failed login stops the submission before the workflow is posted.
 */
package com.dalrovan.continuous;

import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.LibraryDatabaseUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

/**
 * Submits workflows to the workflow server: logs in with the workflow account of the settings
 * (workflow.user, workflow.password), keeps the session cookie, posts the workflow's name and
 * parameters as a form and returns the task id that the server answers. When workflow.server is
 * set, each request goes to that base with the path of the URL it is given.
 */
public class WorkflowInvoker {

	public static String post_convert_workflow(String login_url, String workflow_url, int dataset_id) throws IOException, InterruptedException {
		// The dataset is sent by name, so id 1 goes out as MSV000000001.
		return submit_workflow(login_url, workflow_url, "CONVERT_MASSIVE", "dataset", LibraryDatabaseUtils.massive_toString(dataset_id));
	}

	public static String submit_cluster_continuous_workflow(String login_url, String workflow_url, List<String> datasets, String user_data_folder) throws IOException, InterruptedException {
		// Dataset names are joined with semicolons, so [a, b] is sent as a;b, and an empty list
		// sends an empty value.
		return submit_workflow(login_url, workflow_url, "CONTINUOUS_ID", "datasets", String.join(";", datasets), "data_folder", user_data_folder);
	}

	public static String submit_cluster_continuous_display_workflow(String login_url, String workflow_url, String result_file) throws IOException, InterruptedException {
		return submit_workflow(login_url, workflow_url, "CONTINUOUS_ID_DISPLAY", "result_file", result_file);
	}

	private static String submit_workflow(String login_url, String workflow_url, String workflow, String... parameters) throws IOException, InterruptedException {
		Properties settings = DatabaseUtils.loadDatabaseConfiguration();
		// Each submission gets a fresh cookie jar, so no session carries over between calls.
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		post(client, settings, login_url, "user", settings.getProperty("workflow.user"), "password", settings.getProperty("workflow.password"));
		// The form is workflow=<name> followed by the caller's arguments, which must come in name,
		// value order because post reads them two at a time.
		String[] form = new String[parameters.length + 2];
		form[0] = "workflow";
		form[1] = workflow;
		System.arraycopy(parameters, 0, form, 2, parameters.length);
		// Surrounding whitespace is trimmed from the response body, and what remains is returned
		// as the task id without further checks.
		String task_id = post(client, settings, workflow_url, form).trim();
		System.out.println("Submitted " + workflow + " as task " + task_id);
		return task_id;
	}

	private static String post(HttpClient client, Properties settings, String url, String... form) throws IOException, InterruptedException {
		String base = settings.getProperty("workflow.server", "");
		// When a base is set, only the raw path of url is kept, so a query string or fragment on
		// url is dropped.
		URI uri = base.isEmpty() ? URI.create(url) : URI.create(base + URI.create(url).getRawPath());
		StringBuilder body = new StringBuilder();
		// form must have an even length, or reading the last name's value runs past the array; a
		// null value is sent as an empty string.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], StandardCharsets.UTF_8)).append("=")
				.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		// Any status but 200 is an error, and the exception message carries the server's body.
		if (response.statusCode() != 200) {
			throw new IOException(uri + " answered " + response.statusCode() + ": " + response.body());
		}
		return response.body();
	}
}
