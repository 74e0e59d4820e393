/*
 * For every MassIVE dataset that has continuous-ID subscribers, copies its spectrum folder into
 * the local repository, submits a conversion workflow unless a converted folder already exists,
 * polls until that task finishes, and links the converted and raw data into place. It then submits
 * one continuous-ID workflow over all datasets that got through, waits for it, and for each
 * dataset copies its result file and launches a display workflow whose task id is stored as a CI
 * job with reported flag 0. The static fields hold the paths and account shared by every method,
 * and parse_parameters must run first because it overwrites two of them. A failure in any
 * per-dataset step records the dataset in error_datasets and skips it without stopping the run.
 */
package com.dalrovan.continuous;

import com.dalrovan.gnps.CIJobTimeStampComparater;
import com.dalrovan.gnps.ContinuousIDJob;
import com.dalrovan.gnps.tasksync.Task;
import com.dalrovan.gnps.tasksync.TaskManager;

import edu.ucsd.massive.Dataset;
import edu.ucsd.util.ContinuousID_DBUtils;
import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.FileIOUtils;
import edu.ucsd.util.LibraryDatabaseUtils;
import edu.ucsd.util.Massive_DBUtils;
import edu.ucsd.util.Subscription_DBUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ContinuousIdentificationLauncher {
	
	/**
	 * Account name used in task and upload paths; replaced by the first command-line argument.
	 */
	public static String continuous_user = "continuous";
	/**
	 * Root the spectrum folders are copied from; replaced by the second command-line argument.
	 */
	public static String massive_data_path = "/data/massive/";
	public static String local_massive_repo = "/data/massive/";
	public static String local_massive_repo_suffix = "";
	
	public static String user_data_results_suffix = "massive_continuous_results";
	public static String user_data_converted_suffix  = "massive_converted";
	/**
	 * Built once when the class loads, so reassigning user_data_converted_suffix later does not
	 * change this path.
	 */
	public static String local_massive_converted_repo = "/data/ccms-data/shared-massive/" + user_data_converted_suffix;
	
	public static String ccms_upload_data_path = "/data/ccms-data/uploads/";
	public static String ccms_task_data_path = "/data/ccms-data/tasks/";
	public static String login_url = "https://gnps.ucsd.edu/ProteoSAFe/user/login.jsp";
	public static String workflow_url = "https://gnps.ucsd.edu/ProteoSAFe/InvokeTools";
	
	public static void usage()
	{	
		System.out.println("<continuous user> <remote massive data path>");
	}
	
	/**
	 * Exits with status 1 unless exactly two arguments are given.
	 */
	public static void parse_parameters(String[] args) 
	{
		if (args.length != 2) {
			System.out.println("Not enough arguments: " + args.length);
			usage();
			System.exit(1);
		}
		
	    //Pull in data from inputs
		continuous_user = args[0];
		massive_data_path = args[1];
	}
	
	public static void main(String[] args) 
	{
		// Must run before anything below reads continuous_user or massive_data_path.
		parse_parameters(args);
		Connection connection = DatabaseUtils.getConnection();
		
		List<String> available_converted_datasets = new ArrayList<String>();
		List<String> error_datasets = new ArrayList<String>();
		
		List<Dataset> massive_datasets = Massive_DBUtils.get_All_MassiveDataset(connection);
		for(Dataset massive_data : massive_datasets)
		{
			int dataset_id = massive_data.getDatasetID();
			int subscriber_count = Subscription_DBUtils.get_sub_ContinuousID(dataset_id, connection);
			
			// Datasets without subscribers are not copied, converted or searched.
			if(subscriber_count > 0)
			{
				System.out.println("MASSIVE DATASET " + dataset_id + " has " + subscriber_count + "  subs");
				List<ContinuousIDJob> jobs = ContinuousID_DBUtils.get_CI_Jobs(dataset_id, connection);
				System.out.println("Number of Jobs " + jobs.size());
				
				String last_reported_task_id = "";
				
				if(jobs.size() > 0){
					Collections.sort(jobs, new CIJobTimeStampComparater());
					for(ContinuousIDJob job: jobs){
						System.out.println(job.getTimestamp().toGMTString());
					}
					
					for(int i = 0; i < jobs.size(); i++){
						if(jobs.get(i).getReported() == 1){
							last_reported_task_id = jobs.get(i).getTask_id();
							break;
						}
					}
				}
				
				
				// Lets get the data
				String output_massive_raw_root = local_massive_repo + "/" + local_massive_repo_suffix;
				String output_massive_convert_root = local_massive_converted_repo ;
				
				System.out.println(output_massive_raw_root);
				
				// 1. Copying
				String convert_taskid;
				// copy_massive returns 0 on success and 1 or -1 on failure; any nonzero value
				// skips the rest of this dataset.
				int copy_ret = ContinuousIdentificationLauncher.copy_massive(dataset_id, massive_data_path, output_massive_raw_root);
				if(copy_ret != 0) { 
					System.out.println("Error Copying");
					error_datasets.add(LibraryDatabaseUtils.massive_toString(dataset_id));
					continue;
				}
				
				// 2. Converting
				convert_taskid = ContinuousIdentificationLauncher.convert_massive(dataset_id, output_massive_raw_root, output_massive_convert_root);
				if(convert_taskid == null) { 
					System.out.println("Error Converting");
					error_datasets.add(LibraryDatabaseUtils.massive_toString(dataset_id));
					continue;			
				}
				
				// 3. Waiting for success
				if(convert_taskid.compareTo("BYPASS") != 0){
					int job_status = ContinuousIdentificationLauncher.wait_task_finish(convert_taskid);
					if(job_status != 0){
						System.out.println("Error Converting job " + convert_taskid);
						error_datasets.add(LibraryDatabaseUtils.massive_toString(dataset_id));
						continue;
					}
				}
				else{
					System.out.println("Bypass waiting for Convert because it didnt run");
				}
				

				// 4. Symbolic Link
				ContinuousIdentificationLauncher.make_massive_symlink(dataset_id, ccms_upload_data_path, output_massive_convert_root);

				// 5. Ancillary means the original massive data
				ContinuousIdentificationLauncher.make_massive_ancillarydata_symlink(dataset_id, local_massive_repo, local_massive_converted_repo);

				
				// Reached only after copying, conversion and the wait have all succeeded; the name
				// is turned back into an id with massive_fromString when results are recorded.
				available_converted_datasets.add(LibraryDatabaseUtils.massive_toString(dataset_id));
			}
		}
		
		// Runs once for the whole batch, even when no dataset made it through.
		String continuous_task_id = ContinuousIdentificationLauncher.run_continuous_id_workflow(available_converted_datasets);
		// Null means the workflow could not be submitted or did not reach DONE; exiting here skips
		// result display entirely.
		if(continuous_task_id == null){
			System.out.println("error running continuous");
			System.exit(1);
		}
		
		ContinuousIdentificationLauncher.display_continous_id_results(available_converted_datasets, continuous_task_id, connection);
	}
	
	/**
	 * For each dataset name, copies <name>.continuousresults from the task's
	 * massive_split_search_results folder into a per-task folder under the local repository, then
	 * submits a display workflow on that file and stores its task id as a CI job. Any failure
	 * skips only that dataset, and the method always returns 0.
	 */
	public static int display_continous_id_results(List<String> dataset_names, String continuous_task_id, Connection connection){
		
		// Copying over all the results of the CI workflow to massive
		String results_copy_source_dir = ccms_task_data_path + "/" + continuous_user + "/" + continuous_task_id;
		results_copy_source_dir += "/massive_split_search_results/";
		String results_copy_destination_dir = local_massive_repo + "/" + user_data_results_suffix + "/" + continuous_task_id + "/";
		
		for(String dataset_name: dataset_names){
			
			// Lets first copy over the file
			String result_file_source = results_copy_source_dir + dataset_name + ".continuousresults";
			String result_file_dest = results_copy_destination_dir + dataset_name + ".continuousresults";
			
			System.out.println("Copying from " + result_file_source + " to " + result_file_dest);
			
			// Checked inside the loop, so a missing source folder logs and skips each dataset in
			// turn.
			if(!FileIOUtils.existsDirectory(results_copy_source_dir)){
				System.out.println("Source: " + results_copy_source_dir + " DNE");
				continue;
			}
			
			//Creating Destination Directory
			if(!FileIOUtils.existsDirectory(results_copy_destination_dir)){
				System.out.println("Destination: " + results_copy_destination_dir + " DNE, creating");
				try {
					FileUtils.forceMkdir(new File(results_copy_destination_dir));
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("couldnt make " + results_copy_destination_dir );
					continue;
				}
			}
			
			try {
				FileUtils.copyFile(new File(result_file_source), new File(result_file_dest));
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Can't copy from " + result_file_source + " to " + result_file_dest);
				continue;
			}
			
			// Launching the display workflow on the copied result file
			String user_upload_result_file = continuous_user + "/" + user_data_results_suffix + "/" + continuous_task_id + "/";
			user_upload_result_file += dataset_name + ".continuousresults";
			
			System.out.println("invoking display on file " + user_upload_result_file);
			
			String display_task_id = "";
			
			try {
				display_task_id  = WorkflowInvoker.submit_cluster_continuous_display_workflow(login_url, workflow_url, user_upload_result_file);				
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			
			// Updating DB with details
			System.out.println("Adding CI Job: " + display_task_id + " for dataset: " +  dataset_name);
			// Reported flag 0 is what the reporter looks for when choosing which jobs to mail
			// about.
			ContinuousID_DBUtils.create_CI_Job(display_task_id, LibraryDatabaseUtils.massive_fromString(dataset_name), 0, connection);
		}
		
		return 0;
	}
	
	/**
	 * Blocks until the submitted task stops; returns its id only when wait_task_finish returns 0,
	 * and null on submission failure or any other ending.
	 */
	public static String run_continuous_id_workflow(List<String> datasets_to_id){
		
		String output_task_id = "";
		
		try {
			// Tells the workflow to look for each dataset's converted folder under the continuous
			// user's converted area.
			String user_data_dataset_suffix = continuous_user + "/" + user_data_converted_suffix;
			
			// Lets invoke workflow
			output_task_id = WorkflowInvoker.submit_cluster_continuous_workflow(login_url, workflow_url, datasets_to_id, user_data_dataset_suffix);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Waiting For Workflow to Finish
		int job_status = ContinuousIdentificationLauncher.wait_task_finish(output_task_id);
		
		if(job_status != 0){
			System.out.println("Error Continuous ID job " + output_task_id);
			return null;
		}
		
		return output_task_id;
	}
	
	// Lets use a symlink for ease of use
	// And to support the ancillary (original raw) data
	public static int make_massive_ancillarydata_symlink(int dataset_id, String massive_raw_dir, String massive_converted_dir){
		
		String source_path = massive_raw_dir + "/" + LibraryDatabaseUtils.massive_toString(dataset_id) + "/*";
		String dest_path = massive_converted_dir + "/" + LibraryDatabaseUtils.massive_toString(dataset_id) + "/";
		
		System.out.println("Symlink to make " + source_path + " points to " + dest_path );
		
		String symlink_cmd = "ln -s " + source_path + " " + dest_path;
		
		// Returns 0 once the process ends, whatever ln's exit status; 1 only if starting it or
		// waiting on it throws.
		try {
			Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", symlink_cmd});
			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return 1; 
		} 
		
		return 0;
		
			
	}
	
	// Necessary for tool execution
	public static int make_massive_symlink(int dataset_id, String ccms_upload_root, String massive_converted_root){
		
		// ln -s source dest makes dest the link, so the upload path points at the converted
		// folder.
		String source_path = massive_converted_root + "/" + LibraryDatabaseUtils.massive_toString(dataset_id);
		String dest_path = ccms_upload_root + "/" + LibraryDatabaseUtils.massive_toString(dataset_id);
		
		System.out.println("Symlink to make " + source_path + " points to " + dest_path );
		
		// When dest is already a directory, ln -s would place a new link inside it instead of
		// replacing it, so an existing entry is left as is.
		if(!FileIOUtils.existsDirectory(dest_path)){
			String symlink_cmd = "ln -s " + source_path + " " + dest_path;
			
			System.out.println(symlink_cmd);
			try {
				// exec(String) splits the command on whitespace and runs ln directly with no
				// shell.
				Process p = Runtime.getRuntime().exec(symlink_cmd);
				p.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
				return 1;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 1; 
			} 
		}
		else
		{
			System.out.println("symlink exists for " + LibraryDatabaseUtils.massive_toString(dataset_id));
		}
		
		return 0;
	}
	
	/**
	 * Polls the task every 10 seconds. Returns 0 when it reaches DONE and 1 when it cannot be
	 * found or shows any status other than LAUNCHING, RUNNING or DONE. There is no time limit
	 * while it stays launching or running.
	 */
	public static int wait_task_finish(String taskid){
		
		System.out.println("Waiting on task: " + taskid);
		
		Task running_task = TaskManager.queryTask(taskid);
		
		if(running_task == null){
			return 1;
		}
		
		while(running_task.getStatus() != TaskManager.TaskStatus.DONE){
			
			// Check if at least waiting or running
			if ((running_task.getStatus() == TaskManager.TaskStatus.LAUNCHING) || (running_task.getStatus() == TaskManager.TaskStatus.RUNNING)) { 
				
			}
			else{
				System.out.println("Status is " + running_task.getStatus());
				return 1;
			}
			
			
			System.out.println(taskid + " unfinished, waiting...");
			
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			running_task = TaskManager.queryTask(taskid);
		}
		return 0;
	}
	
	public static String convert_massive(int dataset_id, String massive_raw_root_path, String massive_converted_root_path){
		String raw_dataset_folder = massive_raw_root_path + "/" + LibraryDatabaseUtils.massive_toString(dataset_id);
		
		// Without the copied raw folder there is nothing to convert, so the caller treats null as
		// failure.
		if(!FileIOUtils.existsDirectory(raw_dataset_folder)) {
			System.out.println("ERROR, RAW DIR DNE " + raw_dataset_folder);
			return null;
		}
		
		String converted_dataset_folder = massive_converted_root_path + "/" + LibraryDatabaseUtils.massive_toString(dataset_id);
		
		// Check if it already exists
		if(!FileIOUtils.existsDirectory(converted_dataset_folder)) {
			System.out.println(LibraryDatabaseUtils.massive_toString(dataset_id) + " converted doesnt exists, converting");
			
			String taskid = "";
			try {
				taskid = WorkflowInvoker.post_convert_workflow(login_url, workflow_url, dataset_id);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return taskid;
		}
		else{
			System.out.println(LibraryDatabaseUtils.massive_toString(dataset_id) + " Converted exists, not converting");
			return "BYPASS";
		}
	}
	
	// Copies massive to ccms server
	public static int copy_massive(int dataset_id, String massive_original_path, String massive_target_path)
	{
		// Lets translate a dataset id to a folder location
		String massive_original_path_dataset = massive_original_path + "/" + LibraryDatabaseUtils.massive_toString(dataset_id);
		System.out.println(massive_original_path_dataset);
		
		String massive_dataset_spectra_path = massive_original_path_dataset + "/" + "spectrum";
		System.out.println(massive_dataset_spectra_path);
		
		String output_spectrum_path = massive_target_path + "/" 
					   + LibraryDatabaseUtils.massive_toString(dataset_id) 
					   + "/"
					   + "spectrum";
		
		System.out.println(output_spectrum_path);
		
		if(!FileIOUtils.existsDirectory(massive_dataset_spectra_path)){
			System.out.println("Original Directory Doesn't Exist, Exiting " + massive_dataset_spectra_path);
			return 1;
		}
		
		// Doing the copy now
		if(FileIOUtils.existsDirectory(output_spectrum_path))
		{
			System.out.println("Directory Exists");
		}
		else
		{
			// First need to make path of course
			try {
				FileUtils.forceMkdir(new File(output_spectrum_path));
			} catch (IOException e1) {
				e1.printStackTrace();
				System.out.println("Problem making: " + output_spectrum_path);
				return -1;
			}
			
			// Then Copying
			System.out.println("Doesn't Exist, Copying");
			System.out.println(massive_dataset_spectra_path + "\t" + output_spectrum_path);
			try {
				FileUtils.copyDirectory(new File(massive_dataset_spectra_path), new File(output_spectrum_path));
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		
		return 0;
	}
}
