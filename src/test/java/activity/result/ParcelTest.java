/*
 * Robolectric tests that write ActivityResult and IntentSenderRequest to a Parcel, read them back
 * through their CREATOR, and compare the fields; they also check ActivityResult's string form.
 */
package activity.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    /**
     * Rewinding to position 0 makes the creator read from the start. The size check then proves it
     * used exactly the bytes written, so a field read in the wrong order or left unread fails the
     * test.
     */
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals("everything written is read", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }

    @Test
    public void activityResultReadsBackWhatItWrote() {
        ActivityResult withData = roundTrip(new ActivityResult(new Intent("pick").putExtra("id", 7), Activity.RESULT_OK),
                ActivityResult.CREATOR);
        assertEquals(Activity.RESULT_OK, withData.resultCode);
        assertEquals("pick", withData.data.getAction());
        assertEquals(7, withData.data.getIntExtra("id", 0));

        // With null data only the result code and a zero flag are written, and data reads back as
        // null.
        ActivityResult without = roundTrip(new ActivityResult(null, 5), ActivityResult.CREATOR);
        assertEquals(5, without.resultCode);
        assertNull(without.data);
    }

    @Test
    public void activityResultNamesItsCode() {
        assertEquals("ActivityResult{resultCode=RESULT_OK, data=null}", new ActivityResult(null, Activity.RESULT_OK).toString());
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}",
                new ActivityResult(null, Activity.RESULT_CANCELED).toString());
        // Codes other than OK and CANCELED print as plain numbers; RESULT_FIRST_USER is 1.
        assertEquals("ActivityResult{resultCode=1, data=null}", new ActivityResult(null, Activity.RESULT_FIRST_USER).toString());
    }

    @Test
    public void intentSenderRequestReadsBackWhatItWrote() {
        // IntentSender equality compares the target binder, so the sender read back must equal
        // this one.
        IntentSender sender = new IntentSender(new Binder());
        IntentSenderRequest withFill = roundTrip(
                new IntentSenderRequest(sender, new Intent("fill"), 3, 1), IntentSenderRequest.CREATOR);
        assertEquals(sender, withFill.intentSender);
        assertEquals("fill", withFill.fillInIntent.getAction());
        assertEquals(3, withFill.flagsMask);
        assertEquals(1, withFill.flagsValues);

        // A null fill-in Intent must come back as null while the flags still read correctly.
        IntentSenderRequest without = roundTrip(
                new IntentSenderRequest(sender, null, 0, 2), IntentSenderRequest.CREATOR);
        assertNull(without.fillInIntent);
        assertEquals(2, without.flagsValues);
    }
}
