/*
 * Startup screen that runs ManagePermissions and moves on to Login when it calls back; onResume
 * and permission results are forwarded to ManagePermissions.
 */
package it.alo.mrmobile.layout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import it.alo.mrmobile.R;

public class ControllaPermessi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlla_permessi);

        // once the permissions are handled, continue to the login screen
        ManagePermissions.checkAndAskPermissions(ControllaPermessi.this, new Runnable() {
            public void run() {
                startActivity(new Intent(ControllaPermessi.this, Login.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ManagePermissions.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ManagePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
