package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * A subject classes are listed under (MATH, CHEM ...).
 */
public class ClassSubjects extends AbstractMWResource {

    @Nullable
    public final String Subject;

    @Nullable
    public final String SubjectDescr;

    public ClassSubjects(@NonNull JSONObject json) {
        super(json);
        Subject = string(json, "Subject");
        SubjectDescr = string(json, "SubjectDescr");
    }

    /**
     * Reads {"ClassSubjects":[...]}; null when the array is missing.
     */
    public static @Nullable List<ClassSubjects> parse(@NonNull JSONObject root) {
        return parseList(root, "ClassSubjects", ClassSubjects::new);
    }
}
