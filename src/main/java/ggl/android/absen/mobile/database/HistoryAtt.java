/*
 * Holds one attendance history row as five String fields, each read and written through a plain
 * getter and setter with no checks. A field stays null until its setter is called.
 */
package ggl.android.absen.mobile.database;

/**
 * One attendance row of the history that HistoryAbsen lists.
 */
public class HistoryAtt {
    private String attendees;
    private String index;
    /**
     * Date and time are kept as Strings, so their format is whatever the caller passes in; nothing
     * here parses them.
     */
    private String date;
    private String time;
    private String location;

    public String getAttendees() {
        return attendees;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
