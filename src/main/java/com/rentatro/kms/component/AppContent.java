/*
 * Receives the outcome of each remote content check; a false flag comes with null data.
 */
package com.rentatro.kms.component;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AppContent {

    void handleVersionChecked(Boolean abled, JSONObject version);

    void handleProjectChecked(Boolean abled, JSONObject manifest);

    void handleMaintenance(Boolean abled, JSONArray maintenance);

    void handleABTest(Boolean abled, JSONArray abtest);
}
