/*
 * A row of the contacts table in contacts.db.
 */
package com.peltemex.callrecorder.repository.db.contacts;

import android.content.ContentValues;
import android.database.SQLException;

import com.peltemex.callrecorder.App;

public class Contact {

    private long id = -1;
    private boolean privateNumber;

    public long getId() {
        return id;
    }

    public void setPrivateNumber(boolean privateNumber) {
        this.privateNumber = privateNumber;
    }

    public void save() throws SQLException {
        ContentValues values = new ContentValues();
        values.put("private_number", privateNumber ? 1 : 0);
        // insertOrThrow returns the new row id. If it throws SQLException, id keeps its previous
        // value, which is -1 for a contact never saved.
        id = new DatabaseHelper(App.getContext()).getWritableDatabase().insertOrThrow("contacts", null, values);
    }
}
