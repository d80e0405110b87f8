package com.solrenor.brother.push;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the push connection alive: after each keep-alive interval it asks the client to check
 * for activity, which sends a ping when nothing else went out.
 */
public class PushPingSender implements MqttPingSender {

    private final Context context;
    private ClientComms comms;
    private Timer timer;

    public PushPingSender(Context context) {
        this.context = context;
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public synchronized void start() {
        timer = new Timer(context.getPackageName() + ".push-ping", true);
        schedule(comms.getKeepAlive());
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public synchronized void schedule(long delayInMilliseconds) {
        if (timer == null) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                comms.checkForActivity();
            }
        }, delayInMilliseconds);
    }
}
