package com.dalrovan.gnps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Library search results: the column index of each header name, and each row's fields.
 */
public class SpecnetsAnnotationSet {

	public Map<String, Integer> column_mapping = new HashMap<String, Integer>();
	public List<String[]> specnets_annotations = new ArrayList<String[]>();
}
