package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * A campus of the institution.
 */
public class Campuses extends AbstractMWResource {

    @Nullable
    public final String CampusDescr;

    public Campuses(@NonNull JSONObject json) {
        super(json);
        CampusDescr = string(json, "CampusDescr");
    }

    /**
     * Reads {"Campuses":[...]}; null when the array is missing.
     */
    public static @Nullable List<Campuses> parse(@NonNull JSONObject root) {
        return parseList(root, "Campuses", Campuses::new);
    }
}
