/*
 * Grants, tests and revokes one user's access to another user's data through rows in the
 * access_rights table, where the subject is "user:" plus the sharee and the resource is
 * "userdata:" plus the sharer. The add and remove methods first ask
 * Is_UserShare_Permission_Present, so adding an existing share or removing a missing one returns 0
 * without writing. A null connection gives -1, and database errors come back wrapped in a
 * RuntimeException.
 */
package edu.ucsd.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class UserSharePermissions_DBUtils extends DatabaseUtils {
	/**
	 * With sharee "ann" and sharer "bob" the inserted row is subject "user:ann", resource
	 * "userdata:bob"; the null test comes before the presence check, so a null connection never
	 * reaches the database.
	 */
	public static int Add_UserShare_Permission(String user_sharee, String user_sharer, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement selectStatement = null;
		
		// Only a result of exactly 1 skips the insert; the check returns -1 solely for a null
		// connection, which the test above has already ruled out.
		if (Is_UserShare_Permission_Present(  user_sharee,   user_sharer,   connection)==1){
			System.out.println("Share Already Present");
			return 0;
		}
		
	    try
	    {
	    	Properties database_properties = DatabaseUtils.loadDatabaseConfiguration();
    		
    		String task_database = database_properties.getProperty("db.tasks.database");
    		
    		if (task_database==null)
    		{
    			task_database ="ccms";
    		}
	    	String select_query="";
	    	
	    	
	    	select_query="INSERT INTO ";
	    	select_query+="access_rights ";
	    	select_query+="(subject, resource) VALUES (?, ?)";
	    	
	    	System.out.println(select_query);
	    	selectStatement = connection.prepareStatement(select_query);
           
            String subject_string="user:"+user_sharee;
            String resource_string="userdata:"+user_sharer;
            
           
            
            selectStatement.setString(1, subject_string);
            selectStatement.setString(2, resource_string);
           
            int rc = selectStatement.executeUpdate();
			System.out.println("Adding Access\t"+rc);
	    }
	    catch(Exception ex)
	    {      
	    	throw new RuntimeException("There was an error annotation", ex);
		}
		finally 
		{
			// The statement is closed even when the update throws, and any error from closing is
			// swallowed so it cannot hide the wrapped exception.
			try
			{ selectStatement.close(); }
			catch (Throwable t) {};
		}
		
		return 0;
	}
	/**
	 * Returns 1 when at least one row holds the same subject and resource strings, else 0, and -1
	 * for a null connection; the strings are built exactly as in the add and remove methods, so
	 * all three agree on the row's form.
	 */
	public static int Is_UserShare_Permission_Present(String user_sharee, String user_sharer, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement selectStatement = null;
		
	    try
	    {
	    	Properties database_properties = DatabaseUtils.loadDatabaseConfiguration();
    		
    		String task_database = database_properties.getProperty("db.tasks.database");
    		
    		if (task_database==null)
    		{
    			task_database ="ccms";
    		}
	    	String select_query="";
	    	
	    	
	    	select_query="SELECT * FROM ";
	    	select_query+="access_rights ";
	    	select_query+="WHERE subject=? AND resource=?";
	    	System.out.println(select_query);
	    	selectStatement = connection.prepareStatement(select_query);
            
            String subject_string="user:"+user_sharee;
            String resource_string="userdata:"+user_sharer;
           
            
            selectStatement.setString(1, subject_string);
            selectStatement.setString(2, resource_string);
           
            ResultSet results = selectStatement.executeQuery();
            
            if (results.next()){
            	System.out.println("user share present");
            	return 1;
            }
            else{
            	System.out.println("user share not present");
            	return 0;
            }
	    }
	    catch(Exception ex)
	    {      
	    	throw new RuntimeException("There was an error annotation", ex);
		}
		finally 
		{
			try
			{ selectStatement.close(); }
			catch (Throwable t) {};
		}
		
		
	}
	public static int Remove_UserShare_Permission(String user_sharee, String user_sharer, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement selectStatement = null;
		// A return of 0 means no row exists, so nothing is deleted and the call still reports 0,
		// the same value as a successful removal.
		if (Is_UserShare_Permission_Present(  user_sharee,   user_sharer,   connection)==0){
			System.out.println("No Permission");
			return 0;
		}
		
	    try
	    {
	    	Properties database_properties = DatabaseUtils.loadDatabaseConfiguration();
    		
    		String task_database = database_properties.getProperty("db.tasks.database");
    		
    		if (task_database==null)
    		{
    			task_database ="ccms";
    		}
	    	String select_query="";
	    	
	    	
	    	select_query="DELETE FROM ";
	    	select_query+="access_rights ";
	    	select_query+="WHERE subject=? AND resource=?";
	    	System.out.println(select_query);
	    	selectStatement = connection.prepareStatement(select_query);
            
            String subject_string="user:"+user_sharee;
            String resource_string="userdata:"+user_sharer;
           
            
            selectStatement.setString(1, subject_string);
            selectStatement.setString(2, resource_string);
           
            int rc = selectStatement.executeUpdate();
			System.out.println("Removing Access\t"+rc);
	    }
	    catch(Exception ex)
	    {      
	    	throw new RuntimeException("There was an error annotation", ex);
		}
		finally 
		{
			try
			{ selectStatement.close(); }
			catch (Throwable t) {};
		}
		
		return 0;
	}
}
