/*
 * Runs on its own thread: it reads recorded PCM from the recognizer's audio buffer, encodes it
 * (AMR on a 2g network, Speex otherwise), merges reads into chunks and sends them one at a time
 * through RecognizerHttpListener. start creates and binds the listener, then either sends a start
 * request or reuses a cached clock offset; run loops while running. phase (-1 needs a start
 * request, 0 awaits the start reply, 1 streaming) and ackState (0 awaiting an ack, -1 free to
 * send) are shared with the listener, which updates them from responses and calls wakeUp.
 * Otherwise the loop waits up to one second on this object's monitor.
 */
package com.qq.wx.voice.recognizer;

import com.qq.wx.voice.util.DataStoreManager;
import com.qq.wx.voice.util.Hex;
import com.qq.wx.voice.vad.TRAmr;
import com.qq.wx.voice.vad.TRAmrException;
import com.qq.wx.voice.vad.TRSpeex;
import com.qq.wx.voice.vad.TRSpeexException;

import java.util.LinkedList;
import java.util.Random;

final class RecordingSender
  implements Runnable
{
  protected Object stateLock;
  protected int ackState;
  private int sentCount;
  /**
   * Buffer position where the current chunk begins; it is sent as the chunk's seq.
   */
  private int chunkStart;
  private int readLength;
  protected int bufferSize;
  protected int phase;
  protected String sessionId;
  /**
   * Cleared by the listener when a DNS redirect drops the connection.
   */
  protected boolean active;
  private byte[] buffer;
  /**
   * 0 after grammar parameters went into the final packet, -1 otherwise.
   */
  protected int grammarState;
  protected volatile boolean running;
  private boolean amrReady;
  private boolean speexReady;
  /**
   * Set once the last recorded audio has been read, so no more reads happen.
   */
  private boolean endReached;
  private TRAmr amr;
  private TRSpeex speex;
  private RecognizerCore recognizer;
  private RecognizerHttpListener httpListener;
  
  RecordingSender(RecognizerCore recognizer)
  {
    this.sentCount = 0;
    this.running = false;
    this.chunkStart = 0;
    this.readLength = 0;
    this.bufferSize = 2080;
    this.sessionId = null;
    this.buffer = null;
    this.phase = -1;
    this.active = true;
    this.grammarState = -1;
    this.stateLock = new Object();
    this.recognizer = null;
    this.httpListener = null;
    
    this.recognizer = recognizer;
    this.speexReady = false;
    this.speex = new TRSpeex();
    this.amr = new TRAmr();
  }
  
  /**
   * Returns a copy of the first len bytes, Speex-encoded when the encoder is ready and raw
   * otherwise; returns null for no data.
   */
  private synchronized byte[] speexEncode(byte[] data, int len) throws TRSpeexException
  {
    byte[] result = null;
    if ((data == null) || (len <= 0))
    {
      return null;
    }
    result = new byte[len];
    System.arraycopy(data, 0, result, 0, len);
    if (!this.speexReady)
    {
      return result;
    }
    try
    {
      result = this.speex.speexEncode(result, 0, len);
      return result;
    }
    catch(TRSpeexException ex)
    {
      ex.printStackTrace();
      throw ex;
    }
  }
  
  /**
   * Same as speexEncode, using the AMR encoder.
   */
  private synchronized byte[] amrEncode(byte[] data, int len) throws TRAmrException
  {
    byte[] result = null;
    if ((data == null) || (len <= 0))
    {
      return null;
    }
    result = new byte[len];
    System.arraycopy(data, 0, result, 0, len);
    if (!this.amrReady)
    {
      return result;
    }
    try
    {
      result = this.amr.encode(result, 0, len);
      return result;
    }
    catch(TRAmrException ex)
    {
      ex.printStackTrace();
      throw ex;
    }
  }
  
  /**
   * Synchronized because wait needs this monitor; wakeUp's notify ends the wait early.
   */
  private synchronized void waitBriefly()
    throws InterruptedException
  {
    wait(1000L);
  }
  
  public final int start()
  {
    this.httpListener = new RecognizerHttpListener();
    this.httpListener.bind(this, this.recognizer);
    this.recognizer.connection().setListener(this.httpListener);
    this.buffer = new byte[2080];
    this.ackState = -1;
    // Both encoders are set up only on the first start; an init result of -103 also counts as
    // ready.
    if (!this.speexReady)
    {
      int ret = this.speex.speexInit();
      if ((0 == ret) || (-103 == ret))
      {
        this.speexReady = true;
      }
      int amrret = this.amr.init();
      if ((0 == amrret) || (-103 == amrret))
      {
          this.amrReady = true;
      }
    }
    int ret = -1;
    // With no cached offset a start request is sent; otherwise the sender goes straight to
    // streaming. Returns -1 if sendStart threw.
    if (DataStoreManager.NULLNUM == this.recognizer.getCachedOffset())
    {
      try
      {
        ret = sendStart();
      }
      catch (RecognizerException e1)
      {
        e1.printStackTrace();
      }
    }
    else
    {
      this.httpListener.setTimeOffset(this.recognizer.getCachedOffset());
      this.phase = 1;
      this.ackState = -1;
      ret = 0;
    }

    return ret;
  }
  
  public final synchronized void release()
  {
    if (this.speexReady)
    {
      this.speex.speexRelease();
      this.speexReady = false;
    }
    if (this.amrReady)
    {
      this.amr.release();
      this.amrReady = false;
    }
  }
  
  /**
   * The loop stops at its next check and may finish the current pass first.
   */
  public final int stop()
  {
    synchronized (this.stateLock)
    {
      this.running = false;
    }
    return 0;
  }
  
  /**
   * Stopping the loop and waking it lets run see running false at once instead of after its wait.
   */
  protected final int disconnect()
  {
    int ret = 0;
    if ((this.recognizer != null) && (this.recognizer.connection() != null))
    {
      ret = this.recognizer.connection().disconnect();
      synchronized (this.stateLock)
      {
        this.running = false;
        wakeUp();
      }
    }
    return ret;
  }
  
  public final synchronized void wakeUp()
  {
    notify();
  }
  
  /**
   * ackState 0 keeps the loop from sending audio until the start reply sets phase 1 and frees it.
   */
  protected final int sendStart() throws RecognizerException
  {
    this.phase = 0;
    this.ackState = 0;
    return this.httpListener.sendRequest(null, 1);
  } 
  
  @Override
  public final void run()
  {
    String time = String.valueOf(System.currentTimeMillis());
    String cnonce = String.valueOf(new Random().nextLong());
    String guidtime = this.recognizer.deviceInfo.guid() + time + cnonce;
    // The session id is the hex MD5 of guid, time, a random number and the session key.
    this.sessionId = Hex.encode(Hex.generateMD5((guidtime + this.recognizer.sessionKey).getBytes()));
    
    this.running = true;
    this.endReached = false;
    this.ackState = -1;
    this.grammarState = -1;
    this.amr.reset();

    float chunkUs = this.recognizer.chunkDurationUs;
    // Bytes in one chunk duration of 16-bit samples; for example 16000 Hz and 20000 µs give 16000
    // × 0.02 × 2 = 640.
    int minBytes = (int)(this.recognizer.sampleRate * (chunkUs / 1000000.0F) * (16 / 8));
    
    if (this.recognizer.deviceInfo.networkType() == "2g") {
        this.bufferSize = 2080;
    }
    else {
        this.bufferSize = 2080;
    }
    
    LinkedList<AudioChunk> queue = new LinkedList<AudioChunk>();
    queue.clear();
    while (this.running)
    {
      // Phase -1, set in the constructor or after the server's 20103, triggers a new start
      // request.
      if (-1 == this.phase) {
          this.phase = 0;
          this.httpListener.sendRequest(null, 1);
          continue;
      }

      // One chunk is in flight at a time: ackState is set to 0 before sending, and the listener's
      // acknowledgement sets it back to -1.
      if ((1 == this.phase) && (-1 == this.ackState) && (queue.size() > 0))
      {
          AudioChunk chunk = queue.removeFirst();
          byte[] packet = null;
          try
          {
              packet = this.httpListener.packAudio(chunk.data, chunk.length, 
                      chunk.seq, chunk.end);
          }
          catch (RecognizerException e)
          {
              e.printStackTrace();
              packet = null;
          }
          
          // The loop stops after sending the end chunk.
          if (chunk.end==AudioChunk.END_YES)
          {
              this.running = false;
          }
          
          synchronized (this.stateLock)
          {
              this.ackState = 0;
          }
   
          if (packet == null)
          {
              this.recognizer.listener.onError(10122);
              disconnect();
              this.recognizer.finishRecognition();
              break;
          }
          
          this.sentCount += 1;
          this.httpListener.sendRequest(packet, 6);
          continue;
      }
      
      if (((this.recognizer.audioBuffer.available() >= this.bufferSize) || (this.recognizer.recordingEnded)) && (!this.endReached)) {
          //buffer有充足的有效数据，或者停止录音，向服务器发送数据
          byte[] audiodata = null;
          if (this.recognizer.recordingEnded && this.recognizer.audioBuffer.available() < minBytes && this.recognizer.silenceState == 1) //避免缓冲区只剩下静默数据，不发送
          {
              this.chunkStart = this.recognizer.audioBuffer.position();
              this.endReached = true;
              queue.add(new AudioChunk(null, 0, this.chunkStart, 1));
              continue;
          }
          else if (this.recognizer.recordingEnded && this.recognizer.audioBuffer.available() >= minBytes && this.recognizer.silenceState == 1)
          {
              // When recording has ended in silence state 1 with at least minBytes left, one chunk
              // duration of audio is skipped and the state cleared, and the loop checks again.
              this.recognizer.audioBuffer.skip(minBytes);
              this.recognizer.silenceState = 0;
              continue;
          }
          
          // Reads under recognizer.lock, the same lock the listener holds when it sets phase after
          // the start reply.
          synchronized (this.recognizer.lock)
          {
              this.chunkStart = this.recognizer.audioBuffer.position();
              this.readLength = this.recognizer.audioBuffer.read(this.buffer, this.bufferSize);
              if (this.recognizer.recordingEnded && this.recognizer.audioBuffer.isEnd())
                  this.endReached = true; //读完缓冲区所有数据
              else
                  this.endReached = false;
          }

          if (this.recognizer.deviceInfo.networkType() == "2g") 
          {
              try
              {
                  audiodata = amrEncode(this.buffer, this.readLength);
              }
              catch (TRAmrException e)
              {
                  e.printStackTrace();
                  this.recognizer.listener.onError(e.getErrorCode());
                  this.disconnect();
                  this.recognizer.finishRecognition();
                  break;
              }
          }
          else
          {
              try
              {
                  audiodata = speexEncode(this.buffer, this.readLength);
              }
              catch (TRSpeexException e)
              {
                  e.printStackTrace();
                  this.recognizer.listener.onError(e.getErrorCode());
                  this.disconnect();
                  this.recognizer.finishRecognition();
                  break;
              }
          }
            
          //将当前读出的数据进行缓存，以提高发送效率
          if  ( queue.isEmpty() || ( (this.recognizer.deviceInfo.networkType() == "2g") && ( queue.getLast().length + this.readLength > 66560/2 ) )
              || ( (this.recognizer.deviceInfo.networkType() != "2g")&& (queue.getLast().length + this.readLength > 66560/2 ) ) )
              queue.add(new AudioChunk(audiodata, this.readLength, this.chunkStart, endReached?AudioChunk.END_YES:AudioChunk.END_NO));
          else
          {
              // Merges when the last queued chunk plus this read stays within 33280 raw bytes
              // (66560 / 2): the encoded data is joined, raw lengths are summed, and the earlier
              // seq is kept.
              AudioChunk chunk = queue.removeLast();
              if (audiodata != null)
              {
                  byte[] packet = new byte[chunk.data.length + audiodata.length];
                  System.arraycopy(chunk.data, 0, packet, 0, chunk.data.length);
                  System.arraycopy(audiodata, 0 , packet, chunk.data.length, audiodata.length);
                  queue.add(new AudioChunk(packet, this.readLength + chunk.length, chunk.seq, endReached ? AudioChunk.END_YES:AudioChunk.END_NO));
              }
              else
              {
                  // A read with no encoded data only updates the end flag of the last chunk.
                  chunk.end = endReached ? AudioChunk.END_YES : AudioChunk.END_NO;
                  queue.add(chunk);
              }
          }
      }
      else {
          //当前缓冲区数据不多，或已读完最后的数据，等待新的数据或服务器响应
          try {
              waitBriefly();
          } catch (InterruptedException e) {
              e.printStackTrace();
          }
      }
    }
    
    // State 1 after the loop is reported as a normal end with code 0.
    if (this.recognizer.state == 1)
    {
        this.recognizer.endListener.onEnd(0);
    }

  }
  
  /**
   * length is the raw PCM byte count, seq is the buffer position where the chunk starts, and data
   * is an owned copy of the encoded audio.
   */
  private final class AudioChunk
  {
    public static final int END_YES = 1;
    public static final int END_NO = 0;
    public int length;  //audio length
    public int seq;
    public int end;
    public byte[] data;
    
    public AudioChunk(byte[] data, int len, int seq, int end)
    {
      this.length = len;
      this.seq = seq;
      this.end = end;
      this.data = null;
      if ((data == null) || (data.length <= 0)) {
        return;
      }
      this.data = new byte[data.length];
      System.arraycopy(data, 0, this.data, 0, data.length);
    }
  }
}
