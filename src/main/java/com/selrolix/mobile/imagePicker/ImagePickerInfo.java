/*
 * Carries a picked image's Uri and whether it came from the camera, and can be written into and
 * rebuilt from a Parcel so it can pass between Android components. Two instances are equal when
 * their Uris have the same string form; the camera flag takes no part in equality or hashing.
 */
package com.selrolix.mobile.imagePicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ImagePickerInfo implements Parcelable {
    private Uri mUri;
    private boolean mIsFromCamera;

    public ImagePickerInfo(Uri uri, boolean isFromCamera) {
        mUri = uri;
        mIsFromCamera = isFromCamera;
    }

    public boolean isFromCamera() {
        return mIsFromCamera;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the private Parcel constructor: the Uri first, then the
        // flag as one byte, 1 for camera and 0 otherwise.
        dest.writeParcelable(this.mUri, 0);
        dest.writeByte((byte) (mIsFromCamera ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj.getClass() == ImagePickerInfo.class) {
            final ImagePickerInfo other = (ImagePickerInfo) obj;
            result = this.mUri.toString().equals(other.mUri.toString());
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.mUri);
    }

    private ImagePickerInfo(Parcel in) {
        // Uri's class loader is passed so readParcelable can rebuild the Uri object.
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.mIsFromCamera = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ImagePickerInfo> CREATOR = new Parcelable.Creator<ImagePickerInfo>() {
        public ImagePickerInfo createFromParcel(Parcel source) {
            return new ImagePickerInfo(source);
        }

        public ImagePickerInfo[] newArray(int size) {
            return new ImagePickerInfo[size];
        }
    };
}
