/*
 * Turns an integration config's scoping fields into holders that pair each visible field with the
 * kind of input it needs.
 */
package com.jalladex.view.page.enrollment;

import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.jalladex.studentlifemobileapi.resource.subresource.ScopingFields;

import java.util.ArrayList;
import java.util.List;

class ScopingFieldsHolder {

	static final int EDIT = 1;
	static final int POPULATE = 3;
	static final int CHECK = 5;
	
	int type;
	ScopingFields fields;
	ArrayAdapter<CharSequence> adapter;
	
	@Nullable
	static List<ScopingFieldsHolder> get(@Nullable IntegrationConfigData configData) {
		
		// Null means no config or no fields at all, but if every field is hidden the result is an
		// empty list.
		if (configData == null || configData.scopingFields.isEmpty())
			return null;
		
		List<ScopingFieldsHolder> result = new ArrayList<ScopingFieldsHolder>();
		for (ScopingFields fields : configData.scopingFields) {
			if (!fields.visible) continue;
			
			ScopingFieldsHolder holder = new ScopingFieldsHolder();
			// Populated takes precedence, so a populated boolean field becomes POPULATE, not
			// CHECK.
			holder.type = fields.populated? POPULATE : (fields.is_boolean? CHECK : EDIT);
			holder.fields = fields;
			result.add(holder);
		}
		
		return result;
	}
}
