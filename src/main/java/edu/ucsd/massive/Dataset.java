package edu.ucsd.massive;

/**
 * A dataset, known by its numeric id.
 */
public class Dataset {

	private int datasetID;

	public Dataset(int datasetID) {
		this.datasetID = datasetID;
	}

	public int getDatasetID() {
		return datasetID;
	}
}
