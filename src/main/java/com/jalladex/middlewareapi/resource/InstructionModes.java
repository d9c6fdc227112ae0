package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * A way classes are taught (in person, online ...).
 */
public class InstructionModes extends AbstractMWResource {

    public InstructionModes(@NonNull JSONObject json) {
        super(json);
    }

    /**
     * Reads {"InstructionModes":[...]}; null when the array is missing.
     */
    public static @Nullable List<InstructionModes> parse(@NonNull JSONObject root) {
        return parseList(root, "InstructionModes", InstructionModes::new);
    }
}
