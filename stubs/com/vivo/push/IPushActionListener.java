// Stand-in for the vivo push action listener: receives the state of a push action, 0 meaning success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
