/*
 * Requests at runtime each permission the app's manifest declares that is not granted yet, and
 * runs a caller-supplied callback once all are granted. checkAndAskPermissions stores the
 * activity, its application context and the callback in static fields. It then either runs the
 * callback at once or starts a system permission request with request code 11. The host activity
 * has to forward its permission results to onRequestPermissionsResult and its own onResume to
 * onResume, since nothing else calls them. On any denial, a dialog that cannot be cancelled sends
 * the user to the app's settings page or closes the activity, and coming back from settings
 * triggers a fresh check.
 */
package it.alo.mrmobile.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class ManagePermissions {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this code.
     */
    final static int requestCodePermission = 11;

    /**
     * Set just before the settings screen is launched; onResume consumes it once, so a recheck
     * happens only after returning from settings.
     */
    private static boolean checkAfterIntentAppSettings = false;
    private static boolean _areAllPermissionsAlreadyGranted = false;
    /**
     * Static state written by checkAndAskPermissions and reused later by the result handler and
     * onResume, so each new call replaces the activity and callback kept from the previous one.
     */
    private static Activity _activity = null;
    private static Context _context = null;
    private static Runnable _callbackPermissionsGranted = null;

    /**
     * Reflects the latest check or request result; stays false until a check or result has found
     * everything granted.
     */
    public static boolean areAllPermissionsAlreadyGranted() {
        return _areAllPermissionsAlreadyGranted;
    }

    private static boolean isPermissionAlreadyGranted(Context context, String strPermission) {
        if (context == null)
            throw new IllegalArgumentException("E' richiesto un context non nullo");
        // Below API 23 permissions are granted at install time, so every permission counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if(context.checkSelfPermission(strPermission) != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        }
    }

    private static String[] getPermissionsNotGranted(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // GET_PERMISSIONS makes requestedPermissions hold the permissions declared in the
        // manifest; a failed package lookup throws NameNotFoundException to the caller.
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        String[] permissions = info.requestedPermissions;
        List <String> permissionsNotGranted = new ArrayList<String>();
        for (String strPermission:permissions) {
            if (!isPermissionAlreadyGranted(context, strPermission))
                permissionsNotGranted.add(strPermission);
        }
        // Yields an empty array when everything is granted, for example three declared permissions
        // that are all granted give length 0.
        return permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]);
    }

    /**
     * Same check, with no callback to run when everything is granted.
     */
    public static boolean checkAndAskPermissions( @NonNull Activity activity ) {
        return checkAndAskPermissions(activity, null);
    }

    public static boolean checkAndAskPermissions( @NonNull Activity activity, Runnable callbackPermissionsGranted ) {
        if (activity == null)
            throw new IllegalArgumentException("E' richiesta un'activity non nullo");
        // Stored before the check so that onRequestPermissionsResult and onResume can reach this
        // activity and callback later.
        _activity = activity;
        _context = activity.getApplicationContext();
        if (_context == null)
            throw new IllegalArgumentException("E' richiesta un'activity con context non nullo");
        _callbackPermissionsGranted = callbackPermissionsGranted;
        try {
            String[] permissionsNotGranted = getPermissionsNotGranted(_context);
            // Only the missing permissions are requested; for example, if one of three is missing,
            // a one-element array goes to the system prompt, this returns false, and the callback
            // waits for the result.
            if ((permissionsNotGranted != null) && (permissionsNotGranted.length >= 1)){
                _areAllPermissionsAlreadyGranted = false;
                ActivityCompat.requestPermissions(activity, permissionsNotGranted, requestCodePermission);
                return false;
            } else {
                _areAllPermissionsAlreadyGranted = true;
                // Here the callback runs synchronously, before true is returned.
                if (_callbackPermissionsGranted != null)
                    _callbackPermissionsGranted.run();
                return true;
            }
        } catch (Exception ex) {
            // Any failure, including the package lookup, returns false without requesting anything
            // or running the callback.
            return false;
        }
    }

    /**
     * The permissions array is not read; the decision rests only on grantResults.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case requestCodePermission: {
                boolean isAllPermissionsResultGranted = true;
                // One non-granted entry fails the whole set; an empty grantResults array leaves
                // the flag true because the loop never runs.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllPermissionsResultGranted = false;
                    }
                }
                if (isAllPermissionsResultGranted) {
                    _areAllPermissionsAlreadyGranted = true;
                    if (_callbackPermissionsGranted != null) {
                        _callbackPermissionsGranted.run();
                    }
                } else {
                    try {
                        _areAllPermissionsAlreadyGranted = false;
                        // The OK button opens this app's settings page, and the negative button
                        // finishes the activity stored by checkAndAskPermissions.
                        DialogFragmentPermission mDialogFragment = new DialogFragmentPermission();
                        mDialogFragment.titolo = "Permessi richiesti";
                        mDialogFragment.testo = "Devono essere concessi tutti i permessi, affinchè l'app funzioni regolarmente. Nella prossima schermata premere su 'Autorizzazioni', poi mettere il segno di spunta a tutte le voci ";
                        mDialogFragment.callbackOkButton = new Runnable() {
                            @Override
                            public void run() {
                                openSettingApp();
                            }
                        };
                        mDialogFragment.callbackNegativeButton = new Runnable() {
                            @Override
                            public void run() {
                                _activity.finish();
                            }
                        };
                        // Shown through the stored activity's framework FragmentManager, which
                        // matches the android.app.DialogFragment base class.
                        mDialogFragment.show(_activity.getFragmentManager(), "MyDialogFragmentTag");
                    } catch (Exception ex) { }
                }
            }
            default:
        }
    }

    /**
     * Uses the application context stored by checkAndAskPermissions, which is why the intent
     * carries FLAG_ACTIVITY_NEW_TASK.
     */
    private static void openSettingApp() {
        openSettingApp(_context);
    }

    public static void openSettingApp(Context context) {
        try {
            // Set before launching, so onResume rechecks when the user comes back.
            checkAfterIntentAppSettings = true;
            Intent i = new Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // NEW_TASK is needed to start an activity from a non-activity context; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
            // list.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The package URI selects this app's own details page.
            i.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(i);
        } catch (Exception ex) {}
    }
    
    /**
     * Does nothing unless settings was opened; otherwise it repeats the full check with the stored
     * activity and callback, which may run the callback, prompt again or show the dialog again.
     */
    public static void onResume() {
        if (checkAfterIntentAppSettings) {
            checkAfterIntentAppSettings = false;
            checkAndAskPermissions(_activity, _callbackPermissionsGranted);
        }
    }
    
    /**
     * The public fields are read in onCreateDialog, so they must be set before show is called.
     */
    public static class DialogFragmentPermission extends DialogFragment {
        public Runnable callbackOkButton = null; 
        public Runnable callbackNegativeButton = null;
        public String titolo = ""; 
        public String testo = ""; 
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titolo);
            builder.setMessage(testo);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callbackOkButton != null)
                            callbackOkButton.run();
                    }
            });
           // When no negative callback is set, the dialog offers only the OK button.
           if (callbackNegativeButton != null) {
                builder.setNegativeButton("ESCI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbackNegativeButton.run();
                    }
                });
             }
            Dialog dialog = builder.create();
            // Both the dialog and the fragment are made non-cancellable, outside touches are
            // ignored and Back is swallowed below, so only the buttons close it.
            dialog.setCancelable(false);
            this.setCancelable(false);
            // Kept across a rotation, so the recreated dialog still has its text and callbacks.
            this.setRetainInstance(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener( new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the Back key; every other key falls through to
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            return dialog;
        }

        @Override
        public void onDestroyView() {
            // Without this the old activity's dialog, closed on rotation, would remove the fragment.
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }    
}
