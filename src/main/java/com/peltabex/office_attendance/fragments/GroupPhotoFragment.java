/*
 * Shows the group photo just taken, lets the user match each detected face to an employee, and
 * records their attendance. onCreateView reads the photo path, location text and coordinates from
 * the fragment arguments, and loads today's subordinates from the local database into employees.
 * loadPhoto then decodes the photo, runs face detection into faces, and stamps and Base64-encodes
 * a display copy into encodedPhoto. setupClickListeners crops each face into faceBitmaps and adds
 * a row with a name spinner to imagesContainer. Save sends the faces, the photo and the location
 * through AttendanceApiTask, or stores rows offline through saveAttendance. faces, faceBitmaps and
 * the container's child rows share one index order, and detection must run before the listeners
 * are set up.
 */
package com.peltabex.office_attendance.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.camera.FaceTrackerActivity;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.AttendanceRecord;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import com.peltabex.office_attendance.model_classes.EmployeeImage;
import com.peltabex.office_attendance.model_classes.FaceStorageConfig;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPhotoFragment extends Fragment {

    /**
     * Defaults to true and is overwritten from the showWithInOffice argument only when the photo
     * decodes.
     */
    public boolean showWithInOffice=true;

    Toolbar toolbar;
    ImageView selfieView;
    TextView dateText, accuracyText, addressText;
    AttendanceDbHelper database;
    LinearLayout faceDetectedLayout, recyclerLayout, imagesContainer;
    Button saveButton,cancelButton;
    RecyclerView employeeList;
    String loggedEmpId, officeId;
    /**
     * Filled by loadEmployees, and the same list instance is handed to EmployeeAdapter, so records
     * replaced here are what the rows bind to. Each record's present flag is set either by a row
     * checkbox or by the save handler when a spinner names that employee.
     */
    List<AttendanceRecord> employees = new ArrayList<>();
    EmployeeAdapter adapter;

    /**
     * encodedPhoto stays empty until stampPhoto runs, and the save handler refuses to continue
     * while it is empty. attendanceDate is fixed once, when the view is created, and is sent as
     * the attendance time whether the save goes online or offline.
     */
    String photoPath = "", encodedPhoto = "", attendanceDate = "";
    File photoFile = null;
    Bitmap photoBitmap = null;
    /**
     * Parsed from the lat and lng arguments only when the photo decodes, otherwise left at 0, and
     * drawn onto the stamped photo.
     */
    double latitude = 0, longitude = 0;

    /**
     * Entry i is the crop of faces.valueAt(i) and is shown in the i-th row added to
     * imagesContainer; the save handler pairs the spinner in row i with this entry.
     */
    List<Bitmap> faceBitmaps = new ArrayList<>();
    /**
     * Rebuilt on every Save press, pairing an employee id with the file written for that
     * employee's face; findCroppedImagePath looks paths up here.
     */
    List<EmployeeImage> employeeImages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.after_taking_group_attendance_fragment, null);
        faceDetectedLayout = (LinearLayout) view.findViewById(R.id.lnrWhileFaceDetected);
        recyclerLayout = (LinearLayout) view.findViewById(R.id.lnrForrecyclerView);
        saveButton = (Button) view.findViewById(R.id.btnSave);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        imagesContainer = (LinearLayout) view.findViewById(R.id.mainLnrForImages);
        dateText = (TextView) view.findViewById(R.id.txtDate);
        accuracyText = (TextView) view.findViewById(R.id.txtAccuracy);
        addressText = (TextView) view.findViewById(R.id.txtAddress);
        // Runs before the adapter is created so the list shows today's employees from the start;
        // it needs getActivity(), so the fragment must already be attached.
        loadEmployees();

        selfieView = (ImageView) view.findViewById(R.id.imgViewForInSelfiAttnPhoto);
        employeeList = (RecyclerView) view.findViewById(R.id.recyclerViewForPersonName);
        employeeList = (RecyclerView) view.findViewById(R.id.recyclerViewForPersonName);

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        employeeList.setLayoutManager(gridLayoutManager);
        // The adapter does not keep the context or the flag passed here; onBindViewHolder asks a
        // fresh detector again for every row it binds.
        adapter = new EmployeeAdapter(getActivity(), employees, isDetectorOperational());
        employeeList.setAdapter(adapter);

        // Replaces the helper that loadEmployees created a few lines earlier; the user_detail
        // query below goes through this one.
        database = new AttendanceDbHelper(getActivity());
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The arguments bundle is required here. True shows the face layout and hides the employee
        // list, and false does the reverse.
        if (getArguments().getBoolean("isFaceDetected")) {
            faceDetectedLayout.setVisibility(View.VISIBLE);
            recyclerLayout.setVisibility(View.GONE);
        }else{
            faceDetectedLayout.setVisibility(View.GONE);
            recyclerLayout.setVisibility(View.VISIBLE);
        }
        ((FaceTrackerActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        addressText.setText(getArguments().getString("location"));
        accuracyText.setText(getArguments().getString("accuracy"));
        // Display-only timestamp in day-month-year order; the stored attendance time uses
        // attendanceDate below, which is year-first.
        dateText.setText("Time Stamp : " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));

        if (getArguments().getString("hasPic").equals("yes")) {
            // Example: a photo reviewed at 2:05:07 PM gives a value such as 2024-03-01 14:05:07 in
            // yyyy-MM-dd HH:mm:ss form, captured now rather than when Save is pressed.
            attendanceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            photoPath = getArguments().getString("photoPath");

            // A full-resolution decode used only to check that the file is a readable image;
            // loadPhoto decodes the file again into photoBitmap.
            final Bitmap myBitmap = decodeBitmap(photoPath);

            scaleIfLarge(photoPath);

            // Only a decodable photo goes on to read the coordinates and run detection; otherwise
            // the user is told to take a picture and the fields keep their defaults.
            if (myBitmap != null && !myBitmap.equals("")) {

                showWithInOffice = getArguments().getBoolean("showWithInOffice", true);

                photoFile = new File(photoPath);
                // Double.valueOf parses the coordinate strings, so "12.97" becomes 12.97; a null
                // or non-numeric argument throws here.
                latitude = Double.valueOf(getArguments().getString("lat"));
                longitude = Double.valueOf(getArguments().getString("lng"));

                // Detection, the stamped preview, and wiring the buttons all happen inside this
                // call.
                loadPhoto(photoPath);

            } else {
                Toast.makeText(getActivity(), "Please take pic first", Toast.LENGTH_SHORT).show();
            }
        }

        // Reads the first row of user_detail for the logged-in employee and office ids; an empty
        // table leaves both as empty strings.
        Cursor cursor = database.runQuery("select user_detail.emp_id, user_detail.name, user_detail.office_id  from user_detail");
        if (cursor.moveToFirst()) {
            loggedEmpId = cursor.getString(cursor.getColumnIndex("emp_id"));
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));
        } else {
            loggedEmpId = "";
            officeId = "";
        }
        cursor.close();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDetach() {
        // Asks the host FaceTrackerActivity to reset its own state as this fragment is removed
        // from it.
        super.onDetach();
        ((FaceTrackerActivity) getActivity()).resetState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper library is initialized with the activity before the superclass onCreate runs.
        com.thefinestartist.Base.initialize(getActivity());
        super.onCreate(savedInstanceState);
    }

    /**
     * photoBitmap, which cropFace reads, is set here from the unrotated file, and detection runs
     * on that same bitmap, so face boxes and crops share one coordinate frame. EXIF rotation is
     * applied only to the copy that gets stamped and shown. The method returns photoBitmap, or
     * null when the file does not exist.
     */
    public Bitmap loadPhoto(String filePath) {
        scaleIfLarge(filePath);

        File photoFile = new File(filePath);
        if (photoFile.exists()) {

            photoBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            if (photoBitmap != null && !photoBitmap.equals("")) {
                // Must run before setupClickListeners, because the crops and spinner rows are
                // built from the faces field it fills.
                detectFaces(photoBitmap);

                Bitmap rotatedBitmap = null;

                try {
                    ExifInterface ei = new ExifInterface(filePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    // Only the three pure rotations are handled; any other orientation value,
                    // including mirrored ones, leaves the bitmap as it is.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotatedBitmap = rotateBitmap(photoBitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotatedBitmap = rotateBitmap(photoBitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotatedBitmap = rotateBitmap(photoBitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            rotatedBitmap = photoBitmap;
                    }
                } catch (Exception e) {

                }

                // stampPhoto shows the stamped copy in selfieView and also produces encodedPhoto,
                // which the save handler uploads.
                stampPhoto(rotatedBitmap);

                // Save and Cancel get their listeners only when the face detector works on this
                // device.
                if (isDetectorOperational()) {

                    setupClickListeners();
                }

            } else {
                Toast.makeText(getActivity(), "Please take pic first", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please take pic first", Toast.LENGTH_SHORT).show();
            return null;
        }

        return photoBitmap;
    }


    /**
     * Binds each AttendanceRecord to a row with a serial number, the name and status, check-in and
     * check-out times, and a checkbox that mirrors the record's present flag.
     */
    public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeHolder> {

        private List<AttendanceRecord> employees;

        public EmployeeAdapter(Context context, List<AttendanceRecord> employees, boolean showCheckboxes) {
            this.employees = employees;
        }

        @Override
        public int getItemCount() {
            return employees.size();
        }

        @Override
        public EmployeeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_for_group_photo_emp_list, parent, false);
            return new EmployeeHolder(view);
        }

        @Override
        public void onBindViewHolder(EmployeeHolder holder, final int position) {
            // With a working detector, faces are assigned through the spinners, so the checkbox is
            // hidden; without one, the checkbox is the way to mark someone present.
            if (isDetectorOperational()) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            // The old listener is removed before setChecked so that a recycled holder does not
            // fire the previous row's listener and overwrite that row's record.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.nameText.setSelected(true);

            final AttendanceRecord employee = employees.get(position);

            // Serial numbers start at 1, so position 0 shows "1".
            holder.srNoText.setText(String.valueOf(position + 1));
            holder.nameText.setText(employees.get(position).getName() + "\n(" + employees.get(position).getStatus() + ")");
            holder.inTimeText.setText(employees.get(position).getCheckIn());
            holder.outTimeText.setText(employees.get(position).getCheckOut());
            // The tag carries the employee id of the bound row.
            holder.checkBox.setTag(employees.get(position).getId());

            if (employee.isPresent()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Records are replaced rather than changed in place: a copy of every field is
                    // made with present set to isChecked, using the position captured when the row
                    // was bound.
                    final AttendanceRecord record = isChecked ? new AttendanceRecord(employees.get(position).getId(),
                            employees.get(position).getName(), true, employees.get(position).getCheckIn(),
                            employees.get(position).getCheckOut(), employees.get(position).getDate(), employees.get(position).getStatus()) : new AttendanceRecord(employees.get(position).getId(),
                            employees.get(position).getName(), false, employees.get(position).getCheckIn(),
                            employees.get(position).getCheckOut(), employees.get(position).getDate(), employees.get(position).getStatus());

                    // Writes into the fragment's list, which is the same instance this adapter
                    // reads, so saveAttendance sees the change.
                    GroupPhotoFragment.this.employees.set(position, record);
                }

            });
        }

        public class EmployeeHolder extends RecyclerView.ViewHolder {

            TextView nameText, inTimeText, outTimeText, srNoText;
            CheckBox checkBox;

            public EmployeeHolder(View view) {
                super(view);

                checkBox = (CheckBox) view.findViewById(R.id.checkboxForAttendance);
                nameText = (TextView) view.findViewById(R.id.txtForEmpName);
                inTimeText = (TextView) view.findViewById(R.id.txtForInTime);
                outTimeText = (TextView) view.findViewById(R.id.txtForOutTime);
                srNoText = (TextView) view.findViewById(R.id.txtSrno);
            }
        }
    }

    /**
     * Maps the detector's box for face number position in photoBitmap onto a fixed 200x200 bitmap,
     * stretching it without keeping the aspect ratio. For example, a face at (100,50) that is 80
     * wide and 120 tall copies the source rect (100,50,180,170) into (0,0,200,200). position is a
     * dense index from 0 to faces.size()-1, not a SparseArray key.
     */
    private Bitmap cropFace(int position) {
        com.google.android.gms.vision.face.Face face = faces.valueAt(position);
        face.getEulerY();
        float  mLeftPos = (face.getPosition().x);
        float  mTopPos = (face.getPosition().y);
        float  mRightPos = (face.getPosition().x + face.getWidth());
        float mBottomPos = (face.getPosition().y + face.getHeight());

        Bitmap croppedFace = Bitmap.createBitmap(200,200, Bitmap.Config.ARGB_8888);
        Rect src = new Rect((int) mLeftPos, (int) mTopPos, (int) mRightPos, (int) mBottomPos);
        Rect dst = new Rect(0,0, 200,200);

        Canvas mCanvas = new Canvas(croppedFace);
        mCanvas.drawBitmap(photoBitmap, src,dst ,null);
        return croppedFace;
    }

    /**
     * An empty argument deletes the group photo at photoPath; any other value deletes that file. A
     * file that does not exist is ignored.
     */
    public void deletePhotoFile(String croppedImage) {
        if (croppedImage.equals("")) {
            File photoFile = new File(photoPath);

            if (photoFile.exists()) {
                photoFile.delete();
            }

        } else {
            File photoFile = new File(croppedImage);

            if (photoFile.exists()) {
                photoFile.delete();
            }
        }
    }

    /**
     * Decodes the image at about 100,000 pixels. A first pass reads only the dimensions, a second
     * pass decodes with a sample size, and a final exact resize follows. Returns null if the file
     * cannot be opened.
     */
    private Bitmap loadScaledBitmap(String imagePath) {
        Uri uri = Uri.fromFile(new File(imagePath));
        Bitmap b;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled; the stream is
            // then used up, which is why it is opened again below.
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            // Finds the smallest whole scale s with width*height/s² ≤ 100,000. For a 4000x3000
            // photo, 12,000,000/s² first fits at s=11, because 121 ≥ 120.
            int scale = 1;
            int IMAGE_MAX_SIZE = 100000;
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
                    IMAGE_MAX_SIZE) {
                scale++;
            }
            Log.d("", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            in = getActivity().getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Stepping back one keeps the decoded image larger than the target, so the resize
                // below only ever shrinks it; in the example, 10 is requested and BitmapFactory
                // uses a power of two at or below that.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                Bitmap b2 = BitmapFactory.decodeStream(in, null, o);
                int height = b2.getHeight();
                int width = b2.getWidth();
                // resize to desired dimensions


                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b2, (int) x,
                        (int) y, true);
                // The intermediate decode is released once the scaled copy exists.
                b2.recycle();
                b2 = scaledBitmap;

                System.gc();
                b = b2;
            } else {
                // Images already at or under the target, where scale stays 1, are decoded at full
                // size with no resize.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();

            return b;
        } catch (IOException e) {
            Log.e("", e.getMessage(), e);
            return null;
        }
    }

    /**
     * faces is replaced only when isOperational() returns true. Otherwise it keeps its previous value, which
     * is null before the first successful call. The result is true only for a non-null, non-empty
     * set, and an empty set also shows a toast.
     */
    public boolean detectFaces(Bitmap myBitmap) {
        com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector
                .Builder(getActivity())
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();

        if (detector.isOperational()) {
            com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(myBitmap).build();
            faces = detector.detect(frame);
            // The detector is built for a single frame and released right after detecting.
            detector.release();
        }

        if (faces != null) {
            if (faces.size() == 0) {
                Toast.makeText(getActivity(), "No face detected", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns a new bitmap rotated about the origin with filtering; 90 and 270 degrees swap width
     * and height.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * type 0 builds from items and pads each drop-down row by 10 px; any other type builds from
     * items_positive with no padding. In both cases drop-down rows are black on white, and the
     * closed spinner shows black text at size 17.
     */
    public ArrayAdapter createSpinnerAdapter(String[] items, String[] items_positive,
                                             final int type) {
        ArrayAdapter adapter_state = null;
        if (type == 0) {
            adapter_state = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, android.R.id.text1, items) {
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    v.setPadding(10, 10, 0, 10);
                    v.setBackgroundColor(Color.WHITE);
                    ((TextView) v).setTextColor(Color.BLACK);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (position == getCount()) {
                        ((TextView) v).setTextColor(Color.parseColor("#808080")); //Hint color
                    } else {
                        ((TextView) v).setTextSize(17);
                        ((TextView) v).setTextColor(Color.BLACK);
                    }
                    return v;
                }
            };
        } else {
            adapter_state = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, android.R.id.text1, items_positive) {
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    v.setBackgroundColor(Color.WHITE);
                    ((TextView) v).setTextColor(Color.BLACK);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (position == getCount()) {
                        ((TextView) v).setTextColor(Color.parseColor("#808080")); //Hint color
                    } else {
                        ((TextView) v).setTextSize(17);
                        ((TextView) v).setTextColor(Color.BLACK);
                    }
                    return v;
                }
            };
        }
        return adapter_state;
    }

    /**
     * Rebuilds employees from today's attendance rows, and any records passed in earlier are
     * dropped, including their present flags.
     */
    public void loadEmployees() {
        database = new AttendanceDbHelper(getActivity());
        try {
            if (employees.size() > 0) {
                employees.clear();
            }

            try {
                // Left-joins every subordinate to today's rows in group_photo_attendance_final, by
                // device date, and groups them per employee. in_time is the earliest recorded time
                // and out_time is the latest; the outer query shows out_time only when it differs
                // from in_time. For example, rows at 09:05:00 and 18:10:00 give in 09:05:00 and
                // out 18:10:00, while a single row leaves out_time_to_show empty. Employees with
                // no rows get '' for both.
                Cursor cursor = database.runQuery("select *, (case when in_time != out_time then  out_time else '' end) as out_time_to_show from " +
                        "(select sub_ordinates.emp_id as _id, " +
                        " ifnull(sub_ordinates.sub_ord_first_name,'') as firstName, " +
                        "   ifnull(sub_ordinates.sub_ord_last_name,'') as lastName, " +
                        "    (ifnull(sub_ord_first_name,'')||' '||sub_ord_mob_number) as showOnEmployeeDetail, designation_name, " +
                        " min(ifnull(strftime('%H:%M:%S', group_photo_attendance_final.in_time),'')) as in_time, " +
                        " max(ifnull(strftime('%H:%M:%S', group_photo_attendance_final.in_time),'')) as out_time " +
                        "   from sub_ordinates " +
                        " left outer join group_photo_attendance_final on group_photo_attendance_final.emp_id = sub_ordinates.emp_id " +
                        "  and group_photo_attendance_final.date = '" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "' group by sub_ordinates.emp_id) as mainTable ");

                if (cursor.moveToFirst()) {
                    do {
                        String in_time = "", out_time = "";
                        // Times are turned from 24-hour text into 12-hour text with AM/PM, so
                        // "14:05:07" becomes "02:05 PM"; empty values stay empty.
                        if (!cursor.getString(cursor.getColumnIndex("in_time")).equals("")) {
                            in_time = new SimpleDateFormat("hh:mm a", Locale.US).format(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("in_time"))));

                        }

                        if (!cursor.getString(cursor.getColumnIndex("out_time_to_show")).equals("")) {
                            out_time = new SimpleDateFormat("hh:mm a", Locale.US).format(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(cursor.getString(cursor.getColumnIndex("out_time_to_show"))));

                        }

                        // Every employee starts as not present. The name is first name, a space,
                        // then last name, and ifnull in the query turns missing parts into empty
                        // strings. showOnEmployeeDetail, the first name plus the mobile number,
                        // goes in the sixth position, which the copying code elsewhere reads back
                        // with getDate().
                        AttendanceRecord detail = new AttendanceRecord(cursor.getString(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("firstName")) + " " + cursor.getString(cursor.getColumnIndex("lastName")),
                                false, in_time, out_time,
                                cursor.getString(cursor.getColumnIndex("showOnEmployeeDetail")),
                                cursor.getString(cursor.getColumnIndex("designation_name")));
                        employees.add(detail);

                    } while (cursor.moveToNext());

                    getEmployees();
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Problem to get emp list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts or updates one group_photo_attendance_final row for each employee whose present flag
     * is set, for today's date. Both callers here pass online as false, so no files are deleted
     * and in_upload_date is stored empty for the offline upload service.
     */
    public void saveAttendance(String deviceId, boolean online) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        for (int i = 0; i < employees.size(); i++) {
            if (employees.get(i).isPresent()) {

                if (online == true) {
                    // An employee with no saved crop has an empty path, and an empty path makes
                    // deletePhotoFile remove the group photo.
                    deletePhotoFile(findCroppedImagePath(employees.get(i).getId()));
                    // photoPath is looked up as if it were an employee id; when nothing matches,
                    // the empty result again deletes the group photo.
                    deletePhotoFile(findCroppedImagePath(photoPath));
                }

                ContentValues values = new ContentValues();

                // attendanceDate is the time the fragment was created, while in_time below is the
                // clock at save time, which is the value loadEmployees reads back.
                values.put("date_to_send_as_attend_time", attendanceDate);
                values.put("date_to_send_as_attend_out_time", "");

                values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

                // Empty for a present employee who has no face crop, for example one marked only
                // through the checkbox.
                values.put("cropped_image_in", findCroppedImagePath(employees.get(i).getId()));

                if (online == true) {
                    // Online saves record the upload time to the millisecond; offline saves leave
                    // the field empty.
                    values.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                } else {
                    values.put("in_upload_date", "");
                }
                values.put("in_time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
                values.put("in_photo_path", photoPath);
                values.put("emp_id", employees.get(i).getId());
                values.put("imei", deviceId);
                values.put("in_lat", getArguments().getString("lat"));
                values.put("in_lng", getArguments().getString("lng"));

                database.upsertRecords(values, "group_photo_attendance_final", null);
            }
        }
        progressDialog.dismiss();
    }

    /**
     * Returns true when no object in array has an emp_id equal to empId, and an empty array also
     * gives true. A JSON error gives false, which the save handler treats the same as a duplicate.
     */
    public boolean isNewEmployee(JSONArray array, String empId) {
        try {
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.getString("emp_id").equals(empId)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Decodes the whole file at full resolution as ARGB_8888. Any exception, such as a missing
     * file, gives null, and BitmapFactory also returns null for data it cannot decode.
     */
    public Bitmap decodeBitmap(String path) {
        try {
            File f = new File(path);
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream fis = new FileInputStream(f);
            Bitmap decodedBitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            return decodedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<AttendanceRecord> getEmployees() {
        return employees;
    }

    /**
     * Draws the current time and the coordinates in red over a mutable ARGB_8888 copy, then shows
     * it and stores its JPEG bytes as Base64 in encodedPhoto. The text is "dd-MM-yyyy HH:mm:ss"
     * and, after a line break, "lat, lng", such as "0.0, 0.0" when no coordinates were read. It
     * wraps to the bitmap's width and starts 60 px above the bottom edge, so lines beyond that
     * height are cut off.
     */
    public void stampPhoto(Bitmap mBitmap) {
        String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        dateTime = dateTime + " \n " + latitude + ", " + longitude;

        TextPaint textPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));

        StaticLayout mTextLayout = new StaticLayout(dateTime, textPaint, mBitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        // Create bitmap and canvas to draw to
        Bitmap mutableBitmap = Bitmap.createBitmap(mBitmap).copy(Bitmap.Config.ARGB_8888, true);
        // The copy is needed because a decoded or rotated bitmap may be immutable, and a Canvas
        // can only draw into a mutable one.
        Canvas canvas = new Canvas(mutableBitmap);

        // Draw text near the bottom of the bitmap
        canvas.save();
        int bottomMargin = 60;
        canvas.translate(0, canvas.getHeight() - bottomMargin);

        mTextLayout.draw(canvas);
        canvas.restore();

        selfieView.setImageBitmap(mutableBitmap);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // JPEG at quality 100; Base64.DEFAULT puts line breaks into the encoded text.
        encodedPhoto = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Files larger than 100 KB, counted in whole kilobytes, go through loadScaledBitmap; smaller
     * ones return null. A 102,400-byte file is 100 KB and is not scaled, while 103,424 bytes is
     * 101 KB and is.
     */
    public Bitmap scaleIfLarge(String filePath) {
        long fileSizeInKB = new File(filePath).length() / 1024;

        if (fileSizeInKB > 100) {
            return loadScaledBitmap(filePath);
        } else {
            return null;
        }
    }

    /**
     * Builds a new FaceDetector on every call and returns its isOperational() result.
     */
    public boolean isDetectorOperational() {
        //Creating detector by face detector builder class
        com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(getActivity())
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();

        // The detector is built only to read this flag and is released at once.
        boolean operational = detector.isOperational();
        detector.release();
        if (operational) {
            return true;
        } else
            return false;
    }

    /**
     * Linear scan that returns the first position whose id equals id, or -1; id must not be null.
     */
    public int findEmployeeIndex(String id) {
        int index = -1;
        for (int i = 0; i < employees.size(); i++) {
            if (id.equals(employees.get(i).getId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Set by detectFaces and left null until a detection succeeds. valueAt(i) walks the entries by
     * dense index, whatever their keys are.
     */
    private SparseArray<com.google.android.gms.vision.face.Face> faces;

    /**
     * Cancel finishes the host activity. Each detected face gets a row with its crop and an
     * employee spinner, and Save gets its listener. This relies on faces and photoBitmap from
     * loadPhoto.
     */
    public  void setupClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // With no faces, no rows are added, but Save is still wired below.
        if (faces != null) {
            if (faces.size() > 0) {
                if (faceBitmaps.size() > 0) {
                    faceBitmaps.clear();
                }

                for (int i = 0; i < faces.size(); i++) {
                    Bitmap mBitmap = cropFace(i);

                    faceBitmaps.add(mBitmap);

                    View view = getLayoutInflater().inflate(R.layout.single_child_for_group_photo_child, null);

                    ImageView faceImage = (ImageView) view.findViewById(R.id.imgViewForEmployeeFace);
                    Spinner employeeName = (Spinner) view.findViewById(R.id.spinForEmpName);

                    faceImage.setImageBitmap(mBitmap);

                    if (employees.size() > 0) {
                        // Holds one more entry than there are employees because index 0 is the
                        // placeholder, so spinner position p maps to employees.get(p-1). With
                        // three employees the array has four entries.
                        String[] empName = new String[employees.size() + 1];
                        for (int k = -1, l = 0; k < employees.size(); k++, l++) {
                            if (k == -1) {
                                empName[l] = "Select Employee Name";
                            } else {
                                // The label comes from getDate(), which for rows built by
                                // loadEmployees holds the first name and mobile number.
                                empName[l] = employees.get(k).getDate();
                            }
                        }
                        // type 0 uses empName and ignores the second array, so passing null is
                        // fine here.
                        employeeName.setAdapter(createSpinnerAdapter(empName, null, 0));
                    }
                    imagesContainer.addView(view);
                }
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Attendance times are taken from the device clock. Saving is refused unless the
                // time zone is automatic or the local zone, and automatic time is on.
                if (!new DeviceTimeSettings(getActivity()).isAutoTimeZoneEnabled() &&
                        !new DeviceTimeSettings(getActivity()).isIndiaTimeZone()) {
                    Toast.makeText(getActivity(), "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
                } else if (!new DeviceTimeSettings(getActivity()).isAutoTimeEnabled()) {
                    Toast.makeText(getActivity(), "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Please wait photo processing...");
                    progressDialog.setCancelable(false);

                    // The wait dialog is shown only when there is no network, and is dismissed
                    // once the face rows have been processed.
                    if(!new DeviceStateHelper().isNetworkAvailable()){
                        progressDialog.show();
                    }

                    if (!encodedPhoto.equals("")) {

                        // Uses the first SIM slot's id and falls back to the second slot's when
                        // the first is empty; from Android 10 both calls give ANDROID_ID.
                        final String deviceId = (getDeviceId("first").equals("")) ? getDeviceId("") : getDeviceId("first");

                        boolean result = true;
                        JSONArray imageArray = new JSONArray();
                        try {
                            if (employeeImages.size() > 0) {
                                employeeImages.clear();
                            }

                            // Child rows are walked in the order they were added, so i lines up
                            // with faceBitmaps.
                            for (int i = 0; i < imagesContainer.getChildCount(); i++) {
                                View child = imagesContainer.getChildAt(i);

                                LinearLayout childLayout = (LinearLayout) child.findViewById(R.id.lnrChild);

                                // the spinner is the first child of the third column
                                Spinner empSpinner = (Spinner) ((LinearLayout) childLayout.getChildAt(2)).getChildAt(0);

                                // Rows still on the placeholder skip this block and fall through
                                // to the failure below.
                                if (!empSpinner.getSelectedItem().toString().contains("Select Employee Name")) {
                                    JSONObject obj = new JSONObject();

                                    obj.put("emp_id", employees.get(empSpinner.getSelectedItemPosition() - 1).getId());

                                    // Because the id comes from the same list, this finds that
                                    // employee's position, or an earlier duplicate of it, and
                                    // marks the employee present before the duplicate check
                                    // further down.
                                    int selectedIndex = findEmployeeIndex(employees.get(empSpinner.getSelectedItemPosition() - 1).getId());
                                    if (selectedIndex != -1) {
                                        AttendanceRecord record = new AttendanceRecord(employees.get(selectedIndex).getId(),
                                                employees.get(selectedIndex).getName(), true, employees.get(selectedIndex).getCheckIn(),
                                                employees.get(selectedIndex).getCheckOut(), employees.get(selectedIndex).getDate(),
                                                employees.get(selectedIndex).getStatus());
                                        employees.set(selectedIndex, record);
                                    }

                                    final Bitmap mBitmap = faceBitmaps.get(i);

                                    /*Init and save cropped photo*/
                                    File savedFile = null;
                                    new FaceStorageConfig();
                                    // imagePath below joins trainingDir and the file name without
                                    // a separator, so it names savedFile only when trainingDir
                                    // ends with one.
                                    String filePath = FaceStorageConfig.trainingDir;
                                    File folder = new File(filePath);
                                    if (!folder.exists()) {
                                        folder.mkdirs();
                                    }

                                    // The name is hours, minutes and zero-padded seconds plus the
                                    // face index, so face 2 at 14:05:07 gives 140500007_2.jpg. An
                                    // existing file with that name is replaced.
                                    String imageFileName = new SimpleDateFormat("HHmmsssss", Locale.US).format(new Date()) + "_" + i + ".jpg";
                                    savedFile = new File(folder, imageFileName);
                                    // A file with the same name is removed before writing; a
                                    // failed write is only logged, and the path is still recorded.
                                    if (savedFile.exists()) savedFile.delete();

                                    try {
                                        FileOutputStream fos = new FileOutputStream(savedFile);
                                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    /*End save file*/
                                    String imagePath = filePath + imageFileName;
                                    // Recorded before the duplicate check, so a repeated employee
                                    // also gets an entry here.
                                    EmployeeImage image = new EmployeeImage(employees.get(empSpinner.getSelectedItemPosition() - 1).getId(), imagePath);

                                    employeeImages.add(image);

                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    // Each JSON object carries emp_id and emp_image, the crop as
                                    // JPEG quality 100 in Base64.
                                    obj.put("emp_image", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));

                                    // The first face assigned to an employee goes into imageArray
                                    // and the loop moves to the next row.
                                    if (isNewEmployee(imageArray, employees.get(empSpinner.getSelectedItemPosition() - 1).getId())) {
                                        imageArray.put(obj);
                                        continue;
                                    }
                                }
                                // unselected face or the same employee chosen twice
                                result = false;
                                break;
                            }

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Any exception, such as a row layout that does not match the casts
                            // above, fails the whole save.
                            result = false;
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }

                        if (result) {
                            // faces is non-null here because this listener is only set after a
                            // detection has set it.
                            if (faces.size() > 0) {
                                // With no network, the user can confirm an offline save, or choose
                                // No, which does nothing.
                                if (!new DeviceStateHelper().isNetworkAvailable()) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                    builder.setTitle("No Internet");
                                    builder.setMessage("You don't have internet connection. Do you want to save it in off line mode");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stores the rows locally, reloads the list (which
                                            // clears every present flag), clears the uploading
                                            // flag, starts ServiceToUploadOfflineData, then
                                            // empties the photo fields and closes the activity.
                                            saveAttendance(deviceId, false);

                                            loadEmployees();

                                            new PrefsManager(getActivity()).setUploadingServiceRunning(false);
                                            com.thefinestartist.utils.content.ContextUtil.startService(new Intent(getActivity(),
                                                    ServiceToUploadOfflineData.class));

                                            Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();

                                            photoPath = "";
                                            encodedPhoto = "";

                                            getActivity().finish();
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // nothing
                                        }
                                    });
                                    builder.create();
                                    builder.show();


                                } else {

                                    // Parameters go in this order: the JSON array of faces,
                                    // latitude, longitude, the literal "2", the stamped photo, the
                                    // device id and attendanceDate.
                                    new AttendanceApiTask(getActivity(), 88) {
                                        @Override
                                        protected void onPostExecute(final String response) {
                                            super.onPostExecute(response);
                                            // dialog, status and message are fields of
                                            // AttendanceApiTask that its own result handling
                                            // fills.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            // Status "true" means the server accepted the
                                            // attendance. A message containing "internal" falls
                                            // back to the same offline save as the No Internet
                                            // path. Any other message is only shown, and a null
                                            // status means nothing was submitted.
                                            if (status != null) {
                                                if (status.equals("true")) {

                                                    new PrefsManager(getActivity()).setUploadingServiceRunning(false);
                                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                                    getActivity().finish();

                                                } else if (message.contains("internal")) {

                                                    saveAttendance(deviceId, false);

                                                    loadEmployees();

                                                    new PrefsManager(getActivity()).setUploadingServiceRunning(false);
                                                    com.thefinestartist.utils.content.ContextUtil.startService(new Intent(getActivity(),
                                                            ServiceToUploadOfflineData.class));

                                                    Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();

                                                    getActivity().finish();
                                                } else {
                                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), "Attendance Not Submitted", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }.execute(String.valueOf(imageArray), String.valueOf(latitude),
                                            String.valueOf(longitude), "2", encodedPhoto, deviceId, attendanceDate);

                                }
                            } else {
                                Toast.makeText(getActivity(), "No one employee is present ?", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Every present flag set during the failed attempt is cleared so that
                            // none of it carries into the next Save; files and employeeImages
                            // entries already written remain.
                            for (int i = 0; i < employees.size(); i++) {
                                AttendanceRecord record = new AttendanceRecord(employees.get(i).getId(),
                                        employees.get(i).getName(), false, employees.get(i).getCheckIn(),
                                        employees.get(i).getCheckOut(), employees.get(i).getDate(),
                                        employees.get(i).getStatus());
                                employees.set(i, record);
                            }
                            Toast.makeText(getActivity(), "Please select correct employee name", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "First take group photo", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * "first" reads slot 0 and any other value reads slot 1. Below API 23 the first slot uses the
     * single-id call and the other returns "". From API 23 to 28 the slot id is used whatever the
     * phone count. From API 29 both fall through to ANDROID_ID.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceId(String sim_slot) {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if(sim_slot.equals("first")){
            if(Build.VERSION.SDK_INT < 23){
                return telephonyManager.getDeviceId();
            } else {
                if (telephonyManager.getPhoneCount() == 2) {
                    if(Build.VERSION.SDK_INT < 29)
                        return telephonyManager.getDeviceId(0);
                } else {
                    if(Build.VERSION.SDK_INT < 29)
                        return telephonyManager.getDeviceId(0);
                }
            }
        }else{
            if (Build.VERSION.SDK_INT < 23){
                return "";
            }else {
                if (telephonyManager.getPhoneCount() == 2) {
                    if(Build.VERSION.SDK_INT < 29)
                        return telephonyManager.getDeviceId(1);
                }else {
                    if(Build.VERSION.SDK_INT < 29)
                        return telephonyManager.getDeviceId(1);
                }
            }
        }
        // device ids are not readable from Android 10 on
        return Settings.Secure.getString(
                MyApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the image path of the first employeeImages entry whose employee id equals empId, or
     * "" when none matches.
     */
    public String findCroppedImagePath(String empId) {
        String path = "";
        for (int i = 0; i < employeeImages.size(); i++) {
            if (empId.equals(employeeImages.get(i).getEmpId())) {
                path = employeeImages.get(i).getImagePath();
                break;
            }
        }

        return path;
    }
}
