/*
 * Two file readers. One turns a workflow params XML file into a name-to-value map, which
 * SpectrumAnnotationSet uses. The other loads a tab-separated table into a SpecnetsAnnotationSet,
 * with a header-to-column index.
 */
package com.dalrovan.gnps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SpectralNetworksUtils {

	/**
	 * Reads a workflow params file, <parameters><parameter name="KEY">VALUE</parameter>...</parameters>,
	 * into a map from each name to its value.
	 */
	public static Map<String, String> CreateMapFromParams(String filename) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		NodeList parameters;
		try {
			parameters = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename))
				.getElementsByTagName("parameter");
		}
		catch (IOException ex) {
			// I/O errors pass through unchanged, while parser setup and XML errors are wrapped, so
			// callers handle only IOException.
			throw ex;
		}
		catch (Exception ex) {
			throw new IOException("Cannot parse params file " + filename, ex);
		}
		// Parameter elements at any depth are included; when a name repeats, the later element's
		// text replaces the earlier one.
		for (int i = 0; i < parameters.getLength(); i++) {
			Element parameter = (Element) parameters.item(i);
			params.put(parameter.getAttribute("name"), parameter.getTextContent());
		}
		return params;
	}

	/**
	 * Reads a tab-separated search results file whose first line names the columns.
	 */
	public static SpecnetsAnnotationSet Load_Specnets_Search_Results(String filename) throws IOException {
		SpecnetsAnnotationSet annotation_set = new SpecnetsAnnotationSet();
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			String line = reader.readLine();
			if (line == null) {
				return annotation_set;
			}
			// The -1 limit keeps trailing empty fields, so "a\t" gives two fields; a repeated
			// header name maps to its last column.
			String[] header = line.split("\t", -1);
			for (int i = 0; i < header.length; i++) {
				annotation_set.column_mapping.put(header[i], i);
			}
			while ((line = reader.readLine()) != null) {
				// Rows are not checked against the header's length.
				annotation_set.specnets_annotations.add(line.split("\t", -1));
			}
		}
		return annotation_set;
	}
}
