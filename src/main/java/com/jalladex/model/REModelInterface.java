package com.jalladex.model;

import app.core.model.listener.ModelListener2;

/**
 * Access to the model's sub models and listener registration.
 */
public interface REModelInterface {
	public void addREModelListener(ModelListener2 listener);
	public void removeREModelListener(ModelListener2 listener);
	
	public SchoolInfoSubModel getSchoolInfo();	//sub models
	public UserContentSubModel getUserContent();
	public UserRatingChoiceSubModel getUserRatingChoice();
	
}
