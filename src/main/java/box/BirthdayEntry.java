/*
 * Holds one stored birthday and its binary record form. read and write use the same field order
 * (timestamp, name, phone, year, kind), so bytes from write come back intact through read.
 * isWithinWeek compares the entry's day and month with the current date to tell whether the next
 * occurrence is at most seven days ahead.
 */
package box;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

final class BirthdayEntry {
    public static BirthdayEntry read(DataInputStream dataInputStream) throws IOException {
        long timestamp = dataInputStream.readLong();
        String name = dataInputStream.readUTF();
        String phone = dataInputStream.readUTF();
        int year = dataInputStream.readInt();// Year
        byte kind = dataInputStream.readByte();

        return new BirthdayEntry(timestamp, name, phone, year, kind);
    }

    public long timestamp;
    public String name;
    public String phone;
    public int year;
    public byte kind;

    public BirthdayEntry(long timestamp, String name, String phone, int year, byte kind) {
        this.timestamp = timestamp;
        this.name = name;
        this.phone = phone;
        this.year = year;
        this.kind = kind;
    }

    public final boolean isWithinWeek() {
        Calendar calendar = Calendar.getInstance();
        int dayOfMonth = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // The current day, month and year are laid over the epoch instant, so today's clock time
        // is dropped and the comparison goes by date.
        calendar.setTime(new Date(0L));
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        long today = calendar.getTime().getTime();
        calendar.setTime(new Date(timestamp));
        // The birthday is moved into the current year, and if that falls before today it moves to
        // next year. Example: today 10 June with an entry of 14 June gives about 4 days, so true;
        // an entry of 3 June moves to next June, well over 7 days, so false.
        calendar.set(Calendar.YEAR, year);
        if (calendar.getTime().getTime() < today) {
            calendar.set(Calendar.YEAR, year + 1);// the next birthday is next year's
        }

        long diff = calendar.getTime().getTime() - today;

        // 604800000 ms is seven days.
        if (diff > 604800000L) {
            return false;
        }

        return true;
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeLong(timestamp);
        dataOutputStream.writeUTF(name);
        dataOutputStream.writeUTF(phone);
        dataOutputStream.writeInt(year);
        dataOutputStream.writeByte(kind);
    }
}
