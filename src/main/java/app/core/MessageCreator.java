/*
 * Rebuilds a Message by passing both the parcel and this creator to Message's constructor;
 * newArray only allocates an empty array of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltavio.androget.extension.Message;

/**
 * Parcelable.Creator of Message: reads one back from a parcel.
 */
public class MessageCreator implements Parcelable.Creator<Message> {
	@Override
	public Message createFromParcel(Parcel in) {
		return new Message(in, this);
	}

	@Override
	public Message[] newArray(int size) {
		return new Message[size];
	}
}
