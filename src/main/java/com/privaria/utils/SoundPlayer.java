/*
 * Plays four short sounds from raw resources through one static SoundPool. init stores the
 * context, creates the singleton once and loads all four sounds on every call. The play methods
 * fire by hard-coded sound IDs 1 to 4, and playStream returns a stream ID that stopStream can
 * later end.
 */
package com.privaria.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belrolix.lock.R;

/**
 * define four types of sound
 */
public class SoundPlayer {

    static Context context;
    public static SoundPlayer instance;
    public static SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);


    public static SoundPlayer init(Context context) {
        SoundPlayer.context = context;
        if (instance == null) {

            instance = new SoundPlayer();
        }

        // The IDs 1 to 4 used below match these loads only while they are the pool's first; a
        // second init loads the files again under new IDs.
        soundPool.load(SoundPlayer.context, R.raw.sound_player_0001, 1);
        soundPool.load(SoundPlayer.context, R.raw.sound_player_0002, 1);
        soundPool.load(SoundPlayer.context, R.raw.sound_player_0003, 1);
        soundPool.load(SoundPlayer.context, R.raw.sound_player_0004, 1);

        return instance;
    }

    public static void playSoundTwo() {
        playSound(2);
    }

    public static void playSoundThree() {
        playSound(3);
    }


    public static void playSoundOne() {
        playSound(1);
    }

    public static void stopStream(int streamid) {
        soundPool.stop(streamid);
    }

    public static void playSound(int sound) {
        soundPool.play(
                sound,      //声音Id
                1,                  //左声道音量
                1,                  //右声道音量
                0,      //流优先权
                0,                  //循环重复次数
                1     //回放比率
        );//此轮无法停止
    }

    public static int playStream() {
        // Unlike playSound, the stream ID is kept; it is 0 when the play fails.
        int streamId = soundPool.play(
                4,      //声音Id
                1,                  //左声道音量
                1,                  //右声道音量
                0,      //流优先权
                0,                  //循环重复次数
                1     //回放比率
        );
        return streamId;
    }


}
