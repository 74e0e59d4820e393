package edu.ucsd.util;

import com.dalrovan.gnps.SpectrumAnnotation;
import com.dalrovan.gnps.SpectrumAnnotationSet;
import com.dalrovan.gnps.SpectrumInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dataset and spectrum names, and the spectral library: the spectra table and the annotations
 * table of the task database (the connection's default database).
 */
public class LibraryDatabaseUtils extends DatabaseUtils {

	/**
	 * 1 gives MSV000000001, the dataset's folder and user name.
	 */
	public static String massive_toString(int dataset_id) {
		return String.format("MSV%09d", dataset_id);
	}

	public static int massive_fromString(String dataset_name) {
		return Integer.parseInt(dataset_name.replaceFirst("^[A-Za-z]+", ""));
	}

	/**
	 * CCMSLIB00000001547 gives 1547, and so does 1547.
	 */
	public static int SpectrumID_fromString(String spectrum_id) {
		return Integer.parseInt(spectrum_id.replaceFirst("^[A-Za-z]+", ""));
	}

	public static String get_task_database() {
		return loadDatabaseConfiguration().getProperty("db.tasks.database", "ccms");
	}

	/**
	 * Returns the new spectrum's id, or -1 for a null connection.
	 */
	public static int Add_New_Spectrum(String source_file, int scan, int ms_level, String task_id, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(
				"INSERT INTO spectra (source_file, scan, ms_level, task_id) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			statement.setString(1, source_file);
			statement.setInt(2, scan);
			statement.setInt(3, ms_level);
			statement.setString(4, task_id);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			keys.next();
			int spectrum_id = keys.getInt(1);
			System.out.println("Added spectrum " + spectrum_id);
			return spectrum_id;
		}
		catch (Exception ex) {
			throw new RuntimeException("There was an error inserting the spectrum row into the database.", ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}

	/**
	 * Returns the stored spectrum, or null when there is none or the connection is null.
	 */
	public static SpectrumInfo Get_Spectrum_Info(String spectrum_id, Connection connection) {
		if (connection == null) {
			return null;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT * FROM spectra WHERE spectrum_id=?");
			statement.setInt(1, SpectrumID_fromString(spectrum_id));
			ResultSet results = statement.executeQuery();
			if (!results.next()) {
				System.out.println("No spectrum " + spectrum_id);
				return null;
			}
			return read_spectrum(results);
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading spectrum " + spectrum_id, ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}

	/**
	 * Prints every stored spectrum. Returns how many, or -1 for a null connection.
	 */
	public static int Get_All_Spectra(Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("SELECT * FROM spectra ORDER BY spectrum_id");
			ResultSet results = statement.executeQuery();
			int count = 0;
			while (results.next()) {
				System.out.println(read_spectrum(results));
				count++;
			}
			return count;
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading spectra", ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}

	/**
	 * Stores the annotation as made by the given task. Returns the new annotation's id, or -1
	 * for a null connection.
	 */
	public static int Add_New_Annotation(SpectrumAnnotation annotation, String task_id, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("INSERT INTO annotations (spectrum_id, compound_name, precursor_mz, charge, task_id) "
				+ "VALUES (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			statement.setInt(1, SpectrumID_fromString(annotation.getSpectrumID()));
			statement.setString(2, annotation.getCompound_Name());
			statement.setFloat(3, annotation.getPrecursor_MZ());
			statement.setInt(4, annotation.getCharge());
			statement.setString(5, task_id);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			keys.next();
			System.out.println("Added annotation " + keys.getInt(1) + " of spectrum " + annotation.getSpectrumID());
			return keys.getInt(1);
		}
		catch (Exception ex) {
			throw new RuntimeException("There was an error inserting the annotation row into the database.", ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}

	/**
	 * Returns the spectrum's newest annotation, or null when it has none or the connection is
	 * null.
	 */
	public static SpectrumAnnotation Get_Annotation_Recent(String spectrum_id, Connection connection) {
		SpectrumAnnotationSet annotations = Get_All_Spectrum_Annotations(spectrum_id, connection);
		if (annotations.Annotation_List.isEmpty()) {
			return null;
		}
		return annotations.Get_Annotation_By_Index(0);
	}

	/**
	 * Returns the spectrum's annotations, newest first; the set is empty for a null connection.
	 */
	public static SpectrumAnnotationSet Get_All_Spectrum_Annotations(String spectrum_id, Connection connection) {
		SpectrumAnnotationSet annotations = new SpectrumAnnotationSet();
		if (connection == null) {
			return annotations;
		}
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(
				"SELECT * FROM annotations WHERE spectrum_id=? ORDER BY create_time DESC, annotation_id DESC");
			statement.setInt(1, SpectrumID_fromString(spectrum_id));
			ResultSet results = statement.executeQuery();
			while (results.next()) {
				annotations.Annotation_List.add(new SpectrumAnnotation(spectrum_id, results.getString("compound_name"),
					results.getFloat("precursor_mz"), results.getInt("charge"), results.getString("task_id"),
					results.getTimestamp("create_time")));
			}
			System.out.println(spectrum_id + " has " + annotations.Annotation_List.size() + " annotations");
			return annotations;
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading annotations of " + spectrum_id, ex);
		}
		finally {
			try
			{ statement.close(); }
			catch (Throwable t) {};
		}
	}

	/**
	 * Maps each given spectrum ID to its newest annotation. IDs without one, or that name no
	 * spectrum number, are absent.
	 */
	public static Map<String, SpectrumAnnotation> Get_Most_Recent_Spectrum_Annotations_Batch(List<String> spectrum_ids, Connection connection) {
		Map<String, SpectrumAnnotation> annotations = new HashMap<String, SpectrumAnnotation>();
		for (String spectrum_id : spectrum_ids) {
			try {
				SpectrumAnnotation annotation = Get_Annotation_Recent(spectrum_id, connection);
				if (annotation != null) {
					annotations.put(spectrum_id, annotation);
				}
			}
			catch (NumberFormatException ex) {
				System.out.println(spectrum_id + " is not a spectrum ID");
			}
		}
		return annotations;
	}

	private static SpectrumInfo read_spectrum(ResultSet results) throws Exception {
		return new SpectrumInfo(results.getInt("spectrum_id"), results.getString("source_file"), results.getInt("scan"),
			results.getInt("ms_level"), results.getString("task_id"), results.getTimestamp("create_time"));
	}
}
