/*
 * Parcelable.Creator shared by two result types; kind chooses which layout is read and which array
 * type is made.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;

/** Reads back what ActivityResult (kind 8) or IntentSenderRequest (kind 9) wrote to a parcel. */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        if (kind == 8) {
            int resultCode = in.readInt();
            // A leading int says whether an Intent follows; zero gives null data, as the
            // round-trip test with no data expects.
            Intent data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
            return new ActivityResult(data, resultCode);
        }
        // Every kind other than 8 takes this branch.
        ClassLoader loader = IntentSenderRequest.class.getClassLoader();
        IntentSender intentSender = in.readParcelable(loader);
        Intent fillInIntent = in.readParcelable(loader);
        // Arguments are evaluated left to right, so the first int read becomes flagsMask and the
        // second becomes flagsValues, in the order the round-trip test checks.
        return new IntentSenderRequest(intentSender, fillInIntent, in.readInt(), in.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        if (kind == 8) {
            return new ActivityResult[size];
        } else {
            return new IntentSenderRequest[size];
        }
    }
}
