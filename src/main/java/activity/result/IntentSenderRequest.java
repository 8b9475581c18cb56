/*
 * Holds what is needed to start an IntentSender for a result: the sender, an optional fill-in
 * Intent, and a flags mask with its flag values. All four fields are final and set once by the
 * constructor. writeToParcel writes the sender, the fill-in intent, the mask and the values in
 * that fixed order, so whatever CREATOR reads back has to consume them in that same order.
 */
package activity.result;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import parcel.ParcelCreator;

public final class IntentSenderRequest implements Parcelable
{
    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new ParcelCreator( 9 );

    public final IntentSender intentSender;
    public final Intent fillInIntent;
    public final int flagsMask;
    public final int flagsValues;

    public IntentSenderRequest(
            IntentSender intentSender,
            Intent fillInIntent,
            int flagsMask,
            int flagsValues )
    {
        this.intentSender = intentSender;
        this.fillInIntent = fillInIntent;
        this.flagsMask = flagsMask;
        this.flagsValues = flagsValues;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        Intrinsics.checkNotNullParameter( dest, "dest" );
        // writeParcelable also accepts null, so a null sender or a null fill-in intent is written
        // as an empty marker rather than failing.
        dest.writeParcelable( this.intentSender, flags );
        dest.writeParcelable( this.fillInIntent, flags );
        // Following IntentSender conventions, flagsMask chooses which intent flag bits to change
        // and flagsValues gives the new values for those bits.
        dest.writeInt( this.flagsMask );
        dest.writeInt( this.flagsValues );
    }
}
