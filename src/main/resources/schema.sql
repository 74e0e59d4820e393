-- Tables of the task database (ccms) and of the dataset database (massive).
CREATE DATABASE IF NOT EXISTS ccms;
CREATE DATABASE IF NOT EXISTS massive;

CREATE TABLE IF NOT EXISTS ccms.users (
	user_id VARCHAR(64) PRIMARY KEY,
	email VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS ccms.access_rights (
	subject VARCHAR(255) NOT NULL,
	resource VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS ccms.tasks (
	task_id VARCHAR(64) PRIMARY KEY,
	workflow VARCHAR(128),
	status VARCHAR(16) NOT NULL,
	create_time TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS ccms.spectra (
	spectrum_id INT AUTO_INCREMENT PRIMARY KEY,
	source_file VARCHAR(512) NOT NULL,
	scan INT NOT NULL,
	ms_level INT NOT NULL,
	task_id VARCHAR(64),
	create_time TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS ccms.annotations (
	annotation_id INT AUTO_INCREMENT PRIMARY KEY,
	spectrum_id INT NOT NULL,
	compound_name VARCHAR(512),
	precursor_mz FLOAT,
	charge INT,
	task_id VARCHAR(64),
	create_time TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS ccms.annotation_comments (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	spectrum_id INT NOT NULL,
	annotation_task_id VARCHAR(64),
	task_id VARCHAR(64),
	comment TEXT,
	create_time TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS massive.datasets (
	dataset_id INT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS massive.continuous_id_subscriptions (
	user_id VARCHAR(64) NOT NULL,
	dataset_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS massive.continuous_id_jobs (
	task_id VARCHAR(64) NOT NULL,
	dataset_id INT NOT NULL,
	reported INT NOT NULL DEFAULT 0,
	create_time TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS massive.dataset_comments (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	dataset_id INT NOT NULL,
	task_id VARCHAR(64),
	comment TEXT,
	create_time TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);
