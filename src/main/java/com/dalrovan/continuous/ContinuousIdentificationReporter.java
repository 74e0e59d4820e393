/*
 * For each dataset with continuous-ID subscribers, sorts its CI jobs with the timestamp comparator
 * and looks only at the first one. If that job is unreported and its status is "DONE", it reads
 * the single file in the task's DB_result and diff_result folders. It then mails every subscriber
 * the share of new identifications and marks the job reported when at least one mail went out.
 * Jobs still unreported, for example because a file is missing or holds no results, are looked at
 * again on the next run.
 */
package com.dalrovan.continuous;

import com.dalrovan.gnps.CIJobTimeStampComparater;
import com.dalrovan.gnps.ContinuousIDJob;

import edu.ucsd.massive.Dataset;
import edu.ucsd.util.ContinuousID_DBUtils;
import edu.ucsd.util.DatabaseUtils;
import edu.ucsd.util.FileIOUtils;
import edu.ucsd.util.LibraryDatabaseUtils;
import edu.ucsd.util.MailUtils;
import edu.ucsd.util.Massive_DBUtils;
import edu.ucsd.util.Subscription_DBUtils;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;

public class ContinuousIdentificationReporter {
	
	public static void main(String[] args){
		Connection connection = DatabaseUtils.getConnection();
		List<Dataset> massive_datasets = Massive_DBUtils.get_All_MassiveDataset(connection);
		
		String task_directory_prefix = "/data/cluster/tasks";
		String hostname = "proteosafe.example";
		
		for(Dataset massive_data : massive_datasets){
			
			int dataset_id = massive_data.getDatasetID();

			int subscriber_count = Subscription_DBUtils.get_sub_ContinuousID(dataset_id, connection);
			
			if(subscriber_count > 0){
				
				System.out.println("MASSIVE DATASET " + dataset_id + " has " + subscriber_count + "  subs");
				
				List<ContinuousIDJob> jobs = ContinuousID_DBUtils.get_CI_Jobs(dataset_id, connection);
				System.out.println("Number of Jobs " + jobs.size());
				
				if(jobs.size() > 0){
					Collections.sort(jobs, new CIJobTimeStampComparater());
					for(ContinuousIDJob job: jobs){
						System.out.println(job.toString());
					}
					
					ContinuousIDJob most_recent_job = jobs.get(0);
					
					// Only the first job after sorting is considered, and older unreported jobs
					// are not.
					if(most_recent_job.getReported() == 0 && most_recent_job.getJob_status().compareTo("DONE") == 0){
						System.out.println("Check if we want to report");
						
						String new_results_dir = task_directory_prefix + "/" + most_recent_job.getTask_id() + "/DB_result" + "/";
						String diff_results_dir = task_directory_prefix + "/" + most_recent_job.getTask_id() + "/diff_result" + "/";
						
						// Finding the results file
						String new_result_filename = FileIOUtils.getSingleFileInDirectory(new_results_dir);
						String diff_result_filename = FileIOUtils.getSingleFileInDirectory(diff_results_dir);
						
						// Either folder not holding a single file leaves the job unreported.
						if(new_result_filename == null || diff_result_filename == null){
							// Something went wrong
							System.out.println("Moving on to next dataset, cause shit is broken");
							continue;
						}

						System.out.println(new_result_filename);
						System.out.println(diff_result_filename);
						
						// Count Lines
						try {
							int new_result_lines = FileIOUtils.countLine(new_result_filename);
							int diff_result_lines = FileIOUtils.countLine(diff_result_filename);
							
							System.out.println("Line counts: " + new_result_lines + " " + diff_result_lines);
							
							// A result file with no line past its header means nothing to report.
							if(new_result_lines <= 1){
								System.out.println("No results, dont report");
								continue;
							}
							
							// Header lines are not counted
							float new_result_lines_float = new_result_lines - 1;
							float diff_result_lines_float = diff_result_lines - 1;
							
							float percent_different = diff_result_lines_float / new_result_lines_float;
							percent_different = percent_different * 100;
							
							System.out.println("Reporting " + percent_different + "% more IDs" + " and " + (diff_result_lines - 1) + " more IDs" + " with " + (new_result_lines - 1) + " total");
							
							String email_subject =  "[GNPS] Updated Results for MassIVE Dataset " + LibraryDatabaseUtils.massive_toString(dataset_id);
							String email_body = "Reporting " + percent_different + "% more IDs" + " and " + (diff_result_lines - 1) + " more IDs" + " with " + (new_result_lines - 1) + " total\n\n";
							email_body += "Check out the results here: \n";
							email_body += "http://" + hostname + "/ProteoSAFe/status.jsp?task=" + most_recent_job.getTask_id();
							
							// Need to notify subscribers
							List<String> subscription_emails = Subscription_DBUtils.get_subscriber_email_ContinuousID(dataset_id, connection);
							boolean sent = false;
							for(String email : subscription_emails){
								// Skips blank or one-character entries in the subscriber list.
								if(email.length() < 2){
									continue;
								}
								System.out.println("Sending out email to " + email);
								// |= keeps true once any send succeeds, while every remaining
								// address is still tried.
								sent |= MailUtils.sendTextEmail(email, email_subject, email_body);
							}
							// Once a subscriber has the mail, the job is reported and is not mailed again.
							if(sent){
								ContinuousID_DBUtils.update_CI_Job(most_recent_job.getTask_id(), dataset_id, 1, connection);
							}
							
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}
					}
				}
			}
		}
		// Errors on close are ignored, since the run has finished.
		try
		{ connection.close(); }
		catch (Throwable t) {};
	}
}
