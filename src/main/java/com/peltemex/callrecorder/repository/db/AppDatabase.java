/*
 * Room database for the recordings table at version 1. It serves as its own type converter: Dates
 * are stored as epoch milliseconds and read back into Dates, with null kept as null in both
 * directions.
 */
package com.peltemex.callrecorder.repository.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.peltemex.callrecorder.repository.db.dao.RecordingDao;
import com.peltemex.callrecorder.repository.db.entities.Recording;

import java.util.Date;

@Database(entities = {Recording.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract RecordingDao recordingDao();

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }
}
