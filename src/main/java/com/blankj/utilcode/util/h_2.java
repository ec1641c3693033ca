package com.blankj.utilcode.util;

import app.listeners.ControllerConnectAction;

/**
 * Delayed or UI-thread jobs of several owners, told apart by kind:
 * 3 ControllerConnectAction, once MainActivity is open: disconnect and close OpenFileActivity.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public h_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                ControllerConnectAction action = (ControllerConnectAction) owner;
                action.stop();
                action.activity.finish();
                break;
            }
        }
    }
}
