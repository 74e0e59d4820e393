/*
 * Lists the user ids from the users table, leaving out null ids and those starting with "MSV" or
 * "tranche_".
 */
package edu.ucsd.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class User_DBUtils extends DatabaseUtils{

	
	
	public static List<String> get_all_users(Connection connection) {
		
		List<String> users= new ArrayList<String>();
		if (connection == null) {
			// A null connection yields null, not an empty list, so callers must test for null
			// before iterating.
			return null;
		}
		PreparedStatement statement1= null;
		ResultSet results =null;
		
		
		try {
			
			String query1 ="SELECT * FROM ";
		    
			query1 += "users";
			
			statement1 = connection.prepareStatement(query1);

			results =  statement1.executeQuery();
			while(results.next()){
				String user_name= results.getString("user_id");
				if (user_name==null){
					continue;
				}
				// The prefix tests are case-sensitive, so an id like "msv1" is kept while "MSV1"
				// is dropped.
				if (user_name.startsWith("MSV")){
					continue;
				}
				if (user_name.startsWith("tranche_")){
					continue;
				}
				System.out.println(results.getString("user_id")+" is a user");	
				users.add(user_name);
			}
			return users;
			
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
		
		
	}
}
