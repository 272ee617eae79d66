/*
 * Wraps the list of autocomplete results found under the JSON key suggestions, and the list is
 * null when Gson finds no such key.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class W3wSuggestion {

    @Expose
    @SerializedName("suggestions")
    List<W3WAutocompleteResult> suggestions;

    public List<W3WAutocompleteResult> getSuggestions() {
        return suggestions;
    }

}
