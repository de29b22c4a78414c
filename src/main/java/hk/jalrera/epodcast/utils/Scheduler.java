/*
 * Counts time spent on audio with a java.util.Timer, starting from the total saved through Utils
 * and saving it back on stop. startTimer must run before stoptimertask, because startTimer creates
 * the Utils instance that the stop call writes through.
 */
package hk.jalrera.epodcast.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Bound to the constructing thread's looper, so that thread must have one, and every increment
     * runs on it.
     */
    private final Handler handler = new Handler();

    private long timeSpent;

    private Context context;

    private long startTime;

    private long delay;

    private Utils utils;

    public Scheduler(Context context, long startTime, long delay) {
        this.context = context;
        this.startTime = startTime;
        this.delay = delay;

    }

    public void startTimer() {
        utils = new Utils(context);
        timeSpent = utils.getTimeSpentOnAudio();
        Log.d("time","********************************************************************   "+timeSpent);
        timer = new Timer();
        initializeTimerTask();
        // startTime is the first delay and delay is the period, both in milliseconds. Each tick
        // adds 1, so with a delay of 1000, about 90 seconds of running adds about 90.
        timer.schedule(timerTask, startTime, delay);
    }

    public void stoptimertask() {
        utils.setTimeSpentOnAudio(timeSpent);

        Log.d("","time================================================================================"+timeSpent);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                // count on the handler's thread instead of the timer thread
                handler.post(new Runnable() {
                    public void run() {
                        timeSpent += 1;
                    }
                });
            }
        };
    }
}
