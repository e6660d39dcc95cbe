/*
 * Broadcast receiver the service registers for its cancel and finish actions. It posts the owner's
 * cancel or finish to the main looper instead of calling them inline, so both always run on the
 * main thread.
 */
package jalvivia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class ActionReceiver extends BroadcastReceiver {
    final AbstractJalviViaPrintService owner;

    ActionReceiver(AbstractJalviViaPrintService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AbstractJalviViaPrintService.ACTION_CANCEL.equals(intent.getAction())) {
            new Handler(Looper.getMainLooper()).postDelayed(owner::cancel, 0L);
        }
        if (AbstractJalviViaPrintService.ACTION_FINISH.equals(intent.getAction())) {
            new Handler(Looper.getMainLooper()).postDelayed(owner::finish, 0L);
        }
    }
}
