/*
 * Decodes a queue of compressed or raw audio packets with MediaCodec and plays the resulting PCM
 * through a streaming AudioTrack. A caller first passes a text config to addAudioConfig, which
 * builds and starts the AudioTrack, then calls start and feeds packets through addAudioPacket; the
 * first packet also configures the decoder. Packets wait in a list guarded by mObject, and a
 * HandlerThread repeatedly takes the head, records its timestamp for position reporting and
 * decodes it outside the lock. Wait/notify on the same lock slows down producers, holds the
 * consumer while paused, and signals buffering state, which is reported through OnBufferListener.
 */
package com.media.tool;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.media.tool.interfaces.OnBufferListener;

import java.lang.reflect.Method;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class AudioPlayer
{
  	/**
  	 * The only message the work thread handles; handling it posts the next one, which forms the
  	 * decode loop.
  	 */
  	private final static int MSG_AUDIO_DECODER_DECODE = 10000; // 解码消息
  	/**
  	 * Compared against Build.PRODUCT in initDecode; a match selects the decoder by component name
  	 * instead of by MIME type.
  	 */
  	private final String MT8227_CARCENTER_PRODUCT     = "generic_ac8317";

  	/**
  	 * Guards mDataList and the state flags, and is the monitor for every wait and notify between
  	 * the feeding thread, the decode thread and callers of checkBuffering.
  	 */
  	private final Object   mObject = new Object();               // 对象锁
  	// 最大缓冲
  	private final int      AUDIO_MAX_BUFFER_TIME   = 5 * 1000;
  	// 最小缓冲
  	private final int      AUDIO_MIN_BUFFER_TIME   = 1 * 1000;
  	// 音频标签
  	private String TAG = "MT_AudioPlayer"			    ;
  	// 音频 MIME 类型
  	private String         mMimeString			    = "audio/mp4a-latm"  ;
  	// 硬解码器
  	private MediaCodec     mMediaCodec		        = null;
  	// 音频输出
  	private AudioTrack     mAudioTrack              = null;
  	// 工作线程
  	private HandlerThread  mWorkThread              = null;
  	// 音频控制器
  	private AudioHandler   mAudioHandler            = null;

  	/**
  	 * Codec buffers addressed by the index that dequeueInputBuffer or dequeueOutputBuffer returns;
  	 * the output array is fetched again when the codec reports that its buffers changed.
  	 */
  	private ByteBuffer[]   mCodecInputBuffers       = null;
  	private ByteBuffer[]   mCodecOutputBuffers      = null;

  	// 当前播放的点
  	private int            mCurrentPosition         = -1      ;
  	// 当前媒体位置
  	private int            mCurrentMediaPosition    = -1      ;
  	// 媒体位置的更新时间
  	private long           mAudioUpdateTime         = -1      ;
  	// 开始播放位置
  	private int            mStartPlaybackPosition   = -1      ;

  	/**
  	 * Set by addAudioConfig from the codec_id key; initDecode accepts only the three *_CODEC_ID
  	 * values below.
  	 */
  	private int            mCodecId	                = 0       ;
  	// 采样参数
  	private int            mSampleRate              = 8000    ;
  	/**
  	 * Rate currently applied to the AudioTrack in live mode; raised to mSampleRate*21/20 while the
  	 * live buffer is large and restored once it drains.
  	 */
  	private int            mPlaybackSampleRate      = 8000    ;
  	private int            mChannel		            = 1       ;
  	/**
  	 * Passed to AudioTrack where an encoding constant is expected, so it must hold an AudioFormat
  	 * encoding value rather than a byte count.
  	 */
  	private int            mBitDepth		            = 2       ;

  	private static final int AAC_CODEC_ID          = 0x00015002;
  	private static final int MP3_CODEC_ID          = 0x00015001;
  	private static final int PCM_S16LE_ID          = 0x00010000;
  	/**
  	 * Stays 0 until initDecode succeeds; while it is 0, addAudioPacket retries initialization on
  	 * every packet.
  	 */
  	private int            mCodecInited             = 0       ;
  	/**
  	 * Pending packets in arrival order, appended by addAudioPacket and taken from the head by the
  	 * decode thread; getBufferDuration assumes the first and last entries hold the smallest and
  	 * largest PTS.
  	 */
  	private List<MediaPacket> mDataList              = new ArrayList<>();

  	private OnBufferListener mOnBufferListener = null;
  	// 等待缓冲
  	private int					   mWaitBuffer			    = 1;
  	// 暂停状态
  	private int            mPaused			        = 0;
  	// 停止状态
  	private int            mStopped			        = 0;
		/**
		 * Set by flush so the decode thread calls MediaCodec.flush before queuing its next input;
		 * cleared there under mObject.
		 */
		private int            mAudioFlush              = 0;

		/**
		 * Becomes 1 after setLiveStreamingFlag; addAudioPacket then drops packets or speeds up
		 * playback instead of blocking the producer.
		 */
		private int            mLivingFlag              = 0;

  	/**
  	 * 构造方法
  	 */
  	AudioPlayer( ){
  			// WorkThread: 新建工作线程
				mWorkThread = new HandlerThread("AudioPlayer");
    		// 开启线程
    		mWorkThread.start();
    		// 创建音频处理器
    		mAudioHandler = new AudioHandler(mWorkThread.getLooper() );

  	}

  	/**
  	 *  功  能: 解码与输出					 **
  	 * @param data 数据缓冲
  	 */
  	private void decodeAndOutput(byte[] data){
	  	// Queues one packet to the codec and drains at most one output buffer per call, so decoded
	  	// audio can trail its input. Codec state errors, bad buffer indexes and oversized packets
	  	// are printed, and the packet is lost.
	  	try
	  	{
	  			synchronized(mObject){
						// A flush requested by flush() is applied here on the decode thread,
						// before the next input, so stale codec data is discarded.
						if(this.mAudioFlush==1){
								mMediaCodec.flush();
								mAudioFlush = 0;
						}
	  			}

					// A timeout of -1 blocks until the codec frees an input buffer.
					int buffer_index = mMediaCodec.dequeueInputBuffer(-1);
					if (buffer_index >= 0)
					{
							// Only the offset assignment depends on the sync check: a packet
							// starting with 0xFF 0xF1 loses its 7-byte header, and any other
							// packet is copied whole.
							int offset = 0;
							// 跳过 ADTS 头
							if(data[0] == (byte)0xff && data[1] == (byte)0xf1)
									offset = 7;
									// rewind moves the position back to 0, so put writes from the
									// start of the reused buffer.
									mCodecInputBuffers[buffer_index].rewind();
									try {
										mCodecInputBuffers[buffer_index].put(data, offset,
										data.length - offset);
									} catch (BufferOverflowException e) {
										// Hands the dequeued buffer back to the codec empty so the
										// codec does not keep waiting on it, then rethrows to the
										// outer handler.
										mMediaCodec.queueInputBuffer(buffer_index, 0, 0, 0, 0);
										throw e;
									}
									mMediaCodec.queueInputBuffer(buffer_index,0,
									data.length - offset, 0, 0);
									MediaCodec.BufferInfo buffer_info
									= new MediaCodec.BufferInfo();
									// Waits up to 5000 microseconds for decoded output; a timeout
									// gives a negative index, and no audio is written on this
									// call.
									int index = mMediaCodec.dequeueOutputBuffer(buffer_info, 5000);
									if (index >= 0)
									{
											// The PCM is copied out so the output buffer can be
											// released at once; the local track reference keeps a
											// concurrent stop from nulling mAudioTrack between the
											// check and the write.
											byte[] out_data = new byte[buffer_info.size];

									  	mCodecOutputBuffers[index].get(out_data);
									  	mCodecOutputBuffers[index].clear();
											AudioTrack track = mAudioTrack;
											if (buffer_info.size > 0 && track != null)
												track.write(out_data, 0, buffer_info.size);
											mMediaCodec.releaseOutputBuffer(index, false);

									}
									else if(index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
										mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
									else if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
											// The new output format can carry a sample rate
											// different from the one the AudioTrack was built
											// with, so the playback rate follows it.
											MediaFormat format = mMediaCodec.getOutputFormat();
											Log.d(TAG, "Output format has changed to " + format);
											AudioTrack track = mAudioTrack;
											if (track != null)
												track.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
									}

					}
					else
						Log.d(TAG, "failed to dequeueInputBuffer buffer");
	  	}
		  catch(IllegalStateException e)
			{
					e.printStackTrace();
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
					e.printStackTrace();
			}
			catch (BufferOverflowException e){
					e.printStackTrace();
			}


  	}

  	/**
  	 * Buffered span as last PTS minus first PTS, or 0 for an empty list; packets at 1000 and 3500
  	 * give 2500. Callers in this class already hold mObject, and the nested lock is reentrant.
  	 */
  	private int getBufferDuration( )
  	{
		  synchronized(mObject){
			  	 if(mDataList.size() == 0)
			  	 		return 0;
			   MediaPacket node_min = mDataList.get(0);
				MediaPacket node_max = mDataList.get(mDataList.size() - 1);
				return node_max.mPTS - node_min.mPTS;
		   }

  	 }

  	/**
  	 * Chooses the MIME type from mCodecId, then creates, configures and starts the decoder.
  	 * Returns 0 on success and -1 on any failure; when configure or start fails, it leaves
  	 * mMediaCodec null.
  	 */
  	private int initDecode(byte[] data)
  	{
		ByteBuffer[] ppByteBuff = null;
		try{
			if(this.mCodecId == AAC_CODEC_ID){
				// AAC must arrive as ADTS frames, which are recognized by the first two bytes 0xFF
				// 0xF1.
				if(data[0] != (byte)0xff || data[1] != (byte)0xf1)
				{
						Log.e(TAG, "Only Support ADTS AAC now " + data[0] +" "
						+ data[1] );
						return -1;
				}

					this.mMimeString = "audio/mp4a-latm";

					// 由 ADTS 头生成 AudioSpecificConfig (csd-0)
					byte[] ADTSData = new byte[2];

					// Reads the profile, sampling-frequency index and channel configuration from
					// ADTS bytes 2 and 3 and repacks them as a two-byte decoder config. With
					// data[2]=0x50 and data[3]=0x80 this gives profile 2, index 4 (44100 in the
					// table) and 2 channels, so the config bytes become 0x12 0x10.
					int audioProfile     = (((data[2] >> 6) & 0x3) + 1) & 0x1F;
					int sampleingFreqIndex
					= (data[2] >> 2) & 0xF;
					int channelConfig    =
					(((data[2] & 0x1) << 2) &0x1F) |
					((data[3] >> 6) & 0x3);

					int[] sampleingFreqTable = {96000, 88200, 64000, 48000,
					44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

					int[] channelTable       = {0, 1, 2};

					ADTSData[0] = (byte)(audioProfile << 3);
					ADTSData[0] = (byte)(ADTSData[0] + ((sampleingFreqIndex >> 1) & 0x7));
					ADTSData[1] = (byte)((sampleingFreqIndex & 0x1 ) << 7);
					ADTSData[1] = (byte)(ADTSData[1] + ((channelConfig & 0xF) << 3));
					// A frequency index above 12 or a channel configuration above 2 runs past
					// these tables; the ArrayIndexOutOfBoundsException is caught below, and the
					// method returns -1.
					this.mSampleRate = sampleingFreqTable[sampleingFreqIndex];
					this.mChannel    = channelTable[channelConfig];
					// Only element 0 is filled and used, as csd-0.
					ppByteBuff       = new ByteBuffer[2];
					ppByteBuff[0]    = ByteBuffer.wrap(ADTSData);

			}
		  else if(this.mCodecId ==MP3_CODEC_ID)
		  		this.mMimeString = "audio/mpeg";
			else if(this.mCodecId ==PCM_S16LE_ID)
					 this.mMimeString = "audio/raw";
		  else
		  {
					Log.e(TAG, "Audio Codec ID Error = " + this.mCodecId);
					return -1;
			}

			// On a product whose name contains MT8227_CARCENTER_PRODUCT, the decoder is picked by
			// component name whatever the MIME type.
			if (Build.PRODUCT.contains(MT8227_CARCENTER_PRODUCT))
			{
				mMediaCodec = MediaCodec.createByCodecName("OMX.google.aac.decoder");
				Log.d(TAG,
				"Build.Product = " + Build.PRODUCT + " Create Audio MediaCodec by name: OMX.google.aac.decoder");
			}else{
				mMediaCodec = MediaCodec.createDecoderByType(mMimeString);
				Log.d(TAG,
				"Build.Product = " + Build.PRODUCT + " Create Audio MediaCodec by tyoe: " + mMimeString);
			}

	  	}
		  catch(ArrayIndexOutOfBoundsException e){
		  	Log.e(TAG, "ArrayIndexOutOfBoundsException:",e);
		  	return -1;
		  }catch (Exception e){
		  	Log.e(TAG, "createDecoderByType:" + mMimeString + " Failed",e);
		  	return -1;
		  }

		 Log.d(TAG, "mCodecId = " + this.mCodecId + " mSampleRate = " + this.mSampleRate +
		 " mChanel = " +this.mChannel);

		 // For MP3 and raw PCM, the rate and channel count come from addAudioConfig; for AAC, the
		 // ADTS header has just overwritten them.
		 MediaFormat format = MediaFormat.createAudioFormat(this.mMimeString,
		 this.mSampleRate,
		 this.mChannel);

		 if(ppByteBuff!=null)
		 	   format.setByteBuffer("csd-0", ppByteBuff[0]);

		 try
		 {
				this.mMediaCodec.configure(format, null, null, 0);
				this.mMediaCodec.start();
				this.mCodecInputBuffers = this.mMediaCodec.getInputBuffers();
				this.mCodecOutputBuffers = this.mMediaCodec.getOutputBuffers();

		 }
		 catch(Exception e)
		 {
				e.printStackTrace();
				// Releases the partly set-up codec, so the next packet retries from scratch while
				// mCodecInited is still 0.
				this.mMediaCodec.release();
				this.mMediaCodec = null;
		 	  return -1;
		 }

		 Log.d(TAG, "Audio MediaCodec Create OK " + this.mMediaCodec);
		 return 0;
  	}
	/**
	 *  功  能: 通过反射调用 AudioTrack 的 setVolume 方法                       **
	 *  <p> 								   Reflection 反射时, 不要进行 混淆 						**
	 *
	 * @param at      音频输出　AudioTrack
	 * @param volume  期望的音量
	 * @return        setVolume 的返回值, 失败时为 -1
	 */
	private int setVolume( AudioTrack at, float volume ){
		// Looks up setVolume(float) by name at run time and unboxes its int result; a missing
		// method or any invocation error yields -1.
		try
		{
			Class <?> clazz = Class.forName( "android.media.AudioTrack" );

			Method method = clazz.getMethod( "setVolume", new Class[]{ float.class } );

			if( method != null ){
				Object ret;
				ret = method.invoke( at, new Object[]{ volume } );
				Log.d( TAG, "setVolume return " + ret );
				return (Integer) ret;
			}
			else
				Log.w( TAG, "not found setVolume" );

		}catch( Exception e ){
			Log.e( TAG, "failed to call setVolume()" );
			e.printStackTrace();

		}
		return -1;
	}

  	/**
  	 * Parses comma-separated key:value pairs such as codec_id:N,samplerate:44100,channel:2,
  	 * matching keys by substring, then creates and starts the AudioTrack. A channel of 2 selects
  	 * stereo and any other value selects mono. A non-numeric value, or a matching key with no
  	 * colon, throws to the caller.
  	 */
  	void addAudioConfig(byte[] data)
	{
		int audioBufferSize = 0, channelConfig = AudioFormat.CHANNEL_OUT_MONO;

			String audioInfo   = new String(data);
			String[] pInfo     = audioInfo.split(",");
			String[] pKeyValue = null;

			for(String info : pInfo){
					pKeyValue = info.split(":");
					if(pKeyValue[0].contains("codec_id"))
						this.mCodecId = Integer.parseInt(pKeyValue[1]);
					// 解析并保存采样率
					if(pKeyValue[0].contains("samplerate"))
						this.mSampleRate = Integer.parseInt(pKeyValue[1]);
					if(pKeyValue[0].contains("channel")){
						this.mChannel = Integer.parseInt(pKeyValue[1]);
						if(this.mChannel == 2)
							channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
						else
							channelConfig = AudioFormat.CHANNEL_OUT_MONO;
					}
			}
			Log.d(TAG, "Create Audio Track mSampleRate = "+ this.mSampleRate
			+ " mChannel = " + this.mChannel +" bit = " + this.mBitDepth);

			// Twice the platform minimum, multiplied by five again for MP3; a minimum of 3528
			// bytes becomes 7056, or 35280 for MP3.
			audioBufferSize = AudioTrack.getMinBufferSize(this.mSampleRate, channelConfig,
			this.mBitDepth) * 2;

			if(mCodecId == MP3_CODEC_ID)
				audioBufferSize *= 5;

			// stop also holds mObject, so it cannot release the track while it is being created
			// and started.
			synchronized (this.mObject)
			{
						this.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						this.mSampleRate,channelConfig,
						this.mBitDepth,audioBufferSize,
						AudioTrack.MODE_STREAM);
						this.mAudioTrack.play();

			}
				Log.d(TAG, "mAudioTrack = " + this.mAudioTrack + " audioBufferSize = " + audioBufferSize);

  	}


  	/**
  	 * Runs on the feeding thread, entirely under mObject. It configures the decoder lazily from
  	 * the first packet, appends the packet and applies flow control. While waiting for buffer, it
  	 * reports progress or wakes the decode thread once enough audio is queued.
  	 */
  	void addAudioPacket(byte[] data, int presentationTimeUs)
  	{
		synchronized (this.mObject)
		{
				if(this.mCodecInited == 0)
				{
						// If setup fails, the packet is dropped and the next packet retries.
						if(initDecode(data) == -1)
							return;
						this.mCodecInited = 1;
				}
				MediaPacket node = new MediaPacket(data,presentationTimeUs);
				// The first PTS after construction or flush becomes the start point used by
				// getPastDurationFromLastPlayback.
				if(this.mStartPlaybackPosition == -1)
					this.mStartPlaybackPosition=presentationTimeUs;
				mDataList.add(node);
				if( mLivingFlag == 0 ){
					// Non-live streams block the producer in 5 ms waits, which release mObject,
					// until the decode thread drains the span to AUDIO_MAX_BUFFER_TIME or below;
					// stop empties the list, which also ends the loop.
					while(getBufferDuration() > (this.AUDIO_MAX_BUFFER_TIME))
					{
						try {
							mObject.wait(5);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}else{
					// Live streams never block the producer; a span over 50000 discards the whole
					// queue, including this packet.
					if(getBufferDuration() > 50000){
							Log.d(TAG, "Living Stream buffer too big "
							+ getBufferDuration() + "ms, drop the buffer");
							mDataList.clear();
							return;
					}else if(getBufferDuration() > 5000){
								// Between 5000 and 50000, playback runs 5% fast to drain the
								// backlog, so 44100 becomes 46305. Under 1000 the nominal rate
								// returns, and a span from 1000 to 5000 leaves the current rate as
								// it is.
								if(mPlaybackSampleRate != mSampleRate * 21/20){
										this.mPlaybackSampleRate = mSampleRate* 21/20;
										if(this.mAudioTrack!=null)
											this.mAudioTrack.setPlaybackRate(this.mPlaybackSampleRate);
										Log.d(TAG, "Living Stream buffer a little big "
										+ getBufferDuration() + "ms, set audio samplerate to " + this.mPlaybackSampleRate);
								}
					}else if(getBufferDuration() < 1000){
								if(mPlaybackSampleRate != mSampleRate){
										this.mPlaybackSampleRate = mSampleRate;
										if(this.mAudioTrack!=null)
											this.mAudioTrack.setPlaybackRate(this.mPlaybackSampleRate);
										Log.d(TAG, "Living Stream buffer " + getBufferDuration()
										+ "ms, set audio samplerate to " + this.mPlaybackSampleRate);
								}
					}
				}

 				if (this.mWaitBuffer == 1)
				{
						// Clearing the flag and notifying lets the decode thread, blocked in
						// wait() on an empty queue, resume.
						if (getBufferDuration() > this.AUDIO_MIN_BUFFER_TIME)
						{
							this.mWaitBuffer = 0;
							this.mObject.notify();
							if (this.mOnBufferListener != null)
							{

								this.mOnBufferListener.onBuffeing(1,0, 0);	// 1-表示缓冲ＯＫ
							}

						}
						else if (this.mOnBufferListener != null)
						{
								// Progress toward the minimum buffer: a span of 400 against 1000
								// reports 40. A negative span from out-of-order PTS values reports
								// nothing.
								int percent = (getBufferDuration() * 100 / this.AUDIO_MIN_BUFFER_TIME);
								if (percent < 0)
									return;
								else if (percent > 100)
									percent = 100;
								this.mOnBufferListener.onBuffeing(0,percent,0);// 0- 表示缓冲中
						}
				}
		}
  	}

  	/**
  	 * Blocks the caller in 10 ms waits until buffering finishes, playback stops or the queue is
  	 * empty.
  	 */
  	void checkBuffering()
  	{
		synchronized (this.mObject)
		{
				while(this.mWaitBuffer == 1 && this.mStopped == 0 && !this.mDataList.isEmpty())
				{
					try {
							this.mObject.wait(10);
						} catch (InterruptedException e) {
								e.printStackTrace();
						}
				}
		}
  	}

  	/**
  	 * Reports buffering complete only when no packets remain queued; the list is read without
  	 * taking mObject.
  	 */
  	void fireBufferingEnd(){
		if(mOnBufferListener!=null)
			if(this.mDataList.isEmpty())
			mOnBufferListener.onBuffeing(1, 0, 0);

  	}

  	/**
  	 * Discards queued packets and marks the codec for flushing on the next decode; resetting both
  	 * positions makes getCurrentPosition return -1 until the next packet is taken.
  	 */
  	void flush()
  	{
			synchronized(this.mObject)
		    {
					this.mDataList.clear();
					mObject.notify();
          this.mAudioFlush = 1;
					this.mCurrentMediaPosition = -1;
					this.mStartPlaybackPosition= -1;
			}
  	}

	/**
	 * Extrapolates from the PTS of the last packet taken off the queue plus the wall-clock
	 * milliseconds since then; PTS 2000 taken 300 ms ago gives 2300. While paused, it returns the
	 * last value computed.
	 */
	int getCurrentPosition()
	{
		if(this.mCurrentMediaPosition == -1)
			return -1;
		if(this.mPaused == 1) // 判断是否暂停
		{
			return mCurrentPosition;
		}
		// 当前位置 = 媒体位置 + 流逝过了的时间
		this.mCurrentPosition = (int)(this.mCurrentMediaPosition
				+ (System.currentTimeMillis() - this.mAudioUpdateTime ) );
		return mCurrentPosition;
	}

	int getPastDurationFromLastPlayback(){
			Log.d(TAG, "mStartPlaybackPosition = " +this.mStartPlaybackPosition
			+ " mCurrentMediaPosition = " + this.mCurrentMediaPosition);
			// Media time covered since the first packet after construction or the last flush.
			return this.mCurrentMediaPosition - this.mStartPlaybackPosition;
	}

	boolean isPlaying()
	{
		synchronized (this.mObject)
		{
			return this.mPaused == 0;
		}
	}

  	/**
  	 * Any onoff other than 1 restores full volume; returns 0 even when there is no track or
  	 * setVolume fails.
  	 */
  	int mute(int onoff)
  	{
		synchronized (this.mObject)
		{
				if(this.mAudioTrack != null)
					if(onoff == 1){

							setVolume(this.mAudioTrack, 0f);

					}else{

						setVolume(this.mAudioTrack, 1.0f);
					}
				return 0;
		}
  	}

  	void pause()
  	{
		synchronized (this.mObject)
		{
				if (this.mPaused == 0)
				{
						this.mPaused = 1;
						// The decode thread sees the flag on its next pass and then loops in 10 ms
						// waits until resume clears it.
						this.mObject.notify();
				}
		}
  	}
  	void resume(){
		synchronized (this.mObject)
		{
				if (this.mPaused == 1)
				{
						this.mPaused = 0;
						// Wakes a waiter on mObject, so the decode thread can leave its pause loop
						// without waiting out its timeout.
						this.mObject.notify();
				}
		}
  	}

  	void setBufferListener(OnBufferListener listener){
			this.mOnBufferListener = listener;
  	}

  	int setLiveStreamingFlag(){
    	// Affects flow control only for packets added afterwards; nothing in this class clears it.
    	this.mLivingFlag = 1;
    	return 0 ;
  	}
  	int start(){
			this.mStopped = 0;
			// Posts the first decode message; handleMessage reposts itself, so one call keeps the
			// loop running until stop removes the messages and quits the thread.
			mAudioHandler.sendEmptyMessage(MSG_AUDIO_DECODER_DECODE);
			return 0;
  	}

  	/**
  	 * Under mObject, marks the player stopped, empties the queue and wakes the decode thread so it
  	 * returns. It then cancels pending decode messages, quits the looper, and stops and releases
  	 * the codec and the track. Only the track field is nulled, and exceptions are printed with 0
  	 * returned regardless.
  	 */
  	int stop()
  	{
			try{
				synchronized (this.mObject)
				{
						this.mPaused = 0;
						this.mStopped = 1;
						Log.d(TAG, "stop call mStopped = " + this.mStopped);
						mDataList.clear();
						mObject.notify();
						this.mAudioHandler.removeMessages(MSG_AUDIO_DECODER_DECODE);
						this.mWorkThread.quit();

						if (this.mMediaCodec != null)
						{
								this.mMediaCodec.stop();
								this.mMediaCodec.release();
						}
						if (this.mAudioTrack != null)
						{
								this.mAudioTrack.stop();
								this.mAudioTrack.release();
								this.mAudioTrack = null;

						}

				}
				}catch(Exception e){e.printStackTrace();}
				return 0;
  	}

  	/**
  	 * Runs the decode loop on the work thread's looper.
  	 */
  	private class AudioHandler extends Handler
  	{
		AudioHandler(Looper looper)
		{
				super(looper);
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		}

		@Override
		public void handleMessage(Message msg)
		{
				if (msg.what == MSG_AUDIO_DECODER_DECODE)
				{
						// Reposting first keeps the loop going across every return path below,
						// including the empty-queue return.
						sendEmptyMessage(MSG_AUDIO_DECODER_DECODE);
						MediaPacket node = null;
						synchronized (AudioPlayer.this.mObject)
						{
								// wait(10) releases mObject, so pause, resume and producers can
								// proceed while the decode thread is held here.
								while(AudioPlayer.this.mPaused == 1)
								{
									try {
												AudioPlayer.this.mObject.wait(10);
									} catch (InterruptedException e) {
											e.printStackTrace();
									}
								}
								// On an empty queue, reports buffering, sets mWaitBuffer again and
								// waits with no timeout until a notify from addAudioPacket, flush,
								// stop, pause, resume or a checkBuffering caller; a stopped player
								// returns without waiting.
								if (AudioPlayer.this.mDataList.isEmpty())
								{
									 try
									 {
											if (AudioPlayer.this.mOnBufferListener != null)
											{

												AudioPlayer.this.mOnBufferListener.onBuffeing(0, 0, 0);
											}
											AudioPlayer.this.mWaitBuffer = 1;
											// 已停止则直接返回
											if (AudioPlayer.this.mStopped == 1)
											{
												Log.d(TAG, "start wait mStopped = " + AudioPlayer.this.mStopped);
												return;
											}

											Log.d(TAG, "start mObject wait");
											AudioPlayer.this.mObject.wait();
											Log.d(TAG, "stop mObject wait");
									}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									return;
							  }

							  		// Records the head's PTS and the current wall time for
							  		// getCurrentPosition; the notify frees a producer blocked on
							  		// the maximum buffer.
							  		node = AudioPlayer.this.mDataList.get(0);
									AudioPlayer.this.mCurrentMediaPosition = node.mPTS; // 得到当前播放点
									AudioPlayer.this.mAudioUpdateTime = System.currentTimeMillis(); // 得到当前播放的绝对时间
									AudioPlayer.this.mDataList.remove(0);
									AudioPlayer.this.mObject.notify();
							}
						// Decoding runs outside mObject, so the blocking codec calls do not stall
						// producers, pause or stop.
						decodeAndOutput(node.mData); // 解码与输出
				   }
		  }

  }
	 }
