/*
 * Drives the app's login screen, where a sliding panel switches between a PIN sign-in form and a
 * sign-up form. Sign-in sends the device identifier and a 4-digit PIN through AttendanceApiTask,
 * copies the returned profile, landmarks, menus, subordinates and shifts into AttendanceDbHelper
 * tables, then opens Drawer_Activity. Sign-up needs a photo with exactly one detected face, checks
 * the mobile number over Volley and branches on a server code. OTPs are typed into a bottom sheet
 * or filled by a receiver registered in onResume, then posted over HTTP. A PIN-checked flow
 * re-links a changed device identifier the same way.
 */
package com.peltabex.office_attendance.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.fragments.OfficeSearchFragment;
import com.peltabex.office_attendance.java_classes.ImageProcessor;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.FaceStorageConfig;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.rilixtech.CountryCodePicker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
	public static final Pattern EMAIL_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	
	/**
	 * Made visible, with nextImage hidden, just before checkSignUpUser runs, either from the next
	 * button or from the permission result; the success listener swaps them back.
	 */
	ProgressBar toolbarProgressBar;
	private LinearLayout signInLayout;
	private LinearLayout signUpLayout;
	/**
	 * Looked up by the same id as signUpLayout, so both fields name one view; this reference only
	 * carries the keyboard-hiding click listener set in onCreate.
	 */
	LinearLayout signUpContainer;
	private TextView signUpInvoker;
	private TextView signInInvoker;
	private Button signInButton;
	TextView forgotPinText;
	private boolean showingSignIn = true;
	
	EditText pinInput;
	EditText nameInput;
	EditText mobileInput;
	EditText emailInput;
	ImageView profileImage;
	TextView changePicText;
	ImageView nextImage;
	ProgressBar loadingProgressBar;
	ProgressBar userIdProgressBar;
	/**
	 * Found by the same id as signInPinInput, so both fields point at one PIN view: the sign-in
	 * button validates this reference while fetchAndSaveUserData reads the other.
	 */
	EditText registeredPinInput;
	
	com.google.android.material.bottomsheet.BottomSheetDialog otpBottomSheet;
	/**
	 * Replaced every time showOtpDialog inflates a sheet, and null until the first sheet is shown;
	 * smsReceiver, verifyOtp and the sheet's save button all read whichever instance is current.
	 */
	PinEntryEditText otpInput;
	/**
	 * otpProgressDialog is created only in verifyOtp's onPreExecute; progressDialog is created by
	 * the sheet's save button and dismissed in its callbacks and in the Volley listener of the
	 * device-change branch.
	 */
	ProgressDialog otpProgressDialog;
	ProgressDialog progressDialog;
	TextView waitingText;
	
	/**
	 * Null outside the sign-up OTP flow: verifyMobileAndPin clears it before opening the
	 * device-change sheet, and the code-3 resubmit path sets it from the server. smsReceiver
	 * auto-submits only while it is non-null, and verifyOtp sends it as a form field.
	 */
	String isAdmin;
	
	com.rilixtech.CountryCodePicker countryCodePicker;
	PinEntryEditText signInPinInput;
	JSONArray officeMenuArray;
	JSONArray categoryMenuArray;
	boolean isProcessing = false;
	RequestQueue requestQueue;
	/**
	 * Holds the sign-up lookup most recently built by checkSignUpUser; each call replaces it
	 * before adding it to the queue.
	 */
	com.android.volley.toolbox.StringRequest loginRequest;
	/**
	 * Written only by detectFaces, and only when the detector is operational, so callers compare
	 * its size with 1 right after calling detectFaces.
	 */
	private SparseArray<com.google.android.gms.vision.face.Face> detectedFaces;
	/**
	 * Kept in a field so that the button listeners, which are built inside the same builder chain,
	 * can dismiss the warning dialog they belong to.
	 */
	com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder alertDialog;
	/**
	 * Copied from otpInput just before an OTP post, so the background thread reads a plain string
	 * and does not touch the view.
	 */
	String otp = "";
	/**
	 * Stays empty until onActivityResult accepts a photo; the next button will not go on while it
	 * is empty, and both sign-up routes pass it on in their bundle.
	 */
	String profileImageBase64 = "";
	GoogleApiClient googleApiClient;
	CredentialsClient credentialsClient;
	
	/**
	 * When true, onResume skips registering smsReceiver; onPause still calls unregister and
	 * swallows the exception that follows.
	 */
	public boolean smsReceiverDisabled = false;
	/**
	 * Fetching OTP on Background.
	 */
	
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		// Fills the OTP sheet from the broadcast's "body" extra, and auto-submits through
		// verifyOtp when isAdmin is set. Any failure, including a missing body or a sheet that was
		// never shown, ends in the empty catch, so the user can still type the code.
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				String text = intent.getStringExtra("body");
				Log.d("Text",text);
				otpInput.setText("");
				// The loop keeps the last 4-digit run. For "Code 1234 ref 5678" otp_pin ends as
				// "5678"; for "123456" the only match is "1234", because the remaining "56" is too
				// short.
				Matcher matcher = Pattern.compile("(\\d{4})").matcher(text);
				String otp_pin = null;
				while (matcher.find()) {
					otp_pin = matcher.group(1);
				}
				if (otp_pin != null && otpInput != null) {
					otpInput.setText(otp_pin);
				}
				// Only the sign-up resubmit path sets isAdmin, so during a device-change OTP the
				// code is filled in but the user must press the save button.
				if (isAdmin != null)
					verifyOtp(mobileInput.getText().toString().trim());
			} catch (Exception ex) {
			}
		}
	};
	
	/**
	 * Single helper for the activity's lifetime; fetchAndSaveUserData and both OTP success paths
	 * write user_detail and the other tables through it.
	 */
	AttendanceDbHelper databaseHelper = new AttendanceDbHelper(this);
	/**
	 * Runs one detection on the bitmap and releases the detector straight after, so no native
	 * detector stays open between photos. If Play services reports the detector not operational,
	 * detectedFaces keeps whatever an earlier call stored.
	 */
	private void detectFaces(Bitmap bmp) {
		com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(MainActivity.this).setTrackingEnabled(true).setLandmarkType(1).setMode(1).build();
		
		if (detector.isOperational()) {
			com.google.android.gms.vision.Frame frames = new com.google.android.gms.vision.Frame.Builder().setBitmap(bmp).build();
			detectedFaces = detector.detect(frames);
			detector.release();
		}
	}
	
	/**
	 * Hides the soft keyboard using the token of the given view; a null view is ignored.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			in.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * First step of re-linking a device: posts mobile, current device identifier and PIN to the
	 * change URL, and on status "true" opens the OTP sheet with the server's mobile number and
	 * identifier as pendingImei. Without a network it only shows a toast.
	 */
	private void verifyMobileAndPin(final String mobileNumber, final String pin) {
		DeviceStateHelper disHelper = new DeviceStateHelper();
		if (disHelper.isNetworkAvailable()) {
			// Non-cancelable dialog; both the success and the error listener dismiss it, so the
			// user cannot start a second request while one is pending.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", false, false);
			
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, ApiUrls.changeImeiRequestUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					Log.e("Response", "" + response);
					try {
						JSONObject object = new JSONObject(response);
						// matches() with the literal "true" compares the whole string, so only the
						// exact lowercase value counts; "TRUE" falls through to the message toast.
						if (object.getString("status").matches("true")) {
							// Clearing isAdmin keeps smsReceiver from calling verifyOtp while this
							// device-change sheet is open.
							isAdmin = null;
							// The non-empty third argument makes the sheet's save button take the
							// device-change branch instead of the OTP match URL.
							showOtpDialog(object.getString("mobile_number"), "", object.getString("imei"));
						} else
							Toast.makeText(MainActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					Log.e("Response", "" + error);
				}
			}) {
				/**
				 * Passing the form parameters of the request
				 */
				@Override
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					// Hashtable rejects null values, so a null device identifier or PIN would
					// throw NullPointerException here, while Volley is building the body.
					Map<String, String> headers = new Hashtable<String, String>();
					headers.put("mobile_one", mobileNumber);
					headers.put("imei_one", getDeviceImei());
					headers.put("pin", pin);
					return headers;
				}
			};
			
			// Arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
			request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0F));
			getRequestQueue().add(request);
		} else
			Toast.makeText(MainActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
	}
	
	private boolean isValidEmail(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
	
	/**
	 * Any argument other than "Phone" selects the second message. OK sends the user to the system
	 * application settings list, because permissions can only be re-enabled there once they are
	 * denied.
	 */
	private void showPermissionDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
		alertDialog.setTitle("Attention!");
		if (message.equals("Phone"))
			alertDialog.setMessage("Dear user, you need to active PHONE permission, go to your phone setting -> application manager -> permissions -> phone.");
		else
			alertDialog.setMessage("Dear user, you need to active CAMERA permission, go to your phone setting -> application manager -> permissions -> phone.");
		
		alertDialog.setNegativeButton("CANCEL", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialogInterface, int i) {
				DialogInterface dialog;
				dialog = dialogInterface;
				dialog.dismiss();
				Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
				startActivity(intent);
			}
		});
		alertDialog.show();
	}
	
	/**
	 * method to check if user already registered or not
	 *
	 * @param url
	 */
	private void checkSignUpUser(String url) {
		// Cancels queued requests tagged with this activity before a new lookup is added.
		getRequestQueue().cancelAll(MainActivity.this);
		
		loginRequest = new com.android.volley.toolbox.StringRequest(1, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Progress indicators are reset before parsing, so they are hidden even if the
					// JSON turns out to be malformed.
					toolbarProgressBar.setVisibility(View.GONE);
					nextImage.setVisibility(View.VISIBLE);
					userIdProgressBar.setVisibility(View.GONE);
					if (response != null) {
						JSONObject str = new JSONObject(response);
						String result = str.getString("status");
						
						if (result.equals("true")) {
							JSONArray array = str.getJSONArray("response");
							final JSONObject object = array.getJSONObject(0);
							char code;
							// Turns the server's string code into a char for the switch below. For
							// example "3" becomes 3 and opens the resubmit dialog, while "7" or ""
							// becomes 0xffff and reaches the default case, which does nothing.
							switch (object.getString("code")) {
								case "0":
									code = 0;
									break;
								case "1":
									code = 1;
									break;
								case "2":
									code = 2;
									break;
								case "3":
									code = 3;
									break;
								case "4":
									code = 4;
									break;
								case "5":
									code = 5;
									break;
								case "6":
									code = 6;
									break;
								default:
									code = 0xffff;
							}
							switch (code) {
								
								// Code 0 hands every sign-up field, the photo and
								// which="your_office" to EmployeeOrAdminSelectionPage in one
								// bundle under the "bundle" extra; this activity stays on the
								// stack.
								case 0: {
									Intent i = new Intent(MainActivity.this, EmployeeOrAdminSelectionPage.class);
									Bundle b = new Bundle();
									b.putString("profileImage", profileImageBase64);
									b.putString("which", "your_office");
									b.putString("name", nameInput.getText().toString());
									b.putString("countryCode", countryCodePicker.getSelectedCountryCode());
									b.putString("mobile", mobileInput.getText().toString());
									b.putString("pin_code", pinInput.getText().toString());
									b.putString("email", emailInput.getText().toString());
									
									
									i.putExtra("bundle", b);
									startActivity(i);
									break;
								}
								// Codes 1, 2, 4 and 6 all show the server message in the same
								// one-button warning and leave the form untouched.
								case 1: {
									alertDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
									alertDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(object.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
											.withButton1Text("OK").setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											alertDialog.dismiss();
										}
									}).show();
									break;
								}
								case 2: {
									alertDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
									alertDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(object.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
											.withButton1Text("OK").setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											alertDialog.dismiss();
										}
									}).show();
									break;
								}
								case 3: {
									alertDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
									// Code 3 appends a resubmit question to the server message;
									// YES asks AttendanceApiTask (type 5) to send a new OTP to the
									// typed number, and NO only closes the warning.
									alertDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(object.getString("message") + "Do you want to resubmit OTP.").withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
											.withButton1Text("YES").withButton2Text("NO").setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (new DeviceStateHelper().isNetworkAvailable()) {
												//OTP Resubmit while user signup.
												new AttendanceApiTask(MainActivity.this, 5) {
													@Override
													protected void onPostExecute(String s) {
														super.onPostExecute(s);
														if (progressDialog.isShowing())
															progressDialog.dismiss();
														try {
															if (response != null) {
																JSONObject sttr = new JSONObject(response);
																String result = sttr.getString("status");
																
																if (result.equals("true")) {
																	
																	alertDialog.dismiss();
																	
																	// The server's isAdmin value goes both to the sheet
																	// and to the field, so typing and auto-fill end up
																	// at the match URL with the same flag.
																	showOtpDialog(mobileInput.getText().toString(), object.getString("isAdmin"), getDeviceImei());
																	isAdmin = object.getString("isAdmin");
																	
																}
															}
															
														} catch (Exception e) {
														}
													}
												}.execute(mobileInput.getText().toString());
												
											} else {
												Toast.makeText(MainActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
											}
											
										}
									}).setButton2Click(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											alertDialog.dismiss();
										}
									}).show();
									
									break;
								}
								case 4: {
									alertDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
									alertDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(object.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
											.withButton1Text("OK").setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											alertDialog.dismiss();
										}
									}).show();
									break;
								}
								
								case 5: {
									// Code 5 keeps the user in this activity: the fragment
									// receives the same fields as code 0 plus the server's tkc_id
									// and ofc_id, and which="team_member".
									OfficeSearchFragment fragment = new OfficeSearchFragment();
									Bundle b = new Bundle();
									b.putString("profileImage", profileImageBase64);
									b.putString("which", "team_member");
									b.putString("name", nameInput.getText().toString());
									b.putString("countryCode", countryCodePicker.getSelectedCountryCode());
									b.putString("mobile", mobileInput.getText().toString());
									b.putString("pin_code", pinInput.getText().toString());
									b.putString("email", emailInput.getText().toString());
									b.putString("tkc_id", object.getString("tkc_id"));
									b.putString("ofc_id", object.getString("ofc_id"));
									fragment.setArguments(b);
									// Replacing the activity_main container and adding to the back
									// stack means Back pops the fragment and shows the sign-up
									// form again.
									getSupportFragmentManager().beginTransaction()
											.setCustomAnimations(R.anim.enter_from_left, R.anim.enter_from_right)
											.replace(R.id.activity_main, fragment)
											.addToBackStack((String) null)
											.commit();
									
									break;
								}
								case 6: {
									alertDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
									alertDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(object.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
											.withButton1Text("OK").setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											alertDialog.dismiss();
										}
									}).show();
									break;
								}
								
								default: {
									break;
								}
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the number-check spinner is hidden on a network or server error; no message
				// is shown.
				userIdProgressBar.setVisibility(View.GONE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The number is the only field sent; the server decides which code to return from
				// it alone.
				params.put("login_id_sign_up", mobileInput.getText().toString().trim());
				return params;
			}
		};
		
		// Seven-second timeout with one retry; Volley grows the timeout by itself times the
		// multiplier, so the retry waits 7000 + 7000 × 1.0 = 14000 ms.
		loginRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				7000,
				1,
				1.0F));
		getRequestQueue().add(loginRequest);
	}
	
	/**
	 * Unlike hideKeyboard, this takes the token from whichever view has focus, and does nothing if
	 * none does.
	 */
	private void hideKeyboardFromFocus() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Request code 101 is what onRequestPermissionsResult uses to start the camera once permission
	 * is granted.
	 */
	private void requestCameraPermission() {
		int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
			androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
		}
	}
	
	/**
	 * Signs in with AttendanceApiTask type 6, passing the device identifier, the trimmed PIN and
	 * an empty third argument. On success it writes the server's data into local tables and
	 * replaces this activity with Drawer_Activity. On failure it offers a device-change dialog and
	 * clears the PIN.
	 */
	private void fetchAndSaveUserData() {
		//Fetch or Save Users Data from Server.
		new AttendanceApiTask(this, 6) {
			// The PIN field and spinner are restored first, so a parse error or failure response
			// leaves the form usable again.
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				signInPinInput.setEnabled(true);
				loadingProgressBar.setVisibility(View.GONE);
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				try {
					if (response != null) {
						JSONObject main = new JSONObject(response);
						// Any other status, including a missing key, goes to the failure dialog; a
						// missing key throws and is only logged.
						if (main.getString("status").equals("true")) {
							
							JSONArray attendanceData = main.getJSONArray("my_data");
							
							JSONArray employeeData = main.getJSONArray("emp_landmarks");
							// Only the first drawer_data entry is read; it supplies the office
							// category and activity columns of user_detail.
							JSONObject categoryData = main.getJSONArray("drawer_data").getJSONObject(0);
							JSONArray subOrdinateData = main.getJSONArray("sub_ordinate_list");
							JSONArray shiftData = main.getJSONArray("shift_data");
							JSONObject attendanceObj = attendanceData.getJSONObject(0);
							
							// Builds the user_detail row from my_data[0], drawer_data[0] and two
							// top-level fields. A missing key throws JSONException before any
							// table is touched, so a partial response writes nothing.
							ContentValues values = new ContentValues();
							values.put("is_logined", "Y");
							values.put("shift", attendanceObj.getString("shift"));
							values.put("live_track", attendanceObj.getString("live_track"));
							values.put("live_track_distance", attendanceObj.getString("live_track_distance"));
							values.put("standard_punch_in_time", attendanceObj.getString("standard_punchin"));
							values.put("standard_punch_out_time", attendanceObj.getString("standard_punchout"));
							values.put("name", attendanceObj.getString("fname"));
							values.put("mobile_number", attendanceObj.getString("mobile_one"));
							values.put("emp_id", attendanceObj.getString("empid"));
							values.put("login_Id", attendanceObj.getString("password_pin"));
							values.put("office_id", attendanceObj.getString("emp_ofcid"));
							values.put("ofc_name", attendanceObj.getString("ofc_name"));
							values.put("photo", attendanceObj.getString("imageUrl"));
							values.put("lat", attendanceObj.getString("ofc_latitude"));
							values.put("lng", attendanceObj.getString("ofc_longitude"));
							// The server's isAdmin flag is stored as designation_id, and its
							// designation_id as main_designation_id.
							values.put("designation_id", attendanceObj.getString("isAdmin"));
							values.put("main_designation_id", attendanceObj.getString("designation_id"));
							values.put("emp_type_id", attendanceObj.getString("emp_type_id"));
							values.put("user_id", attendanceObj.getString("user_id"));
							values.put("country_code", attendanceObj.getString("country_code"));
							values.put("email", attendanceObj.getString("email"));
							values.put("tkcid", attendanceObj.getString("ofc_time_kmp_id"));
							values.put("office_license_type", attendanceObj.getString("licence_type"));
							values.put("CRM", attendanceObj.getString("CRM"));
							values.put("home_longitude", attendanceObj.getString("home_longitude"));
							values.put("home_latitude", attendanceObj.getString("home_latitude"));
							values.put("home_track_distance", attendanceObj.getString("home_track_distance"));
							values.put("youtubelink", attendanceObj.getString("youtubelink"));
							values.put("live_track_accuracy", attendanceObj.getString("live_track_accuracy"));
							values.put("location_exception", attendanceObj.getString("location_exception"));
							values.put("restrict_atd", attendanceObj.getString("restrict_atd"));
							values.put("restrict_msg", main.getString("restrict_msg"));
							values.put("payslip_on_off", attendanceObj.getString("payslip_on_off"));
							
							values.put("ofc_landmark_show", attendanceObj.getString("ofc_landmark_show"));
							values.put("landmark_dropdown", attendanceObj.getString("landmark_dropdown"));
							values.put("landmark_restricted", attendanceObj.getString("landmark_restricted"));
							values.put("ofc_category_id", categoryData.getString("id"));
							values.put("ofc_category_name", categoryData.getString("category"));
							values.put("activity_one", categoryData.getString("activity_one"));
							values.put("activity_two", categoryData.getString("activity_two"));
							values.put("activity_three", categoryData.getString("activity_three"));
							values.put("activity_four", categoryData.getString("activity_four"));
							values.put("share_msg", categoryData.getString("share_msg"));
							values.put("planExpiredOrNot", attendanceObj.getString("planExpiredOrNot"));
							values.put("should_show_extend_button", attendanceObj.getString("should_show_extend_button"));
							values.put("is_demo_selected", attendanceObj.getString("is_demo_selected"));
							
							values.put("is_head_ofc_admin", attendanceObj.getString("ofc_category"));
							values.put("plan_status", attendanceObj.getString("plan_status"));
							String status = main.getString("leavemodulerstatus");
							// Normalises the flag: "1" stays "1", and any other value such as "2"
							// or "" is stored as "0".
							values.put("leave_moduler_status", status.equals("1") ? "1" : "0");
							
							// Stored in preferences rather than user_detail; the value is written
							// under whatever key PrefsManager uses for it.
							new PrefsManager(MainActivity.this).putValueForKey(attendanceObj.getString("is_shift_allowed"));
							
							// A non-empty array inserts or updates rows by landmark_id and keeps
							// rows whose ids are not in the response; an empty array clears the
							// table.
							if (employeeData != null) {
								if (employeeData.length() > 0) {
									for (int i = 0; i < employeeData.length(); i++) {
										JSONObject empLandmarksObj = employeeData.getJSONObject(i);
										ContentValues empLandValues = new ContentValues();
										
										empLandValues.put("landmark_id", empLandmarksObj.getString("landmark_id"));
										empLandValues.put("lat", empLandmarksObj.getString("lat"));
										empLandValues.put("lng", empLandmarksObj.getString("lng"));
										empLandValues.put("restricted", empLandmarksObj.getString("restricted"));
										empLandValues.put("landmark_name", empLandmarksObj.getString("landmark_name"));
										
										String sql = "select * from emp_landmarks where landmark_id = ?";
										// Existence check per landmark, so one that already exists
										// is updated in place instead of being inserted again.
										Cursor c1 = databaseHelper.runQuery(sql, empLandmarksObj.getString("landmark_id"));
										
										if (c1.moveToFirst()) {
											databaseHelper.updateRows("emp_landmarks", empLandValues, "landmark_id = " + DatabaseUtils.sqlEscapeString(empLandmarksObj.getString("landmark_id")));
										} else {
											databaseHelper.upsertRecords(empLandValues, "emp_landmarks", null);
										}
										c1.close();
										
									}
								} else {
									databaseHelper.clearTable("emp_landmarks");
								}
							}
							
							// A missing or malformed menu array throws inside this try and is
							// swallowed, leaving both menu tables as they were.
							try {
								categoryMenuArray = main.getJSONArray("menu_details_ofc_cat_id_wise");
								if (categoryMenuArray != null) {
									if (!categoryMenuArray.equals("") && categoryMenuArray.length() > 0) {
										// Both menu tables are emptied and the preference records
										// which layout is active, so only one menu source is
										// stored at a time.
										databaseHelper.clearTable("menu_generator");
										databaseHelper.clearTable("menu_generator_office_wise");
										PrefsManager prefsManager = new PrefsManager(MainActivity.this);
										prefsManager.setMenuCatType("ofc_cat_id");
										for (int i = 0; i < categoryMenuArray.length(); i++) {
											JSONObject obj = categoryMenuArray.getJSONObject(i);
											
											ContentValues values2 = new ContentValues();
											values2.put("id", obj.getString("menu_id"));
											values2.put("menu_name", obj.getString("menu_name"));
											values2.put("menu_type", obj.getString("menu_type"));
											values2.put("menu_bg_color", obj.getString("menu_bg_color"));
											values2.put("redirect_page", obj.getString("redirect_activity"));
											values2.put("icon_name", obj.getString("menu_icon"));
											values2.put("ofc_category_id", obj.getString("ofc_category_id"));
											values2.put("user_type", obj.getString("user_type"));
											// menu_order stores the array position, so the first
											// entry gets 0 and server order is kept.
											values2.put("menu_order", i);
											
											databaseHelper.upsertRecords(values2, "menu_generator", null);
										}
									}
									
								}
							} catch (Exception ex) {
							}
							try {
								// Runs after the category menus; when this array is non-empty it
								// clears the rows just written to menu_generator and switches the
								// preference to "ofc_id", so office-wise menus take precedence.
								officeMenuArray = main.getJSONArray("menu_details_ofc_id_wise");
								if (officeMenuArray != null) {
									if (!officeMenuArray.equals("") && officeMenuArray.length() > 0) {
										databaseHelper.clearTable("menu_generator");
										databaseHelper.clearTable("menu_generator_office_wise");
										PrefsManager prefsManager = new PrefsManager(MainActivity.this);
										prefsManager.setMenuCatType("ofc_id");
										for (int i = 0; i < officeMenuArray.length(); i++) {
											JSONObject obj = officeMenuArray.getJSONObject(i);
											
											ContentValues values2 = new ContentValues();
											values2.put("drawer_menu_id", obj.getString("drawer_menu"));
											values2.put("drawer_menu_name", obj.getString("drawer_menu_name"));
											values2.put("drawer_redirect_page", obj.getString("drawer_redirect_activity"));
											values2.put("drawer_icon_name", obj.getString("drawer_menu_icon"));
											
											values2.put("dashboard_menu_id", obj.getString("dashboard_menu"));
											values2.put("dashboard_menu_name", obj.getString("dashboard_menu_name"));
											values2.put("dashboard_redirect_page", obj.getString("dashboard_redirect_activity"));
											values2.put("dashboard_icon_name", obj.getString("dashboard_menu_icon"));
											
											values2.put("bottom_menu_id", obj.getString("bottom_menu"));
											values2.put("bottom_menu_name", obj.getString("bottom_menu_name"));
											values2.put("bottom_redirect_page", obj.getString("bottom_redirect_activity"));
											values2.put("bottom_icon_name", obj.getString("bottom_menu_icon"));
											databaseHelper.upsertRecords(values2, "menu_generator_office_wise", null);
										}
										
									}
									
								}
							} catch (Exception ex) {
							}
							
							//Store the sub-ordinates list in the sub_ordinates table.
							if (subOrdinateData != null && subOrdinateData.length() > 0) {
								// The table is emptied first, so the lookup below only finds a row
								// when the array repeats an emp_id; the later duplicate then
								// overwrites the earlier one.
								databaseHelper.clearTable("sub_ordinates");
								
								for (int i = 0; i < subOrdinateData.length(); i++) {
									JSONObject obj = subOrdinateData.getJSONObject(i);
									ContentValues values1 = new ContentValues();
									values1.put("sub_ord_photo_name", obj.getString("photo_name"));
									values1.put("sub_ord_first_name", obj.getString("fname"));
									values1.put("sub_ord_last_name", obj.getString("lname"));
									values1.put("sub_ord_mob_number", obj.getString("mobile_one"));
									FaceStorageConfig config = new FaceStorageConfig();
									
									// Path is trainingDir + name + "/" + name + "_0"; for
									// photo_name "p12" it ends in "p12/p12_0".
									values1.put("sub_ord_photo_path", FaceStorageConfig.trainingDir + obj.getString("photo_name") + "/" + obj.getString("photo_name") + "_0");
									
									values1.put("emp_id", obj.getString("emp_id"));
									values1.put("ULB_Id", obj.getString("ulb_id"));
									values1.put("office_id", obj.getString("emp_ofcid"));
									values1.put("designation_name", obj.getString("designation_name"));
									values1.put("validate", obj.getString("validate"));
									
									try {
										String sql = "select * from sub_ordinates where sub_ordinates.emp_id = " + DatabaseUtils.sqlEscapeString(obj.getString("emp_id"));
										Cursor cursor = databaseHelper.runQuery(sql);
										if (cursor.moveToFirst()) {
											databaseHelper.updateRows("sub_ordinates", values1, "sub_ordinates.emp_id = " + DatabaseUtils.sqlEscapeString(obj.getString("emp_id")));
										} else {
											databaseHelper.upsertRecords(values1, "sub_ordinates", null);
										}
										cursor.close();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
							
							//Clearing the master_shift table and storing shift data in it.
							databaseHelper.clearTable("master_shift");
							if (shiftData.length() > 0)
								databaseHelper.clearTable("master_shift");
							// After the table is cleared the rows mirror shiftData exactly, and an
							// empty array leaves master_shift empty.
							for (int i = 0; i < shiftData.length(); i++) {
								JSONObject shiftObj = shiftData.getJSONObject(i);
								ContentValues shiftValues = new ContentValues();
								shiftValues.put("shift_id", shiftObj.getString("id"));
								shiftValues.put("shift_name", shiftObj.getString("shift_name"));
								shiftValues.put("shift_in", shiftObj.getString("shift_in"));
								shiftValues.put("shift_out", shiftObj.getString("shift_out"));
								databaseHelper.upsertRecords(shiftValues, "master_shift", null);
							}
							
							// user_detail is keyed by emp_id here: one existing row is updated,
							// otherwise a new row is inserted.
							String sql = "select * from user_detail where emp_id = " + DatabaseUtils.sqlEscapeString(attendanceObj.getString("empid"));
							Cursor c = databaseHelper.runQuery(sql);
							if (!c.moveToFirst()) {
								databaseHelper.upsertRecords(values, "user_detail", null);
							} else {
								databaseHelper.updateRows("user_detail", values, "emp_id = " + DatabaseUtils.sqlEscapeString(attendanceObj.getString("empid")));
							}
							c.close();
							
							Toast.makeText(MainActivity.this, main.getString("message"), Toast.LENGTH_SHORT).show();
							// finish() removes the login screen, so Back from the drawer does not
							// return to it.
							Intent i = new Intent(MainActivity.this, Drawer_Activity.class);
							startActivity(i);
							finish();
						} else {
							// On a refused sign-in the negative button opens showChangeImeiDialog,
							// which leads to verifyMobileAndPin and the OTP sheet.
							AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
									.setTitle("Message")
									.setMessage(main.getString("message"))
									.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
										public void onClick(android.content.DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.setNegativeButton("Change IMEI", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(android.content.DialogInterface dialogInterface, int i) {
											showChangeImeiDialog();
										}
									})
									.setIcon(android.R.drawable.ic_dialog_alert)
									.create();
							alertDialog.show();
							// AlertDialog creates its buttons only when shown, so getButton must
							// come after show() to return non-null buttons.
							Button q = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
							q.setTextColor(Color.parseColor("#109c8f"));
							
							Button p = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
							p.setBackgroundColor(Color.parseColor("#80FFFFFF"));
							p.setTextColor(Color.parseColor("#109c8f"));
							
							// Clearing the PIN fires the text watcher with an empty value, which
							// submits nothing; the forced keyboard lets the user retype right
							// away.
							signInPinInput.setText("");
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(getDeviceImei(), signInPinInput.getText().toString().trim(), "");
	}
	
	/**
	 * Both the profile image and the change-picture text lead here, and it only starts the camera,
	 * so photos from this screen come back under request code 1.
	 */
	private void pickProfilePhoto() {
		
		openCamera();
	}
	
	/**
	 * Builds the location client once; a second call does nothing while the field is set.
	 */
	private void setupLocationClient() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(com.google.android.gms.location.LocationServices.API)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle bundle) {
							
						}
						
						@Override
						public void onConnectionSuspended(int i) {
							// A suspended connection is retried immediately, while a failed one is
							// only logged.
							googleApiClient.connect();
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
							Log.d("Location error", "Location error " + connectionResult.getErrorCode());
						}
					})
					.build();
			googleApiClient.connect();
		}
	}
	
	/**
	 * Gives the sign-up panel 85% of the width and sign-in 15%, then swaps which invoker is
	 * visible; requestLayout applies the changed percentages.
	 */
	private void showSignUp() {
		
		PercentRelativeLayout.LayoutParams paramsSignIn = (PercentRelativeLayout.LayoutParams) signInLayout.getLayoutParams();
		paramsSignIn.getPercentLayoutInfo().widthPercent = .15f;
		signInLayout.requestLayout();
		
		PercentRelativeLayout.LayoutParams paramsSignUp = (PercentRelativeLayout.LayoutParams) signUpLayout.getLayoutParams();
		paramsSignUp.getPercentLayoutInfo().widthPercent = .85f;
		signUpLayout.requestLayout();
		
		signUpInvoker.setVisibility(View.GONE);
		signInInvoker.setVisibility(View.VISIBLE);
		Animation translate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_right_to_left);
		signUpLayout.startAnimation(translate);
		
		Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate_right_to_left);
	}
	
	/**
	 * Mirror of showSignUp with the widths reversed; it also rotates the sign-in button, and
	 * onCreate calls it once to set the starting layout.
	 */
	private void showSignIn() {
		
		PercentRelativeLayout.LayoutParams paramsSignIn = (PercentRelativeLayout.LayoutParams) signInLayout.getLayoutParams();
		paramsSignIn.getPercentLayoutInfo().widthPercent = .85f;
		signInLayout.requestLayout();
		
		PercentRelativeLayout.LayoutParams paramsSignUp = (PercentRelativeLayout.LayoutParams) signUpLayout.getLayoutParams();
		paramsSignUp.getPercentLayoutInfo().widthPercent = .15f;
		signUpLayout.requestLayout();
		
		Animation translate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_left_to_right);
		signInLayout.startAnimation(translate);
		
		signUpInvoker.setVisibility(View.VISIBLE);
		signInInvoker.setVisibility(View.GONE);
		
		Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate_left_to_right);
		signInButton.startAnimation(rotate);
		
	}
	
	/**
	 * Below Android M permissions are granted at install, so the capture intent starts directly;
	 * from M on, a missing permission goes through request code 101 first.
	 */
	public void openCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int camerPermissionStatus = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if (camerPermissionStatus != PackageManager.PERMISSION_GRANTED)
				requestCameraPermission();
			else {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 1);
			}
		} else {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, 1);
		}
	}
	
	/**
	 * Posts the typed OTP, the mobile number and isAdmin to the match URL using the Apache HTTP
	 * client on a background thread. Only an admin response logs the user in here; other successes
	 * show the server's msg and close the sheet. An empty OTP field only shows a toast.
	 */
	public void verifyOtp(final String mobileNum) {
		// One-element array so the anonymous task can set a flag on a local variable, which Java
		// requires to be effectively final.
		final boolean[] isOTPV = {false};
		if (!otpInput.getText().toString().equals("")) {
			otp = otpInput.getText().toString();
			new AsyncTask<Void, Void, Void>() {
				String responseText;
				InputStream is = null;
				DefaultHttpClient httpClient;
				
				@Override
				protected Void doInBackground(Void... params) {
					
					try {
						
						// user_id is sent empty; the server matches on OTP, mobile number and
						// isAdmin.
						List<NameValuePair> params_ = new ArrayList<NameValuePair>();
						params_.add(new BasicNameValuePair("user_id", ""));
						params_.add(new BasicNameValuePair("OTP", otp));
						params_.add(new BasicNameValuePair("mobile_number", mobileNum));
						params_.add(new BasicNameValuePair("isAdmin", isAdmin));
						httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);
						httpPost.setEntity(new UrlEncodedFormEntity(params_, "UTF-8"));
						Log.v("Params...", "" + params_);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						is = httpEntity.getContent();
						
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						// If the post failed, is is still null and the reader throws; the catch
						// logs it, responseText stays null, and onPostExecute shows "Unable to
						// verify OTP".
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						responseText = sb.toString();
					} catch (Exception e) {
						Log.e("Buffer Error", "Error converting result " + e.toString());
					} finally {
						// Releases the stream and client in every outcome, including the
						// null-stream case above.
						AttendanceApiTask.release(is, httpClient);
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void aVoid) {
					try {
						// The progress dialog is dismissed in every branch, including the catch,
						// because it was made non-cancelable in onPreExecute.
						if (responseText != null) {
							if (otpProgressDialog.isShowing())
								otpProgressDialog.dismiss();
							JSONObject str = new JSONObject(responseText);
							String result = str.getString("status");
							
							if (result.equals("true")) {
								// Reached from smsReceiver only after its null check; a null
								// isAdmin from another caller would throw here and end in the
								// catch.
								if (isAdmin.equals("true")) {
									JSONArray data = str.getJSONArray("my_data");
									
									JSONObject user = data.getJSONObject(0);
									
									ContentValues values = new ContentValues();
									values.put("is_logined", "Y");
									values.put("name", user.getString("fname"));
									values.put("live_track", user.getString("live_track"));
									values.put("mobile_number", user.getString("mobile_one"));
									values.put("standard_punch_in_time", user.getString("standard_punchin"));
									values.put("standard_punch_out_time", user.getString("standard_punchout"));
									values.put("emp_id", user.getString("empid"));
									values.put("login_Id", user.getString("password_pin"));
									values.put("office_id", user.getString("emp_ofcid"));
									values.put("ofc_name", user.getString("ofc_name"));
									values.put("photo", user.getString("imageUrl"));
									values.put("lat", user.getString("ofc_latitude"));
									values.put("lng", user.getString("ofc_longitude"));
									values.put("designation_id", user.getString("isAdmin"));
									values.put("user_id", user.getString("user_id"));
									values.put("country_code", user.getString("country_code"));
									values.put("email", user.getString("email"));
									values.put("office_license_type", user.getString("licence_type"));
									
									//Save admin data into DB.
									
									databaseHelper.upsertRecords(values, "user_detail", null);
									Intent intent = new Intent(MainActivity.this, Drawer_Activity.class);
									startActivity(intent);
									finish();
								} else {
									final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder confirmDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
									confirmDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withMessageColor(-1).withMessage(str.getString("msg")).withTitle("Confirmation Information").withTitleColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
											.withButton1Text("OK").setButton1Click(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											confirmDialog.dismiss();
										}
									}).show();
								}
								// The sheet closes only after a "true" status; a wrong code keeps
								// it open for another try.
								isOTPV[0] = true;
								if (isOTPV[0])
									otpBottomSheet.dismiss();
							} else {
								if (otpProgressDialog.isShowing())
									otpProgressDialog.dismiss();
								Toast.makeText(MainActivity.this, str.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (otpProgressDialog.isShowing())
								otpProgressDialog.dismiss();
							Toast.makeText(MainActivity.this, "Unable to verify OTP, please try again", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						if (otpProgressDialog.isShowing())
							otpProgressDialog.dismiss();
						
						Log.e("JSON Parser", "Error parsing data " + e.toString());
					}
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The dialog is created on the main thread before doInBackground starts, and
					// is non-cancelable so the request cannot be abandoned mid-flight.
					otpProgressDialog = new ProgressDialog(MainActivity.this, R.style.MyAlertDialogStyle);
					otpProgressDialog.setTitle("Processing");
					otpProgressDialog.setMessage("Please wait...");
					otpProgressDialog.setCancelable(false);
					otpProgressDialog.show();
				}
			}.execute();
		} else {
			Toast.makeText(MainActivity.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the OTP sheet for either flow: an empty pendingImei posts the code to the match URL, a
	 * non-empty one sends it to the device-change URL. The isAdmin parameter shadows the field
	 * inside this method and its listeners.
	 */
	public void showOtpDialog(final String mobileNumber, final String isAdmin, final String pendingImei) {
		final boolean[] isVerified = {false};
		// Not cancelable, so the sheet closes only through its Cancel button or a successful
		// verification.
		otpBottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
		otpBottomSheet.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.otp_check, null);
		
		otpBottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
		otpBottomSheet.setContentView(view);
		
		final Button saveButton = (Button) otpBottomSheet.findViewById(R.id.btnOk);
		final Button cancelButton = (Button) otpBottomSheet.findViewById(R.id.btnCancel);
		final Button resendOTPButton = (Button) otpBottomSheet.findViewById(R.id.btnResendOTP);
		// Rebinding the shared field here is what lets smsReceiver fill this particular sheet.
		otpInput = (PinEntryEditText) otpBottomSheet.findViewById(R.id.inputOTP);
		
		waitingText = (TextView) otpBottomSheet.findViewById(R.id.txtWaiting);
		waitingText.setText("Please wait for automatically detect an OTP sent to " + mobileNumber + ".");
		otpBottomSheet.show();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				otpBottomSheet.dismiss();
			}
		});
		// Asks AttendanceApiTask type 5 to send a new code to this sheet's number; only a failure
		// status or unparsable reply is reported.
		resendOTPButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//OTP Resubmit while user signup.
				new AttendanceApiTask(MainActivity.this, 5) {
					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						try {
							if (response != null) {
								JSONObject jsonObj = new JSONObject(response);
								if (!jsonObj.getString("status").equals("true")) {
									Toast.makeText(MainActivity.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}
							
						} catch (Exception e) {
							Toast.makeText(MainActivity.this, "Response not coming", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(mobileNumber);
				
				
			}
		});
		// Same flow as verifyOtp, plus the device-change branch; the progressDialog field is used
		// instead of otpProgressDialog.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!otpInput.getText().toString().equals("")) {
					otp = otpInput.getText().toString();
					new AsyncTask<Void, Void, Void>() {
						String responseText;
						InputStream is = null;
						DefaultHttpClient httpClient;
						
						@Override
						protected Void doInBackground(Void... params) {
							// An empty pendingImei means sign-up OTP: post to the match URL and
							// read the reply into responseText.
							if (pendingImei.matches("")) {
								try {
									
									List<NameValuePair> params_ = new ArrayList<NameValuePair>();
									params_.add(new BasicNameValuePair("user_id", ""));
									params_.add(new BasicNameValuePair("OTP", otp));
									params_.add(new BasicNameValuePair("mobile_number", mobileNumber));
									params_.add(new BasicNameValuePair("isAdmin", isAdmin));
									httpClient = new DefaultHttpClient();
									HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);
									httpPost.setEntity(new UrlEncodedFormEntity(params_, "UTF-8"));
									Log.v("Params...", "" + params_);
									HttpResponse httpResponse = httpClient.execute(httpPost);
									HttpEntity httpEntity = httpResponse.getEntity();
									is = httpEntity.getContent();
									
									
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								try {
									BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
									StringBuilder sb = new StringBuilder();
									String line = null;
									while ((line = reader.readLine()) != null) {
										sb.append(line + "\n");
									}
									is.close();
									responseText = sb.toString();
								} catch (Exception e) {
									Log.e("Buffer Error", "Error converting result " + e.toString());
								} finally {
									AttendanceApiTask.release(is, httpClient);
								}
							} else {
								// Device-change branch only queues a Volley request; responseText
								// stays null, so onPostExecute dismisses the dialog without a
								// toast, and the Volley listener reports the outcome and closes
								// the sheet.
								com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, ApiUrls.otpSubmitImeiRequestUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										progressDialog.dismiss();
										
										try {
											JSONObject object = new JSONObject(response);
											if (object.getString("status").matches("true")) {
												Toast.makeText(MainActivity.this, "Your IMEI has been successfully changed", Toast.LENGTH_SHORT).show();
												otpBottomSheet.dismiss();
											} else
												Toast.makeText(MainActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										progressDialog.dismiss();
										Log.e("Response", "" + error);
									}
								}) {
									/**
									 * Passing the form parameters of the request
									 */
									@Override
									protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
										Map<String, String> headers = new Hashtable<String, String>();
										headers.put("mobile_one", mobileNumber);
										headers.put("imei_one", getDeviceImei());
										// The OTP is read from the view when Volley builds the
										// body, not from the otp copy taken on the click.
										headers.put("otp", otpInput.getText().toString());
										return headers;
									}
								};
								
								request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0F));
								getRequestQueue().add(request);
								
								
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void aVoid) {
							try {
								if (responseText != null) {
									if (progressDialog.isShowing())
										progressDialog.dismiss();
									JSONObject str = new JSONObject(responseText);
									String result = str.getString("status");
									
									if (result.equals("true")) {
										// This is the method parameter; for a code-3 resubmit it
										// is the server's value, and a non-"true" value shows the
										// server's msg instead of logging in.
										if (isAdmin.equals("true")) {
											JSONArray data = str.getJSONArray("my_data");
											
											JSONObject user = data.getJSONObject(0);
											
											ContentValues values = new ContentValues();
											values.put("is_logined", "Y");
											values.put("live_track", user.getString("live_track"));
											// Stores tkcid, main_designation_id and emp_type_id
											// too, which verifyOtp's admin row leaves out.
											values.put("tkcid", user.getString("ofc_time_kmp_id"));
											values.put("standard_punch_in_time", user.getString("standard_punchin"));
											values.put("standard_punch_out_time", user.getString("standard_punchout"));
											values.put("name", user.getString("fname"));
											values.put("mobile_number", user.getString("mobile_one"));
											values.put("emp_id", user.getString("empid"));
											values.put("login_Id", user.getString("password_pin"));
											values.put("office_id", user.getString("emp_ofcid"));
											values.put("ofc_name", user.getString("ofc_name"));
											values.put("photo", user.getString("imageUrl"));
											values.put("lat", user.getString("ofc_latitude"));
											values.put("lng", user.getString("ofc_longitude"));
											values.put("designation_id", user.getString("isAdmin"));
											values.put("main_designation_id", user.getString("designation_id"));
											values.put("emp_type_id", user.getString("emp_type_id"));
											values.put("user_id", user.getString("user_id"));
											values.put("country_code", user.getString("country_code"));
											values.put("email", user.getString("email"));
											values.put("office_license_type", user.getString("licence_type"));
											
											databaseHelper.upsertRecords(values, "user_detail", null);
											Intent intent = new Intent(MainActivity.this, Drawer_Activity.class);
											startActivity(intent);
											finish();
										} else {
											final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder confirmDialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(MainActivity.this);
											confirmDialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withMessageColor(-1).withMessage(str.getString("msg")).withTitle("Confirmation Information").withTitleColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans))
													.withButton1Text("OK").setButton1Click(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													confirmDialog.dismiss();
												}
											}).show();
										}
										isVerified[0] = true;
										if (isVerified[0])
											otpBottomSheet.dismiss();
									} else {
										if (progressDialog.isShowing())
											progressDialog.dismiss();
										Toast.makeText(MainActivity.this, str.getString("message"), Toast.LENGTH_SHORT).show();
									}
								} else {
									if (progressDialog.isShowing())
										progressDialog.dismiss();
									// The toast is suppressed for the device-change branch, where
									// a null responseText is expected.
									if (pendingImei.matches(""))
										Toast.makeText(MainActivity.this, "Unable to verify OTP, please try again", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								if (progressDialog.isShowing())
									progressDialog.dismiss();
								
								Log.e("JSON Parser", "Error parsing data " + e.toString());
							}
						}
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(MainActivity.this, R.style.MyAlertDialogStyle);
							progressDialog.setTitle("Processing");
							progressDialog.setMessage("Please wait...");
							progressDialog.setCancelable(false);
							progressDialog.show();
						}
					}.execute();
				} else {
					Toast.makeText(MainActivity.this, "Please enter your OTP !", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Request code 1 routes the answer to the sign-in case in onRequestPermissionsResult.
	 */
	public void requestPhoneStatePermission() {
		int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
			androidx.core.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
		}
	}
	
	/**
	 * Below Q the identifier comes from slot 0 of the telephony manager, from Q on from
	 * Settings.Secure.ANDROID_ID; the two-slot and other branches choose the same way. Requires
	 * READ_PHONE_STATE below Q, which the callers request first.
	 */
	@SuppressLint("MissingPermission")
	public String getDeviceImei() {
		TelephonyManager telephonyManager;
		
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (telephonyManager.getPhoneCount() == 2) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
					return telephonyManager.getDeviceId(0);
				else
					return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
					return telephonyManager.getDeviceId(0);
				else
					return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} else {
			// Before Android M the single-slot getDeviceId() is used.
			return telephonyManager.getDeviceId();
		}
		
	}
	
	/**
	 * Collects mobile and PIN for re-linking the device; only input that passes every check closes
	 * the dialog and reaches verifyMobileAndPin.
	 */
	public void showChangeImeiDialog() {
		Dialog changeImeiDialog;
		changeImeiDialog = new Dialog(MainActivity.this);
		changeImeiDialog.setContentView(R.layout.dilaog_set_imei);
		changeImeiDialog.show();
		changeImeiDialog.setCancelable(true);
		
		final EditText mobileNumber = changeImeiDialog.findViewById(R.id.enter_mobile);
		final EditText pin = changeImeiDialog.findViewById(R.id.enter_pin);
		Button saveButton = changeImeiDialog.findViewById(R.id.save);
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order and stop at the first failure. For example a 9-digit number
				// shows "Enter valid mobile number", and a 10-digit number with a 3-digit PIN
				// shows "Enter valid pin". Lengths are counted after trimming, but the untrimmed
				// text is sent.
				if (!mobileNumber.getText().toString().trim().equals("")) {
					if (mobileNumber.getText().toString().trim().length() == 10) {
						if (!pin.getText().toString().trim().equals("")) {
							if (pin.getText().toString().trim().length() == 4) {
								hideKeyboard(view);
								changeImeiDialog.dismiss();
								verifyMobileAndPin(mobileNumber.getText().toString(), pin.getText().toString());
							} else
								Toast.makeText(MainActivity.this, "Enter valid pin", Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(MainActivity.this, "Enter pin", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(MainActivity.this, "Enter valid mobile number", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(MainActivity.this, "Enter mobile number", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Lazily creates one queue per activity and reuses it, so cancelAll in checkSignUpUser reaches
	 * earlier lookups.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null)
			requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
		return requestQueue;
	}
	
	/**
	 * Builds a detector with the same settings as detectFaces only to ask whether its native parts
	 * are available, then releases it.
	 */
	public boolean isFaceDetectorOperational() {
		com.google.android.gms.vision.face.FaceDetector faceDetctor = new com.google.android.gms.vision.face.FaceDetector.Builder(this).setTrackingEnabled(true).setLandmarkType(1).setMode(1).build();
		boolean operational = faceDetctor.isOperational();
		faceDetctor.release();
		if (operational) {
			return true;
		} else {
			
			return false;
		}
	}
	
	public void openForgotPin() {
		
		DeviceStateHelper disHelper = new DeviceStateHelper();
		if (disHelper.isNetworkAvailable()) {
			Intent i = new Intent(this, Forgot_TimeKompas_PinNumber.class);
			startActivity(i);
		} else {
			Snackbar.make(findViewById(R.id.activity_main), getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Handles photo results. Code 1 is the camera thumbnail from openCamera; codes 2 and 3 load an
	 * image from the returned Uri, and code 3 falls back to capturedBitmap when no Uri is given.
	 * Each path stores Base64 and shows the processed image only when exactly one face is found or
	 * detection is unavailable.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 calls detectFaces without the operational check that codes 1 and 3 make first.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK && data != null) {
				
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The bytes are compressed before detection and any recycle, so the Base64
					// string is built from data already copied out of the bitmap.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					
					detectFaces(bitmap);
					// Exactly one face is required: zero or two faces reset the photo to the
					// placeholder and clear profileImageBase64, which blocks the next button.
					if (detectedFaces != null && detectedFaces.size() == 1) {
						profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
						profileImage.setImageBitmap(new ImageProcessor().process(bitmap));
					} else {
						bitmap.recycle();
						profileImageBase64 = "";
						profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
						Toast.makeText(MainActivity.this, "Either no face or multiple face detect", Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1) {
			// Only RESULT_OK is handled; a cancelled capture leaves the previous photo and Base64
			// as they were.
			if (resultCode == RESULT_OK) {
				try {
					// The camera intent has no output Uri, so the result is the small thumbnail in
					// the "data" extra; it is also kept in capturedBitmap for the code-3 fallback.
					capturedBitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The camera path is encoded as JPEG at quality 90, while the Uri paths use
					// lossless PNG.
					capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					if (isFaceDetectorOperational()) {
						detectFaces(capturedBitmap);
						if (detectedFaces != null && detectedFaces.size() == 1) {
							profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
							profileImage.setImageBitmap(new ImageProcessor().process(capturedBitmap));
						} else {
							assert capturedBitmap != null;
							capturedBitmap.recycle();
							profileImageBase64 = "";
							profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
							Toast.makeText(MainActivity.this, "Either no face or multiple face detect", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Without an operational detector the photo is accepted with no face
						// check.
						profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
						profileImage.setImageBitmap(new ImageProcessor().process(capturedBitmap));
					}
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "Unable to process the photo, please try again", Toast.LENGTH_SHORT).show();
					
				}
			}
			
		} else if (requestCode == 3) {
			// Checks only that data is non-null; resultCode is not looked at on this path.
			if (data != null) {
				try {
					Bitmap bitmap;
					if (data.getData() != null) {
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						if (isFaceDetectorOperational()) {
							detectFaces(bitmap);
							if (detectedFaces != null && detectedFaces.size() == 1) {
								profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
								profileImage.setImageBitmap(new ImageProcessor().process(bitmap));
							} else {
								bitmap.recycle();
								profileImageBase64 = "";
								profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
								Toast.makeText(MainActivity.this, "Either no face or multiple face detect", Toast.LENGTH_SHORT).show();
							}
						} else {
							profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
							profileImage.setImageBitmap(new ImageProcessor().process(bitmap));
						}
						
					} else {
						// No Uri in the result, so the bitmap from the last camera capture is
						// encoded again.
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						if (isFaceDetectorOperational()) {
							detectFaces(capturedBitmap);
							if (detectedFaces != null && detectedFaces.size() == 1) {
								profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
								profileImage.setImageBitmap(new ImageProcessor().process(capturedBitmap));
							} else {
								capturedBitmap.recycle();
								profileImageBase64 = "";
								profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
								Toast.makeText(MainActivity.this, "Either no face or multiple face detect", Toast.LENGTH_SHORT).show();
							}
						} else {
							profileImageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
							profileImage.setImageBitmap(new ImageProcessor().process(capturedBitmap));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Binds the views, wires the listeners and starts SMS retrieval and the location client; ends
	 * with the sign-in panel widened by showSignIn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it, which keeps the percentage layout of
		// the two panels fixed when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		
		toolbarProgressBar = findViewById(R.id.toolbar_progress_bar_);
		signInLayout = (LinearLayout) findViewById(R.id.llSignin);
		signUpContainer = (LinearLayout) findViewById(R.id.llSignup);
		signUpInvoker = (TextView) findViewById(R.id.tvSignupInvoker);
		signInInvoker = (TextView) findViewById(R.id.tvSigninInvoker);
		forgotPinText = (TextView) findViewById(R.id.txtForgotPinNumber);
		
		forgotPinText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openForgotPin();
			}
		});
		
		signInButton = (Button) findViewById(R.id.btnSignin);
		signUpLayout = (LinearLayout) findViewById(R.id.llSignup);
		signInLayout = (LinearLayout) findViewById(R.id.llSignin);
		countryCodePicker = (com.rilixtech.CountryCodePicker) findViewById(R.id.ccp);
		mobileInput = (EditText) findViewById(R.id.signUpMobile);
		nameInput = (EditText) findViewById(R.id.signUpName);
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		emailInput = (EditText) findViewById(R.id.signUpEmail);
		pinInput = (EditText) findViewById(R.id.signUpPin);
		profileImage = (ImageView) findViewById(R.id.signUpProfile);
		changePicText = (TextView) findViewById(R.id.txtChangePic);
		nextImage = (ImageView) findViewById(R.id.imgNext);
		registeredPinInput = (EditText) findViewById(R.id.inputOTPForPin);
		userIdProgressBar = (ProgressBar) findViewById(R.id.progressBarForCheckingUserId_);
		loadingProgressBar = (ProgressBar) findViewById(R.id.prgBarLoading);
		// Same id as registeredPinInput; the watcher below submits as soon as four characters are
		// entered, so the sign-in button is not the only path.
		signInPinInput = (PinEntryEditText) findViewById(R.id.inputOTPForPin);
		
		// On every edit: no network gives a toast; on M and later a missing phone permission is
		// requested through code 1; once the trimmed text is 4 characters the field is disabled
		// and fetchAndSaveUserData starts.
		signInPinInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				DeviceStateHelper disHelper = new DeviceStateHelper();
				if (disHelper.isNetworkAvailable()) {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (!signInPinInput.getText().toString().equals("")) {
								int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
								if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
									requestPhoneStatePermission();
								} else {
									if (signInPinInput.getText().toString().trim().length() == 4) {
										hideKeyboardFromFocus();
										// Disabling the field keeps further edits from firing a
										// second sign-in while the request runs;
										// fetchAndSaveUserData enables it again when it finishes.
										signInPinInput.setEnabled(false);
										fetchAndSaveUserData();
										loadingProgressBar.setVisibility(View.VISIBLE);
									}
								}
							}
						} else {
							// Below M no runtime permission exists, so reaching 4 characters is
							// enough to start sign-in.
							if (signInPinInput.getText().toString().trim().length() == 4) {
								hideKeyboardFromFocus();
								signInPinInput.setEnabled(false);
								fetchAndSaveUserData();
								loadingProgressBar.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		// Only hides the keyboard once a 4-character sign-up PIN is typed; checking it happens in
		// the next button.
		pinInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (pinInput.getText().toString().trim().length() == 4) {
					hideKeyboardFromFocus();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		// Starts Play services SMS retrieval; the success and failure listeners do nothing, and
		// the code is delivered to smsReceiver's broadcast action.
		Task<Void> retrieverTask = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();
		
		retrieverTask.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			
			}
		});
		retrieverTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			
			}
		});
		mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mobileInput.getText().toString().trim().length();
			}
		});
		
		signUpInvoker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showingSignIn = false;
				showSignUp();
			}
		});
		
		// Connects the location client once, here in onCreate.
		setupLocationClient();
		
		signInInvoker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showingSignIn = true;
				showSignIn();
			}
		});
		
		showSignIn();
		
		signUpContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View currentFocus = MainActivity.this.getCurrentFocus();
				if (currentFocus != null) {
					inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				}
			}
		});
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickProfilePhoto();
			}
		});
		changePicText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickProfilePhoto();
			}
		});
		
		// Validates the sign-up form in order and stops at the first problem: network, photo,
		// mobile, country code and length, email, PIN, name, then phone permission. Only when all
		// pass does checkSignUpUser run; a missing permission is requested with code 102 and the
		// check resumes from the result.
		nextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				DeviceStateHelper disHelper = new DeviceStateHelper();
				if (disHelper.isNetworkAvailable()) {
					if (!profileImageBase64.equals("")) {
						if (!mobileInput.getText().toString().equals("")) {
							// Only country code "91" with exactly 10 digits is accepted; code "44"
							// with 10 digits still shows "Enter valid number".
							if (countryCodePicker.getSelectedCountryCode().equals("91") && mobileInput.getText().toString().length() == 10) {
								if (!emailInput.getText().toString().equals("")) {
									if (isValidEmail(emailInput.getText().toString())) {
										if (!pinInput.getText().toString().equals("")) {
											if (pinInput.getText().toString().length() == 4) {
												if (!nameInput.getText().toString().equals("")) {
													if (androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this,
															Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
														androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
														androidx.core.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{
																Manifest.permission.READ_PHONE_STATE}, 102);
													} else {
														toolbarProgressBar.setVisibility(View.VISIBLE);
														nextImage.setVisibility(View.GONE);
														checkSignUpUser(ApiUrls.isUserMobileExistUrl);
													}
												} else {
													nameInput.setError("Enter Name");
													nameInput.requestFocus();
												}
											} else {
												pinInput.setError("Enter 4 digit pin");
												pinInput.requestFocus();
											}
										} else {
											pinInput.setError("Enter pin code");
											pinInput.requestFocus();
										}
									} else {
										emailInput.setError("Enter valid email");
										emailInput.requestFocus();
									}
								} else {
									emailInput.setError("Enter email");
									emailInput.requestFocus();
								}
							} else {
								mobileInput.setError("Enter valid number");
								mobileInput.requestFocus();
							}
						} else {
							mobileInput.setError("Enter mobile number");
							mobileInput.requestFocus();
						}
					} else {
						Toast.makeText(MainActivity.this, "Please add your photo", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Sign-in through the button; phone permission is required only below Q, because from Q on
		// the identifier is ANDROID_ID and needs none.
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				DeviceStateHelper disHelper = new DeviceStateHelper();
				if (disHelper.isNetworkAvailable()) {
					if (!registeredPinInput.getText().toString().trim().equals("")) {
						if (registeredPinInput.getText().toString().trim().length() == 4) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
								requestPhoneStatePermission();
							else
								fetchAndSaveUserData();
						} else {
							registeredPinInput.setError("Registered Time Kompas PIN Number should 4 digit");
							registeredPinInput.requestFocus();
						}
					} else {
						registeredPinInput.setError("Enter Registered Time Kompas PIN Number");
						registeredPinInput.requestFocus();
					}
				} else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		signInButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				registeredPinInput.setError("");
			}
		});
		// Created here but not used again in this class.
		credentialsClient = com.google.android.gms.auth.api.credentials.Credentials.getClient(this);
	}
	
	/**
	 * Paired with onResume; the catch covers the case where the receiver was never registered, for
	 * example when smsReceiverDisabled is true.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(smsReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Routes each answer by its request code: 101 camera, 1 sign-in phone permission, 102 sign-up
	 * phone permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 101: {
				// On grant the capture starts with request code 1, the same as openCamera, so the
				// result follows the same path.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, 1);
				} else
					showPermissionDialog("Camera");
				
			}
			break;
			// Answer to requestPhoneStatePermission from the sign-in watcher; a denial clears the
			// PIN field and explains how to enable the phone permission.
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					signInPinInput.setText("");
					if (signInPinInput.getText().toString().trim().length() == 4) {
						hideKeyboardFromFocus();
						signInPinInput.setEnabled(false);
						fetchAndSaveUserData();
						loadingProgressBar.setVisibility(View.VISIBLE);
					}
				} else {
					signInPinInput.setText("");
					showPermissionDialog("Phone");
				}
			}
			break;
			case 102: {
				// On grant the number check runs exactly as the next button would have run it.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					toolbarProgressBar.setVisibility(View.VISIBLE);
					nextImage.setVisibility(View.GONE);
					checkSignUpUser(ApiUrls.isUserMobileExistUrl);
				} else {
					showPermissionDialog("Phone");
				}
			}
			break;
		}
	}
	
	/**
	 * Registers smsReceiver each time the activity returns to the foreground, so OTP broadcasts
	 * are handled only while it is visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if(!smsReceiverDisabled) {
				// Listens only for the app's custom action, sent with the message text in a "body"
				// extra.
				IntentFilter intent = new IntentFilter("sms_aya_hai");
				// From API 33 the receiver is registered as not exported, so only broadcasts from
				// this app reach it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					registerReceiver(smsReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
				else
					registerReceiver(smsReceiver, intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Last camera thumbnail; reused by the code-3 path when its result carries no Uri.
	 */
	Bitmap capturedBitmap = null;
}
