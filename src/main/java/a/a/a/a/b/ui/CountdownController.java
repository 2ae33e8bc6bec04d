package a.a.a.a.b.ui;

import android.os.CountDownTimer;

public class CountdownController {

    /**
     * Five minutes, ticking once per second.
     */
    public long durationMillis = 300000;

    public CountDownTimer timer;

    public Listener listener;

    public boolean running = false;

    public CountdownController(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // The timer is created once; durationMillis changes after the first start have no effect.
        if (timer == null) {
            timer = new CountDownTimer(durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    running = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }
        running = true;
        // Calling start while the timer is running restarts the countdown from the full duration;
        // the cancel drops the running tick chain so only one chain goes on.
        timer.cancel();
        timer.start();
    }

    public interface Listener {

        void onFinish();

        void onTick(long millisUntilFinished);

    }
}
