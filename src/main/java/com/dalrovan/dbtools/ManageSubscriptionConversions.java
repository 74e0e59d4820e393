/*
 * Walks every dataset the database returns. For each dataset with at least one continuous-ID
 * subscriber, it checks for a converted subdirectory under the given upload prefix. Where that
 * directory is missing, it asks the remote workflow service to start a conversion for that dataset
 * id. A launch failure is printed and the loop continues.
 */
package com.dalrovan.dbtools;

import com.dalrovan.continuous.WorkflowInvoker;

import edu.ucsd.massive.Dataset;
import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.FileIOUtils;
import edu.ucsd.util.LibraryDatabaseUtils;
import edu.ucsd.util.Massive_DBUtils;
import edu.ucsd.util.Subscription_DBUtils;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class ManageSubscriptionConversions {

	public static void main(String[] args) throws IOException 
	{
		System.out.println("<upload prefix>");
		
		if(args.length < 1)
		{
			System.out.println("Not enough Args");
			return;
		}
		
		String data_prefix = args[0];
			
		//OPENING THE DATABASE CONNECTION
		Connection myconnection = DatabaseUtils.getConnection();

		//GETTING ALL MASSIVE DATASETS
		List<Dataset> massive_datasets = Massive_DBUtils.get_All_MassiveDataset(myconnection);
		
		for(Dataset massive_data : massive_datasets)
		{
			int dataset_id = massive_data.getDatasetID();
			
			//CHECKING IF IT HAS SUBSCRIBERS
			int subscriber_count = Subscription_DBUtils.get_sub_ContinuousID(dataset_id, myconnection);
		
			// A count of zero or less skips the dataset, so only subscribed datasets are checked
			// for conversion.
			if(subscriber_count > 0)
			{
				System.out.println(LibraryDatabaseUtils.massive_toString(dataset_id) + " has " + subscriber_count + " subscribers");
				
				//Now we need to check if there is a RawMZML conversion directory
				String massive_directory = data_prefix + "/" + LibraryDatabaseUtils.massive_toString(dataset_id);
				String converted_massive_directory = massive_directory + "/converted";
				
				if(!FileIOUtils.existsDirectory(converted_massive_directory))
				{
					//WE NEED TO MAKE A CONVERSION WORKFLOW
					System.out.println("Directory " + converted_massive_directory + " Does Not Exist");
					
					String login_url = "https://workflow-server.example/ProteoSAFe/user/login.jsp";
					String workflow_url = "https://workflow-server.example/ProteoSAFe/InvokeTools";
					
					try {
						// Catching Exception per dataset keeps one failed launch from stopping the
						// checks on the remaining datasets. Nothing records a launch, so a rerun
						// before the directory appears launches the conversion again.
						WorkflowInvoker.post_convert_workflow(login_url, workflow_url, dataset_id);
					} catch (Exception e) {
						System.out.println("did not launch successfully");
						e.printStackTrace();
					}
				}
			
			}
			
		} //end of massive dataset sets
		
	}
	
	

}
