/*
 * Parcelable pair of an int code and a text, sent to extensions. writeToParcel writes the code and
 * then the text, and the private constructor must read them back in that same order.
 */
package com.weltavio.androget.extension;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.MessageCreator;

public class Message implements Parcelable {

    public static final Creator<Message> CREATOR = new MessageCreator();

    private int code;
    private String text;

    public Message(int code, String text) {
        this.text = text;
        this.code = code;
    }

    private Message(Parcel in) {
        code = in.readInt();
        text = in.readString();
    }

    /**
     * Lets MessageCreator reach the private Parcel constructor.
     */
    public Message(Parcel in, MessageCreator creator) {
        this(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(text);
    }

}
