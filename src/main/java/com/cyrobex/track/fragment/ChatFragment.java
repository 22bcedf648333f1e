package com.cyrobex.track.fragment;

import android.os.Handler;

import com.cyrobex.track.commons.TrackApplication;

/**
 * The chat channel: shows its title (the first commit holds no chat list). The host's repeating
 * task refreshes the screen every heartbeat period while it is shown.
 */
public class ChatFragment extends TitleFragment {
    private final Handler handler = new Handler();
    private final Runnable repeatingTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, TrackApplication.heartbeat);
        }
    };

    public void startRepeatingTask() {
        stopRepeatingTask();
        repeatingTask.run();
    }

    public void stopRepeatingTask() {
        handler.removeCallbacks(repeatingTask);
    }

    public void refreshView() {
        refresh();
    }

    @Override
    public void onDestroyView() {
        stopRepeatingTask();
        super.onDestroyView();
    }
}
