/*
 * Carries one download command or event as a Parcelable. writeToParcel and the private Parcel
 * constructor move the five fields in the same order, and CREATOR rebuilds the object on the
 * receiving side.
 */
package com.elvivio.freeflow.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download command or event carried by the "to_service" and "to_activity" broadcasts under the
 * extra "dbc". type: 1 start, 2 stop, 3 progress, 4 finished, 5 remove, 9 error.
 */
public class DownloadBroadCast implements Parcelable {
	private int type;
	private String taskId;
	private int progress;
	private String filename;
	private String error;

	public DownloadBroadCast() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes. Changing one without the other shifts
	 * every later field.
	 */
	private DownloadBroadCast(Parcel in) {
		type = in.readInt();
		taskId = in.readString();
		progress = in.readInt();
		filename = in.readString();
		error = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(taskId);
		dest.writeInt(progress);
		dest.writeString(filename);
		dest.writeString(error);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires a static field with the name CREATOR for unmarshalling.
	 */
	public static final Creator<DownloadBroadCast> CREATOR = new Creator<DownloadBroadCast>() {
		@Override
		public DownloadBroadCast createFromParcel(Parcel in) {
			return new DownloadBroadCast(in);
		}

		@Override
		public DownloadBroadCast[] newArray(int size) {
			return new DownloadBroadCast[size];
		}
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * error has a setter but no getter here. Its value still travels in the parcel.
	 */
	public void setError(String error) {
		this.error = error;
	}
}
