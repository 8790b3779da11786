package com.qq.wx.voice;

import android.content.Context;

import com.google.gson.JsonParser;
import com.obrania.app.AppTestCase;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.synthesizer.SpeechSynthesizer;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerListener;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerResult;
import com.qq.wx.voice.util.Hex;
import com.qq.wx.voice.util.Key;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The voice SDK against the stand-in voice server; also writes target/speech.wav (README's example). */
public class VoiceTest extends AppTestCase {

	/** Robolectric's microphone records silence; the stand-in recognises any recording as its data file's sentence. */
	@Test
	public void recognitionReturnsTheServersSentence() throws Exception {
		final Object[] outcome = new Object[1];
		VoiceRecognizer recognizer = new VoiceRecognizer();
		assertEquals(0, recognizer.init(RuntimeEnvironment.getApplication(), "obrania"));
		recognizer.setListener(new VoiceRecognizerListener() {
			public void onResult(VoiceRecognizerResult result) {
				outcome[0] = result;
			}

			public void onError(int code) {
				outcome[0] = code;
			}
		});
		assertEquals(0, recognizer.start());
		waitFor(() -> outcome[0] != null);
		String sentence = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream(
				"/server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject().get("voiceSentence").getAsString();
		assertEquals(sentence, ((VoiceRecognizerResult) outcome[0]).words.get(0).text);
	}

	/** A longer text gives a longer WAV; the README's sentence is left in target/speech.wav. */
	@Test
	public void synthesisWritesAudioThatGrowsWithTheText() throws Exception {
		byte[] shortSpeech = speak("你好");
		byte[] speech = speak("你好，欢迎使用礼包助手");
		assertTrue("no longer WAV: " + shortSpeech.length + " -> " + speech.length,
				new String(speech, 0, 12, StandardCharsets.ISO_8859_1).matches("(?s)RIFF.{4}WAVE")
						&& speech.length > shortSpeech.length + 1000);
	}

	/** README.md's "Voice synthesis example", then the file it wrote. */
	private static byte[] speak(String text) throws Exception {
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
		synthesizer.start(text);
		waitFor(() -> error[0] != 0 || Files.exists(Paths.get("target/speech.wav")));
		assertEquals(0, error[0]);
		return Files.readAllBytes(Paths.get("target/speech.wav"));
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
