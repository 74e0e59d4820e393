/*
 * Static helpers for the massive.continuous_id_subscriptions table, where each row pairs a user_id
 * with a dataset_id. Adding inserts a pair, removing deletes a pair only after the check method
 * finds it, counting tallies a dataset's rows, and the email lookup gathers a dataset's user_ids
 * and then reads their emails from the users table of the task database. Every method uses a
 * caller-supplied Connection, returns -1 (or an empty list) when it is null, wraps failures in a
 * RuntimeException, and tries to close its statement and result set in finally, ignoring errors
 * from those closes.
 */
package edu.ucsd.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Subscription_DBUtils extends DatabaseUtils{

	
	/**
	 * Returns 0 after any successful insert. It does not check for an existing pair first, so a
	 * repeated pair is handled by whatever constraints the table has.
	 */
	public static int add_Sub_ContinuousID(String user, int massivedataset, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement1= null;
		ResultSet results =null;
		
		try {
			
			String query1 = "INSERT INTO "; 
			
			query1+="massive.continuous_id_subscriptions "; 
	    	query1+= "(user_id, dataset_id) VALUES(?, ?)";
			
			statement1 = connection.prepareStatement(query1);
			
			statement1.setString(1,user);
			statement1.setInt(2, massivedataset);
			// The affected-row count is only printed and does not change the return value.
			int rc = statement1.executeUpdate();
			System.out.println("Insertion "+rc);
	
			
			
		}
		catch(Exception ex)
		{ throw new RuntimeException("Error adding subscription: "
					   + "There was an error inserting the spectrum row into the database.", ex);
		}
		finally 
		{
			try
			{ statement1.close(); }
			catch (Throwable t) {};
			try
			{ results.close(); }
			catch (Throwable t) {};
		}
		
		return 0;
	}
	public static int remove_Sub_ContinuousID(String user, int massivedataset, Connection connection) {
		// The check runs before the null guard below. On a null connection it returns -1, which is
		// not 0, so control reaches the guard and -1 is returned. With no matching row it returns
		// 0 and no DELETE is sent.
		if (check_sub_ContinuousID(  user, massivedataset,  connection)==0){
			System.out.println("No Sub To Delete");
			return 0;
		}
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement1= null;
		ResultSet results =null;
		
		try {
			
			String query1 ="DELETE FROM ";
			
			query1 += "massive.continuous_id_subscriptions ";
			query1+="WHERE user_id=? ";
			query1+="AND dataset_id=?";
			statement1 = connection.prepareStatement(query1);
			statement1.setString(1,user);
			statement1.setInt(2, massivedataset);
			
			
			int rc = statement1.executeUpdate();
			System.out.println("Removing Access\t"+rc);
			
			
			
		}
		catch(Exception ex)
		{ throw new RuntimeException("Error Deleting", ex);
		}
		finally 
		{
			try
			{ statement1.close(); }
			catch (Throwable t) {};
			try
			{ results.close(); }
			catch (Throwable t) {};
		}
		
		return 0;
	}
	/**
	 * Returns a count of matching rows, not the rows themselves: three subscribers gives 3, none
	 * gives 0. A null connection gives -1, so callers must tell that apart from a real count.
	 */
	public static int get_sub_ContinuousID( int massivedataset, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement1= null;
		ResultSet results =null;
		int num_rows = 0;
		
		try {
			
			
			String query1 ="SELECT * FROM ";
		    
			query1 += "massive.continuous_id_subscriptions ";
			query1+="WHERE ";
			
			query1+="dataset_id=? ";
			statement1 = connection.prepareStatement(query1);

			statement1.setInt(1, massivedataset);
			results =  statement1.executeQuery();
			while(results.next()){
				num_rows++;
				System.out.println(results.getString("user_id")+" is a sub");
				
			}
			return num_rows;
			
		}
		catch(Exception ex)
		{ throw new RuntimeException("Error Checking subscription.", ex);
		}
		finally 
		{
			try
			{ statement1.close(); }
			catch (Throwable t) {};
			try
			{ results.close(); }
			catch (Throwable t) {};
		}
	}
	/**
	 * Returns one email per subscriber found in the users table. A subscriber with no users row is
	 * skipped, so the list can be shorter than the subscription count.
	 */
	public static List<String> get_subscriber_email_ContinuousID( int massivedataset, Connection connection) {
		List<String> subscribers_email= new ArrayList<String>();
		if (connection == null) {
			return subscribers_email;
		}
		PreparedStatement statement1= null;
		ResultSet results =null;
		
		
		try {
			
			
			String query1 ="SELECT * FROM ";
		    
			query1 += "massive.continuous_id_subscriptions ";
			query1+="WHERE ";
			
			query1+="dataset_id=? ";
			statement1 = connection.prepareStatement(query1);

			statement1.setInt(1, massivedataset);
			results =  statement1.executeQuery();
			
			// All user_ids are collected before any email query runs, so the first result set is
			// fully read before new statements are prepared on the same connection.
			List<String> subscribers= new ArrayList<String>();
			while(results.next()){
				System.out.println(results.getString("user_id")+" is a sub");
				subscribers.add(results.getString("user_id"));
			}
    		String task_database = LibraryDatabaseUtils.get_task_database();
    		
			// look up each subscriber's email in the task database's users table
			query1 = "SELECT * FROM ";
		    
			// The database name is joined into the SQL text because a table qualifier cannot be a
			// bind parameter. Only the user_id is bound.
			query1 += task_database+".users ";
			
			query1+="WHERE user_id=? ";
			
			for (String user_id: subscribers){
				// A fresh statement is prepared and closed for each subscriber, and only the first
				// matching users row is read.
				PreparedStatement statement2 = connection.prepareStatement(query1);

				statement2.setString(1, user_id);
				ResultSet users =  statement2.executeQuery();
				if (users.next()){
					String email= users.getString("email");
					System.out.println(user_id+" "+email);
					subscribers_email.add(email);
				}
				statement2.close();
			}
				
			return subscribers_email;
		}
		catch(Exception ex)
		{ throw new RuntimeException("Error Checking subscription.", ex);
		}
		finally 
		{
			try
			{ statement1.close(); }
			catch (Throwable t) {};
			try
			{ results.close(); }
			catch (Throwable t) {};
		}
	}
	
/**
 * Returns 1 on the first matching row and 0 when none match. The finally block still closes the
 * statement and result set after either return.
 */
public static int check_sub_ContinuousID(String user, int massivedataset, Connection connection) {
		if (connection == null) {
			return -1;
		}
		PreparedStatement statement1= null;
		ResultSet results =null;
		
		
		try {
			
			
			String query1 ="SELECT * FROM ";
		    
			query1 += "massive.continuous_id_subscriptions ";
			query1+="WHERE user_id=? ";
			query1+="AND dataset_id=? ";
			statement1 = connection.prepareStatement(query1);

			statement1.setString(1, user);
			statement1.setInt(2, massivedataset);
			results =  statement1.executeQuery();
			if (results.next()){
				System.out.println("yes sub "+results.getString("user_id")+" to "+ results.getString("dataset_id"));
				return 1;
				
			}
			else{
				System.out.println("no sub");
				return 0;
			}
		}
		catch(Exception ex)
		{ throw new RuntimeException("Error Checking subscription.", ex);
		}
		finally 
		{
			try
			{ statement1.close(); }
			catch (Throwable t) {};
			try
			{ results.close(); }
			catch (Throwable t) {};
		}
	}
}
