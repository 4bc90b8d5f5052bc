/*
 * Scans QR codes from the camera and, when one reads as a restaurant code, checks with Firebase
 * whether that restaurant is open before opening its menu screen. onCreateView clears the stored
 * order state and builds a QR-only detector. It also builds a camera source that starts once the
 * preview surface exists and camera permission is granted. Each detection is handled on the UI
 * thread. A matching code stores the restaurant name, go_on stores any table,
 * checkTimingOfresaturent reads the opening hours, and getFCMID reads the restaurant's key and
 * starts Main_Menu_Screen. The static UserProfileActivity.isFinish flag lets one scan start a
 * lookup, and the shown code sets it back only when a Firebase read is cancelled.
 */
package com.priretia.app.beourguest.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.signup;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BarCodeScanner_Fragment extends Fragment {
    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private String barcodeValue;
    private EditText CodeNumber_EditText;
    private View view;
    private int bogCount=0;
    private ProgressDialog progressDialog;
    /**
     * Written by the detector callback and read later by go_on, so go_on always works on the most
     * recent scan.
     */
    private String[] codeParts;
    /**
     * Kept as fields so onDestroyView can remove the same listeners that the lookups added.
     */
    private Firebase timingReference, fcmReference;
    private ChildEventListener timingListener, fcmListener;
    /**
     * Filled from separate child events, possibly out of order; they keep their values across
     * later lookups in the same fragment instance.
     */
    private String open = null, close = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A view left over from an earlier call is detached from its old parent before a new one
        // is inflated into this field.
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }
        }
        // On InflateException only the stack trace is printed, and view keeps its previous value.
        try {
            view = inflater.inflate(R.layout.activity_main2, container, false);
        }catch (InflateException e){
            e.printStackTrace();
        }

        // A stored status of 0, also the default when unset, marks a first run. It is set to 1 so
        // this runs once, then the host activity finishes and signup starts, but the rest of this
        // method still runs.
        if(Preferences.readInteger(getContext(), "status",0)==0)
            {
              Preferences.writeInteger(getContext(),"status",1);
                if(getActivity()!=null)
                getActivity().finish();
                startActivity(new Intent(getContext(), signup.class));
            }

        // Each visit to the scanner clears the previous session: the selected order, the cached
        // menu, both local order tables and the order counter go back to empty or zero.
        Preferences.writeString(getContext(), "selectedOrderData", null);
        Preferences.writeString(getContext(), "allMenu", "");
        DBAdapter dbAdapter = new DBAdapter(getContext());
        dbAdapter.AllDeleteSubCategoryData();
        dbAdapter.AllDeleteCustomerOrdersData();
        Preferences.writeInteger(getContext(), "orderNumber", 0);
        init(view);
        // Only QR codes are decoded. The camera source built next feeds its frames to this
        // detector, and the processor set below receives the results.
        barcodeDetector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.QR_CODE).build();
        getStartedCameraFunctionality();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // The processor is called for each processed frame. Posting to the EditText moves
                // the handling onto the UI thread that owns that view.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    CodeNumber_EditText.post(new Runnable() {
                        @Override
                        public void run() {
                            // When a frame holds several codes, only the first one in the array is
                            // used.
                            CodeNumber_EditText.setText(barcodes.valueAt(0).displayValue);
                            Log.e("BarCode Value: ", " / " + barcodes.valueAt(0).displayValue.trim());
                            barcodeValue = barcodes.valueAt(0).displayValue;
                            // The expected text is bog_#_<restaurant>[_#_<table>]. A code without
                            // a second part throws on codeParts[1], which the catch below absorbs.
                            codeParts = barcodeValue.split("_#_");
                            try {
                            if(codeParts[0].equals("bog"))
                            {
                                // bogCount is raised for every frame whose code starts with bog,
                                // including repeat frames of one code.
                                bogCount++;
                                // codeParts[1] becomes a child path, so it must pass
                                // isDatabaseKey. Setting isFinish to false stops later frames from
                                // starting more lookups; for example bog_#_Cafe_#_T4 passes, while
                                // bog_#_a/b fails the key check.
                                if(UserProfileActivity.isFinish && isDatabaseKey(codeParts[1]))
                                {
                                    UserProfileActivity.isFinish=false;
                                    Preferences.writeString(getContext(), "res_name", codeParts[1]);
                                    go_on();
                                }
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds a new camera and detector when the view comes back, and the next
        // scan a new lookup.
        cameraSource.release();
        barcodeDetector.release();
        if (timingListener != null)
            timingReference.removeEventListener(timingListener);
        if (fcmListener != null)
            fcmReference.removeEventListener(fcmListener);
    }

    private void init(View v) {
        CodeNumber_EditText = v.findViewById(R.id.CodeNumber_EditText);
        cameraView = v.findViewById(R.id.camera_view);
    }

    private void getStartedCameraFunctionality() {
        // The source is only built here; it is started in surfaceCreated, because it needs a ready
        // SurfaceHolder to draw into.
        cameraSource = new CameraSource.Builder(getContext(), barcodeDetector).setRequestedPreviewSize(480, 640).build();
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without camera permission the source is not started. The dialog offers the
                    // app's system settings page, and the camera starts only when a surface is
                    // created again.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("In order to scan QR code camera is needed \nPlease allow this app to access camera").setCancelable(false);
                        builder.setTitle("Camera permission not granted");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getActivity().getPackageName(), null)));
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No ends the activity and then the whole process, so the app
                                // cannot stay on a scanner with no camera.
                                if (getActivity() != null)
                                    getActivity().finish(); // Finish the activity
                                android.os.Process.killProcess(android.os.Process.myPid()); // Kill the process
                                System.exit(1);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    // A failure to start the camera is only logged.
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The source stops when the surface goes away and is started again in
                // surfaceCreated when a new surface appears.
                cameraSource.stop();
            }
        });
    }

    /**
     * With three parts, the third is stored as table_no and order is reset to a single space. With
     * two parts, a table_no stored earlier is left as it is. Both paths then run the timing check;
     * for example bog_#_Cafe_#_T4 stores table T4.
     */
    public void go_on() {
        //bar code data is like bog_#_res_name_#_res_table_name
        Log.e("inside", " " + codeParts.length);
        if (codeParts.length == 3) {
            Preferences.writeString(getContext(), "table_no", codeParts[2]);
            Preferences.writeString(getContext(),"order"," ");
            checkTimingOfresaturent();
        } else {
            checkTimingOfresaturent();
        }
    }


    /**
     * Listens to the timing node under the scanned restaurant, whose children arrive one event at
     * a time. If no res_name is stored, the single-space default becomes the path.
     */
    private void checkTimingOfresaturent() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        String resName = Preferences.readString(getContext(), "res_name", " ");
        Firebase.setAndroidContext(getContext());
        timingReference = new Firebase(Common.firebaseUrl).child(resName).child("timing");
        timingListener = timingReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The dialog closes on the first child event of any kind, before the open and
                // close values are both known.
                progressDialog.dismiss();
                String key = dataSnapshot.getKey();
                String value = dataSnapshot.getValue(String.class);
                // The keys open and close may arrive in either order, so the decision below waits
                // until both are non-empty. Any later child added after that runs the check again.
                if (key.equalsIgnoreCase("open")) {
                    open = value;
                }
                if (key.equalsIgnoreCase("close")) {
                    close = value;
                }
                if (TextUtils.isEmpty(open) == false && TextUtils.isEmpty(close) == false) {
                    // Arguments go in as close then open, matching the end-then-start order of
                    // isTimeWith_in_Interval. For example open 10:00 and close 23:00 at 12:30 goes
                    // on to getFCMID.
                    if (isTimeWith_in_Interval(close, open)) {
                        getFCMID();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Alert")
                                .setMessage("The restaurant is closed and we are unable to take your order. You may call the restaurant for assistance. Apologies for the inconvenience caused!")
                                .setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                })
                                .show();
                    }
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                progressDialog.dismiss();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                // A cancelled read reopens the scan gate, so the next scanned code can start
                // another lookup.
                UserProfileActivity.isFinish = true;
            }
        });
    }


    /**
     * Reads each child of the restaurant's FCM_KEY node. A non-empty value is stored as restFCM,
     * the scanner activity finishes and the menu screen starts; an empty value shows a toast
     * instead.
     */
    private void getFCMID() {
        String res_name = Preferences.readString(getContext(), "res_name", " ");
        fcmReference = new Firebase(Common.firebaseUrl).child(res_name).child("FCM_KEY");
        fcmListener = fcmReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String value = dataSnapshot.getValue(String.class);
                Log.e("Restaurent_FCMKEY: ", " / " + value);
                if (!TextUtils.isEmpty(dataSnapshot.getValue(String.class))) {
                    Preferences.writeString(getContext(), "restFCM", dataSnapshot.getValue(String.class));
                    if (getActivity() != null)
                        getActivity().finish();
                    Intent intent = new Intent(getContext(), Main_Menu_Screen.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Something went wrong please contact to restaurant Manager", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Toast.makeText(getContext(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                UserProfileActivity.isFinish = true;
            }
        });
    }

    /**
     * Rejects empty names, characters below 0x20, 0x7F, and the characters . $ # [ ] /, which
     * Firebase does not allow in a path key. For example Cafe 21 passes, while Cafe.21 fails.
     */
    private static boolean isDatabaseKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (c < 0x20 || c == 0x7F || ".$#[]/".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the current time of day is strictly after startDate and strictly
     * before endDate. For example, with open "09:00" and close "22:00", 21:59 is inside, but 09:00
     * and 22:00 are not. A closing time before the opening time is on the next day: with open
     * "18:00" and close "02:00", 23:00 and 01:00 are inside. Returns false if either time fails to
     * parse.
     */
    public static boolean isTimeWith_in_Interval(String endDate, String startDate) {
        boolean flag = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date endTime = new SimpleDateFormat("HH:mm").parse(endDate);
            Date startTime = new SimpleDateFormat("HH:mm").parse(startDate);
            // Formatting and then parsing drops the date and the seconds, so all three values fall
            // on the same day and only hour and minute are compared.
            Date currentTime = dateFormat.parse(dateFormat.format(new Date())); // current time of day
            // When open equals close, neither branch can hold, so the result is always false.
            if (endTime.after(currentTime) && (startTime.before(currentTime))) {
                flag = true;
            } else if (endTime.before(startTime) && (startTime.before(currentTime) || endTime.after(currentTime))) {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

}
