package activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import parcel.ParcelCreator;

/**
 * An object representing the result of an Activity.
 */
public final class ActivityResult implements Parcelable {

    /**
     * The result code of the activity - usually {@link Activity#RESULT_OK}
     * or {@link Activity#RESULT_CANCELED}.
     */
    public final int resultCode;

    /**
     * Any data that was returned by the activity, this is an
     * optional parameter and can be null
     */
    public final Intent data;

    /**
     * Construct an ActivityResult.
     * @param data Any data that was returned as an Intent
     * @param resultCode The result code of the Activity
     */
    public ActivityResult(Intent data, int resultCode) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Readable String representation of the `ActivityResult`.
     * Includes the current `resultCode` and `data`.
     *
     */
    @Override
    public String toString() {
        String resultCodeString;
        switch (this.resultCode) {
            case Activity.RESULT_OK:
                resultCodeString = "RESULT_OK";
                break;
            case Activity.RESULT_CANCELED:
                resultCodeString = "RESULT_CANCELED";
                break;
            // Any other code is printed as its plain number, for example RESULT_FIRST_USER shows
            // as 1.
            default:
                resultCodeString = String.valueOf(this.resultCode);
        }
        return "ActivityResult{" + "resultCode=" + resultCodeString + ", data=" + this.data + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(this.resultCode);
        // The flag int must come between resultCode and the Intent: 0 means data is null and
        // nothing follows, 1 means an Intent follows. A reader has to consume the fields in this
        // same order.
        dest.writeInt(this.data == null ? 0 : 1);
        if (this.data != null) {
            this.data.writeToParcel(dest, flags);
        }
    }

    public static final Creator<ActivityResult> CREATOR = new ParcelCreator(8);
}
