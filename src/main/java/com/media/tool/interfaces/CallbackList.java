/*
 * Keeps an ordered, duplicate-free list of callbacks and dispatches to it on a Handler's thread
 * through postCall. The dispatch loop holds this object's monitor, so calls from other threads
 * block until the loop ends. An add, remove or clear made from inside fireEvent on the same thread
 * finds mFireEvent set and is queued rather than changing the list being iterated.
 * processPendingLocked applies the queued changes after the loop.
 */
package com.media.tool.interfaces;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

public class CallbackList<C> implements Iterable<C> {

    private static final String TAG = "CallbackList";
    private static final boolean DEBUG = false;
    /**
     * Set when clear is requested mid-dispatch; it overrides every queued add and remove.
     */
    private boolean mClear;
    private boolean mFireEvent;
    private LinkedList<C> mList = new LinkedList<C>();
    private LinkedList<C> mPendingAdded = new LinkedList<C>();
    private LinkedList<C> mPendingRemoved = new LinkedList<C>();

    public void add(C element) {
        synchronized (this) {
            if (mFireEvent) {
                if (!mPendingAdded.contains(element)) {
                    mPendingAdded.add(element);
                }
            } else {
                if (!mList.contains(element)) {
                    mList.add(element);
                }
            }
        }
    }

    public void clear() {
        synchronized (this) {
            if (mFireEvent) {
                mClear = true;
            } else {
                mList.clear();
            }
        }

    }

    @Override
    public Iterator<C> iterator() {
        return mList.iterator();
    }

    /**
     * Removals are applied before additions, so remove(a) followed by add(a) in one dispatch
     * leaves a in the list, now at the tail. A pending clear instead empties the list and drops
     * elements added in that same dispatch.
     */
    private void processPendingLocked() {
        if (!mClear) {
            for (C element : mPendingRemoved) {
                mList.remove(element);
            }
            for (C element : mPendingAdded) {
                if (!mList.contains(element)) {
                    mList.add(element);
                }
            }
        } else {
            mList.clear();
        }
        mClear = false;
        mPendingRemoved.clear();
        mPendingAdded.clear();
    }

    public interface CallbackRunnable<C> {
        public void fireEvent(C element);
    }

    public void postCall(Handler handler, final CallbackRunnable<C> callback) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (CallbackList.this) {
                    try {
                        mFireEvent = true;
                        for (C element : mList) {
                            callback.fireEvent(element);
                        }
                        processPendingLocked();
                    } finally {
                        // If fireEvent throws, the flag is still reset, but processPendingLocked
                        // is skipped and the queued changes wait for the end of the next dispatch.
                        mFireEvent = false;
                    }
                }

            }
        });
    }

    public void remove(C element) {
        synchronized (this) {
            if (mFireEvent) {
                mPendingRemoved.add(element);
            } else {
                mList.remove(element);
            }

        }

    }

    public int size() {
        synchronized (this) {
            return mList.size();
        }
    }
}
