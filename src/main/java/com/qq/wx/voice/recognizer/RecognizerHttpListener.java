/*
 * Streams a speech recognition session over HTTP: it builds the encrypted request bodies that the
 * sender posts and it handles every response the connection reports. RecordingSender first calls
 * bind. It then calls sendRequest with cmd 1 to open a session and with cmd 6 for each packet that
 * packAudio builds. The connection calls onHttpResponse, which checks recognizer state, transport
 * result and HTTP status, then parses the JSON reply. A cmd 1 reply sets the clock offset and lets
 * the sender stream; a cmd 6 reply acknowledges a chunk, asks for it again, or carries the final
 * result. The last packed chunk is kept so it can be packed and sent again, and every error goes
 * to the listener and then through endSession.
 */
package com.qq.wx.voice.recognizer;

import android.text.TextUtils;

import com.qq.wx.net.HttpClientListener;
import com.qq.wx.voice.util.ErrorCode;
import com.qq.wx.voice.util.Version;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecognizerHttpListener
  implements HttpClientListener
{
  /**
   * Copy of the arguments of the latest packAudio call, used to repack and resend that chunk;
   * cleared after a resend.
   */
  private PendingChunk pendingChunk;
  private RecognizerCore recognizer;
  private String requestUrl;
  /**
   * Server clock in seconds, parsed from the timestamp field of a cmd 1 reply.
   */
  private long serverTime;
  private RecordingSender sender;
  /**
   * Sequence value of the last packed chunk, compared with ack_offset in cmd 6 replies.
   */
  private int seq;
  /**
   * Local seconds minus server seconds; packAudio subtracts it from the local clock when stamping
   * a packet.
   */
  private long timeOffset;
  private String dnsHost;
  private int dnsPort;
  /**
   * True after a reply's dns entry pointed the connection at another server; a later transport
   * failure switches back to ServerConfig.host once.
   */
  private boolean useDns;
  /**
   * Set to 1 when a start request is retried after code 20103 or 40001, so that retry happens
   * once; set back to 0 when parseResponse reaches its end.
   */
  private int retried;
  
  /**
   * Returns 0 when the caller should go on and parse the response, 1 when the response was
   * consumed here, and -1 after the session was ended with an error.
   */
  private int handleErrorCode(int ret)
  {
      if (0 == ret)
      {
          return 0;
      }
      // Code -104 moves the recognizer to state 32 and reports no error.
      if (-104 == ret)
      {
          this.recognizer.setState(32);
          return 1;
      }
      
      // fall back to the default server and resend the pending chunk
      boolean allow_retry = false;
      // Only a redirected connection falls back, and only on -103 or a result from 1 to 99; useDns
      // is cleared first, so a second failure reports an error instead of retrying again.
      if (this.useDns && (-103 == ret || ((ret < 100) && (ret > 0))))
      {
          this.useDns = false;
          this.recognizer.connection().setServerEx(ServerConfig.host.getBytes(),
                  ServerConfig.domain.getBytes(), ServerConfig.port);
          allow_retry = true;
      }
      
      if (allow_retry)
      {
          if (this.requestUrl == null)
          {
              this.recognizer.listener.onError(10123);
              endSession(false);
              return -1;
          }
          if (this.pendingChunk == null)
          {
              this.recognizer.listener.onError(10124);
              endSession(false);
              return -1;
          }

          byte[] packet = null;
          try
          {
              packet = packAudio(this.pendingChunk.data, this.pendingChunk.length,
                      this.pendingChunk.seq, this.pendingChunk.end);
          }
          catch (RecognizerException e)
          {
              e.printStackTrace();
          }

          // The resend always goes out as cmd 6, whatever command failed.
          sendRequest(packet, 6);

          this.pendingChunk = null;
          return 1;
      }
      
      // With no fallback, -103 and 10120 map to SDK error constants, other results reach onError
      // unchanged, and endSession(true) also stops recording.
      if (-103 == ret)
      {
          this.recognizer.listener.onError(ErrorCode.WXErrorOfTimeOut);
      }
      else if (10120 == ret)
      {
          this.recognizer.listener.onError(ErrorCode.WXErrorOfNoNetWork);
      }
      else
      {
          this.recognizer.listener.onError(ret);
      }
      endSession(true);
      return -1;
  }
  
  //callback from the HTTP client
  @Override
  public final void onHttpResponse(int cmd, int result, int httpstatus, byte[] data) {
    // In state 1 the response is dropped; in state 2 the recognizer passes through state 32 to
    // finish recognition, gets state 2 written back, and the response is dropped too.
    boolean bStateError = false;
    if (1 == this.recognizer.state)
    {
        bStateError = true;
    }
    else if (2 == this.recognizer.state)
    {
        this.recognizer.setState(32);
        this.recognizer.finishRecognition();
        this.recognizer.state = 2;
        bStateError = true;
    }

    if (!bStateError)
    {
        if (0 == handleErrorCode(result))
        {
            int ret = 0;
            // A non-200 status is reported as the error code itself, so 404 reaches onError as
            // 404.
            if (200 != httpstatus)
            {
                this.recognizer.listener.onError(httpstatus);
                endSession(true);
                ret = -1;
            }

            if (ret == 0)
            {
                try
                {
                    parseResponse(cmd, data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    this.recognizer.listener.onError(10101);
                    endSession(false);
                }
            }
        }
    }
  }
  
  /**
   * Returns 0 on success or after a final result, 1 when a start request was sent again, and -1
   * after an error ended the session.
   */
  private int parseResponse(int cmd, byte[] jsondata) throws JSONException
  {
    if (jsondata == null)
    {
      this.recognizer.listener.onError(10125);
      endSession(true);
      return -1;
    }
    
    JSONObject json;
    try
    {
      String rspString = new String(jsondata, "UTF-8");
      json = new JSONObject(rspString); 
      // A dns entry of the form host:port splits into two parts and sends later requests to that
      // host and port; any other part count is ignored. An active sender is marked inactive and
      // its connection dropped.
      if ((!ServerConfig.rawResponse) && (json.has("dns")))
      {
        JSONArray dnsarray = json.getJSONArray("dns");
        if (dnsarray.length() > 0)
        {
          String[] hostAddr = dnsarray.getString(0).split(":");
          if (2 == hostAddr.length)
          {
            this.dnsHost = hostAddr[0];
            this.dnsPort = Integer.parseInt(hostAddr[1]);
            this.recognizer.connection().setServerEx(this.dnsHost.getBytes(), 
                    ServerConfig.domain.getBytes(), this.dnsPort);
            this.useDns = true;
            if (this.sender.active)
            {
              this.sender.active = false;
              this.recognizer.connection().disconnect();
            }
          }
        }
      }
      // A cr value of 1 sets crFlag and any other value clears it; packAudio needs crFlag to add
      // grammar parameters to the final packet.
      if (json.has("cr"))
      {
        if (json.getInt("cr") == 1)
        {
          this.recognizer.crFlag = true;
        }
        else
        {
          this.recognizer.crFlag = false;
        }
      }
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
      this.recognizer.listener.onError(10101);
      endSession(false);
      return -1;
    }
    
    if (1 == cmd)
    {
      int ret = 0;
      if (json.has("ret")) {
        ret = json.getInt("ret");
      }
      if (0 != ret)
      {
        // These two codes get exactly one new start request; a repeat, or any other non-zero code,
        // ends the session.
        if ((20103 == ret) || (40001 == ret))
        {
          if (0 == this.retried)
          {
            this.retried = 1;

            RecognizerException exception = null;
            try
            {
              this.sender.sendStart();
              return 1;
            }
            catch (RecognizerException e2)
            {
              e2.printStackTrace();
              exception = e2;
            }

            this.recognizer.listener.onError(exception.getCode());
            endSession(false);
            return -1;
          }

        }

        this.recognizer.listener.onError(ret);
        endSession(false);
        return -1;
      }
      if (!json.has("timestamp"))
      {
        this.recognizer.listener.onError(10121);
        endSession(false);
        return -1;
      }
      // The timestamp must be a JSON string holding whole seconds.
      String timestamp = (String)json.get("timestamp");
      this.serverTime = Long.parseLong(timestamp);
      // Example: local clock 1000 s and server 990 s give an offset of 10, so packets are later
      // stamped with the local seconds minus 10.
      this.timeOffset = (System.currentTimeMillis() / 1000L - this.serverTime);
      this.recognizer.setTimeOffset(this.timeOffset);
      // Phase 1 with ackState -1 lets the sender loop send its first queued chunk, and wakeUp ends
      // its wait.
      synchronized (this.recognizer.lock)
      {
        this.sender.phase = 1;
        this.sender.ackState = -1;
      }

      this.sender.wakeUp();
      this.recognizer.setRecording(true);
    }
    else if (6 == cmd)
    {
      int ret = 0;
      if (json.has("ret")) {
        ret = (Integer)json.get("ret");
      }
      // Code 20103 on an audio request sets phase to -1 and drops buffered audio, so the sender
      // loop opens a new session with a start request.
      if (20103 == ret)
      {
        synchronized (this.sender.stateLock)
        {
          this.sender.phase = -1;
          this.recognizer.audioBuffer.clear();
        }
      }
      else
      {
        if (0 != ret)
        {
          // These codes map to SDK error constants; any other non-zero code stops the sender and
          // resets the recognizer under stateLock before the raw code is reported.
          if ((20102 == ret) || (20205 == ret) || (20605 == ret) || (20206 == ret) ){
            this.recognizer.listener.onError(ErrorCode.WXErrorOfAppIDError);
          }
          else if (40002 == ret)
          {
            this.recognizer.listener.onError(ErrorCode.WXErrorOfQuotaExhaust);
          }
          else if (30302 == ret)
          {
            this.recognizer.listener.onError(ErrorCode.WXVoiceRecoErrorOfVoiceTooLarge);
          }
          else
          {
            synchronized (this.sender.stateLock)
            {
              this.sender.running = false;
              this.recognizer.reset();
              this.recognizer.listener.onError(ret);
            }

          }
          endSession(false);
          return -1;
        }
        VoiceRecognizerResult result;
        // A reply without res is an acknowledgement and carries no text.
        if (!json.has("res"))
        {
          if (json.has("ack_offset"))
          {
            int offset = 0;
            try
            {
              offset = json.getInt("ack_offset");
            }
            catch (JSONException e1)
            {
              e1.printStackTrace();
              this.recognizer.listener.onError(10101);
              endSession(false);
              return -1;
            }
            // An ack_offset equal to the last packed seq asks for that packet again, so the
            // pending chunk is repacked and resent.
            if (offset == this.seq)
            {
              if (this.requestUrl == null)
              {
                this.recognizer.listener.onError(10123);
                endSession(false);
                return -1;
              }
              if (this.pendingChunk == null)
              {
                this.recognizer.listener.onError(10124);
                endSession(false);
                return -1;
              }

              byte[] packet = null;
              try
              {
                packet = packAudio(this.pendingChunk.data, this.pendingChunk.length,
                    this.pendingChunk.seq, this.pendingChunk.end);
              }
              catch (RecognizerException e)
              {
                e.printStackTrace();
              }

              if (packet == null)
              {
                this.recognizer.listener.onError(10122);
                endSession(false);
                return -1;
              }

              sendRequest(packet, 6);
              this.recognizer.setRecording(true);
              this.pendingChunk = null;
            }
            else
            {
              // An offset behind the last seq ends the session with -202; an offset ahead clears
              // ackState so the sender may send its next chunk.
              if (offset < this.seq)
              {
                this.recognizer.listener.onError(-202);
                endSession(false);
                return -1;
              }

              synchronized (this.sender.stateLock)
              {
                this.sender.ackState = -1;
              }

            }

          }

          // The sender is woken whether or not a resend happened, so it rechecks phase and
          // ackState.
          this.sender.wakeUp();
        }
        else
        {
          if (!ServerConfig.rawResponse)
          {
            // grammarState 0 means packAudio added grammar parameters to the final packet; the
            // grammar is reset once the result arrives.
            if (this.sender.grammarState == 0)
            {
              this.recognizer.grammar.reset();
              this.sender.grammarState = -1;
            }

            try
            {
              result = parseResult(json);
            }
            catch (JSONException e)
            {
              e.printStackTrace();
              this.recognizer.listener.onError(10101);
              endSession(false);
              return -1;
            }
            this.recognizer.listener.onResult(result);

          }
          else
          {
            // In raw mode the undecoded body is handed over as a type 1 result.
            result = new VoiceRecognizerResult();
            result.type = 1;
            result.httpRes = jsondata;
            this.recognizer.listener.onResult(result);
          }

          this.recognizer.setRecording(true);
          
          // A final result ends the session here, and the method returns before retried is reset.
          this.sender.disconnect();
          
          this.recognizer.finishRecognition();
          
          return 0;
        }
      }
      
    }
    this.retried = 0;
    return 0;
  }
  
  /**
   * Used by every error path; a sender still waiting on its start reply (phase 0) goes back to -1,
   * and stopRecording false leaves the recording flag as it is.
   */
  private int endSession(boolean stopRecording)
  {
    if (this.sender.phase == 0)
    {
      this.sender.phase = -1;
    }

    if (stopRecording) {
        this.recognizer.setRecording(false);
    }
    this.sender.disconnect();
    
    this.recognizer.finishRecognition();
    return 0;
  }
  
  /**
   * Returns a result without words when voice_id differs from the sender's session id; a missing
   * or empty voice_id is accepted.
   */
  private VoiceRecognizerResult parseResult(JSONObject json)
    throws JSONException
  {
    VoiceRecognizerResult result = new VoiceRecognizerResult();
    String voiceid = null;
    if (json.has("voice_id")) {
      voiceid = json.getString("voice_id");
    }

    if ((!this.sender.sessionId.equals(voiceid)) && (!TextUtils.isEmpty(voiceid)))
    {
      return result;
    }
    JSONArray sentences = json.getJSONObject("res")
      .getJSONArray("sentences");

    // The words list is created only when there is at least one sentence.
    int num = sentences.length();
    if (num > 0)
    {
      result.words = new ArrayList();
    }
    for (int i = 0; i < num; i++)
    {
      JSONObject jb = sentences.getJSONObject(i);
      // Null entries are skipped, and each sentence's text becomes one Word.
      if (jb == null) {
        continue;
      }
      String text = jb.getString("text");
      VoiceRecognizerResult.Word word = new VoiceRecognizerResult.Word();
      word.text = text;
      result.words.add(word);
    }

    return result;
  }

  
  /**
   * The key is the first 16 bytes of aesKey; a shorter or null key is padded with a fixed filler
   * byte and a longer one is cut. ECB with PKCS5 padding rounds the output up to the next multiple
   * of 16, so 15 bytes give 16 and 16 give 32. Any failure becomes RecognizerException 10119.
   */
  private byte[] encryptAes(byte[] content)
    throws RecognizerException
  {
    try
    {
      byte[] key = new byte[16];
      int keylen = this.recognizer.aesKey == null ? 0 : this.recognizer.aesKey.length;
      for (int i = 0; i < 16; i++)
      {
        if (i < keylen)
          key[i] = this.recognizer.aesKey[i];
        else
          key[i] = 123;
      }
      SecretKeySpec skey = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, skey);
      byte[] enc = cipher.doFinal(content);
      return enc;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RecognizerException(10119, e.getMessage());
    }
  }
  
  /**
   * The plain text is the header string, a zero byte and then the first length bytes of content;
   * all of it is encrypted and prefixed with the byte 1.
   */
  private byte[] packRequestBody(String headerParams, byte[] content, int length)
    throws RecognizerException
  {
    ByteArrayOutputStream baos = null;
    byte[] enc = null;
    try
    {
      baos = new ByteArrayOutputStream();
      baos.write(headerParams.getBytes());
      baos.write(0);
      if ((content != null) && (length > 0)) {
        // Content is appended only when it holds at least length bytes; otherwise the header alone
        // is encrypted.
        if ((content.length > 0) && (content.length >= length)) {
          baos.write(content, 0, length);
        }
      }
      baos.flush();
      enc = encryptAes(baos.toByteArray());
      // The stream is reset and reused to build the output.
      baos.reset();
      if (enc != null)
      {
        baos.write(1);
        baos.write(enc);
      }
      baos.flush();
      byte[] data = baos.toByteArray();

      return data;
    }
    catch (UnsupportedEncodingException e1)
    {
      e1.printStackTrace();
      throw new RecognizerException(10118, e1.getMessage(), e1);
    }
    catch (IOException e2)
    {
      e2.printStackTrace();
      throw new RecognizerException(10117, e2.getMessage(), e2);
    }
    catch(RecognizerException e) {
      throw e;
    }
    finally
    {
      if (baos != null)
        try
        {
          baos.close();
        }
        catch (IOException e3)
        {
          e3.printStackTrace();
        }
    }
  }
  
  /**
   * Must be called before sendRequest or packAudio, which both use sender and recognizer.
   */
  public final int bind(RecordingSender sender, RecognizerCore recognizer)
  {
    this.sender = sender;
    this.recognizer = recognizer;
    return 0;
  }
  
  /**
   * cmd 1 and 2 build a short query, and cmd 6 builds the full query with session id and device
   * data. Any other cmd reuses the previous URL. Returns 0 even when nothing was sent, and -1 only
   * when UTF-8 encoding fails.
   */
  public final int sendRequest(byte[] packet, int cmd)
  {
    if (1 == cmd)
    {
      String params = "?cmd=1&appid=" + this.recognizer.appId;
      this.requestUrl = ServerConfig.url + params;
    }
    else if (2 == cmd)
    {
      String params = "?cmd=2&appid=" + this.recognizer.appId;
      this.requestUrl = ServerConfig.url + params;
    }
    else if (6 == cmd)
    {
      StringBuilder paramsBuilder = new StringBuilder();
      paramsBuilder.append("version=2.0&cmd=").append(6)
        .append("&appid=").append(this.recognizer.appId)
        .append("&voice_id=").append(this.sender.sessionId)
        .append("&os=").append(this.recognizer.deviceInfo.os())
        .append("&sdk_src=").append(0)
        .append("&osver=").append(this.recognizer.deviceInfo.osVersion())
        .append("&net=").append(this.recognizer.deviceInfo.netName())
        .append("&sdk_ver=").append(Version.version);
      String params = paramsBuilder.toString();
      this.requestUrl = (ServerConfig.url + "?" + params);
    }
    if (this.requestUrl == null)
    {
      return 0;
    }
    try
    {
      this.recognizer.connection().request(this.requestUrl.getBytes("UTF-8"), packet, 1, cmd);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      this.recognizer.listener.onError(10126);
      endSession(true);
      return -1;
    }
    return 0;
  }
  
  /**
   * The arguments are saved as pendingChunk and seq before the header is built, so a resend
   * repeats exactly this chunk.
   */
  public final byte[] packAudio(byte[] audio, int len, int seq, int end)
    throws RecognizerException
  {
    this.pendingChunk = new PendingChunk(audio, len, seq, end);
    this.seq = seq;

    StringBuilder sb = new StringBuilder();
    // The timestamp is in seconds, shifted by the offset taken from the server's start reply.
    long ts = System.currentTimeMillis() / 1000L - this.timeOffset;
    sb.append("&appid=").append(this.recognizer.appId).append("&timestamp=").append(ts)
      .append("&seq=").append(seq).append("&len=").append(len).append("&samples_per_sec=")
      .append(this.recognizer.sampleRate).append("&bits_per_sample=").append(16)
      .append("&result_type=").append(this.recognizer.resultType)
      .append("&max_result_count=").append(this.recognizer.maxResultCount)
      .append("&end=").append(String.valueOf(end))
      .append("&device_info=").append(this.recognizer.deviceInfo.deviceInfo())
      .append("&guid=").append(this.recognizer.deviceInfo.guid())
      .append("&siginfo=").append(this.recognizer.deviceInfo.siginfo());
    
    String grammarId = this.recognizer.grammarId();
    if (grammarId != null)
    {
      sb.append("&grammar_id=").append(grammarId);
    }
    
    // Grammar parameters go only into the final packet (end 1), with grammar enabled and crFlag
    // set; grammarState 0 tells parseResponse to reset the grammar when the result arrives.
    if ((this.recognizer.grammar.isEnabled()) && (end == 1) && (this.recognizer.crFlag) )
    {
        sb.append(this.recognizer.grammar.grammarParams());
        this.sender.grammarState = 0;
    }
      
    // Type 5 on 2g matches the AMR encoding the sender uses there, and type 4 matches Speex.
    if (this.recognizer.deviceInfo.networkType() == "2g")
        sb.append("&voice_file_type=5&voice_encode_type=5");
     else
        sb.append("&voice_file_type=4&voice_encode_type=4");
    
    try
    {
        // The body uses the whole encoded array; len is the raw audio length and appears only in
        // the header.
        return packRequestBody(sb.toString(), audio, audio == null ? 0 : audio.length);
    }
    catch (RecognizerException e1)
    {
        // Rethrown with the same code and message.
        throw new RecognizerException(e1.getCode(), e1.getMessage());
    }
    catch (Exception e)
    {
        e.printStackTrace();
        throw new RecognizerException(10115, e.getMessage());
    }
  }
  
  /**
   * Used by the sender when a cached offset lets it skip the start request.
   */
  public final void setTimeOffset(long offset)
  {
    this.timeOffset = offset;
  }
  
  public RecognizerHttpListener()
  {
    this.serverTime = 0L;
    this.timeOffset = 0L;
    this.requestUrl = null;
    this.sender = null;
    this.recognizer = null;
    this.seq = 0;
    this.dnsHost = null;
    this.dnsPort = 0;
    this.useDns = false;
    this.retried = 0;
  }
  
  /**
   * Snapshot of one chunk with its own copy of the data, so later changes to the caller's array do
   * not alter a resend; null or empty data leaves data null.
   */
  private final class PendingChunk
  {
    public int end;
    public byte[] data;
    public int length;
    public int seq;
    
    public PendingChunk(byte[] data, int len, int seq, int end)
    {
      this.length = len;
      this.end = end;
      this.seq = seq;
      this.data = null;
      if ((data == null) || (data.length <= 0)) {
        return;
      }
      this.data = new byte[data.length];
      System.arraycopy(data, 0, this.data, 0, data.length);
    }
  }
}
