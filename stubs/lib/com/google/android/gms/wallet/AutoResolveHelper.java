// Stand-in for Google Pay / Android Pay of Google Play services (com.google.android.gms.wallet):
// hands a Google Pay task's outcome to the activity's onActivityResult, as the payment sheet does:
// RESULT_OK with the PaymentData, RESULT_CANCELED, or RESULT_ERROR with the Status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(t -> {
            Intent data = new Intent();
            if (t.isSuccessful()) {
                t.getResult().putIntoIntent(data);
                deliver(activity, requestCode, Activity.RESULT_OK, data);
                return;
            }
            Status status = t.getException() instanceof ApiException
                    ? new Status(((ApiException) t.getException()).getStatusCode())
                    : new Status(CommonStatusCodes.INTERNAL_ERROR);
            if (status.isCanceled()) {
                deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
            } else {
                deliver(activity, requestCode, RESULT_ERROR, data.putExtra(EXTRA_STATUS, status));
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    /** Calls activity.onActivityResult on the main thread, as the system does when a screen returns. */
    static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
