package com.samsung.android.app.simplesharing.linksharing.working.sms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.TreeMap;

/**
 * OrderedStateHandler is a handler driven by a simple state machine. Messages deferred by a
 * state are re-sent in the order of their arg2 after a state transition.
 */
public class OrderedStateHandler extends Handler {

    /**
     * State to be entered on the next message
     */
    private HandlerState mDestState;

    /**
     * Current Message State
     */
    private HandlerState mCurrentState;

    /**
     * mDeferredMessages stores deferred Messages ordered by their arg2.
     */
    protected TreeMap<Integer, Message> mDeferredMessages = new TreeMap<Integer, Message>();

    public OrderedStateHandler(Looper loop) {
        super(loop);
    }

    /**
     * Sets the state that is entered when the next message is handled.
     *
     * @param initalState is a {@see #State} instance
     */
    public void setInitialState(HandlerState initalState) {
        mDestState = initalState;
    }

    /**
     * transition to destination state. Upon returning
     * from processMessage the current state's exit will
     * be executed and the dest state's enter will
     * be invoked with the next message.
     *
     * @param destState will be the state transitioned to
     */
    public final void transTo(HandlerState destState) {
        mDestState = destState;
    }

    public final void deferMessage(Message msg) {
        Message newMsg = obtainMessage();
        newMsg.copyFrom(msg);
        mDeferredMessages.put(new Integer(msg.arg2), newMsg);
    }

    /**
     * handles messages as a StateMachine
     */
    @Override
    public final void handleMessage(Message msg) {
        if (mDestState != null) {
            // process the destination state
            mCurrentState = mDestState;
            mDestState = null;

            // enter dest state.
            Log.i(mCurrentState.toString(), "Enter");
            mCurrentState.enter(msg);
        }

        if (mCurrentState != null) {
            // call the processMessage.
            mCurrentState.processMessage(msg);
        }

        if (mDestState != null) {
            // process the destination state
            mCurrentState.exit(msg);

            // Now resend all the deferred messages.
            while (mDeferredMessages.size() > 0) {
                Message newMsg = mDeferredMessages.pollFirstEntry().getValue();
                sendMessage(newMsg);
            }
        }
    }

}
