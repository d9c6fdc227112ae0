package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * A course in the student's plan, with what a class search for it needs.
 */
public class ClassPlanner extends AbstractMWResource {

    @Nullable
    public final String termNo;

    @Nullable
    public final String termShortDesc;

    @Nullable
    public final String courseId;

    @Nullable
    public final String courseTitle;

    @Nullable
    public final String subject;

    @Nullable
    public final String subjectDescr;

    @Nullable
    public final String catalogNo;

    public ClassPlanner(@NonNull JSONObject json) {
        super(json);
        termNo = string(json, "termNo");
        termShortDesc = string(json, "termShortDesc");
        courseId = string(json, "courseId");
        courseTitle = string(json, "courseTitle");
        subject = string(json, "subject");
        subjectDescr = string(json, "subjectDescr");
        catalogNo = string(json, "catalogNo");
    }

    /**
     * Reads {"planner":[...]}; null when the array is missing.
     */
    public static @Nullable List<ClassPlanner> parse(@NonNull JSONObject root) {
        return parseList(root, "planner", ClassPlanner::new);
    }
}
