package com.example.androget.extension.sample;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.weltavio.androget.extension.Message;

import app.core.ExtensionStub;

/**
 * Stand-in for an extension app (extensions are other apps, none of which is here). It supports
 * http and https URLs, and answers execute by sending the app's ExtensionMaster the
 * ACTION_ADD_DOWNLOAD action with the URL and the file name taken from the URL's path.
 */
public class SampleExtensionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new Extension();
	}

	/** A Message carries its code and text only on its parcel. */
	static String urlOf(Message message) {
		if (message == null)
			return null;
		Parcel parcel = Parcel.obtain();
		try {
			message.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			parcel.readInt();
			return parcel.readString();
		} finally {
			parcel.recycle();
		}
	}

	class Extension extends ExtensionStub {
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean isSupported(Message message) {
			String url = urlOf(message);
			return url != null && (url.startsWith("http://") || url.startsWith("https://"));
		}

		@Override
		public void execute(Message message) {
			String url = urlOf(message);
			Intent intent = new Intent("com.example.androget.ACTION_ADD_DOWNLOAD");
			intent.setClassName("com.weltavio.gandrogetpro", "com.weltavio.androget.extension.ExtensionMaster");
			intent.putExtra("url", url);
			intent.putExtra("filename", Uri.parse(url).getLastPathSegment());
			startService(intent);
		}
	}
}
