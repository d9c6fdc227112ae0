package com.jalladex.model;

import com.jalladex.model.listener.REModelListener;

/**
 * Access to the model's sub models and listener registration.
 */
public interface REModelInterface {
	public void addREModelListener(REModelListener listener);
	public void removeREModelListener(REModelListener listener);
	
	public SchoolInfoSubModel getSchoolInfo();	//sub models
	public UserContentSubModel getUserContent();
	public UserRatingChoiceSubModel getUserRatingChoice();
	
}
