/*
 * Drives the forgot-PIN screen through its three ways of recovering a PIN. It checks both the
 * toasts shown and the texts the StandIn server stored under "sms". Before each test, setUp fixes
 * the device's ANDROID_ID, creates the local tables and reaches the screen by clicking the sign-in
 * screen's link, so the screen opens with the intent that link really starts. The OTP tests read
 * the issued code from the store's "otps" rows rather than guessing it. The number-hint test
 * answers the picker by calling onActivityResult directly. The colleague test first ties user 102
 * to this device in the store.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Recovering the PIN: by OTP, by the phone-number hint, and by a colleague's check on this device. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    /**
     * Handle returned by StandIn.start(). Tests read its store to learn the issued OTP and the
     * texts sent, and edit it to tie a user to this device.
     */
    private StandInServer server;
    /**
     * Forgot-PIN activity built from the intent the sign-in link started, so it carries whatever
     * extras that link adds.
     */
    private Forgot_TimeKompas_PinNumber screen;

    @Before
    public void setUp() {
        server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before any screen is built. The colleague test writes this same string into user
        // 102's "imei", which makes that user the one on this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ravi-phone");
        new AttendanceDbHelper(app).createTables();
        // the way there: the forgot-PIN link of the sign-in screen
        MainActivity signIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn.findViewById(R.id.txtForgotPinNumber).performClick();
        // The intent the link started. The next assertion fails if the link opened another screen,
        // and getComponent throws if nothing was started at all.
        Intent forgot = shadowOf(signIn).getNextStartedActivity();
        assertEquals(Forgot_TimeKompas_PinNumber.class.getName(), forgot.getComponent().getClassName());
        screen = Robolectric.buildActivity(Forgot_TimeKompas_PinNumber.class, forgot).setup().get();
    }

    private List<JSONObject> sms(String mobile) {
        // Every "sms" row stored for that mobile, in the order the store returns them; lastSms
        // relies on that order.
        return server.store.where("sms", "mobile", mobile);
    }

    private String lastSms(String mobile) throws Exception {
        List<JSONObject> all = sms(mobile);
        // Takes the last row as the newest message. With no rows, size() - 1 is -1 and get throws,
        // so it is called only once a text is expected.
        return all.get(all.size() - 1).getString("text");
    }

    /**
     * Types into a field of a dialog, not of the activity. An id that is not an EditText in that
     * dialog fails with a null or a ClassCastException.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        // A one-slot array lets the lambda record the dialog it checked, since a lambda cannot
        // assign a captured local variable.
        Dialog[] shown = new Dialog[1];
        // Each poll stores the latest dialog before testing it. The value returned is therefore
        // the one that was of the wanted type and showing when the wait ended.
        StandIn.await(() -> type.isInstance(shown[0] = ShadowDialog.getLatestDialog()) && shown[0].isShowing());
        return shown[0];
    }

    @Test
    public void pinIsSentAfterTheOtpIsConfirmed() throws Exception {
        screen.findViewById(R.id.btnSubmit).performClick();
        // An empty number is refused with an error on the input layout rather than a toast.
        assertEquals("Please enter mobile number", ((TextInputLayout) screen.findViewById(R.id.txtInputMob)).getError().toString());
        ((EditText) screen.findViewById(R.id.edtMobileNumber)).setText("9876500002");
        screen.findViewById(R.id.btnSubmit).performClick();

        // The OTP sheet appears only after the server answers, hence the wait.
        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        // The code the server issued for this number with purpose "pin".
        String otp = server.store.first("otps", "mobile", "9876500002", "purpose", "pin").getString("otp");
        // Types a code that surely differs from the real one: "2222" when the OTP is "1111",
        // otherwise "1111".
        type(sheet, R.id.inputOTP, otp.equals("1111") ? "2222" : "1111");
        sheet.findViewById(R.id.btnOk).performClick();
        StandIn.await(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the sheet open, so the user can try again.
        assertTrue(sheet.isShowing());

        type(sheet, R.id.inputOTP, otp);
        sheet.findViewById(R.id.btnOk).performClick();
        // The screen finishing marks the end of the flow; the toast and the stored text are
        // checked after it.
        StandIn.await(screen::isFinishing);
        assertEquals("Your PIN has been sent to your mobile number", ShadowToast.getTextOfLatestToast());
        // The expected text carries the PIN of 9876500002, which is 2345.
        assertEquals("Your PIN is 2345", lastSms("9876500002"));
    }

    @Test
    public void afterAPauseAndAResumeTheScreenListensForTheOtpOnce() {
        // A second instance is built without the intent, then paused and resumed. Exactly one
        // registration of its smsReceiver must remain; a resume that registers again without the
        // pause removing the first would count 2.
        Forgot_TimeKompas_PinNumber again = Robolectric.buildActivity(Forgot_TimeKompas_PinNumber.class).setup().pause().resume().get();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver == again.smsReceiver).count());
    }

    @Test
    public void resendSendsTheWaitingOtpAgain() throws Exception {
        ((EditText) screen.findViewById(R.id.edtMobileNumber)).setText("9876500002");
        screen.findViewById(R.id.btnSubmit).performClick();
        Dialog sheet = awaitDialog(BottomSheetDialog.class);
        String otp = server.store.first("otps", "mobile", "9876500002", "purpose", "pin").getString("otp");
        // Counted before the resend so the wait below ends on exactly one more message.
        int sent = sms("9876500002").size();

        sheet.findViewById(R.id.btnResendOTP).performClick();
        StandIn.await(() -> sms("9876500002").size() == sent + 1);
        // The resent text repeats the waiting OTP rather than issuing a new one.
        assertEquals("Your OTP is " + otp, lastSms("9876500002"));
        // the resent OTP still recovers the PIN
        type(sheet, R.id.inputOTP, otp);
        sheet.findViewById(R.id.btnOk).performClick();
        StandIn.await(screen::isFinishing);
        assertEquals("Your PIN is 2345", lastSms("9876500002"));
    }

    @Test
    public void pickedPhoneNumberGetsThePinDirectly() throws Exception {
        screen.findViewById(R.id.btnGetNumber).performClick();
        // A credential whose id carries the country prefix, in the form the hint picker returns
        // it.
        Credential number = new Credential.Builder("+919876500003").build();
        // Answers with the request code of the IntentSender the screen itself launched, so the
        // screen takes this as its own picker result.
        screen.onActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, number));

        // The field holds the ten digits only: "+919876500003" is shown as "9876500003".
        assertEquals("9876500003", ((EditText) screen.findViewById(R.id.edtMobileNumber)).getText().toString());
        // No OTP sheet is involved on this path; the screen finishes once 3456, the PIN of
        // 9876500003, has been sent.
        StandIn.await(screen::isFinishing);
        assertEquals("Your PIN has been sent to your mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals("Your PIN is 3456", lastSms("9876500003"));
    }

    @Test
    public void colleagueVouchesForTheUserOfThisDevice() throws Exception {
        // Ties user 102 to this device through the id set in setUp. The PIN released at the end
        // goes to 102's mobile, not to the colleague's.
        server.store.first("users", "emp_id", "102").put("imei", "ravi-phone");
        screen.findViewById(R.id.btnColleagueCheck).performClick();
        // Taken right after the click with no wait, so the dialog is shown synchronously.
        Dialog check = ShadowDialog.getLatestDialog();
        // Held so the wait below can watch it become visible.
        View pin = check.findViewById(R.id.enter_pin);

        type(check, R.id.enter_mobile, "98765");
        check.findViewById(R.id.save).performClick();
        // A five-digit number is refused at once with a toast; no wait is needed.
        assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        type(check, R.id.enter_mobile, "9876500001");
        check.findViewById(R.id.save).performClick();
        StandIn.await(() -> pin.getVisibility() == View.VISIBLE);
        // Once the colleague's number is accepted, the PIN field shows and the number field is
        // locked.
        assertFalse(check.findViewById(R.id.enter_mobile).isEnabled());

        // a wrong PIN of the colleague is refused
        type(check, R.id.enter_pin, "0000");
        check.findViewById(R.id.save).performClick();
        StandIn.await(() -> "The colleague's PIN is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was texted to the device's user after the wrong PIN.
        assertTrue(sms("9876500002").isEmpty());

        // The colleague's right PIN releases the PIN of the device's user, texted to 9876500002.
        type(check, R.id.enter_pin, "1234");
        check.findViewById(R.id.save).performClick();
        StandIn.await(screen::isFinishing);
        // On success, both the dialog and the screen close.
        assertFalse(check.isShowing());
        assertEquals("Your PIN is 2345", lastSms("9876500002"));
    }
}
