/*
 * Room DAO for the recordings table, whose implementation Room generates.
 */
package com.peltemex.callrecorder.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.peltemex.callrecorder.repository.db.entities.Recording;

import java.util.List;

@Dao
public interface RecordingDao {

    /**
     * Returns the new row id, which Room assigns when id is 0.
     */
    @Insert
    long insert(Recording recording);

    /**
     * Matches the row by primary key and returns how many rows changed, which is 0 if none did.
     */
    @Update
    int update(Recording recording);

    /**
     * Returns null when no row has both that id and that state, where 0 means recording and 1
     * means saved.
     */
    @Query("SELECT * FROM recordings WHERE id = :id AND state = :state")
    Recording getRecording(long id, int state);

    @Query("SELECT * FROM recordings WHERE id = :id")
    Recording getById(long id);

    /**
     * The recordings of one caller, oldest first.
     */
    @Query("SELECT * FROM recordings WHERE callerKey = :callerKey ORDER BY date")
    LiveData<List<Recording>> getRecordings(String callerKey);

    /**
     * Every saved recording that is not deleted, newest first.
     */
    @Query("SELECT * FROM recordings WHERE state = 1 AND deleted = 0 ORDER BY date DESC")
    LiveData<List<Recording>> getAllRecordings();
}
