/*
 * Room entity for the recordings table that is also Parcelable, so a recording can travel between
 * components. Every stored field has a getter and setter that Room uses to read and fill rows. Two
 * fields marked @Ignore live only in memory: the playback state, and an AudioPlayer whose position
 * and duration setPlayerProgress and setPlayerDuration set and RecordingRowBinding reads.
 * writeToParcel and CREATOR must handle the fields in exactly the same order.
 */
package com.peltemex.callrecorder.repository.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.peltemex.callrecorder.ui.fragments.AudioPlayer;

import java.util.Date;

/**
 * A recorded call. State 0 while recording, 1 once saved. The playback state (0 idle, 1 playing,
 * 2 paused) and the player belong to the list only and are not stored.
 */
@Entity(tableName = "recordings")
public class Recording implements Parcelable {

    /**
     * With autoGenerate, an id of 0 counts as unset, and Room assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String fileName;
    private String phoneNumber;
    private String contactName;
    private String packageName;
    /**
     * getRecordings selects on this key to list one caller's recordings.
     */
    private String callerKey;
    /**
     * Stored as epoch milliseconds through AppDatabase's converters, and both DAO lists sort on
     * it.
     */
    private Date date;
    private int source;
    private boolean incoming;
    private boolean favorite;
    /**
     * Setting this hides the row from getAllRecordings while the row stays in the table.
     */
    private boolean deleted;
    private boolean backedUp;
    /**
     * Holds 0 while recording and 1 once saved. getAllRecordings shows only state 1, and
     * getRecording can require either.
     */
    private int state;
    private long contactId;
    private int audioSource;
    private int outputFormat;
    private int audioEncoder;
    private String uri;
    private String filePath;
    private long startTime;
    private long endTime;
    private long duration;
    private long fileSize;
    private String note;
    @Ignore
    private int playbackState;
    /**
     * It is created with each Recording, including one made by Room or from a Parcel, so getPlayer
     * never returns null. Its state is never stored or parcelled.
     */
    @Ignore
    private final AudioPlayer player = new AudioPlayer();

    /**
     * The only constructor, so Room and CREATOR both build through it. Room matches the parameter
     * to the fileName column by name and fills the other columns afterwards.
     */
    public Recording(String fileName) {
        this.fileName = fileName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCallerKey() {
        return callerKey;
    }

    public void setCallerKey(String callerKey) {
        this.callerKey = callerKey;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isBackedUp() {
        return backedUp;
    }

    public void setBackedUp(boolean backedUp) {
        this.backedUp = backedUp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public int getAudioEncoder() {
        return audioEncoder;
    }

    public void setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    /**
     * Moves the in-memory player only, and nothing is written to the database.
     */
    public void setPlayerProgress(long progress) {
        player.setCurrentPosition(progress);
    }

    public void setPlayerDuration(long duration) {
        player.setDuration(duration);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fileName goes first because createFromParcel must read it before anything else to call
        // the constructor.
        dest.writeString(fileName);

        // The id travels too, so the copy still refers to the same row.
        dest.writeLong(id);
        dest.writeString(phoneNumber);
        dest.writeString(contactName);
        dest.writeString(packageName);
        dest.writeString(callerKey);
        // A Parcel long cannot be null, so a null date is written as -1 and -1 is read back as
        // null.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeInt(source);
        // Booleans are written as the ints 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(incoming ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(backedUp ? 1 : 0);
        dest.writeInt(state);
        dest.writeLong(contactId);
        dest.writeInt(audioSource);
        dest.writeInt(outputFormat);
        dest.writeInt(audioEncoder);
        dest.writeString(uri);
        dest.writeString(filePath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeLong(fileSize);
        // playbackState and the player are not written, so a copy starts with playbackState 0 and
        // a new player.
        dest.writeString(note);
    }

    public static final Creator<Recording> CREATOR = new Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel wrote. Any reordered or added field must
            // change both methods together, or every later value shifts.
            Recording recording = new Recording(in.readString());

            recording.id = in.readLong();
            recording.phoneNumber = in.readString();
            recording.contactName = in.readString();
            recording.packageName = in.readString();
            recording.callerKey = in.readString();
            long time = in.readLong();
            recording.date = time == -1 ? null : new Date(time);
            recording.source = in.readInt();
            recording.incoming = in.readInt() == 1;
            recording.favorite = in.readInt() == 1;
            recording.deleted = in.readInt() == 1;
            recording.backedUp = in.readInt() == 1;
            recording.state = in.readInt();
            recording.contactId = in.readLong();
            recording.audioSource = in.readInt();
            recording.outputFormat = in.readInt();
            recording.audioEncoder = in.readInt();
            recording.uri = in.readString();
            recording.filePath = in.readString();
            recording.startTime = in.readLong();
            recording.endTime = in.readLong();
            recording.duration = in.readLong();
            recording.fileSize = in.readLong();
            recording.note = in.readString();
            return recording;
        }

        @Override
        public Recording[] newArray(int size) {
            // An empty array of the given size, which Parcel fills when it reads an array of
            // Recordings.
            return new Recording[size];
        }
    };
}
