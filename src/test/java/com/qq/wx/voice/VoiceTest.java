package com.qq.wx.voice;

import android.content.Context;

import com.obrania.app.AppTestCase;
import com.qq.wx.voice.synthesizer.SpeechSynthesizer;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerListener;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerResult;
import com.qq.wx.voice.util.Hex;
import com.qq.wx.voice.util.Key;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The voice SDK against the stand-in voice server (recognition: SearchTest's voice search); writes target/speech.wav. */
public class VoiceTest extends AppTestCase {

	/** README.md's "Voice synthesis example": the WAV arrives whole (its RIFF size matches) in target/speech.wav. */
	@Test
	public void synthesisWritesTheWholeWav() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Files.deleteIfExists(Paths.get("target/speech.wav"));
		final int[] error = { 0 };
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		synthesizer.init(context, "obrania");
		synthesizer.setListener(new SpeechSynthesizerListener() {
			public void onResult(SpeechSynthesizerResult result) {
				try (FileOutputStream out = new FileOutputStream("target/speech.wav")) {
					out.write(result.speech);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			public void onError(int code) {
				error[0] = code;
			}
		});
		synthesizer.start("你好，欢迎使用礼包助手");
		waitFor(() -> error[0] != 0 || Files.exists(Paths.get("target/speech.wav")));
		assertEquals(0, error[0]);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get("target/speech.wav"))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4, StandardCharsets.ISO_8859_1));
		assertEquals(wav.capacity(), wav.getInt(4) + 8);
	}

	/** A long text's audio (1.9 MB) comes in two replies (at most 1 MiB each), the first within a second: they join into the whole WAV. */
	@Test
	public void longTextArrivesWholeInParts() throws Exception {
		final Object[] outcome = { null };
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		synthesizer.init(RuntimeEnvironment.getApplication(), "obrania");
		synthesizer.setListener(new SpeechSynthesizerListener() {
			public void onResult(SpeechSynthesizerResult result) {
				outcome[0] = result.speech;
			}

			public void onError(int code) {
				outcome[0] = code;
			}
		});
		synthesizer.start("欢迎使用礼包助手。".repeat(130));
		waitFor(() -> outcome[0] != null);
		assertTrue("error " + outcome[0], outcome[0] instanceof byte[]);
		ByteBuffer wav = ByteBuffer.wrap((byte[]) outcome[0]).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(wav.capacity(), wav.getInt(4) + 8);
	}

	/** Hex: uppercase hex and digests; Key: hex text back to bytes (either case), odd lengths ignored. */
	@Test
	public void hexEncodesAndKeyDecodes() {
		byte[] bytes = { 0x1F, (byte) 0xA0, 0x00, (byte) 0xFF, 0x7B };
		assertEquals("1FA000FF7B", Hex.encode(bytes));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Hex.encode(Hex.generateMD5("abc".getBytes())));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Hex.encode(Hex.generateSHA1("abc".getBytes())));

		byte[] back = new byte[bytes.length];
		assertEquals(0, Key.convertKey(Hex.encode(bytes), back));
		assertArrayEquals(bytes, back);
		byte[] lower = new byte[2];
		Key.convertKey("0aff", lower);
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, lower);
		byte[] untouched = { 1, 2 };
		Key.convertKey("0af", untouched);
		assertArrayEquals(new byte[] { 1, 2 }, untouched);
	}
}
