/*
 * The static helpers hold no state; the denial dialog keeps its finish flag in its argument
 * Bundle, so the flag comes back when the fragment is restored.
 */
package com.velvevo.calltaxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Location-permission helpers for MapActivity: request, grant check, and the dialog shown after a
 * denial.
 */
public class PermissionUtils {

    public static void requestPermission(AppCompatActivity activity, int requestId,
                                         String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        // Scans the parallel arrays for the first entry equal to permission and returns whether
        // that index was granted; an empty or non-matching result gives false. E.g. names {A, B}
        // with results {GRANTED, DENIED}, asked for B, stop at index 1 and return false.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Says that the location permission is missing; closes the activity on dismiss when asked to.
     */
    public static class PermissionDeniedDialog extends DialogFragment {
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";
        private boolean mFinishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read here from the arguments because a fragment restored by the system gets its
            // arguments back but not its fields.
            mFinishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
            return new AlertDialog.Builder(getActivity())
                    .setMessage("未取得定位權限，無法顯示您的位置")
                    .setPositiveButton("確定", null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity() is checked because a dismiss can arrive after the fragment is
            // detached, when there is no activity to finish.
            if (mFinishActivity && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
