/*
 * An activity that shows the intro layout and immediately asks for WRITE_EXTERNAL_STORAGE with
 * request code 2, without first checking whether it is already granted. If the permission is
 * granted, it thanks the user and finishes with result code 1. If it is denied, an alert is shown,
 * and the activity finishes with result code 0 only when OK is pressed.
 */
package com.jalnolor.audioeditor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class introwindow extends AppCompatActivity {
    int PermissionTryCount = 0;
    int PermissionFileRead = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 2, the one used in onCreate, is handled; any other code is ignored.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionFileRead = 1;
                    Toast.makeText(getApplicationContext(), "Thank you", Toast.LENGTH_SHORT).show();
                    ProceedToLoadApp();
                } else {
                    PermissionFileRead = 0;

                    // Finishing is deferred to the button handler so the user sees the reason
                    // first.
                    new AlertDialog.Builder(this)
                            .setTitle("FAILED TO START")
                            .setMessage("Need Permission to Open Audio Files!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(0);
                                    finish();
                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                return;
            }
        }
    }

    void ProceedToLoadApp() {
        getWindow().getDecorView().getResources().getDisplayMetrics();
        // Result code 1 is the only signal that the permission was granted.
        setResult(1);
        finish();
    }
}
