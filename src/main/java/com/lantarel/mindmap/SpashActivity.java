/*
 * Start screen that gets both storage permissions granted, or refused for good, before it opens
 * HomeActivity and finishes. Below API 23, or when both are already granted, it moves on at once;
 * otherwise it requests both together and waits for the result callback.
 */
package com.lantarel.mindmap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class SpashActivity  extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult handles as case 1.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((askPermission()) ){
            gotoMain();
        }
    }

    public boolean askPermission() {

        // Permissions are asked for at runtime only from API 23 on.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            // The first missing permission triggers one request for both, and the method returns
            // false so onCreate waits for the callback.
            for (String permission : PERMISSIONS) {
                int check = ActivityCompat.checkSelfPermission(this, permission);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL);
                    return false;
                }
            }
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // grantResults follows the order of PERMISSIONS, so index 0 is write and index 1
                // is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    gotoMain();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[1])) {
                    // On refusal the request is made again while the system can still ask.
                    askPermission();
                    // The toast is shown after the new request has been started.
                    Toast.makeText(this, "Until you grant the permission, we cannot proceed further", Toast.LENGTH_SHORT).show();
                } else {
                    // Refused for good ("don't ask again", or a system that never grants them): a new
                    // request would fail at once, so the app goes on without them.
                    gotoMain();
                }
                return;
            }
        }
    }

    /**
     * Finishing here keeps the back button from returning to this screen.
     */
    public void gotoMain(){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
