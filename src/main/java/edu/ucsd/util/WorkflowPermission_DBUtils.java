/*
 * Keeps per-user workflow access as rows in the access_rights table, with subject "user:" plus the
 * user id and resource "workflow:" plus the workflow name. Adding and removing both consult
 * Is_Workflow_Permission_Present first, so an existing grant is not inserted again and a missing
 * one is not deleted; both return 0 either way. Get_All_Workflow_Permission prints every
 * access_rights row. Each method returns -1 for a null connection and wraps database errors in a
 * RuntimeException.
 */
package edu.ucsd.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class WorkflowPermission_DBUtils extends DatabaseUtils {
	/**
	 * For user "ann" and workflow "align" the row matched is subject "user:ann", resource
	 * "workflow:align"; the null test runs first, so the presence check only ever sees a live
	 * connection.
	 */
	public static int Remove_Workflow_Permission(String user, String workflow, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement selectStatement = null;
		
		// The presence check returns 0 only when no matching row exists, so the delete runs only
		// for a pair that is actually granted.
		if (Is_Workflow_Permission_Present(  user,   workflow,   connection)==0){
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
	    	// Both columns must match, so removing one workflow leaves the user's other grants and
	    	// any userdata rows untouched.
	    	select_query+="WHERE subject=? AND resource=?";
	    	System.out.println(select_query);
	    	selectStatement = connection.prepareStatement(select_query);
            
            String subject_string="user:"+user;
            String resource_string="workflow:"+workflow;
           
            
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
			// Closing in finally releases the statement even when the delete throws, and a close
			// error is swallowed so it cannot replace the wrapped exception.
			try
			{ selectStatement.close(); }
			catch (Throwable t) {};
		}
		
		return 0;
	}
	public static int Add_Workflow_Permission(String user, String workflow, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement selectStatement = null;
		
		// Returning early on 1 keeps the insert from adding a second identical subject and
		// resource row.
		if (Is_Workflow_Permission_Present(  user,   workflow,   connection)==1){
			System.out.println("Already Present");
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
            
            String subject_string="user:"+user;
            String resource_string="workflow:"+workflow;
           
            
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
			try
			{ selectStatement.close(); }
			catch (Throwable t) {};
		}
		
		return 0;
	}
	/**
	 * Returns 1 if any row matches the built subject and resource strings, 0 if none does and -1
	 * for a null connection; the add and remove methods rely on exactly those values.
	 */
	public static int Is_Workflow_Permission_Present(String user, String workflow, Connection connection) {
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
            
            String subject_string="user:"+user;
            String resource_string="workflow:"+workflow;
           
            
            selectStatement.setString(1, subject_string);
            selectStatement.setString(2, resource_string);
           
            ResultSet results_workflow = selectStatement.executeQuery();
            
            if (results_workflow.next()){
            	System.out.println("present");
            	return 1;
            }
            else{
            	System.out.println("not present");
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
	
	/**
	 * Prints each access_rights row as subject, a tab, then resource, and returns 0 after the last
	 * row, or -1 for a null connection.
	 */
	public static int Get_All_Workflow_Permission(Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement selectStatement = null;
		
		try
	    {
	    	Properties database_properties = DatabaseUtils.loadDatabaseConfiguration();
    		
    		String access_db = database_properties.getProperty("db.access.database");
    		
    		if (access_db==null)
    		{
    			access_db ="ccms";
    		}
	    	String select_query="";
	    	
	    	
	    	select_query="SELECT * FROM ";
	    	// With no WHERE clause every row is listed, so user-data shares appear alongside
	    	// workflow grants.
	    	select_query+="access_rights";
	    	System.out.println(select_query);
	    	selectStatement = connection.prepareStatement(select_query);
            
           ResultSet results = selectStatement.executeQuery();
           while (results.next()){
        	   System.out.println(results.getString("subject")+"\t"+results.getString("resource"));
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
		return 0;
	}
}
