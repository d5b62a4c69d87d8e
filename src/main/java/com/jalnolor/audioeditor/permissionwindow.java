/*
 * An activity that ensures WRITE_EXTERNAL_STORAGE is held before the app continues. Below API 23
 * (M) there are no runtime permissions, so it finishes at once. On 23 and above it finishes at
 * once if the permission is already granted and asks for it with request code 2 otherwise. The
 * callback finishes with result code 1 when the permission is granted. When it is refused, an
 * alert is shown, and the activity finishes with result code 0 only after OK is pressed.
 */
package com.jalnolor.audioeditor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class permissionwindow extends AppCompatActivity {
    int PermissionTryCount = 0;
    int PermissionFileRead = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // checkSelfPermission exists only from API 23, which is why the version test comes first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionFileRead = 0;
                PermissionTryCount++;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                PermissionFileRead = 1;
                // Calling finish inside onCreate closes the activity before it is ever shown.
                ProceedToLoadApp();
            }

        }
        else {
            PermissionFileRead = 1;
            ProceedToLoadApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request code must match the 2 used in onCreate; other codes fall through untouched.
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

                    // The activity stays open behind the alert until OK sets result 0 and finishes
                    // it.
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
        // Result code 1 is reported on every path where the permission is held.
        setResult(1);
        finish();
    }
}
