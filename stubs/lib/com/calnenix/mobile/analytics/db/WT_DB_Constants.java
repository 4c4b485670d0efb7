/*
 * Stand-in for the Calnenix analytics SDK: the column lists CalnenixAndroidDataStore queries, in
 * the order it reads them (event table tbl_calnenix_events; state table tbl_calnenix_state_vars).
 */
package com.calnenix.mobile.analytics.db;

public interface WT_DB_Constants {

    /** Read as id, time, payload, retry count. */
    String[] MAIN_QUEUE_TABLE_FROM = {"_id", "event_utc", "querystring_payload", "retry_count"};

    /** Read as id, (name), value. */
    String[] STATE_VAR_TABLE_FROM = {"_id", "state_var_name", "state_var_value"};
}
